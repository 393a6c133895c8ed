package norberio.k2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts stubs/k2sim.py on a new path, points gnu.io at it and keeps the commands it prints.
 */
public class K2Sim {

	public final String path;
	final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

	public K2Sim(String... options) throws Exception {
		// A fresh temp directory gives each instance its own port path.
		path = Files.createTempDirectory("k2").resolve("k2port").toString();
		List<String> command = new ArrayList<String>(List.of("python3", "stubs/k2sim.py", path));
		command.addAll(List.of(options));
		// The script's errors show in the test output; its standard output carries the commands.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Ends the script when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream()))
				.lines().forEach(commands::add));
		// A daemon reader does not keep the JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
		// No timeout: this loops for ever if the script never creates the path.
		while (!Files.exists(Paths.get(path)))
			Thread.sleep(20);
		System.setProperty("gnu.io.rxtx.SerialPorts", path);
	}

	public int count(String command) {
		// The list locks single calls only; frequency iterates, so it must hold the lock itself.
		synchronized (commands) {
			return Collections.frequency(commands, command);
		}
	}

	/** Waits up to 3 s for the stand-in to have received the command n times. */
	public boolean received(String command, int n) throws InterruptedException {
		// 150 tries of 20 ms give 3 s.
		for (int i = 0; i < 150 && count(command) < n; i++)
			Thread.sleep(20);
		return count(command) >= n;
	}
}

/*
 * Runs the whole program end to end. It starts K2Sim with display options, calls K2.main, and
 * takes the panel from the frame titled K2 and the K2 controller from that panel. The tests
 * dispatch synthetic mouse and key events on the event thread, poll K2Sim's log for the commands
 * it received, read the LCD characters by reflection and paint the panel into an 800x300 image to
 * check exact pixels. The static sim, panel and k2 and the command log are shared, so the tests
 * build on each other in name order: b chooses the port and sends K22, and every later test relies
 * on the live link.
 */
package norberio.k2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The program's jobs, run through K2.main on the K2 stand-in; the tests go in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class K2Test {

	/**
	 * These are opaque ARGB values in the form getRGB returns them, so pixel checks compare them
	 * exactly.
	 */
	static final int BLACK = 0xFF000000, LED = 0xFF4DFF4D, PHANTOM = 0xFFFF8000;
	static K2Sim sim;
	static JLabel panel;
	static K2 k2;

	@BeforeClass
	public static void startProgram() throws Exception {
		// The options set the bar-graph level and the annunciator bytes that
		// c_liveDisplayFollowsTheRadio later checks as three bars, the VFO B mark and a flashing
		// RIT mark.
		sim = new K2Sim("--bg", "15", "--an", "0x86", "--flash", "0x82");
		K2.main(new String[0]);
		// Polls up to 250 times 20 ms, or 5 s; if no frame shows, panel stays null and
		// field(panel, ...) below throws.
		for (int i = 0; i < 250 && panel == null; i++) {
			Thread.sleep(20);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().equals("K2"))
					panel = (JLabel) ((JFrame) f).getContentPane().getComponent(0);
		}
		k2 = (K2) field(panel, "controller");
	}

	/**
	 * getDeclaredField finds only fields declared on the object's own class, not inherited ones;
	 * setAccessible lets private fields be read.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Click count 1, no modifiers, not a popup trigger; dispatchEvent delivers the event to the
	 * component's listeners before returning.
	 */
	static void mouse(JComponent c, int id, int x, int y, int button) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, button));
	}

	static void mouse(int id, int x, int y) {
		mouse(panel, id, x, y, MouseEvent.BUTTON1);
	}

	/** Drags a knob from one angle to another (degrees, clockwise from 3 o'clock) in 10-degree moves. */
	static void turn(int cx, int cy, int r, int from, int to) throws Exception {
		// The angle starts at from and steps 10 degrees toward to, so to - from must be a multiple
		// of 10 or the loop never ends. For 0 to 90 the press lands at 0, drags at 10 to 90 and
		// the release at 90, which makes nine moves. When from equals to, signum is 0, so the
		// press and release fall on the same point. Screen y grows downward, so a rising angle
		// turns clockwise.
		onEdt(() -> {
			for (int a = from; ; a += Integer.signum(to - from) * 10) {
				int x = cx + (int) Math.round(r * Math.cos(Math.toRadians(a)));
				int y = cy + (int) Math.round(r * Math.sin(Math.toRadians(a)));
				mouse(a == from ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED, x, y);
				if (a == to) {
					mouse(MouseEvent.MOUSE_RELEASED, x, y);
					break;
				}
			}
		});
	}

	/**
	 * Each character is dispatched as its own KEY_TYPED event on the event thread, with an
	 * undefined key code as typed events require.
	 */
	static void type(String keys) throws Exception {
		for (char c : keys.toCharArray())
			onEdt(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_TYPED,
					System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
	}

	static String lcd() throws Exception {
		return new String((char[]) field(k2.dsd, "ch"));
	}

	/**
	 * Waits up to 3 s (150 times 20 ms), then asserts so a failure reports the last text shown.
	 */
	static void waitForLcd(String text) throws Exception {
		for (int i = 0; i < 150 && !lcd().equals(text); i++)
			Thread.sleep(20);
		assertEquals(text, lcd());
	}

	static BufferedImage paint() throws Exception {
		BufferedImage img = new BufferedImage(800, 300, BufferedImage.TYPE_INT_ARGB);
		onEdt(() -> panel.paint(img.getGraphics()));
		return img;
	}

	@Test
	public void a_startShowsPanelAndId() throws Exception {
		assertEquals(800, panel.getIcon().getIconWidth());
		waitForLcd("DE K2SIM");
		BufferedImage img = paint();
		assertEquals(BLACK, img.getRGB(345, 54));     // top of the E
		assertNotEquals(BLACK, img.getRGB(375, 54));  // the blank
	}

	@Test
	public void b_choosingThePortSendsK22() throws Exception {
		JPopupMenu menu = (JPopupMenu) field(panel, "spMenu");
		// A right-button press opens the port menu; K2Sim sets gnu.io.rxtx.SerialPorts to its own
		// path, so that path is the port listed at index 2.
		onEdt(() -> mouse(panel, MouseEvent.MOUSE_PRESSED, 400, 250, MouseEvent.BUTTON3));
		assertTrue(menu.isVisible());
		JMenuItem item = (JMenuItem) menu.getComponent(2);
		assertEquals(sim.path, item.getText());
		onEdt(() -> {
			mouse(item, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON1);
			menu.setVisible(false);
		});
		assertTrue(sim.received("K22;", 1));
	}

	@Test
	public void c_liveDisplayFollowsTheRadio() throws Exception {
		waitForLcd("1406000@");
		assertTrue(k2.dsd.areTensUsed());
		assertFalse(k2.dsd.areHundredsUsed());
		BufferedImage img = paint();
		assertEquals(BLACK, img.getRGB(451, 77));     // decimal point before character 5
		assertEquals(BLACK, img.getRGB(466, 85));     // VFO B annunciator
		assertNotEquals(BLACK, img.getRGB(436, 85));  // VFO A is off
		assertEquals(LED, img.getRGB(203, 60));       // BG15: three bars
		assertNotEquals(LED, img.getRGB(213, 60));
		Set<Integer> rit = new HashSet<Integer>();  // RIT flashes: lit and dark within 0.7 s
		// Twelve samples 60 ms apart cover about 0.66 s, more than one 500 ms flash period, so
		// both the lit and the dark state should be caught.
		for (int i = 0; i < 12; i++, Thread.sleep(60))
			rit.add(paint().getRGB(496, 85));
		assertEquals(2, rit.size());
	}

	@Test
	public void d_switchTapAndHold() throws Exception {
		onEdt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, 55, 40);
			mouse(MouseEvent.MOUSE_RELEASED, 55, 40);
		});
		assertTrue(sim.received("SW01;", 1));
		// A press with no release is a hold, which sends SW17 instead of SW01. The 300 ms wait
		// then checks that releasing after a hold adds no second SW01.
		onEdt(() -> mouse(MouseEvent.MOUSE_PRESSED, 55, 40));
		assertTrue(sim.received("SW17;", 1));
		onEdt(() -> mouse(MouseEvent.MOUSE_RELEASED, 55, 40));
		Thread.sleep(300);
		assertEquals(1, sim.count("SW01;"));
	}

	@Test
	public void e_phantomShownOverItsSwitch() throws Exception {
		onEdt(() -> mouse(MouseEvent.MOUSE_MOVED, 670, 135));
		assertEquals(PHANTOM, paint().getRGB(586, 120));
	}

	@Test
	public void f_vfoKnobQuarterTurn() throws Exception {
		waitForLcd("1406000@");
		// A clockwise quarter turn makes nine moves, and the tens digit is shown, so each move is
		// one UP1. The last LCD digit goes from 0 to 9.
		turn(428, 207, 60, 0, 90);
		assertTrue(sim.received("UP1;", 9));
		waitForLcd("1406009@");
		assertEquals(9, sim.count("UP1;"));
	}

	@Test
	public void g_offsetKnobQuarterTurn() throws Exception {
		// Anticlockwise from 6 o'clock to 3 o'clock: nine moves, each one RD.
		turn(646, 254, 20, 90, 0);
		assertTrue(sim.received("RD;", 9));
		assertEquals(9, sim.count("RD;"));
	}

	@Test
	public void h_keyerKnob() throws Exception {
		// 270 degrees points up, so pressing and releasing there sets the keyer pot at 12 o'clock.
		turn(204, 169, 20, 270, 270);  // 12 o'clock: mid-range
		assertTrue(sim.received("KS030;", 1));
	}

	@Test
	public void i_powerKnob() throws Exception {
		turn(288, 169, 20, 0, 0);  // 3 o'clock
		assertTrue(sim.received("PC120;", 1));
	}

	@Test
	public void j_directFrequencyEntry() throws Exception {
		// Four digits 7040 are enough to send a frequency, but 0182 sends nothing until a fifth
		// digit is typed. A non-digit then leaves direct entry mode.
		type("7040");
		assertTrue(sim.received("FA00007040000;", 1));
		waitForLcd("@704000@");
		type("0182");
		Thread.sleep(300);
		assertEquals(0, sim.count("FA00001820000;"));
		type("0");
		assertTrue(sim.received("FA00001820000;", 1));
		type("x");
		assertFalse((Boolean) field(panel, "directEntryMode"));
	}

	@Test
	public void k_barGraphModes() throws Exception {
		// Calls the private drawBarGraph directly. Both calls draw on the same image, so the lit
		// pixel comes from the first call and the pixel at 213 is still 0, never painted.
		Method draw = panel.getClass().getDeclaredMethod("drawBarGraph", java.awt.Graphics.class, int.class);
		draw.setAccessible(true);
		BufferedImage img = new BufferedImage(800, 300, BufferedImage.TYPE_INT_ARGB);
		draw.invoke(panel, img.getGraphics(), 5);   // DOT: the fifth segment alone
		draw.invoke(panel, img.getGraphics(), 12);  // BAR with no bars
		assertEquals(LED, img.getRGB(223, 60));
		assertEquals(0, img.getRGB(213, 60));
	}
}

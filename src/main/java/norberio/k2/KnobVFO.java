package norberio.k2;

/** The big VFO knob: sends one UPn/DNn command per step, n from what the display shows. */
public class KnobVFO extends Knob {

	KnobVFO(int x, int y, int r) {
		super(x, y, r);
	}

	/**
	 * Returns the one-step command: 10 Hz when the tens digit is shown, 50 Hz when hundreds but
	 * not tens are shown, 1 kHz otherwise (the extended forms of command mode K22).
	 */
	public String getK2Command(boolean tensUsed, boolean hundredsUsed) {
		// Tens win when both are shown, so (true, true) still steps 10 Hz.
		String n = tensUsed ? "1" : (hundredsUsed ? "3" : "4");
		return (turned > 0 ? "UP" : "DN") + n + ";";
	}
}

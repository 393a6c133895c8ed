package norberio.k2;

/** The keyer speed pot: 9 to 50 WPM. */
public class KnobKeyer extends Knob {

	/**
	 * Sent zero-padded to three digits: 9 WPM goes out as KS009;.
	 */
	KnobKeyer(int x, int y, int r) {
		super(x, y, r);
	}

	public int getSetting() {
		return getSetting(9, 50);
	}

	public String getK2Command() {
		return String.format("KS%03d;", getSetting());
	}
}

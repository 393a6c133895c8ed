package norberio.k2;

/** The power pot: 0 to 150, tenths of a watt in the extended mode. */
public class KnobPower extends Knob {

	KnobPower(int x, int y, int r) {
		super(x, y, r);
	}

	public int getSetting() {
		return getSetting(0, 150);
	}

	public String getK2Command() {
		// Zero-padded to three digits: 5 goes out as PC005;, 150 as PC150;.
		return String.format("PC%03d;", getSetting());
	}
}

package norberio.k2;

/** The RIT/XIT offset knob: sends one RU or RD command per step. */
public class KnobOffset extends Knob {

	KnobOffset(int x, int y, int r) {
		super(x, y, r);
	}

	public String getK2Command() {
		// A turned value of zero sends RD;, as a negative one does.
		return turned > 0 ? "RU;" : "RD;";
	}
}

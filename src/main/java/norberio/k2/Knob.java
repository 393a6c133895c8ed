package norberio.k2;

public class Knob {
	
	/** One step of a stepping knob: 10 degrees. */
	final static double STEP = Math.toRadians(10);

	boolean inUse;

	// turn counted since clearSteps(), in radians
	double turned;
	
	//known vectors
	double v0x;
	double v0y;
	double v1x;
	double v1y;
	
	//location and size
	int ctrX;
	int ctrY;
	int radius;
	
	// default constructor
	Knob() {
	}

	Knob(int x, int y, int r) {
		ctrX = x;
		ctrY = y;
		radius = r;
		inUse = false;
	}
		
	public boolean inUse() {
		return inUse;
	}
	
	public void setInUse(boolean usage) {
		inUse = usage;
	}
	
	
	/**
	 * Angle between the current and previous unit vectors, 0 to pi; taken from the cross and dot
	 * products with atan2, which gives no NaN where rounding pushes the dot product past 1.
	 */
	public double theta() {
		return Math.atan2( Math.abs(v1x*v0y - v0x*v1y), v0x*v1x + v0y*v1y);
	}

	//returns a scalar sign, -1 or +1, from the cross product of v1 and v0.
	public int turningDir() {
		return (v1x*v0y - v0x*v1y < 0 ? -1 : 1);
	}

	
	public void setCurrentSetting( int a, int b) {
		// The current vector becomes the previous one before the new one is computed. A point
		// exactly at the centre has no direction, so the last one stays and no turn is counted.
		v1x = v0x;
		v1y = v0y;

		//save last vector
		
		//update current vector
		double d = distance(ctrX, ctrY, a,b);
		if (d == 0)
			return;
		v0x = (a-ctrX)/d;
		v0y = (b-ctrY)/d;
	}
	
	/** Adds the turn since the last setting, clockwise on the screen positive. */
	public void countStepsMoved() {
		turned += theta() * turningDir();
	}

	/** Returns the number of whole steps of STEP counted, never negative; turned gives the direction. */
	public int getStepsMoved() {
		// the small margin keeps a turn of exactly n steps from rounding down to n-1
		return (int) (Math.abs(turned) / STEP + 1e-9);
	}

	public void clearSteps() {
		turned = 0;
	}

	/**
	 * Maps the present direction onto min..max over a 300-degree travel, from 7 o'clock clockwise
	 * to 5 o'clock; in the gap at the bottom the nearer end holds.
	 */
	int getSetting(int min, int max) {
		double fromNoon = Math.toDegrees(Math.atan2(v0x, -v0y));  // -180..180, clockwise
		double part = Math.min(1, Math.max(0, (fromNoon + 150) / 300));
		return min + (int) Math.round(part * (max - min));
	}

	public boolean contains( int a, int b) {
		return (distance(a,b,ctrX,ctrY) <= radius);
	}
		
	private double distance( double x0,  double y0,  double x1,  double y1 ) {
		return Math.sqrt( (x1-x0)*(x1-x0) + (y1-y0)*(y1-y0) );
	}
	
}

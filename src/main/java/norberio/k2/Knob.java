package norberio.k2;

public class Knob {
	
	boolean inUse;
	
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
	 * Angle between the current and previous unit vectors; rounding can push the dot product
	 * slightly past 1, which makes acos return NaN.
	 */
	public double theta() {
		//Check dot product
		return Math.acos( v0x*v1x + v0y*v1y);
	}

	//returns a scalar sign, -1 or +1, from the cross product of v1 and v0.
	public int turningDir() {
		return (v1x*v0y - v0x*v1y < 0 ? -1 : 1);
	}

	
	public void setCurrentSetting( int a, int b) {
		// The current vector becomes the previous one before the new one is computed. A point
		// exactly at the centre gives d == 0 and NaN components.
		v1x = v0x;
		v1y = v0y;

		//save last vector
		
		//update current vector
		double d = distance(ctrX, ctrY, a,b);
		v0x = (a-ctrX)/d;
		v0y = (b-ctrY)/d;
	}
	
	public boolean contains( int a, int b) {
		return (distance(a,b,ctrX,ctrY) <= radius);
	}
		
	private double distance( double x0,  double y0,  double x1,  double y1 ) {
		return Math.sqrt( (x1-x0)*(x1-x0) + (y1-y0)*(y1-y0) );
	}
	
}

package norberio.k2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KnobTest {

	/** Presses the knob at the first point and drags it through the others. */
	static void drag(Knob k, int... xy) {
		// The first point only sets the position; steps count from the moves after it.
		k.setCurrentSetting(xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			k.setCurrentSetting(xy[i], xy[i+1]);
			k.countStepsMoved();
		}
	}

	@Test
	public void vfoStepSizeAndDirection() {
		KnobVFO vfo = new KnobVFO(0, 0, 79);
		// 90 degrees is 9 steps, 10 degrees each.
		drag(vfo, 50, 0, 0, 50);  // clockwise quarter turn
		assertEquals(9, vfo.getStepsMoved());
		assertEquals("UP1;", vfo.getK2Command(true, false));
		assertEquals("UP3;", vfo.getK2Command(false, true));
		assertEquals("UP4;", vfo.getK2Command(false, false));
		vfo.clearSteps();
		// The count stays positive both ways; direction shows only in the command.
		drag(vfo, 0, 50, 50, 0, 0, -50);  // anticlockwise half turn
		assertEquals(18, vfo.getStepsMoved());
		assertEquals("DN1;", vfo.getK2Command(true, true));
	}

	@Test
	public void potEndsAndGap() {
		KnobPower power = new KnobPower(0, 0, 23);
		// 7 and 5 o'clock are the two ends; a point in the gap between them takes the nearer end.
		drag(power, -10, 17);  // 7 o'clock
		assertEquals(0, power.getSetting());
		drag(power, -2, 20);   // gap, nearer 7 o'clock
		assertEquals(0, power.getSetting());
		drag(power, 10, 17);   // 5 o'clock
		assertEquals("PC150;", power.getK2Command());
		drag(power, 2, 20);    // gap, nearer 5 o'clock
		assertEquals(150, power.getSetting());
	}

	@Test
	public void noNaNInTheStepCount() {
		KnobOffset offset = new KnobOffset(0, 0, 23);
		// the centre has no direction; (1,5) gives a dot product of 1.0000000000000002 with itself
		drag(offset, 0, 0, 1, 5, 1, 5, 5, -1);
		assertEquals(9, offset.getStepsMoved());
		assertEquals("RD;", offset.getK2Command());
	}
}

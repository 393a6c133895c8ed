package norberio.k2;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * One character of the LCD, drawn in seven segments at its place on the front-panel image, with
 * its decimal point at the lower right and its annunciator as a mark under it.
 */
public class SevenSegmentLED {

	// segments a to g as x, y, width, height within a 20x26 cell
	final static int SEGMENT[][] = { {3,0,14,3}, {17,2,3,11}, {17,14,3,11}, {3,23,14,3},
		{0,14,3,11}, {0,2,3,11}, {3,12,14,3} };
	// lit segments, bit 0 = a ... bit 6 = g
	final static int DIGITS[] = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	/**
	 * Indexed by c - 'A', so all 26 entries must stay or late letters throw.
	 */
	final static int LETTERS[] = { 0x77, 0x7C, 0x39, 0x5E, 0x79, 0x71, 0x3D, 0x76, 0x30, 0x1E,
		0x75, 0x38, 0x37, 0x54, 0x3F, 0x73, 0x67, 0x50, 0x6D, 0x78, 0x3E, 0x1C, 0x2A, 0x76, 0x6E, 0x5B };
	/** Half of the flash period in milliseconds, so a flashing annunciator blinks twice a second. */
	final static int FLASH_HALF = 250;

	private int x, y;
	private boolean flash;
	/**
	 * Compared against the half-period parity, so only 0 or 1 ever lights.
	 */
	private int flashEvenOdd;

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Chooses the half of the flash period, 0 or 1, in which a flashing annunciator is lit. */
	public void setFlashEvenOdd(int evenOdd) {
		flashEvenOdd = evenOdd;
	}

	public void setFlash(boolean flash) {
		this.flash = flash;
	}

	public void display(Graphics g, JLabel jl, char c, boolean dp, boolean an) {
		g.setColor(Color.BLACK);
		// Lower case is drawn as its capital, since the tables hold capitals only.
		int lit = segments(Character.toUpperCase(c));
		// Bit s lights SEGMENT[s]: the digit 1, 0x06, lights b and c.
		for(int s=0; s<7; s++) {
			if((lit & (1 << s)) != 0)
				g.fillRect(x+SEGMENT[s][0], y+SEGMENT[s][1], SEGMENT[s][2], SEGMENT[s][3]);
		}
		if(dp)
			g.fillRect(x+22, y+23, 3, 3);
		// A flashing mark ignores an and reads the clock, so it blinks only if repaints come at
		// least every 250 ms.
		if(flash ? (System.currentTimeMillis() / FLASH_HALF) % 2 == flashEvenOdd : an)
			g.fillRect(x+3, y+31, 14, 3);
	}

	/** '@', space and characters without a seven-segment form are blank. */
	private static int segments(char c) {
		if(c >= '0' && c <= '9')
			return DIGITS[c-'0'];
		if(c >= 'A' && c <= 'Z')
			return LETTERS[c-'A'];
		// A minus lights segment g alone, bit 6.
		return c == '-' ? 0x40 : 0;
	}
}

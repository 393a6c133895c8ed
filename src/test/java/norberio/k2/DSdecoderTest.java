/*
 * Tests DSdecoder on its own, with no serial port or window. Each test feeds a DS reply as bytes
 * through display() onto an off-screen image. It then reads the decoder's private character or
 * annunciator array by reflection through K2Test.field, or asks the decoder for its tens and
 * hundreds flags.
 */
package norberio.k2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DSdecoderTest {

	DSdecoder dsd = new DSdecoder();
	BufferedImage img = new BufferedImage(800, 300, BufferedImage.TYPE_INT_ARGB);

	void display(String reply) {
		dsd.display(img.getGraphics(), null, reply.getBytes(StandardCharsets.ISO_8859_1));
	}

	String lcd() throws Exception {
		return new String((char[]) K2Test.field(dsd, "ch"));
	}

	@Test
	public void forcedStringKeepsRepliesOffUntilCleared() throws Exception {
		dsd.forceDisplay("DE K2SIM", -1, -1);
		display("DS14060\u00b00@\u0080\u0080;");
		assertEquals("DE K2SIM", lcd());
		// The same reply is sent before and after the forced string is cleared, so only the
		// clearing can explain the different result.
		dsd.forceDisplay(null, -1, -1);
		display("DS14060\u00b00@\u0080\u0080;");
		assertEquals("1406000@", lcd());
	}

	@Test
	public void resolutionSetsTensAndHundreds() {
		display("DS14060\u00b0@@\u0080\u0080;");  // 100 Hz
		assertTrue(dsd.areHundredsUsed());
		assertFalse(dsd.areTensUsed());
		display("DS@1406\u00c0@@\u0080\u0080;");  // 1 kHz
		assertFalse(dsd.areHundredsUsed());
		assertFalse(dsd.areTensUsed());
	}

	@Test
	public void annunciatorByteToMarks() throws Exception {
		display("DS14060\u00b00@\u00c9\u0080;");  // NB, ATT, XIT on VFO A
		assertArrayEquals(new boolean[] {true, false, false, true, true, false, false, true},
				(boolean[]) K2Test.field(dsd, "an"));
		display("DS14060\u00b00@\u0084\u0080;");  // VFO B
		assertArrayEquals(new boolean[] {false, false, false, false, false, true, false, false},
				(boolean[]) K2Test.field(dsd, "an"));
	}
}

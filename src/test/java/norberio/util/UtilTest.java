/*
 * Tests the Serial wrapper against the port that K2Sim creates, then the Unsigned helpers that
 * pack and unpack big-endian unsigned values in byte arrays.
 */
package norberio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import norberio.k2.K2Sim;

import org.junit.Test;

public class UtilTest {

	@Test
	public void serialListsOpensReadsAndWrites() throws Exception {
		// K2Sim sets gnu.io.rxtx.SerialPorts to its own path, so getSerialPortNames should list
		// that path alone.
		K2Sim sim = new K2Sim();
		Serial serial = new Serial();
		byte[] buf = new byte[8];
		assertNull(serial.serialRead(buf));  // no port open
		assertNull(serial.findSerialPort("/dev/no-such-port"));
		assertArrayEquals(new String[] {sim.path}, serial.getSerialPortNames());
		serial.setSerialPort("W1", sim.path);
		// The buffer is filled with 'x' before each read, so the assertions show that serialRead
		// pads unused bytes with spaces instead of leaving old contents.
		Arrays.fill(buf, (byte) 'x');
		assertEquals("        ", new String(serial.serialRead(buf)));  // nothing waits
		serial.serialWrite("TQ;", 200);
		Arrays.fill(buf, (byte) 'x');
		assertEquals("TQ0;    ", new String(serial.serialRead(buf)));  // no stale tail
	}

	@Test
	public void unsignedBigEndian() {
		byte[] b = new byte[4];
		// The most significant byte goes first, so 0xFE lands at index 0.
		Unsigned.uInt2Byte(0x1FEDCBA98L, b, 0);  // bit 32 is dropped
		assertEquals(0xFEDCBA98L, Unsigned.byte2UInt(b, 0));
		assertEquals(0xFE, Unsigned.byte2UByte(b, 0));
		assertArrayEquals(new int[] {0xFE, 0xDC, 0xBA, 0x98}, Unsigned.bytes2UInts(b));
		// Writing at offset 2 leaves bytes 0 and 1 as they were.
		Unsigned.uShort2Byte(0x12345, b, 2);  // only the low 16 bits
		assertArrayEquals(new byte[] {(byte) 0xFE, (byte) 0xDC, 0x23, 0x45}, b);
		assertEquals(0x2345, Unsigned.byte2UShort(b, 2));
		Unsigned.uByte2Byte(0x1FF, b, 0);
		assertEquals(0xFF, Unsigned.byte2UByte(b, 0));
	}
}

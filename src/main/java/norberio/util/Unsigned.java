/*
 * Converts between signed Java bytes and unsigned values: reads mask each byte with 0xFF and shift
 * it into place big-endian, and writes keep only the value's low bits, storing the most
 * significant byte first at offset i.
 */
package norberio.util;

public class Unsigned {
    
	Unsigned() {}

    /**
     * Each byte maps to 0..255, so -1 becomes 255.
     */
    public static int [] bytes2UInts(byte [] din) {
    	int len = din.length;
    	int [] ret = new int[len];
    	
    	for( int i=0; i<len; i++)
        	ret[i] = (0xFF & din[i]);
    	
    	return ret;
    }

    /**
     * The final long mask undoes sign extension, so FF FF FF FF gives 4294967295, not -1.
     */
    public static long byte2UInt(byte [] in, int i) {
    	// converts big-endian 4 bytes starting at position i into an unsigned int
    	return( (((0xFF & in[i])  << 24) | 
    			((0xFF & in[i+1]) << 16) |
    			((0xFF & in[i+2]) <<  8) |
    			(0xFF & in[i+3])) & 0xFFFFFFFFL );
    }

    public static void uInt2Byte(long val, byte [] out, int i) {
    	out[i]   = (byte)((val & 0xFF000000L) >> 24);
    	out[i+1] = (byte)((val & 0xFF0000L)   >> 16);
    	out[i+2] = (byte)((val & 0xFF00L)     >>  8);
    	out[i+3] = (byte)(val & 0xFFL);
    }

    public static int byte2UShort(byte [] in, int i) {
    	// converts big-endian 2 bytes starting at position i into an unsigned short
    	return( ( ((0xFF & in[i])   <<  8 ) | (0xFF & in[i+1]) ) );
    }

    public static void uShort2Byte(int val, byte [] out, int i) {
		out[i]   = (byte)((val & 0xFF00) >>  8);
		out[i+1] = (byte)(val & 0xFF);    	// big-endian
    }

    public static int byte2UByte(byte [] in, int i) {
    	return( 0xFF & in[i] );
    }

    public static void uByte2Byte(int val, byte[] out, int i) {
    	out[i] = (byte)(val & 0xFF);
    }
}

/*
 * Keeps eight characters, decimal points and annunciator flags and draws them as eight
 * SevenSegmentLED digits. Normally display() decodes a DS reply into these arrays before drawing.
 * While forceDisplay has set a non-null string, replies are ignored and the forced text is shown,
 * with forceDisplayScroll appending typed characters.
 */
package norberio.k2;

import norberio.util.Unsigned;

import java.awt.Graphics;

import javax.swing.JLabel;

public class DSdecoder {

	private SevenSegmentLED digit[];
	private String forceString = null;
	private boolean tens, hundreds;
	private boolean an[], dp[], flash[];
	private char ch[];
	
	DSdecoder() {
		digit = new SevenSegmentLED[8];
		for(int i=0; i<8; i++) {
			digit[i] = new SevenSegmentLED();
			digit[i].setLocation(308+30*i, 53);
		}
		an = new boolean[8];  // annunciators
		dp = new boolean[8];
		flash = new boolean[8];
		digit[0].setFlashEvenOdd(0);
		digit[1].setFlashEvenOdd(1);
		digit[2].setFlashEvenOdd(0);
		digit[6].setFlashEvenOdd(0);
		ch =  new char[8];
	}
	
	public boolean areTensUsed() {
		return tens;
	}
	
	public boolean areHundredsUsed() {
		return hundreds;
	}
		
	/* This method is used for display tests and direct frequency
	 * entry, not the normal K2 display.
	 */
	public void forceDisplay(String str, int arrow0, int arrow1) {
		forceString = str;
		if(forceString == null) {
			return;
		}

		for(int i=0; i<8; i++) {

			// Characters past the end of str become '@', the same value the decoder treats as an
			// unused tens or hundreds place.
			if(i<str.length())
				ch[i] = str.charAt(i);
			else 
				ch[i] = '@';

			// Annunciators from arrow0 up to but not including arrow1 are lit; -1, -1 lights none.
			if(i >= arrow0 && i < arrow1)
				an[i] = true;
			else
				an[i] = false;
				
			dp[i] = false;		
		}
	}

	/* This method displays typed input for direct-entry mode.
	 * The characters are shifted left and the new one is placed at nch.
	 */
	public void forceDisplayScroll(int nch, char c) {
		int max = (nch > 4 ? 4 : nch);
		for(int i=0; i<max; i++)
			ch[i] = ch[i+1];
		ch[nch] = c;
	}
	
	public void display(Graphics g, JLabel jl, byte response[]) {
				
		if(response == null)
			return;
		
		// Bit 7 is masked off so the DS header matches even with the high bit set; bytes 2 to 9
		// are characters, byte 10 holds annunciator bits and byte 11 flash bits.
		if(forceString == null && (response[0]&0x7f) == 'D' && (response[1]&0x7f) == 'S') {
			setDisplayString(response);
			setAnnunciators(response[10]);	
			setAnnunciatorFlash(response[11]);
		}

		for(int i=0; i<8; i++) {
			digit[i].display(g, jl, ch[i], dp[i], an[i]);
		}

	}
	
	private void setDisplayString(byte response[]) {
		int vdp[] = Unsigned.bytes2UInts(response);

		for(int i=2; i<10; i++) {
			if((vdp[i] & 0x80) == 0x80)
				dp[(i+5)%8] = true;
			else
				dp[(i+5)%8] = false;
			
			char c = (char)(vdp[i]&0x7f);
			ch[i-2] = c;
			if(i == 7)
				hundreds = (c != '@');
			else 
				if(i==8) {
					tens = (c != '@');
					// A used tens place overrides hundreds, so at most one of the two flags is
					// true.
					if(tens == true)
						hundreds = false;
				}
		}
	}
	
	private void setAnnunciators(byte v) {
		
		an[0] = (v & 0x40) != 0;
		an[1] = (v & 0x20) != 0;
		an[2] = (v & 0x10) != 0;
		an[3] = (v & 0x08) != 0;
		an[5] = (v & 0x04) != 0;
		// Annunciator 4 is lit whenever 5 is not.
		an[4] = !an[5];
		an[6] = (v & 0x02) != 0;
		an[7] = (v & 0x01) != 0;
	}
	
	private void setAnnunciatorFlash(byte v) {
		flash[0] = (v&0x40) != 0;
		flash[3] = flash[2] = flash[1] = false;

		flash[4] = (v&0x04) != 0;
		flash[6] = (v&0x02) != 0;  // RIT and XIT, at their annunciators 6 and 7
		flash[7] = (v&0x01) != 0;

		digit[0].setFlash(flash[0]);
		digit[4].setFlash(flash[4]);
		digit[6].setFlash(flash[6]);
		digit[7].setFlash(flash[7]);
		
	}

	private byte[] s2b(String s) {
		return s.getBytes();
	}
}

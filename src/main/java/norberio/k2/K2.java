/*
 * Shows the front-panel image in a window and turns mouse presses, drags and typed digits into
 * command strings written to the serial port. A repeating Swing timer drives the periodic work:
 * each tick either sends the hold command of a button still pressed or flushes knob movement, then
 * asks the device whether it is receiving and, if so, reads the bar graph and display, and finally
 * repaints. The response buffer is shared: serial reads fill it and paintComponent passes it to
 * DSdecoder. pushedButton links press, release and timer, so whichever acts first chooses tap or
 * hold.
 */
package norberio.k2;

import norberio.util.Serial;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

public class K2 {

	final static int TIMEOUT = 100;
	/**
	 * Number of timer ticks after a press before a still-pressed button counts as held.
	 */
	final static int HOLD_DELAY = 2; 
	Serial sport;
	/**
	 * Shared buffer for every serial reply; its last contents are what paintComponent hands to the
	 * decoder.
	 */
	byte [] response;
	DSdecoder dsd;
	JLabel label;
	static String k2pic = "images/k2panel.png";
	
	K2() {
		sport = new Serial();
		response = new byte[64];
		dsd = new DSdecoder();
	}

	public static void main(String[] args) {
		
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				
				createAndShowGUI();
				
			}
		});
	}

	private static void createAndShowGUI() {
		JFrame frame = new JFrame("K2");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		K2 k2 = new K2();
		
		URL url = K2.class.getResource(k2pic);
		ImageIcon imageIcon = new ImageIcon(url, "");

		k2.buildUI(frame.getContentPane(), imageIcon);
		
		frame.pack();
		frame.setVisible(true);
	}

	private void buildUI(Container pane, ImageIcon imageIcon) {
		
		pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
		pane.add(new FrontPanelArea(imageIcon, this));
		
	}

	private class FrontPanelArea extends JLabel {
		
		JPopupMenu spMenu;

		private boolean startUp = true;  // for power-up display test

		private boolean directEntryMode = false;
		private int directEntryCount = -1;
		private int directEntryKHz = 0;
		
		K2 controller;
		private int prevKeyerSpeed = 0;
		private int prevPower = 0;
		
		private Color ledColor = new Color(77,255,77);
		private int bg = 0;  // bar graph value read with the BG command

		Button button[];

		Button pushedButton;
		Button drawPhantom;

		KnobVFO vfoKnob;
		KnobKeyer keyerKnob;
		KnobOffset offsetKnob;
		KnobPower powerKnob;

		int timerDivider;
		private Timer holdTimer;

		public FrontPanelArea(ImageIcon ii, K2 controller) {
			super(ii);
			this.controller = controller;
			setOpaque(true);
			setMinimumSize(new Dimension(10,10));
			this.setFocusable(true);
			
			MyListener myListener = new MyListener();
			addMouseListener(myListener);
			addMouseMotionListener(myListener);
			addKeyListener(myListener);

			button = myListener.mkButtons();
			pushedButton = null;
			drawPhantom = null;

			vfoKnob = new KnobVFO(428,207,79);
			keyerKnob = new KnobKeyer(204,169,23);
			offsetKnob = new KnobOffset(646,254,23);
			powerKnob = new KnobPower(288,169,23);
			
			repaint();
			spMenu = createPopupMenu(controller.sport.getSerialPortNames());

			timerDivider = 0;
			
			// The handler stops the timer while it does serial I/O and restarts it at the end, so
			// ticks never overlap and each interval counts from the end of the previous handler.
			holdTimer = new Timer(TIMEOUT, myListener.holdPerformer);
			holdTimer.setRepeats(true);
			holdTimer.start();
			}
		
		private class MyListener extends MouseInputAdapter implements MouseMotionListener, KeyListener {

			private double v0x;
			private double v0y;
			private double v1x;
			private double v1y;
			
			public ActionListener holdPerformer = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {					
					holdTimer.stop();
					
					// Process button press
					timerDivider++;
					// Hold example: a press resets timerDivider to 0; the next tick makes it 1 and
					// takes the knob branch; the one after makes it 2 and, if the mouse is still
					// down, sends the hold command and clears pushedButton, so release sends
					// nothing. Because the divider keeps counting while idle, knob movement is
					// flushed only on every other tick.
					if(timerDivider >= HOLD_DELAY) {
						if(pushedButton != null) {
							if(pushedButton.getHoldFn() == "") {
								System.exit(0);  // an empty hold function quits the program
							}
							controller.sport.serialWrite(pushedButton.getHoldFn());
							pushedButton = null;
						}
						timerDivider = 0;
					}
					else {
						// Process knob turn.
						if(vfoKnob.inUse())
							tuneVFO();
						else
							if(keyerKnob.inUse())
								setKeyerSpeed();
							else
								if(powerKnob.inUse())
									setPower();
								else
									if(offsetKnob.inUse())
										setOffset();
					}

					// Display update
					if(inReceiveMode()) {
						//  bar graph:
						controller.sport.serialWrite("BG;",40);
						controller.sport.serialRead(response);
						if(response[0] == 'B' && response[1] == 'G') {
							// Characters 2 and 3 of the BG reply are parsed as the bar graph
							// value; a pair that does not parse leaves bg unchanged.
							String newBG = new String(response,2,2); 
							try {
								bg = Integer.parseInt(newBG);
							} catch (NumberFormatException nfe) {
							}
						}
						//  display and annunciators:
						controller.sport.serialWrite("DS;", 20);
						controller.sport.serialRead(response);
					}
					holdTimer.start();
					repaint();
				}
			};

			private boolean inReceiveMode() {
				// The TQ reply overwrites response. When it is not TQ0 the display poll is
				// skipped, and paintComponent gets this TQ reply, which display() ignores because
				// it does not start with DS, so the previous digits stay.
				controller.sport.serialWrite("TQ;",30);
				controller.sport.serialRead(response);
				if(response[0] == 'T' && response[1] == 'Q' && response[2] == '0')
					return true;
				else
					return false;
			}
			
			@Override
			public void mousePressed( MouseEvent e ) {

				int x = e.getX();
				int y = e.getY();
				
				// The right button or the platform popup trigger opens the serial port menu
				// instead of touching any control.
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

					spMenu.show(e.getComponent(), x, y);
					
				}
				else {
					
					// If the mouse is on one of the knobs, set it in use.
					if ( vfoKnob.contains(x, y) ) {
						// Knobs are checked before buttons and the first one containing the point
						// wins; its vector is seeded with the press point so the first drag
						// measures turn from here.
						vfoKnob.setInUse(true);
						vfoKnob.setCurrentSetting(x, y);
					}
					else
						if ( keyerKnob.contains(x, y) ) {
							keyerKnob.setInUse(true);
							keyerKnob.setCurrentSetting(x, y);
						}
						else
							if ( powerKnob.contains(x, y) ) {
								powerKnob.setInUse(true);
								powerKnob.setCurrentSetting(x, y);
							}
							else
								if ( offsetKnob.contains(x, y) ) {
									offsetKnob.setInUse(true);
									offsetKnob.setCurrentSetting(x,y);
								}
								else {
									for(int i=0; i<button.length; i++) {							
										if(button[i].contains(x, y)) {
											pushedButton = button[i];
										}
									}
								}
					// Resetting the divider and restarting the timer starts the hold countdown
					// from this press.
					timerDivider = 0;
					holdTimer.restart();
					repaint();
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				FrontPanelArea.this.requestFocusInWindow();
			}

			@Override
			public void keyTyped(KeyEvent kev) {
				char c = kev.getKeyChar();
				if(c < '0' || c > '9')
					return;
				// A digit typed when no entry is under way starts one on a blank display.
				if(!directEntryMode) {
					directEntryMode = true;
					// An empty forced string fills all eight places with '@' and stops DS replies
					// from being decoded until entry ends.
					controller.dsd.forceDisplay("", -1, -1);
				}
				doDirectEntry(c);
			}

			@Override
			public void keyPressed(KeyEvent kev) {
			}
			
			private void doDirectEntry(char c) {
				if(directEntryMode) {
					// The first digit decides the length: 0 or 1 sets the count to 4, so four more
					// digits follow (five in all); any other digit sets 3 (four in all).
					if(directEntryCount == -1) {   // now we know
						if(c == '0' || c == '1')
							directEntryCount = 4;
						else
							directEntryCount = 3;
					}
					else
						directEntryCount--;

					controller.dsd.forceDisplayScroll(4, c);
					directEntryKHz = directEntryKHz * 10 + (c - '0');
				}
				
				if(directEntryCount == 0 ) {
					directEntryCount = -1;
					directEntryMode = false;
					// The digits typed are the frequency in kHz; VFO A is set to it in Hz.
					controller.sport.serialWrite(String.format("FA%011d;", directEntryKHz * 1000L));
					directEntryKHz = 0;
					controller.dsd.forceDisplay(null, -1, -1);
				}

			}

			@Override
			public void keyReleased(KeyEvent arg0) {
				// ignore
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				
				int x = e.getX();
				int y = e.getY();

				// Cleared on each move and set to the last phantom button under the pointer. A
				// repaint is requested only when one is found, so an overlay left behind
				// disappears on the timer's next repaint.
				drawPhantom = null;

				for(int i=0; i<button.length; i++) {	
					if(button[i].isPhantomButton() && button[i].contains(x, y)) {
						drawPhantom = button[i];
					}
				}
				if(drawPhantom != null) {
					repaint();
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {

				int x = e.getX();
				int y = e.getY();
				
				if ( vfoKnob.inUse() ) {
					vfoKnob.setCurrentSetting(x, y);
					// VFO and offset knobs accumulate relative turn. Keyer and power knobs only
					// track direction, since their absolute position is read on the next tick or
					// on release.
					vfoKnob.countStepsMoved();
				}
				else
					if ( offsetKnob.inUse() ) {
						offsetKnob.setCurrentSetting(x, y);
						offsetKnob.countStepsMoved();
					}
					else
						if( keyerKnob.inUse())
							keyerKnob.setCurrentSetting(x, y);
						else
							if( powerKnob.inUse())
								powerKnob.setCurrentSetting(x, y);
			}

			@Override
			public void mouseReleased(MouseEvent e) {

				int x = e.getX();
				int y = e.getY();

				// pushedButton is still set only if the hold tick has not fired, so a button sends
				// either its tap or its hold command, never both.
				if(pushedButton != null) {
					controller.sport.serialWrite(pushedButton.getTapFn());
					pushedButton = null;
				}
				else
					if ( vfoKnob.inUse() ) {
						tuneVFO();
						vfoKnob.setInUse(false);
					}
					else
						if ( keyerKnob.inUse() ) {
							setKeyerSpeed();
							keyerKnob.setInUse(false);
						}
						else
							if( powerKnob.inUse() ) {
								setPower();
								powerKnob.setInUse(false);
							}
							else
								if( offsetKnob.inUse() ) {
									setOffset();
									offsetKnob.setInUse(false);
								}
			}

			private void tuneVFO() {
				if(vfoKnob.getStepsMoved() == 0) {
					return;
				}
				
				String k2Command = vfoKnob.getK2Command(dsd.areTensUsed(), dsd.areHundredsUsed());
				// One command is written per whole step. Example: a 25-degree turn is 2 steps of
				// 10 degrees, sent twice, and clearSteps drops the remaining 5 degrees.
				for(int i=0; i<vfoKnob.getStepsMoved(); i++) {
					controller.sport.serialWrite(k2Command);
				}
				vfoKnob.clearSteps();
			}
			
			private void setOffset() {
				if(offsetKnob.getStepsMoved() == 0) {
					return;
				}
				String k2Command = offsetKnob.getK2Command();
				for(int i=0; i<offsetKnob.getStepsMoved(); i++) {
					controller.sport.serialWrite(k2Command);
				}
				offsetKnob.clearSteps();
			}

			private void setKeyerSpeed() {
				int setting = keyerKnob.getSetting();
				
				// An unchanged setting sends nothing, so repeated ticks while the knob is held
				// still do not repeat the command.
				if ( setting == prevKeyerSpeed )
					return;
				
				prevKeyerSpeed = setting;
				controller.sport.serialWrite(keyerKnob.getK2Command());
			}

			
			private void setPower() {
				int setting = powerKnob.getSetting();
				
				if ( setting == prevPower)
					return;
				
				prevPower = setting;
				controller.sport.serialWrite(powerKnob.getK2Command());
			}
			
			public Button[] mkButtons() {

				Button b[] = new Button[24];
			    
			    // Buttons 0 to 15 send their SW command on tap and the switch numbered 16 higher
			    // on hold; the small buttons from 17 on send the same command for both.
			    b[0] = new Button("SW01;","SW17;",31,28,49,25);
			    b[1] = new Button("SW02;","SW18;",94,28,49,25);
			   	b[2] = new Button("SW03;","SW19;",31,94,49,25);
			    b[3] = new Button("SW04;","SW20;",94,94,49,25);
			   	b[4] = new Button("SW05;","SW21;",31,160,49,25);
			    b[5] = new Button("SW06;","SW22;",94,160,49,25);
			   	b[6] = new Button("SW07;","SW23;",531,234,34,35);
			   	b[7] = new Button("SW08;","SW24;",592,28,49,25);
			   	b[8] = new Button("SW09;","SW25;",650,28,49,25);
			   	b[9] = new Button("SW10;","SW26;",711,28,49,25);
			   	b[10] = new Button("SW11;","SW27;",592,94,49,25);
			   	b[11] = new Button("SW12;","SW28;",650,94,49,25);
			   	b[12] = new Button("SW13;","SW29;",711,94,49,25);
			   	b[13] = new Button("SW14;","SW30;",592,160,49,25);
			   	b[14] = new Button("SW15;","SW31;",650,160,49,25);
			   	b[15] = new Button("SW16;","SW32;",711,160,49,25);
			   	// Empty tap and hold strings; holding this button reaches the exit in
			   	// holdPerformer.
			   	b[16] = new Button("","",711,220,34,35);

			   	// small buttons; most show a phantom image when the mouse is over them
			   	b[17] = new Button("SW34;","SW34;",13,63,18,21);
			   	
				b[18] = new Button("SW35;","SW35;",143,64,29,20);
			   	b[18].setPhantomImage("images/fr.png", 140, 42);
			   	
			   	b[19] = new Button("SW33;","SW33;",656,127,37,22);
			   	b[19].setPhantomImage("images/rit.png", 585, 119);
			   	
			   	b[20] = new Button("SW36;","SW36;",628,72,34,20);
			   	b[20].setPhantomImage("images/agc.png", 588, 71);
			   	
			   	b[21] = new Button("SW37;","SW37;",690,72,36,21);
			   	b[21].setPhantomImage("images/fil.png", 648, 71);

			   	b[22] = new Button("SW80;","SW80;",753,64,27,21);
			   	b[22].setPhantomImage("images/nf.png", 753, 37);

			   	b[23] = new Button("SW81;","SW81;",753,130,27,22);
			   	b[23].setPhantomImage("images/nr.png", 753, 103);
			   	
			   	return b;
			} 
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The first paint only loads DE K2SIM and clears the forced flag, without drawing
			// digits; ch keeps that text until display() decodes a DS reply.
			if(startUp) {
				controller.dsd.forceDisplay("DE K2SIM", -1, -1);  // as ID, and a display test
				controller.dsd.forceDisplay(null, -1, -1);
				startUp = false;
			}
			else
				controller.dsd.display(g, this, response);
			
			drawBarGraph(g, bg);
			
			if(drawPhantom != null){
				g.drawImage(drawPhantom.getPhantomImage(), drawPhantom.getPhantomX(), drawPhantom.getPhantomY(), this);
			}


		}
		
		private void drawBarGraph(Graphics g, int count) {
			
			// 0 and 12 draw nothing. Values 1 to 10 light one segment at that place. Values above
			// 12 light count-12 segments from the left, so 15 fills x 180, 190 and 200.
			if(count == 0 || count == 12)
				return;

			g.setColor(ledColor);
			
			if( count < 11)
				g.fillRect(180+(count-1)*10, 51, 6, 20);
			else {
				count -= 12;
				for(int i=0; i<count; i++)
					g.fillRect(180+i*10, 51, 6, 20);
			}

	}

	
		
		private void popupPressed(MouseEvent evt) {
			// The menu item's text is the port name passed to setSerialPort, after which K22; is
			// written to the device.
			String port = ((JMenuItem)evt.getSource()).getText();
			controller.sport.setSerialPort("K2", port);
			controller.sport.serialWrite("K22;");
		}

		public JPopupMenu createPopupMenu( String[] items ) {
			JPopupMenu p = new JPopupMenu();
			p.add(new JLabel("Choose K2 serial port"));
			p.addSeparator();
			for ( int i=0; i<items.length; i++ ) {
				JMenuItem m = new JMenuItem(items[i]);
				m.addMouseListener(new MouseAdapter() {
					public void mousePressed( MouseEvent e) {
						popupPressed(e);
					}
				});
				p.add(m);
			}
			return p;
		}


	}

}

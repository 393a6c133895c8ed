package norberio.util;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class Serial {
	CommPortIdentifier portId;
	InputStream inputStream = null;
	OutputStream outputStream  = null;
	SerialPort openPort = null;
	static Enumeration portList;
	
	public void setSerialPort( String appName, String portName )
	{
		portId = findSerialPort(portName);
		serialSetup(appName,portId);
	}

	public CommPortIdentifier findSerialPort( String portName ) {
		/* returns CommPortIdentifier for first serial port that matches a name, or null */

		portId = null;
		// This leaves portId pointing at the last port scanned, even when no port matches.
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				if (portId.getName().equals(portName))
				{
					return portId;
				}
			}
		}

		System.out.println("Port " + portName + " not found.");
		return null;
	}

	public String[] getSerialPortNames() {
		/* returns all serial port names, or null if there are none */

		int portCount = 0;
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
				portCount++;
		}

		if (portCount == 0)
			return null;

		String[] names = new String[portCount];

		// The second pass reuses the count from the first. If a serial port appeared between the
		// two enumerations, the write would overflow the array.
		portCount = 0;
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				names[portCount++] = portId.getName();
			}
		}

		return names;
	}

	private void serialSetup(String appName, CommPortIdentifier portId) {
		/* opens and configures a serial port associated with a particular CommPortIdentifier */

		if (portId == null)
			return;

		SerialPort serialPort = null;
		try {
			// Waits up to 2000 ms for the port to be released. If it stays in use, serialPort stays
			// null and the streams of the port opened before, if any, stay in use.
			serialPort = (SerialPort)portId.open(appName,2000);
		} catch (PortInUseException e) {
			System.out.println("Port " + portId.getName() + " is in use.");
		}
		if (serialPort == null)
			return;
		// the port opened before, if any, is released
		if (openPort != null)
			openPort.close();
		openPort = serialPort;
		// If either stream lookup fails, that stream is not replaced (null at first, else the
		// closed one), and serialRead or serialWrite then does nothing for that direction.
		try {
			inputStream = serialPort.getInputStream();
			outputStream = serialPort.getOutputStream();
		} catch (IOException e) {}
		try {
			// port parameters depend on the app
			if (appName.equals("K2")) {
				// 4800bps, 8 bits, 2 stop bits, no parity
				serialPort.setSerialPortParams(
						4800,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_2,
						SerialPort.PARITY_NONE);
				serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			} else if (appName.equals("W1")) {
				// 9600bps, 8 bits, 1 stop bit, no parity
				serialPort.setSerialPortParams(
						9600,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
				serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);				
			} else {
				System.out.println("Unrecognized app.");
			}
		} catch (UnsupportedCommOperationException e) {
			System.out.println("Port settings not supported.");
		}
	}

	public byte[] serialRead( byte[] message ) {
		/** reads available serial bytes into message, up to message.length
		 * fills the rest of message with spaces, all of it if nothing is available
		 * returns message, or null if the port is not open */
		int availablebytes = 0;
		int bytesRead = 0;
		
		if( inputStream == null ) {
			return null;
		}
		
		try {
			availablebytes = inputStream.available();
		} catch (IOException e) {}
		
		if( availablebytes > 0 ) {
			try {
				// Reads at most message.length bytes, but maybe fewer.
				bytesRead = inputStream.read(message);
			} catch (IOException e) {}
		}
		for(int i=Math.max(bytesRead, 0); i<message.length; i++) {
			message[i]=' ';
		}
		return message;
	}

	public void serialWrite( byte[] message ) {
		/** writes an entire message */

		if( outputStream == null ) {
			return;
		}

		try {
			outputStream.write(message);
		} catch (IOException e) {}
	}

	public void serialWrite( byte[] message, int mSec ) {
		/** writes an entire message, then waits mSec milliseconds */

		if( outputStream == null ) {
			return;
		}

		try {
			outputStream.write(message);
		} catch (IOException e) {}
		// Sleeps even if the write failed, so the caller's timing between commands is kept.
		try{ Thread.sleep(mSec); } catch (InterruptedException ignoreException) { }
	}

	//.. for strings:
	public void serialWrite( String message ) {
		// Uses the platform default charset.
		serialWrite(message.getBytes());
	}

	public void serialWrite( String message, int mSec  ) {
		serialWrite(message.getBytes(), mSec);
	}
}

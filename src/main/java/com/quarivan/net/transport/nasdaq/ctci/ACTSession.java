package com.quarivan.net.transport.nasdaq.ctci;

import com.quarivan.util.ITimerListener;
import com.quarivan.util.Timer;
import com.quarivan.util.TimerEvent;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;

/**
 * ACTSession is the NASDAQ ACT session for processing CTCI messages. It connects
 * to the ACT server and provides helper methods for heart-beat and login.
 */ 

public class ACTSession
{
	private Socket socket;
	private String sentinel = "UU";
	private Timer heartbeatTimer;
	private Thread socketListener;
	
	public ACTSession()
	{
        // create a connection with the ACT server 
		try
		{
			// The ACT server's address: settings actHost and actPort (system properties).
			socket = new Socket(System.getProperty("actHost", "127.0.0.1"), Integer.getInteger("actPort", 50221));
			
			// Create the socket listener. The socket listener will process the incoming messages. 
			ThreadGroup actSessionThreadGroup = new ThreadGroup("ACT Session");
			socketListener = new Thread(actSessionThreadGroup, new ACTSessionSocketListener(socket), "ACTSession");
			// The listener is not a daemon thread, so it keeps the JVM running after main returns.
			// login() starts it once the login reply is read, so the two do not read at once.
			socketListener.setDaemon(false);
			
			// The heart-beat timer is set to fire every 10 seconds
			heartbeatTimer = new Timer(actSessionThreadGroup, "ACT Heartbeat");
			heartbeatTimer.setDelay(10000);
			// Each timer tick calls onHeartbeatTimeout, which calls sendHeartbeat; subclasses
			// override sendHeartbeat to act on each tick.
			heartbeatTimer.addTimerListener(new ITimerListener() {
				public void timeoutReceived(TimerEvent e)
				{
					onHeartbeatTimeout(e);
				}
			});
		}
		catch (IOException ex)
		{
			// If the connection fails, the constructor still returns, leaving socket and
			// heartbeatTimer null.
			ex.printStackTrace();
		}
	}

	public void login(String userName)
	{
		if (socket == null) return;
		StringBuffer buffer = new StringBuffer(92);
		buffer.append("92"); //length
    	buffer.append("10"); //message type
    	Calendar calendar = Calendar.getInstance();
	    	// Hour, minute and second are zero-padded to two digits, so 9:05:07 appends "090507".
	    	int hour = calendar.get(Calendar.HOUR_OF_DAY);
	    	if (hour < 10) buffer.append("0");
	    	buffer.append(hour);
	    	int min = calendar.get(Calendar.MINUTE);
	    	if (min < 10) buffer.append(0);
	    	buffer.append(min);
	    	int sec = calendar.get(Calendar.SECOND);
	    	if (sec < 10) buffer.append(0);
	    	buffer.append(sec);
	    	// Hundredths of a second, zero-padded to two digits, keep the record at 92 bytes.
	    	int msec = calendar.get(Calendar.MILLISECOND) / 10;
	    	if (msec < 10) buffer.append(0);
	    	buffer.append(msec);
	    	buffer.append("0"); //acknowledge flag
	    	buffer.append("LGQ"); //server name
	    	buffer.append("DAWA50221 "); //destination
	    	buffer.append("1210000000000000000000000000000000000000000000000000000000000000");
    	buffer.append(sentinel);
    	
    	byte[] loginMessage = buffer.toString().getBytes();
    	System.out.println("Logging in...");
    	System.out.println(new String(loginMessage));
    	try
    	{
        	socket.getOutputStream().write(loginMessage);
        	
        	// Read until the "UU" sentinel is received
        	byte currentByte = 0;
        	byte lastByte = 0;
        	
        	// 0x55 is ASCII 'U'. The loop runs at least once because both bytes start at 0, and it
        	// stops after two 'U' bytes in a row, the same pair as the sentinel.
        	while((currentByte != 0x55) || (lastByte != 0x55))
        	{
        		lastByte = currentByte;
        		int next = socket.getInputStream().read();
        		if (next == -1) throw new EOFException("Connection closed by server.");
        		currentByte = (byte)next;
        	}
        	socketListener.start();
        	heartbeatTimer.start();
    	}
    	catch (IOException ex)
    	{
    		ex.printStackTrace();
    		closeSocket();
    	}
	}
	
	protected void sendHeartbeat()
	{
	}
	
	private void onHeartbeatTimeout(TimerEvent e)
	{
		sendHeartbeat();
	}
	
	private void closeSocket()
	{
		try
		{
			socket.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	private class ACTSessionSocketListener implements Runnable
	{
		private boolean shouldRun = true;
		private Socket socket;
		private byte[] buffer = new byte[512];
		
		public ACTSessionSocketListener(Socket socket)
		{
			this.socket = socket;
		}
		
		public void run()
		{
			while (shouldRun)
			{
				try
				{
					byte[] message = getNextMessage();
					System.out.println(new String(message));
				}
				catch (EOFException ex)
				{
					// The server closed the session.
					shouldRun = false;
					heartbeatTimer.terminate();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
					shouldRun = false;
					heartbeatTimer.terminate();
				}
			}
			closeSocket();
		}
		
		private byte[] getNextMessage() throws IOException
		{
			// One read returns whatever has arrived, up to 512 bytes, so a single result may hold
			// part of a message or several messages.
			int size = socket.getInputStream().read(buffer);
			if (size == -1) throw new EOFException("Connection closed by server.");
			byte[] message = new byte[size];
			System.arraycopy(buffer, 0, message, 0, size);

			return message;
		}
	}
	
	public static void main(String[] args)
	{
		ACTSession session = new ACTSession();
		session.login("foo");
	}

}

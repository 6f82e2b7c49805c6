/*
 * Handles the link to the mixer: a UDP datagram received on port 55555 gives the mixer's address,
 * and a TCP socket to that address on port 2000 then carries text commands, each answered by one
 * line. ConnectMixer or udpDetect must run first to set mixerIP, and openConnection can only
 * reopen a socket that ConnectMixer created and closeConnection later closed. The connection flag,
 * RSSI and the timer are static and shared by all instances, while sockets and streams belong to
 * one instance.
 */
package com.midarel.micromixer;

import android.app.AlertDialog;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;

public class NetAPI {
	static int RSSI;
	static boolean isConnected = false;
	static Timer udpTimer;
	int server_port = 55555;
	int udpCount = 2;
	byte[] message = new byte[1500];
	DataOutputStream outputStream = null;
	DataInputStream inputStream =null;
	Socket socket = null;
	DatagramPacket udpPacket;
	DatagramSocket udpSocket;
	InetAddress mixerIP;
	String deviceID = "";
	String version = "";
	AlertDialog alertDialog;
	String errorMsg = "";
	boolean udpCheckRunning = false;
	boolean udpDetected = false;
	
	public String  getError()
	{
		return errorMsg;
	}
	
	
	/**
	 * Blocks for up to 10 s waiting for a datagram, then for the TCP connect. On success it
	 * returns the sender's address as text; on any failure it returns the given IPString
	 * unchanged, so only isConnected() tells the two cases apart.
	 */
	public String  ConnectMixer(String IPString)
	{		
		try {
			udpPacket = new DatagramPacket(message, message.length);
			udpSocket = new DatagramSocket(server_port);
			udpSocket.setSoTimeout(10000);
			udpSocket.receive(udpPacket);
			mixerIP = udpPacket.getAddress();
			udpSocket.close();
			socket = new Socket(mixerIP, 2000);
			socket.setSoTimeout(1000);
			outputStream = new DataOutputStream(socket.getOutputStream());
			inputStream = new DataInputStream(socket.getInputStream());
			deviceID = new String(message,60,4);
			
			Log.d("NetAPI",deviceID);
			Log.d("NetAPI","UDP Packet detected");
			isConnected = true;
			udpDetected = true;
			IPString = mixerIP.getHostAddress();
			

		} catch (UnknownHostException e)
		{
			isConnected = false;
			udpDetected = false;		}
		catch (IOException e)
		{
			isConnected = false;
			udpDetected = false;
		}
		
		
		return IPString;
	}
	public String getScanData() {          
	        byte[] buffer = new byte[1024];
	        if(outputStream!= null)
			{
				try {
					outputStream.writeBytes("scan\r\n");
	                // The fixed 6 s pause gives the reply time to arrive; one read then takes
	                // whatever is there, at most 1024 bytes, and unfilled buffer positions stay
	                // zero, so the returned text ends in NUL characters.
	                Thread.sleep(6000);
	                inputStream.read(buffer);
				} catch (IOException e) 
				{
					Log.d("NetAPI",e.getMessage());
				} 
				catch (InterruptedException e)
				 {
					e.printStackTrace();
				}
			}

	        return new String(buffer);
	 }
	public boolean SendCommand(String CmdStr)
	{
		boolean success = false;
		if(outputStream!= null)
		{
			try {
				// writeChars sends each char as two bytes, high byte first, whereas
				// SendCommandBytes sends only the low byte; the reply line is read and discarded,
				// and a reply slower than the 1 s timeout throws and clears isConnected.
				outputStream.writeChars(CmdStr);
					inputStream.readLine();
				success = true;
			} catch (IOException e) {
				Log.d("NetAPI","SendCommand error");
				isConnected = false;
			}
		}
		return success;
	}
	
	public boolean SendCommandBytes(String CmdStr)
	{
		boolean success = false;
		if(outputStream!= null)
		{
			try {
				outputStream.writeBytes(CmdStr);
					inputStream.readLine();
				success = true;
			} catch (IOException e) {
				Log.d("NetAPI","SendCommandBytes Error");
				isConnected = false;
			}
		}
		return success;
	}
	
	public String SendCommandSync(String CmdStr)
	{
		String response = "error";
		if(outputStream!= null)
		{
			try {
				outputStream.writeChars(CmdStr);
				// readLine returns null if the mixer closed the stream, so callers can get null,
				// "error" or the reply line.
				response = inputStream.readLine();
				if(response != null)
				{
					Log.d("NetAPI", response);
				}
			} catch (IOException e) {
				Log.d("NetAPI","SendCommandSyncError");
				isConnected = false;
			}
		}
		return response;
	}
	public boolean isConnected()
	{
		return isConnected;
	}
	
	public void closeConnection()
	{
		try {
			if(socket != null)
			{	
				Log.d("NetAPI", "TCP Socket Closed");
				socket.close();
				isConnected = false;
			}
		} catch (IOException e) {
			Log.d("NetAPI","closeConnaction Error");
		}
	}
	
	public boolean openConnection()
	{
		boolean success = false;
		try {
			// A null socket skips the reconnect yet still returns true, as does an open one; only
			// a failed reconnect returns false.
			if (socket!= null && socket.isClosed())
			{	
				socket = new Socket(mixerIP, 2000);
				socket.setSoTimeout(1000);
				outputStream = new DataOutputStream(socket.getOutputStream());
				inputStream = new DataInputStream(socket.getInputStream());
				
				isConnected = true;
			}
			success = true;
		} catch (IOException e) {
			Log.d("NetAPI","openConnection error");
			isConnected = false;
		}
		return success;
	}
	
	public int     getRSSI()
	{
		return RSSI;
	}
	
	public String  getDeviceID()
	{
			return deviceID;
	}
	
	public int udpDetect() 
	{
		
		try 
		{
			udpPacket = new DatagramPacket(message, message.length);
			udpSocket = new DatagramSocket(server_port);
			udpSocket.setSoTimeout(4000);
			udpSocket.receive(udpPacket);
			mixerIP = udpPacket.getAddress();
			deviceID = new String(message,60,4);
			RSSI = new String(message).charAt(7);
			udpSocket.close();

			udpDetected = true;	
			udpCount = 2;
		}
		catch (IOException e)
		{
			// after repeated misses the listening socket is released
			udpCount--;
			// Example: after a hit udpCount is 2; three misses in a row return 1, 0 and then -1,
			// and only the third closes the socket.
			if(udpCount < 0)
			{
				udpSocket.close();
			}
					
		}
		return udpCount;
	}
	public void stopUdpAutoConnect()
	{
		if(udpTimer != null)
		{
			udpTimer.cancel();
			udpTimer = null;
		}
	}
}

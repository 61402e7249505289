/*
 * Abstracts the link SerialReader talks over: port and baud settings, open and shutdown, sending a
 * command string, and receiving a reply string within a timeout.
 */
package com.lorratec;

public interface SerialTransport {
	public void setPort(int port) throws ReaderException;
	
	public int getBaudRate() throws ReaderException;
	public void setBaudRate(int baud) throws ReaderException;
	
	public void open() throws ReaderException;
	public void shutdown() throws ReaderException;
	
	public void sendBytes(String cmd) throws ReaderException;
	public String receiveBytes(int timeout) throws ReaderException;
	
	public void flush() throws ReaderException;
}

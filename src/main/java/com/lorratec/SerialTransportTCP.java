/*
 * Implements the transport over a TCP socket to the host of a URI. Command strings are sent as
 * bytes, and reply bytes are gathered until a '>' arrives. The URI sits in a static field set by
 * the factory and by the one-argument constructor, so every instance shares it; each instance
 * keeps its own socket and port. open must run before sending or receiving, and shutdown closes
 * and forgets the socket.
 */
package com.lorratec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;

public class SerialTransportTCP implements SerialTransport {
	static String tcpURI;
	Socket tcpSocket = null;
	
	OutputStream outputStream = null;
	InputStream inputStream = null;
	
	int port = 8090;
	
	public SerialTransportTCP() {	
	}

	public SerialTransportTCP(String uri) {
		tcpURI = uri;
	}
	
	@Override
	public void setPort(int port) throws ReaderException {
		this.port = port;
	}
	
	@Override
	public void open() throws ReaderException {
		try {
			// Connects only when no socket is held, so repeated open calls reuse the connection.
			// Only the URI's host is used; the port comes from setPort.
			if (tcpSocket == null) {
				URI dst = new URI(tcpURI);
				tcpSocket = new Socket(dst.getHost(), port);
				outputStream = tcpSocket.getOutputStream();
				inputStream = tcpSocket.getInputStream();
			}
		} catch (Exception e) {
			throw new SReaderCommException(e.getMessage());
		}
	}

	@Override
	public int getBaudRate() throws ReaderException {
		return 0;
	}

	@Override
	public void setBaudRate(int baud) throws ReaderException {
	}
	
	@Override
	public void sendBytes(String s) throws ReaderException {
		try {
			if (outputStream == null) {
				throw new ReaderException("TCP Connection lost");
			}
			
			// Encodes with the platform default charset.
			outputStream.write(s.getBytes());
		} catch (Exception e) {
			throw new SReaderCommException(e.getMessage());
		}
	}

	@Override
	public String receiveBytes(int timeout) throws ReaderException {
		try {
			if (inputStream == null) {
				throw new IOException("TCP Connect lost");
			}
			
			int curTime = 0;
			// Polls every 10 ms before reading, so a timeout of 3000 allows up to 300 polls. A
			// stream that stays empty ends in a Timeout exception, not null.
			while (inputStream.available() <= 0 && curTime < timeout) {
				Thread.sleep(10);
				curTime += 10;
			}

			if (inputStream.available() <= 0) {
				throw new IOException("Timeout");
			}

			byte[] buffer = new byte[20480];
			int read;
			int len = 0;
			// Each read waits at most timeout ms and appends to the buffer, so the chunks read until
			// ">" or the end of the stream are returned together, at most 20480 bytes.
			tcpSocket.setSoTimeout(timeout);
			do {
				read = inputStream.read(buffer, len, buffer.length - len);
				if ((read == -1) || (new String(buffer, 0, len += read).contains(">"))) {
					break;
				}
			} while (len < buffer.length);
			
			String sRet = new String(buffer, 0, len);

			// Text missing either bracket gives null, which SerialReader treats as no reply.
			if (sRet.contains(">") && sRet.contains("<")) {
				return sRet;
			} 

			return null;
		} catch (Exception e) {
			throw new SReaderCommException(e.getMessage());
		}
	}
	
	@Override
	public void flush() throws ReaderException {
		try{
			outputStream.flush();
		} catch (Exception e) {
			throw new SReaderCommException(e.getMessage());
		}
	}

	@Override
	public void shutdown() throws ReaderException {
		try {
			// Errors on close are ignored. The socket is dropped, so a later open connects anew.
			tcpSocket.close();
		} catch (IOException e) {
		}
		tcpSocket = null;
	}
	
	
	
	public static class Factory implements ReaderFactory {
		@Override
		public SReader createReader(String uri) throws ReaderException {		
			// Sets the shared static URI that the transport built on the next line will open.
			tcpURI = uri;
			return new SerialReader(uri,new SerialTransportTCP());
		}
	}
}

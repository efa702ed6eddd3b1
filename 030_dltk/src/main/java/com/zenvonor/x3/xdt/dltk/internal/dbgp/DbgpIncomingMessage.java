package com.zenvonor.x3.xdt.dltk.internal.dbgp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * Wraps a complete XDT packet. It consists of a header and a data part.
 */
public class DbgpIncomingMessage {
	private byte[] header;
	private byte[] data;
	private int offset;
	private int offsetData;
	
	/**
	 * Header and data are both written out; the data is sent from index 0.
	 */
	DbgpIncomingMessage(byte[] header, byte[] data) {
		this.header = header;
		this.data = data;
		this.offset = 0;
	}
	
	/**
	 * Data-only message: offset is where writing starts in buf, and offsetData is where the text
	 * returned by data() starts.
	 */
	DbgpIncomingMessage(byte[] buf, int offset, int offsetData) {
		this.header = null;
		this.data   = buf;
		this.offset = offset;
		this.offsetData = offsetData;
	}
	
	/**
	 * Writes content of this DbgpIncomingMessage onto te given socket including
	 * the header part.
	 * Flushes the buffer.
	 * Since it internally uses a {@link BufferedOutputStream}, the socket {@link Socket#close()}
	 * needs to be called.
	 *  
	 * @param sock
	 * @throws IOException
	 */
	public void write(Socket sock) throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(sock.getOutputStream());
		if (this.header != null) {
			out.write(this.header);
		}
		if (this.data != null) {
			// Sends everything from offset to the end of the array, so the array must hold exactly
			// one message.
			out.write(this.data, this.offset, this.data.length - this.offset);
		}
		out.flush();
	}
	
	/**
	 * The data part.
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String data() throws UnsupportedEncodingException {
		// Length is data.length - offsetData; dataChunk clamps it again to the bytes left
		// after offsetData.
		return this.dataChunk(0, this.data.length - this.offsetData);
	}
	
	/**
	 * Returns the data part as an UTF-8 encoded string.
     * 
     * @param start Start Index
     * @param length Number of bytes to consider.
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String dataChunk(int start, int length) throws UnsupportedEncodingException {
		// start is relative to offsetData. Example: offsetData 4, length 10, array of 12 bytes
		// gives min(10, 8) = 8 bytes decoded.
		return new String(this.data, start + offsetData, Math.min(length, this.data.length - start - offsetData), "UTF-8");
	}
}

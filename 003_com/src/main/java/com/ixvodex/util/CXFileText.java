package com.ixvodex.util;

import com.ixvodex.util.rsrc.CXRsrcTextReadInfo;
import com.ixvodex.util.rsrc.CXRsrcTextUnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Text file read and written in one encoding. A byte-order mark found at the start of the file
 * gives the encoding when reading; the default encoding applies otherwise. When the existing file
 * starts with a BOM and the BOM is kept (the default), a rewrite starts with the same BOM.
 */
public class CXFileText extends CXFile {

	private static final long serialVersionUID = -4713370745316186373L;

	/**
	 * @return the encoding given by the BOM at the start of aData, else aDefaultEncoding (the JVM
	 *         default when null).
	 */
	public static String readEncoding(byte[] aData, String aDefaultEncoding) {
		// The whole array is searched for a BOM, not only the first bytes read.
		String wBomEncoding = CXRsrcTextUnicodeReader.bomEncoding(aData, aData.length);
		if (wBomEncoding != null) {
			return wBomEncoding;
		}
		return (aDefaultEncoding == null) ? Charset.defaultCharset().name() : aDefaultEncoding;
	}

	/**
	 * Starts as the JVM default charset, so text without a BOM or setDefaultEncoding decodes
	 * differently from one platform to another.
	 */
	private String pDefaultEncoding = Charset.defaultCharset().name();
	private boolean pKeepExistingBOM = true;
	/**
	 * These fields are transient, so an instance read back by serialization holds no reader and no
	 * writer.
	 */
	private transient BufferedReader pReader = null;
	private transient Writer pWriter = null;

	public CXFileText(CXFile aFile) {
		super(aFile);
	}

	public CXFileText(File aParentDir, String aFileName) {
		super(aParentDir, aFileName);
	}

	public CXFileText(String aFullPath) {
		super(aFullPath);
	}

	public CXFileText(String aParentDir, String aFileName) {
		super(aParentDir, aFileName);
	}

	@Override
	public void close() {
		try {
			if (pWriter != null) {
				pWriter.close();
			}
			if (pReader != null) {
				pReader.close();
			}
		} catch (IOException e) {
			// the streams are dropped anyway
		}
		// The fields are cleared even when a close throws. isOpen then depends only on
		// super.isOpen.
		pWriter = null;
		pReader = null;
		super.close();
	}

	/**
	 * Encoding of a write: the BOM encoding of the existing file when the BOM is kept, else the
	 * default encoding.
	 */
	private String calcWriteEncoding() throws IOException {
		// This reads the file on disk, so openWrite must call it before super.openWrite opens the
		// file for writing.
		if (pKeepExistingBOM) {
			String wBomEnc = readExistingBOM();
			if (wBomEnc != null) {
				return wBomEnc;
			}
		}
		return pDefaultEncoding;
	}

	public String getDefaultEncoding() {
		return pDefaultEncoding;
	}

	@Override
	public boolean isOpen() {
		return (pWriter != null) || (pReader != null) || super.isOpen();
	}

	/**
	 * Opens the file to read it line by line with readLine.
	 */
	public void openReadLine() throws IOException {
		// Any previous reader or writer is dropped first.
		close();
		// This stream is owned by the reader chain and is closed through pReader in close.
		InputStream wIn = new FileInputStream(this);
		byte[] wHead = new byte[CXRsrcTextUnicodeReader.BOM_MAX_SIZE];
		// wLen can be below the buffer size for a short file, and is 0 for an empty one.
		int wLen = wIn.readNBytes(wHead, 0, wHead.length);
		String wBomEnc = CXRsrcTextUnicodeReader.bomEncoding(wHead, wLen);
		String wEncoding = (wBomEnc != null) ? wBomEnc : pDefaultEncoding;
		// For example, with 4 bytes read and a 3-byte BOM, only the 4th byte is given back.
		int wBomSize = (wBomEnc != null) ? CXRsrcTextUnicodeReader.bomSize(wBomEnc) : 0;
		// the bytes read after the BOM are given back in front of the rest of the stream
		InputStream wHeadIn = new ByteArrayInputStream(wHead, wBomSize, wLen - wBomSize);
		pReader = new BufferedReader(new InputStreamReader(new java.io.SequenceInputStream(wHeadIn, wIn), wEncoding));
	}

	@Override
	public void openWrite(boolean aAppend) throws IOException {
		String wEncoding = calcWriteEncoding();
		// A BOM is written only when rewriting a file that already has one. An append reuses that
		// file's encoding without a new BOM. A new file never gets one.
		boolean wWriteBom = !aAppend && pKeepExistingBOM && (readExistingBOM() != null);
		super.openWrite(aAppend);
		if (wWriteBom) {
			getOutStream().write(CXRsrcTextUnicodeReader.bomBytes(wEncoding));
		}
		pWriter = new BufferedWriter(new OutputStreamWriter(getOutStream(), wEncoding));
	}

	/**
	 * Reads the whole text, decoded with the BOM encoding or the default encoding; the BOM itself
	 * is not part of the result.
	 */
	public String readAll() throws IOException {
		CXRsrcTextReadInfo wInfo = CXRsrcTextUnicodeReader.readAll(new FileInputStream(this), null, Charset.forName(pDefaultEncoding));
		return wInfo.getContent();
	}

	private String readExistingBOM() throws IOException {
		// A missing file has no BOM, so a write uses the default encoding.
		if (!isFile()) {
			return null;
		}
		try (InputStream wIn = new FileInputStream(this)) {
			byte[] wHead = new byte[CXRsrcTextUnicodeReader.BOM_MAX_SIZE];
			int wLen = wIn.readNBytes(wHead, 0, wHead.length);
			return CXRsrcTextUnicodeReader.bomEncoding(wHead, wLen);
		}
	}

	/**
	 * @return the next line of a file opened by openReadLine, null at the end.
	 */
	public String readLine() throws IOException {
		if (pReader == null) {
			throw new IOException("File not opened for reading: " + getAbsolutePath());
		}
		return pReader.readLine();
	}

	/**
	 * @return all the lines of the file, without their line ends.
	 */
	public List<String> readLines() throws IOException {
		List<String> wLines = new ArrayList<String>();
		openReadLine();
		try {
			String wLine;
			while ((wLine = readLine()) != null) {
				wLines.add(wLine);
			}
		} finally {
			// The file is closed even when a read fails.
			close();
		}
		return wLines;
	}

	public void setDefaultEncoding(String aEncoding) {
		pDefaultEncoding = aEncoding;
	}

	public void setKeepExistingBOM(boolean aKeep) {
		pKeepExistingBOM = aKeep;
	}

	/**
	 * Writes aText in a file opened by openWrite.
	 */
	public void write(String aText) throws IOException {
		if (pWriter == null) {
			throw new IOException("File not opened for writing: " + getAbsolutePath());
		}
		pWriter.write(aText);
	}

	/**
	 * Replaces the whole content of the file with aText.
	 */
	public void writeAll(String aText) throws IOException {
		openWrite(false);
		try {
			write(aText);
			// close drops IOExceptions, so flushing here lets a write failure reach the caller.
			pWriter.flush();
		} finally {
			close();
		}
	}

	/**
	 * Writes aText followed by the line separator of the system.
	 */
	public void writeLine(String aText) throws IOException {
		write(aText);
		// Line ends follow the platform, so the same lines differ in size between systems.
		write(System.lineSeparator());
		// Each line is pushed to the file stream at once, not held until close.
		pWriter.flush();
	}
}

/*
 * Stores a growing byte sequence in a file, and can stage small appends in one in-memory block
 * whose size is fixed at construction. Appends go to the block while it has room. Otherwise the
 * block is written out and the new bytes go straight to the file, so the file holds the older
 * bytes and the block the newest. Every read, range deletion and insertion flushes the block
 * first. The file output stream is opened lazily and closed after most writes, and the length is
 * tracked in a field rather than read from disk.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class CBytesBufferFile extends CBytesBuffer implements IBytesBuffer {

	private File pFile;
	/**
	 * Counts bytes written by store or left after a range deletion; getLength adds the block's
	 * pending bytes to it.
	 */
	private long pFileLength;
	/**
	 * Lazily opened append stream, null while closed; cleanFile and isUTF8 close it before
	 * touching the file.
	 */
	private FileOutputStream pFOS;
	/**
	 * Null when the constructor's default bloc size is zero or negative, in which case every
	 * append is written directly to disk.
	 */
	private CBlocBuffer pMemoryBuff;

	/**
	 * Both flags are true. APPEND is also passed as the keep-open argument of flush, and their
	 * negations ask for a truncating stream or for closing after a write.
	 */
	private static final boolean APPEND = true;
	private static final boolean KEEPOPEN = true;

	private static final String LABEL_FILE = "File";

	public CBytesBufferFile(ITracer aTracer, File aFile, int aDefaultBlocSize) throws Exception {
		super(aTracer);
		pFileLength = 0;
		pFOS = null;
		pMemoryBuff = null;

		pFile = aFile;

		// An existing file is truncated to zero bytes, so a new instance never sees earlier
		// content; a missing file is not created until the first write.
		cleanFile();
		pFileLength = 0;

		if (aDefaultBlocSize > 0) {
			pMemoryBuff = new CBlocBuffer(-1, aDefaultBlocSize);
		}
	}

	@Override
	public long addBytes(byte[] aBuffer, int aOffset, int aLen) throws Exception {
		traceAddBytes(aBuffer, aOffset, aLen);
		if (hasMemoryBuff()) {
			// When the block lacks room, its pending bytes are written first with the stream left
			// open, then the new bytes are appended and the stream closed, which keeps the byte
			// order.
			if (pMemoryBuff.isLargeEnougth(aLen)) {
				return pMemoryBuff.addBytes(aBuffer, aOffset, aLen);
			}
			flush(APPEND);
		}
		return store(!KEEPOPEN, aBuffer, aOffset, aLen);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_FILE, pFile.getName());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_FILE, pFile.getName());
		return aTB;
	}

	@Override
	public void allocate(long aBufferSize) throws Exception {
		// Only compares the request with the partition's free space; nothing is reserved or
		// written.
		long wFreeSpace = pFile.getFreeSpace();
		if (aBufferSize > wFreeSpace) {
			final String wMess = String.format("Can't allocate [%d] bytes. There are only [%d] free bytes in the partition.", aBufferSize,
					wFreeSpace);
			throw new Exception(wMess);
		}
	}

	private void cleanFile() throws Exception {
		if (pFile.exists()) {
			closeFile();
			// The file is truncated and synced so the truncation reaches the disk before the
			// tracked length is reset.
			final RandomAccessFile wRAF = new RandomAccessFile(pFile, "rw");
			wRAF.setLength(0);
			wRAF.getFD().sync();
			wRAF.close();
			pFileLength = 0;
		}
	}

	@Override
	public void close() throws Exception {
		flush();
	}

	private void closeChannel(FileChannel aFileChannel, String aName) {
		if (aFileChannel != null) {
			traceCloseChannel(aFileChannel, aName);
			try {
				aFileChannel.close();
			} catch (Exception e) {
				// Close failures are printed and swallowed, so the second channel in delete is
				// still closed.
				System.out.println(CException.eInString(e));
			}
		}
	}

	private void closeFile() throws Exception {
		if (pFOS != null) {
			traceCloseFile(pFOS);
			pFOS.close();
			pFOS = null;
		}
	}

	@Override
	public long delete() throws Exception {
		traceDelete();
		if (hasMemoryBuff()) {
			pMemoryBuff.delete();
		}
		// cleanFile does nothing when the file does not exist.
		cleanFile();
		return getLength();
	}

	@Override
	public long delete(long aOffset, long aLen) throws Exception {
		traceDelete(aOffset, aLen);
		// Flushing with keep-open false closes the write stream and puts every pending byte in the
		// file, so the range is checked against the full content.
		flush();

		FileChannel in = null;
		FileChannel out = null;
		final File wTempFile = getTempFile();

		try {
			in = new FileInputStream(pFile).getChannel();
			out = new FileOutputStream(wTempFile, !APPEND).getChannel();
			final long wOldSize = in.size();
			// Example: a 10-byte file with offset 3 and length 4 copies bytes 0 to 2, then the 3
			// bytes from offset 7, leaving 6 bytes.
			if (aOffset + aLen > wOldSize) {
				final String wMess = String.format("Unable to delete [%d] bytes from the offset [%d] because the file is too small : [%d] bytes.",
						aLen, aOffset, wOldSize);
				throw new Exception(wMess);
			}
			in.transferTo(0, aOffset, out);
			in.transferTo(aOffset + aLen, wOldSize - (aOffset + aLen), out);
			pFileLength = wOldSize - aLen;
		} catch (Exception e) {
			System.out.println(CException.eInString(e));
			throw e;
		} finally {
			closeChannel(in, pFile.getName());
			closeChannel(out, wTempFile.getName());
		}

		// switch files :
		final boolean wDeleted = pFile.delete();
		if (!wDeleted) {
			final String wMess = String.format("Unable to delete the file [%s].", pFile.getAbsolutePath());
			throw new Exception(wMess);
		}
		final boolean wRenamed = wTempFile.renameTo(pFile);
		if (!wRenamed) {
			final String wMess = String.format("Unable to rename the tmp file [%s] to [%s].", wTempFile.getAbsolutePath(), pFile.getName());
			throw new Exception(wMess);
		}

		// A fresh File for the same path is used to check that the renamed file now exists there.
		pFile = new File(pFile.getAbsolutePath());
		if (!pFile.exists()) {
			final String wMess = String.format("Unable to switch the tmp file to [%s].", pFile.getAbsolutePath());
			throw new Exception(wMess);
		}

		return getLength();
	}

	@Override
	public void finalize() {
		try {
			// Releases the stream if the object is collected while it is still open.
			closeFile();
		} catch (Exception e) {
			System.out.println(CException.eInString(e));
		}
	}

	private long flush() throws Exception {
		return flush(!APPEND);
	}

	/**
	 * The block's content is written through store with the given keep-open choice, then the block
	 * is emptied.
	 */
	private long flush(boolean aKeepOpen) throws Exception {
		long wStored = 0;
		if (hasMemoryBuff() && !pMemoryBuff.isEmpty()) {
			traceFlush(pMemoryBuff.getLength());
			store(aKeepOpen, pMemoryBuff.getBuffer(), 0, CBlocBuffer.toInt(pMemoryBuff.getLength()));
			pMemoryBuff.delete();
		}
		return wStored;
	}

	@Override
	public byte[] getBytes() throws Exception {
		flush();
		final FileInputStream wStream = new FileInputStream(pFile);
		// The array is sized from available(), and one read fills it.
		final byte[] wData = new byte[wStream.available()];
		wStream.read(wData);
		wStream.close();
		return wData;
	}

	@Override
	public long getLength() {
		// Example: 100 bytes in the file and 20 pending in the block give 120.
		return hasMemoryBuff() ? pFileLength + pMemoryBuff.getLength() : pFileLength;
	}

	private File getTempFile() {
		// The temp file sits beside the target with ".temp" appended, so the rename stays within
		// one directory.
		return new File(pFile.getAbsolutePath() + ".temp");
	}

	private boolean hasMemoryBuff() {
		return pMemoryBuff != null;
	}

	@Override
	public long insertBytes(long aPos, byte[] aBuffer, int aOffset, int aSize) throws Exception {
		// insertion is not implemented : only flushes the memory buffer
		flush();
		return getLength();
	}

	@Override
	public boolean isUTF8() {
		boolean wIsUtf8 = false;
		if (pFile.exists()) {
			try {
				// The write stream is closed before reading. Bytes still pending in the block are
				// not flushed, so only content already in the file is checked.
				closeFile();
				final FileInputStream wFIS = new FileInputStream(pFile);
				// Requires at least the 3 bytes of the UTF-8 byte order mark.
				if (wFIS.available() > 2) {
					final byte[] wBuffer = new byte[3];
					final int wNbReadBytes = wFIS.read(wBuffer, 0, 3);
					if (wNbReadBytes == 3) {
						// A Java byte is signed (range -128..127), so it is masked to its unsigned
						// value before comparing it with the mark EF BB BF.
						wIsUtf8 = (wBuffer[0] & 0xFF) == 0xEF && (wBuffer[1] & 0xFF) == 0xBB && (wBuffer[2] & 0xFF) == 0xBF;
					}
				}
				wFIS.close();
			} catch (Exception e) { // NOSONAR on ne trace pas cette erreur et on renvoi une valeur par defaut.
			}
		}
		return wIsUtf8;
	}

	private FileOutputStream openFile() throws Exception {
		if (pFOS == null) {
			// Append mode makes each reopen continue after the bytes already in the file.
			pFOS = new FileOutputStream(pFile, APPEND);
			traceOpenFile(pFOS);
		}
		return pFOS;
	}

	/**
	 * Opens the stream if needed, writes the bytes, adds aLen to the tracked length, and closes
	 * the stream unless aKeepOpen; it returns aLen.
	 */
	long store(boolean aKeepOpen, byte[] aBuffer, int aOffset, int aLen) throws Exception {
		final FileOutputStream wFOS = openFile();
		traceStore(aKeepOpen, aLen);
		wFOS.write(aBuffer, aOffset, aLen);
		pFileLength += aLen;
		if (!aKeepOpen) {
			closeFile();
		}
		return aLen;
	}

	private void traceCloseChannel(FileChannel aFileChannel, String aName) {
		// The trace helpers share one pattern: only when debug tracing is on, borrow a trace
		// buffer from the tracer, fill it, emit it at level 9 and hand it back.
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("closeChannel");
			wTB.appendDescr("aName", aName);
			wTB.appendDescr("isOpen", aFileChannel.isOpen());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceCloseFile(FileOutputStream aFOS) throws Exception {
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("closeFile");
			wTB.appendDescr("FD.isValid", aFOS.getFD().valid());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	void traceFlush(long aLen) {
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("flush");
			wTB.appendDescr("flushed.len", aLen);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	private void traceOpenFile(FileOutputStream aFOS) throws Exception {
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("openFile");
			wTB.appendDescr("FD.isValid", aFOS.getFD().valid());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	void traceStore(boolean aKeepOpen, int aLen) {
		if (pTracer.isTraceDebugOn()) {
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("store");
			wTB.appendDescr("stored.len", aLen);
			wTB.appendDescr("KeepOpen", aKeepOpen);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

}

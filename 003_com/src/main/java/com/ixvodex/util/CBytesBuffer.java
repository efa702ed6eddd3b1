package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

import java.io.File;

/**
 * This abstract class builds a myBytesBuffer to manages byte array or String. The byte buffer can be either in memory or in file or in memory buffers. Memory buffers
 * allow to avoid to physically move bytes in memory.<br>
 * To create a <tt>CBytesBuffer</tt> use the static <code>newBytesBuffer</code> of this class.
 * <p>
 *
 * When created the <tt>CBytesBuffer</tt> is empty. You can add bytes, byte arrays or <tt>String</tt> in the buffer. Bytes are added after the last one.
 * <tt>CBytesBuffer</tt> allow to insert bytes as close as possible of the beginning of the buffer.
 * <p>
 *
 * You can delete bytes in the <tt>CBytesBuffer</tt>. You must specify the first byte and the number of bytes.
 * <p>
 *
 * To access to the data of the buffer you have only one method: <tt>getBytes()</tt>. This methods return the entire buffer in one go. Bytes array or string can be long !
 *
 *
 */
public abstract class CBytesBuffer implements IBytesBuffer , IDescriber, ITraceDescriber{

    /** Initial Size for memory blocks in bytes  =  128 kbyte */
    public static final int          BLOCSIZE_128KO  = 128*1024;
    /** Size of the <tt>CBytesbuffer</tt> unknown */
    public static final int          UNKNOWN_SIZE   = -1;

    private static final String     LABEL_LENGTH = "Length";

    /**
     * Package-private so subclasses in this package can trace through it.
     */
    ITracer                          pTracer;

    /**
     * static method to create a new <tt>IBytesBuffer</tt> on a file.
     *
     * @param aFile - File to read.
     * @param aDefaultBlocSize - Defalult Bloc size to create bloc in file buffer.
     * @return - IBytesBuffer buffered on the file.
     * @throws Exception
     */
    public static IBytesBuffer newBytesBuffer(final File aFile, final int aDefaultBlocSize)
            throws Exception {

        // Without a tracer a null tracer is used, so trace calls need no null checks.
        return new CBytesBufferFile(CTracerNull.getInstance(), aFile, aDefaultBlocSize);
    }

    /**
     * static method to create a new <tt>IBytesBuffer</tt> on a file.
     *
     * @param aTracer - Tracer for traces.
     * @param aFile - File to read.
     * @param aDefaultBlocSize - Defalult Bloc size to create bloc in file buffer.
     * @return - IBytesBuffer buffered on the file.
     * @throws Exception
     */
    public static IBytesBuffer newBytesBuffer(final ITracer aTracer, final File aFile, final int aDefaultBlocSize)
            throws Exception {

        return new CBytesBufferFile(aTracer, aFile, aDefaultBlocSize);
    }

    /**
     * static method to create a new <tt>IBytesBuffer</tt>.
     *
     * @param aTracer - Tracer for traces.
     * @param aBufferSize - Initial buffer size.
     * @param aDefaultBlocSize - Defalult Bloc size.
     * @return <tt>IBytesBuffer</tt> bytes buffer.
     * @throws Exception
     */
    public static IBytesBuffer newBytesBuffer(final ITracer aTracer, final long aBufferSize, final int aDefaultBlocSize)
            throws Exception {

        // A memory buffer; the size and bloc size rules belong to CBytesBufferMemory.
        return new CBytesBufferMemory(aTracer, aBufferSize, aDefaultBlocSize);
    }

    /**
     * static method to create a new <tt>IBytesBuffer</tt> on a file.
     *
     * @param aTracer - Tracer for traces.
     * @param aFilePath - FilePath to read.
     * @param aDefaultBlocSize - Defalult Bloc size to create bloc in file buffer.
     * @return - IBytesBuffer buffered on the file.
     * @throws Exception
     */
    public static IBytesBuffer newBytesBuffer(final ITracer aTracer, final String aFilePath, final int aDefaultBlocSize)
            throws Exception {

        // The path is wrapped in a File without checking it here; failures appear in
        // CBytesBufferFile.
        return new CBytesBufferFile(aTracer, new File(aFilePath), aDefaultBlocSize);
    }

    /**
     * static method to create a new <tt>IBytesBuffer</tt>.
     *
     * @param aBufferSize - Initial buffer size.
     * @param aDefaultBlocSize - Defalult Bloc size.
     * @return <tt>IBytesBuffer</tt> bytes buffer.
     * @throws Exception
     */
    public static IBytesBuffer newBytesBuffer(final long aBufferSize, final int aDefaultBlocSize)
            throws Exception {

        return new CBytesBufferMemory(CTracerNull.getInstance(), aBufferSize, aDefaultBlocSize);
    }

    /**
     * Default constructor.
     *
     * @param aTracer - Tracer for traces.
     */
    CBytesBuffer(final ITracer aTracer) {
        pTracer = aTracer;
    }

    @Override
    public long addByte(int aBuffer) throws Exception {
        byte[] wBuffer = new byte[1];
        // Keeps only the low 8 bits, so 0x1FF is stored as 0xFF.
        wBuffer[0] = new Integer(aBuffer).byteValue();
        return addBytes(wBuffer);
    }

    @Override
    public long addBytes(byte[] aBuffer)
            throws Exception {

        // A null array adds nothing and returns the current length instead of throwing.
        if (aBuffer == null) {
            return this.getLength();
        }

        return this.addBytes(aBuffer, 0, aBuffer.length);
    }

    @Override
    public abstract long addBytes(byte[] aBuffer, int aOffset, int aLen)
            throws Exception;

    @Override
    public long addBytes(String aBuffer) throws Exception {
        // Uses the platform default charset, so the bytes stored depend on the JVM settings; pass
        // a charset for portable results.
        return this.addBytes(aBuffer.getBytes());
    }

    @Override
    public long addBytes(String aBuffer, String aCharset) throws Exception {
        // Unknown charset names throw UnsupportedEncodingException before anything is added.
        return this.addBytes(aBuffer.getBytes(aCharset));
    }

    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LABEL_LENGTH, this.getLength());
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
        aTB.appendDescr(LABEL_LENGTH, this.getLength());
        return aTB;
    }

    @Override
    public abstract byte[] getBytes()
            throws Exception;

    @Override
    public String getHexa() throws Exception {
        // Builds the full byte array first, so hex of a large buffer costs twice its memory.
        return CBytesFacilities.byteBufferBin2Hexa(this.getBytes());
    }

    @Override
    public abstract long getLength();
    @Override
    public  int getLengthOfDescr(){
        // Only an initial StringBuilder capacity for descriptions, not a limit on their length.
        return 128;
    }
    @Override
    public String getString() throws Exception {
        // Decodes with the platform default charset, matching addBytes(String) only when the same
        // JVM default applies.
        return new String(this.getBytes());
    }

    @Override
    public String getString(String aEncoding) throws Exception {
        return new String(this.getBytes(), aEncoding);
    }

    @Override
    public long insertByte(long aPos, int aBuffer) throws Exception {
        byte[] wBuffer = new byte[1];
        // As in addByte, only the low 8 bits of aBuffer are inserted.
        wBuffer[0] = new Integer(aBuffer).byteValue();
        return insertBytes(aPos, wBuffer);
    }

    @Override
    public long insertBytes(long aPos, byte[] aBuffer)
            throws Exception {

        // Null inserts nothing and returns the current length.
        if (aBuffer == null) {
            return this.getLength();
        }

        return this.insertBytes(aPos, aBuffer, 0, aBuffer.length);
    }

    @Override
    public abstract long insertBytes(long aStartOffset,
            byte[] aBuffer,
            int aOffset,
            int aLen)
            throws Exception;

    @Override
    public long insertBytes(long aPos,
            String aBuffer)
            throws Exception {
        // The platform default charset applies here too, so insert and add agree only under one
        // JVM setting.
        return this.insertBytes(aPos, aBuffer.getBytes());
    }

    @Override
    public long insertBytes(long aPos, String aBuffer, String aCharset) throws Exception {
        return this.insertBytes(aPos, aBuffer.getBytes(aCharset));
    }

    @Override
    public boolean isEmpty() {
        return this.getLength() == 0;
    }

    @Override
    public String toStringDescr() {
        // The description contains only the buffer length.
        return addDescrInSB(new StringBuilder(this.getLengthOfDescr())).toString();
    }

    void traceAddBytes(final byte[] aBuffer,
            final int aOffset,
            final int aLen) {

        // Builds trace data only when debug tracing is on; aBuffer and aOffset are not part of the
        // trace.
        if (pTracer.isTraceDebugOn()){
            CTraceBuffer    wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("AddBytes");
            wTB.appendDescr("added.len", aLen);
            this.addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    void traceDelete() {
        if (pTracer.isTraceDebugOn()){
            CTraceBuffer    wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("delete");
            // Marks a full clear as opposed to a ranged delete.
            wTB.append(" all");
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    void traceDelete(final long aOffset, final long aLen) {
        if (pTracer.isTraceDebugOn()){
            CTraceBuffer    wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("delete");
            wTB.appendDescr("deleted.offset", aOffset);
            wTB.appendDescr("deleted.len", aLen);
            // The length written is the one after the deletion, when called after the change.
            this.addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
}

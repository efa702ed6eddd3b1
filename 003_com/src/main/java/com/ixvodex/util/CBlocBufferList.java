package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to manage a blob list.<br>
 *
 */
class CBlocBufferList extends ArrayList<CBlocBuffer> {

    private static final long        serialVersionUID = -6438429215657089524L;

    /** byte multiple to allocate a new buffer   =  8 kbyte */
    @SuppressWarnings("unused")
    private static final int         BLOCSIZE_8KO  = 8192;

    private int                      pDefaultBlocSize;
    private long                     pLength = 0;
    private ITracer                  pTracer;

    /**
     * Constructor to create a new Blob List.
     *
     * @param aTracer - System Tracer.
     * @param aBufferSize - Buffer Size to create.
     * @param aDefaultBlocSize - Default Blob size.
     * @throws Exception
     */
    CBlocBufferList(ITracer aTracer, long aBufferSize, int aDefaultBlocSize) throws Exception {

        pTracer = aTracer;

        // Default bloc size has a floor of 8 KB whatever the caller passes.
        pDefaultBlocSize = Math.max(aDefaultBlocSize, 8*1024);

        // Zero or negative sizes fall back to the default bloc size.
        if (aBufferSize < 1) {
            aBufferSize = pDefaultBlocSize;
        }

        allocate(aBufferSize);
    }

    /**
     * Create a new byte bloc.
     *
     * @param aLen - Size of the new byte bloc.
     * @return <a href="#CBlocBuffer">CBlocBuffer</a> - The new created byte bloc.
     */
    CBlocBuffer addBloc(long aLen) {
        CBlocBuffer wBloc = new CBlocBuffer(aLen, pDefaultBlocSize);
        this.add(wBloc);
        return wBloc;
    }

    /**
     * Add bytes in the list from an array o bytes.
     *
     * @param aBuffer - byte array to add.
     * @param aOffset - position to start.
     * @param aLen - bytes number to add.
     * @return Long - global length of the bloc List.
     */
    long addBytes(byte[] aBuffer, int aOffset, int aLen) {
        // getLastBloc guarantees room for aLen, so the whole slice lands in one bloc.
        pLength += this.getLastBloc(aLen).addBytes(aBuffer, aOffset, aLen);
        return pLength;
    }

    /**
     * Method which allocate a new bloc if empty.
     *
     * @param aBufferSize - Size of the new bloc.
     * @throws Exception
     */
    void allocate(long aBufferSize) throws Exception {

        // Only an empty list is reallocated; a list holding data is left untouched.
        if (this.getLength() == 0) {
            // make sure we only have one bloc
            if (this.size() > 0){
                    this.clear();
            }

            this.addBloc(aBufferSize);
        }
    }

    /**
     * Delete all bytes in the bloc list.
     *
     * @return longa - 0.
     * @throws Exception
     */
    long delete() throws Exception {
        this.clear();
        pLength = 0;
        return pLength;
    }

    /**
     * Delete a portion of the bloc.
     *
     * @param aOffset - begin offset of the portion.
     * @param aLen - length of the portion
     * @return long - length of the bloc list with deleted bytes
     * @throws Exception
     */
    long delete(long aOffset, long aLen) throws Exception {

        Iterator<CBlocBuffer>   wBlocs = this.iterator();
        CBlocBuffer             wBloc;
        long                    wBlocLength = 0;
        long                    wBlocOffset = 0;
        long                    wDeleted;
        long                    wNewBlocLength = 0;
        int                     wBlocIdx = 0;

        // we iterate over all the blob of the list to find the blob
        // containing the offset to delete the bytes
        while (wBlocs.hasNext()) {
            wBloc = wBlocs.next();

            wBlocLength = wBloc.getLength();
            // Uses >= so an offset exactly at a bloc end selects that bloc; its delete then
            // removes nothing and the loop moves on.
            if (wBlocOffset + wBlocLength >= aOffset) {
                // the bloc contains the current offset --> delete
                wDeleted = wBloc.delete(aOffset - wBlocOffset, aLen);
                wNewBlocLength = wBloc.getLength();
                traceDelete(wBlocIdx, wBlocOffset, aOffset, aLen, wDeleted, wNewBlocLength);
                // A short delete means the range ran past this bloc, so the remainder continues in
                // the following blocs.
                if (wDeleted < aLen){
                        // length remaining to delete in the next blocs
                        aLen -= wDeleted;
                        // offset for the eventual remaining bloc that could need to be deleted
                        aOffset += wDeleted;
                }
                else{
                        break;
                }
            }
            // wBlocOffset uses the length before deletion, keeping later blocs positioned in the
            // original coordinates.
            wBlocOffset += wBlocLength;
            wBlocIdx ++;
        }

        // we removed all the emppty bloc and we know the total length of the list
        pLength = removeEmptyBloc();

        return pLength;
    }

    /**
     * Method to return all bytes of the bloc list in one byte array.
     *
     * @return byte[] - Byte array with all the bytes in the list.
     * @throws Exception if bytes too large / to much memory
     */
    public byte[] getBytes() throws Exception {

        // Java arrays are indexed by int, so more than Integer.MAX_VALUE bytes cannot be returned
        // in one array.
        if (pLength > 0x7FFFFFFF) {
            // if greater than Integer.MAX_VALUE we won't have enought memory
            String  wMess = String.format("buffer too large to be converted in a byte array ( [%d] bytes > Integer.MAX_VALUE) ", pLength);
            throw new Exception(wMess);
        }

        // With one exactly full bloc its internal array is returned without copying, so changes by
        // the caller alter the buffer.
        if (this.size() == 1 && this.getLength() == get(0).getBlocSize()) {
            return get(0).getBuffer();
        } else {
            byte[]                      wBytes = new byte[new Long(pLength).intValue()];
            int                         wOffset = 0;
            Iterator<CBlocBuffer>       wBlocs;
            CBlocBuffer                 wBloc;

            for (wBlocs = this.iterator() ; wBlocs.hasNext() ;) {
                    wBloc = wBlocs.next();
                    // Each bloc copies only its used length, keeping the result packed with no
                    // gaps.
                    wOffset += wBloc.copyInBytes(wBytes, wOffset);
            }

            return wBytes;
        }
    }

    /**
     * Return default Blob size.
     *
     * @return int Default Blob size.
     */
    int getDefaultBlocSize() {
        return pDefaultBlocSize;
    }

    /**
     * Method to get the last bloc of the list. IF no bloc available we create one. 
     *
     * @param aLen - length asked for the bloc.
     * @return <a href="#CBlocBuffer">CBlocBuffer</a> - the last bloc of the list.
     */
    CBlocBuffer getLastBloc(int aLen) {

        CBlocBuffer     wBloc;

        // An empty list gets a first bloc sized at least aLen.
        if (this.size() == 0){
            wBloc = this.addBloc(aLen);
        } else {
            wBloc = this.get(this.size()-1);
                // A bloc that cannot take the whole slice is left partly unused and a new bloc is
                // appended.
                if (!wBloc.isLargeEnougth(aLen)){
                    wBloc = this.addBloc(aLen);
                }
        }
        return wBloc;        
    }

    /**
     * Method which return current Buffer length.
     *
     * @return - long length of the current buffer.
     */
    long getLength() {
        return this.pLength;
    }

    /**
     * Method which verify if the first bytes are UTF8 header.
     *
     * @return boolean - True if the first bytes are UTF8 header. 
     */
    boolean isUTF8(){
        return this.size() > 0 &&  this.get(0).isUTF8();
    }

    /**
     * Method which remove empty bloc from the blob list.
     *
     * @return long - total length of the blob list.
     */
    private long removeEmptyBloc() {

        CBlocBuffer     wBloc;
        long            wBlocLength = 0;
        long            wLength = 0;
        int             wNbRemoved = 0;

        // Iterates from the end so removing by index does not shift positions still to be visited.
        for (int wI = this.size()-1; wI > -1 ; wI--) {
            wBloc = this.get(wI);
            wBlocLength = wBloc.getLength();
            if (wBlocLength == 0) {
                this.remove(wI);
                wNbRemoved++;
            } else {
                wLength += wBlocLength;
            }
        }

        traceRemoveEmptyBloc(wNbRemoved);

        return wLength;
    }

    /**
     * Method to trace a delete call from delete(long, long) method.
     *
     * @param aBlocIdx
     * @param aBlocOffset
     * @param aOffsetToDelete
     * @param aLenToDelete
     * @param aDeleted
     * @param aNewBlocLength
     */
    private void traceDelete(int aBlocIdx, long aBlocOffset, long aOffsetToDelete, long aLenToDelete, long aDeleted, long aNewBlocLength) {
        // The trace buffer is taken and given back only when debug is on, keeping the normal path
        // free of formatting.
        if (pTracer.isTraceDebugOn()){
            CTraceBuffer    wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("delete");
            wTB.appendDescr("BlocIdx",aBlocIdx);
            wTB.appendDescr("BlocOffset",aBlocOffset);
            wTB.appendDescr("aOffsetToDelete",aOffsetToDelete);
            wTB.appendDescr("LenToDelete",aLenToDelete);
            wTB.appendDescr("Deleted",aDeleted);
            wTB.appendDescr("NewBlocLength",aNewBlocLength);
            // The trace buffer must be pushed back after use to return it to the tracer.
            pTracer.trace(this,9,wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    /**
     * Method to trace removeEmptyBloc call from delete(long, long) method.
     *
     * @param aNbRemoved - Number of removed bloc
     */
    private void traceRemoveEmptyBloc(int aNbRemoved){
        if (pTracer.isTraceDebugOn()){
            CTraceBuffer    wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("removeEmptyBloc");
            wTB.appendDescr("NbRemoved",aNbRemoved);
            pTracer.trace(this,9,wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }
}

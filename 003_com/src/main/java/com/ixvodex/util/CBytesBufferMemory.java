/*
 * Holds a byte sequence entirely in memory by delegating to a block list built from the initial
 * size and default block size. Appending, deleting, reading, length and UTF-8 detection all
 * forward to that list, with tracing added for appends and deletions. Closing has nothing to
 * release, and insertion leaves the content unchanged.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

public class CBytesBufferMemory extends CBytesBuffer implements IBytesBuffer {

	private CBlocBufferList pBufferList;

	private static final String LABEL_NBBLOCS = "NbBloc";
	private static final String LABEL_DEFBLOCSIZE = "defBlocSize";

	CBytesBufferMemory(ITracer aTracer, long aBufferSize, int aDefaultBlocSize) throws Exception {
		super(aTracer);
		pBufferList = new CBlocBufferList(aTracer, aBufferSize, aDefaultBlocSize);
	}

	@Override
	public long addBytes(byte[] aBuffer, int aOffset, int aLen) {
		// A null buffer is ignored, and the unchanged length is returned.
		if (aBuffer != null) {
			traceAddBytes(aBuffer, aOffset, aLen);
			pBufferList.addBytes(aBuffer, aOffset, aLen);
		}
		return getLength();
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LABEL_NBBLOCS, pBufferList.size());
		CStringFacilities.addInStringDescr(aSB, LABEL_DEFBLOCSIZE, pBufferList.getDefaultBlocSize());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);
		aTB.appendDescr(LABEL_NBBLOCS, pBufferList.size());
		aTB.appendDescr(LABEL_DEFBLOCSIZE, pBufferList.getDefaultBlocSize());
		return aTB;
	}

	@Override
	public void allocate(long aBufferSize) throws Exception {
		// The list does the reservation; unlike the file variant, no disk space is checked.
		pBufferList.allocate(aBufferSize);
	}

	@Override
	public void close() throws Exception {
		// Do nothing
	}

	@Override
	public long delete() throws Exception {
		traceDelete();
		return pBufferList.delete();
	}

	@Override
	public long delete(long aOffset, long aLen) throws Exception {
		traceDelete(aOffset, aLen);
		return pBufferList.delete(aOffset, aLen);
	}

	@Override
	public byte[] getBytes() throws Exception {
		return pBufferList.getBytes();
	}

	@Override
	public long getLength() {
		return pBufferList.getLength();
	}

	@Override
	public long insertBytes(long aPos, byte[] aBuffer, int aOffset, int aSize) throws Exception {
		// insertion is not implemented
		return getLength();
	}

	@Override
	public boolean isUTF8() {
		return pBufferList.isUTF8();
	}

}

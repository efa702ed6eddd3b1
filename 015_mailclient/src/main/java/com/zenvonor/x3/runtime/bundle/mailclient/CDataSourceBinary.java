/*
 * Read-only javax.activation DataSource over a byte array held in memory, with a name and a MIME
 * type. The constructor stores the array by reference. When debug tracing is on, it traces a
 * name/size/type description of itself. Each getInputStream call starts a fresh read from the
 * first byte. getOutputStream gives no stream to write into.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * CDataSourceBinary
 *
 */
 
public class CDataSourceBinary implements DataSource
{
	private ITracer pTracer ;
	private String pName ;
	/**
	 * Kept as passed in, so later changes to the caller's array show through getInputStream.
	 */
	private byte[] pData ;
	private String pMinmeType ;
	
	private static final String LIB_NAME = "name" ;
	private static final String LIB_MIME = "MimeType" ;
	private static final String LIB_SIZE = "MimeType" ;
	
	/**
	 * Constructor
	 */
	CDataSourceBinary(ITracer aTracer, String aName, byte aData[], String aMinmeType)
	{
		this.pTracer = aTracer ;	
		this.pName = aName ;
		this.pData = aData ;
		this.pMinmeType = aMinmeType ;
		
		this.traceInstaciate() ;
	}
	
	/**
	 * getSize
	 * @return the data length, or -1 when there is no data
	 */
	private int getSize()
	{
		return this.pData != null?this.pData.length:-1 ;
	}

	/**
	 * traceInstaciate
	 */
	private void traceInstaciate()
	{
		// The description is only built when debug tracing is on. The buffer is borrowed from the
		// tracer and must be pushed back after trace().
		if(this.pTracer.isTraceDebugOn() )
		{
			CTraceBuffer wTB = this.pTracer.popTraceBuffer();
			
			wTB.appendConstructorName() ;
			this.addDescrInTB(wTB) ;
			
			this.pTracer.trace(this, 9, wTB) ;
			this.pTracer.pushTraceBuffer(wTB) ;
		}
	}	
	
	/**
	 * addDescrInSB
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, LIB_NAME, this.getName());
		// getSize reports -1 for a null array, so the size entry reads -1 rather than 0 when there
		// is no data.
		CStringFacilities.addInStringDescr(aSB, LIB_SIZE, this.getSize());
		CStringFacilities.addInStringDescr(aSB, LIB_MIME, this.getContentType());
		
		return aSB ;
	}

	/**
	 * addDescrInTB
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LIB_NAME, this.getName());
		aTB.appendDescr(LIB_SIZE, this.getSize());
		aTB.appendDescr(LIB_MIME, this.getContentType());
		
		return aTB ;		
	}
	
	/**
	 * getInputStream
	 */
	public InputStream getInputStream() throws IOException
	{
		// A new stream per call lets the same bytes be read again from offset 0. A null array
		// makes the ByteArrayInputStream constructor throw NullPointerException.
		return new ByteArrayInputStream(this.pData) ;			
	}
	
	/**
	 * getOutputStream
	 */
	public OutputStream getOutputStream() throws IOException
	{
		return null ;			
	}
	
	/**
	 * getContentType
	 */
	public String getContentType()
	{
		return this.pMinmeType ;		
	}
	
	/**
	 * getName
	 */
	public String getName()
	{
		return this.pName ;		
	}	
}

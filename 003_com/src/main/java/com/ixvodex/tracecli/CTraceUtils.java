/*
 * Debug tracing helpers that take a CTraceBuffer from the tracer's pool and fill it with a method
 * name and descriptive text. They send it at level 9 and then push the buffer back to the pool.
 * Unlike CTracer, they do not consult traceLevelFilter before borrowing a buffer.
 */
package com.ixvodex.tracecli;

public class CTraceUtils {

	public static void traceDbg(ITracer aTracer, Object aWho, String aMethodName , ITraceDescriber aDescriber) {
		CTraceBuffer wTB = aTracer.popTraceBuffer(); 
		wTB.appendMethodName( aMethodName );
		// The describer writes its own fields into the borrowed buffer before it is sent.
		aDescriber.addDescrInTB( wTB);
		// send buffer !
		aTracer.trace( aWho , 9 , wTB );
		// push buffer in pool
		aTracer.pushTraceBuffer( wTB );
	}

	public static void traceDbgMemory(ITracer aTracer, Object aWho, String aMethodName) {
		long wTotalMemory	= Runtime.getRuntime().totalMemory();
		long wFreeMemory	= Runtime.getRuntime().freeMemory();
		long wMaxMemory		= Runtime.getRuntime().maxMemory();
		// The collection is requested only after the three readings are taken, so the traced
		// figures reflect memory before gc.
		Runtime.getRuntime().gc();
		// %,d adds grouping separators, e.g. 1048576 is written as 1,048,576 in an English locale.
		traceDbg( aTracer , aWho , aMethodName , "TotalMem=[%,d] FreeMem=[%,d] MaxMem=[%,d]" , wTotalMemory , wFreeMemory , wMaxMemory );
	}

	public static void traceDbg(ITracer aTracer, Object aWho, String aMethodName , String aFormat , Object... aArgs ) {
		CTraceBuffer wTB = aTracer.popTraceBuffer(); 
		wTB.appendMethodName( aMethodName );
		wTB.appendText( aFormat , aArgs );
		// send buffer !
		aTracer.trace( aWho , 9 , wTB );
		// push buffer in pool
		aTracer.pushTraceBuffer( wTB );
	}

	public static void traceDbg(ITracer aTracer, Object aWho, String aMethodName) {
		// With every id null, only the method name ends up in the buffer.
		traceDbg(aTracer, aWho, aMethodName, null, null, null, null , null , null);
	}

	public static void traceDbg(ITracer aTracer, Object aWho, String aMethodName , String aId , String aValue ) {
		traceDbg(aTracer, aWho, aMethodName, aId, aValue, null, null , null , null);
	}

	public static void traceDbg(ITracer aTracer, Object aWho, String aMethodName , String aId1 , String aValue1 , String aId2 , String aValue2  ) {
		traceDbg(aTracer, aWho, aMethodName, aId1, aValue1, aId2, aValue2  , null , null);
	}

	public static void traceDbg(ITracer aTracer, Object aWho, String aMethodName , String aId1 , String aValue1 , String aId2 , String aValue2 , String aId3 , String aValue3 ) {
		CTraceBuffer wTB = aTracer.popTraceBuffer(); 
		wTB.appendMethodName( aMethodName );
		// Each pair is appended only when its id is non-null; a non-null id with a null value is
		// still appended.
		if ( aId1 != null ) wTB.appendDescr( aId1 , new String[]{ aValue1 } );
		if ( aId2 != null ) wTB.appendDescr( aId2 , new String[]{ aValue2 } );
		if ( aId3 != null ) wTB.appendDescr( aId3 , new String[]{ aValue3 } );
		// send buffer !
		aTracer.trace( aWho , 9 , wTB );
		// push buffer in pool
		aTracer.pushTraceBuffer( wTB );
	}

}

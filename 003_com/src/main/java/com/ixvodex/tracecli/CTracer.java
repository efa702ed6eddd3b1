/*
 * Level-aware trace helpers. The overloads convert long and boolean values to strings and pad
 * missing id/value pairs with nulls. Those without a level use level 1. All of them end in the
 * last method, which checks the tracer's level filter before borrowing a pooled buffer. It then
 * appends the method name and up to two id/value pairs, sends the buffer at the given level and
 * returns it to the pool.
 */
package com.ixvodex.tracecli;

public class CTracer {

	public static void trace(ITracer aTracer, Object aObj, String aMethod ) {
		// Routes through the seven-argument overload, which supplies level 1.
		trace( aTracer, aObj, aMethod, null , null , null , null );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , int aLevel ) {
		trace( aTracer, aObj, aMethod, null , null , null , null , aLevel );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId , String aValue  ) {
		trace( aTracer, aObj, aMethod, aId , aValue , null , null );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId , long aValue  ) {
		// String.valueOf turns the number into text, e.g. 42L becomes "42".
		trace( aTracer, aObj, aMethod, aId , String.valueOf(aValue) , null , null );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId , boolean aValue  ) {
		trace( aTracer, aObj, aMethod, aId , String.valueOf(aValue)  , null , null );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId , String aValue , int aLevel ) {
		trace( aTracer, aObj, aMethod, aId , aValue , null , null , aLevel );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId , long aValue  , int aLevel ) {
		trace( aTracer, aObj, aMethod, aId , String.valueOf(aValue) , null , null , aLevel );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId , boolean aValue  , int aLevel ) {
		trace( aTracer, aObj, aMethod, aId , String.valueOf(aValue)  , null , null , aLevel );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId1 , String aValue1 , String aId2 , String aValue2  ) {
		// Level 1 is the default for every overload that takes no level argument.
		trace( aTracer, aObj, aMethod, aId1, aValue1, aId2, aValue2  , 1 );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId1 , long aValue1 , String aId2 , String aValue2  ) {
		trace( aTracer, aObj, aMethod, aId1, String.valueOf(aValue1), aId2, aValue2  , 1 );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId1 , boolean aValue1 , String aId2 , String aValue2  ) {
		trace( aTracer, aObj, aMethod, aId1, String.valueOf(aValue1), aId2, aValue2  , 1 );
	}

	public static void trace(ITracer aTracer, Object aObj, String aMethod , String aId1 , String aValue1 , String aId2 , String aValue2  , int aLevel ) {
		// Returning before popTraceBuffer means filtered-out calls never borrow a buffer.
		if ( !aTracer.traceLevelFilter( aLevel ) ) return;
		CTraceBuffer wTB = aTracer.popTraceBuffer(); 
		wTB.appendMethodName( aMethod );
		// A pair whose id is null is skipped, which is how the shorter overloads end up tracing
		// fewer fields.
		if ( aId1 != null ) wTB.appendDescr( aId1 , new String[]{ aValue1 } );
		if ( aId2 != null ) wTB.appendDescr( aId2 , new String[]{ aValue2 } );
		// send buffer !
		aTracer.trace( aObj , aLevel , wTB );
		// push buffer in pool
		aTracer.pushTraceBuffer( wTB );
	}

}

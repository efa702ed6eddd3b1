package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;

import java.lang.reflect.Array;

/**
 * One parameter of a call of Java by an engine; its values may be changed by the call and go
 * back to the engine.
 */
public class CAckCallParameter extends CStructParam {

	/** Reads a parameter at the cursor of a segment (see CStructParam). */
	public static CAckCallParameter readParam(ITracer aTracer, CSegmentAction aSegment) throws CCommException {
		// The values are copied into a parameter with the same number, dimension, size and type,
		// so the call can rewrite them before the reply.
		CStructParam wParam = CStructParam.readFrom(aTracer, aSegment);
		CAckCallParameter wAckParam = new CAckCallParameter(aTracer, wParam.getParamNum(), wParam.getDim(), wParam.getSize(), wParam.getTyp());
		for (CStructResu wValue : wParam.getValues()) {
			wAckParam.addValue(wValue);
		}
		return wAckParam;
	}

	public CAckCallParameter(ITracer aTracer, int aParamNum, int aDim, int aSize, int aTyp) {
		super(aTracer, aParamNum, aDim, aSize, aTyp);
	}

	/**
	 * @return the value of a parameter of dimension 1 (null if none), else an array of the Java
	 *         class of its type (Integer[], String[], ...) of its values
	 */
	public Object getJavaValue() {
		// Dimensions 0 and 1 are both single values. A single parameter with no value gives null,
		// not an empty array.
		if (getDim() <= 1) {
			return getNbValues() == 0 ? null : getValue(0).getObjectValue();
		}
		// The array length is the number of values read, not the dimension; for example, dimension
		// 10 with 3 values gives an array of 3.
		Object wArray = Array.newInstance(CStructResu.x3TypeToJavaClass(getTyp()), getNbValues());
		for (int i = 0; i < getNbValues(); i++) {
			Array.set(wArray, i, getValue(i).getObjectValue());
		}
		return wArray;
	}

	/**
	 * Sets the value at the index (0 for a parameter of dimension 1), as a value of the type of
	 * the parameter when it can be: text for STRU and CLOB, converted numbers for the numeric
	 * types.
	 */
	public void setValue(Object aValue, int aIdx) {
		Object wValue = CStructResu.convertIn(aValue);
		Class<?> wClass = CStructResu.x3TypeToJavaClass(getTyp());
		// Null, or a value already of the type's class, is stored as it is.
		if (wValue != null && !wClass.isInstance(wValue)) {
			// A BLOB parameter is never turned into text here.
			if (wClass == String.class && getTyp() != CStructResu.TYP_BLOB) {
				wValue = CStructResu.valueToText(wValue);
			} else if (wValue instanceof Number && Number.class.isAssignableFrom(wClass)) {
				wValue = CStructResu.convertOut(wClass, wValue);
			}
		}
		// Replaces the whole value at the index with a new one of the parameter's type.
		setValue(aIdx, new CStructResu(pTracer, getTyp(), wValue));
	}
}

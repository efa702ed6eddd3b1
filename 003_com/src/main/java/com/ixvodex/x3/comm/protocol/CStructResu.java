package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * One X3 value and its X3 type.
 * <p>
 * X3 types and the Java classes that hold them: LIB (1), SHORT (2) and INT (8) as Integer, DATE
 * (3) as java.util.Date, STRU (4) and CLOB (125) as String, DCB (7) as BigDecimal, BLOB (124) as
 * byte[] (a CBlob is accepted too). Arrays of these classes are X3 values too.
 * <p>
 * The text form ({@link #getValue()}) of a date is yyyyMMdd, of a BLOB its Base64 encoding.
 */
public class CStructResu {

	public static final int TYP_LIB = 1;
	public static final int TYP_SHORT = 2;
	public static final int TYP_DATE = 3;
	public static final int TYP_STRU = 4;
	public static final int TYP_DCB = 7;
	public static final int TYP_INT = 8;
	public static final int TYP_BLOB = 124;
	public static final int TYP_CLOB = 125;

	/**
	 * SimpleDateFormat is not thread-safe, so each use builds a new instance from this pattern.
	 */
	private static final String DATE_FORMAT = "yyyyMMdd";

	/** Converts a Java value (boolean, byte, char, short, int, long, float, double) to its X3 class. */
	public static Object convertIn(Object aJavaObj) {
		// Boolean true and false become 1 and 0.
		if (aJavaObj instanceof Boolean) {
			return ((Boolean) aJavaObj) ? 1 : 0;
		}
		// These go through intValue, so a Long keeps only its low 32 bits.
		if (aJavaObj instanceof Byte || aJavaObj instanceof Short || aJavaObj instanceof Long) {
			return ((Number) aJavaObj).intValue();
		}
		if (aJavaObj instanceof Float || aJavaObj instanceof Double) {
			// Built from the decimal text, so 0.1f gives 0.1.
			return new BigDecimal(aJavaObj.toString());
		}
		if (aJavaObj instanceof Character) {
			return aJavaObj.toString();
		}
		// Anything else, arrays included, is returned unchanged.
		return aJavaObj;
	}

	/** Converts an X3 value to the given Java class (primitive or boxed). */
	public static Object convertOut(Class<?> aTarget, Object aX3Value) {
		// A null value stays null even for a primitive target.
		if (aX3Value == null || aTarget == null || aTarget.isInstance(aX3Value)) {
			return aX3Value;
		}
		// isInstance is false for primitive classes, so they are mapped to their box first.
		Class<?> wTarget = boxed(aTarget);
		if (wTarget == Character.class) {
			String wText = aX3Value.toString();
			// Empty text gives a space. Otherwise only the first character is kept.
			return wText.isEmpty() ? Character.valueOf(' ') : Character.valueOf(wText.charAt(0));
		}
		if (wTarget == String.class) {
			return aX3Value.toString();
		}
		// Numbers pass through BigDecimal. Text is trimmed, so " 12 " parses to 12, and text that
		// is no number throws NumberFormatException.
		BigDecimal wNum = (aX3Value instanceof BigDecimal) ? (BigDecimal) aX3Value
				: (aX3Value instanceof Number) ? new BigDecimal(aX3Value.toString()) : new BigDecimal(aX3Value.toString().trim());
		if (wTarget == Boolean.class) {
			return wNum.signum() != 0;
		}
		// Narrowing keeps the low bits, so 300 gives (byte) 44. Fractions are dropped, so 2.9
		// gives 2.
		if (wTarget == Byte.class) {
			return wNum.byteValue();
		}
		if (wTarget == Short.class) {
			return wNum.shortValue();
		}
		if (wTarget == Integer.class) {
			return wNum.intValue();
		}
		if (wTarget == Long.class) {
			return wNum.longValue();
		}
		if (wTarget == Float.class) {
			return wNum.floatValue();
		}
		if (wTarget == Double.class) {
			return wNum.doubleValue();
		}
		// Other targets get the value unchanged.
		return aX3Value;
	}

	private static Class<?> boxed(Class<?> aClass) {
		if (!aClass.isPrimitive()) {
			return aClass;
		}
		if (aClass == boolean.class) {
			return Boolean.class;
		}
		if (aClass == byte.class) {
			return Byte.class;
		}
		if (aClass == char.class) {
			return Character.class;
		}
		if (aClass == short.class) {
			return Short.class;
		}
		if (aClass == int.class) {
			return Integer.class;
		}
		if (aClass == long.class) {
			return Long.class;
		}
		if (aClass == float.class) {
			return Float.class;
		}
		// double.class is the remaining primitive here.
		return Double.class;
	}

	/** @return is the class a Java primitive (or its box) or an array of them ? */
	public static boolean isX3Primitive(Class<?> aClass) {
		if (aClass == null) {
			return false;
		}
		if (aClass.isArray()) {
			return isX3Primitive(aClass.getComponentType());
		}
		Class<?> wBoxed = boxed(aClass);
		return wBoxed == Boolean.class || wBoxed == Byte.class || wBoxed == Character.class || wBoxed == Short.class
				|| wBoxed == Integer.class || wBoxed == Long.class || wBoxed == Float.class || wBoxed == Double.class;
	}

	/** @return is the class one that holds X3 values (or an array of them) ? */
	public static boolean isX3Type(Class<?> aClass) {
		if (aClass == null) {
			return false;
		}
		// Checked before the array rule: byte items alone are not an X3 type, so byte[] would
		// otherwise give false.
		if (aClass == byte[].class || aClass == CBlob.class) {
			return true;
		}
		if (aClass.isArray()) {
			return isX3Type(aClass.getComponentType());
		}
		// Subclasses of Date count too.
		return aClass == Integer.class || aClass == String.class || aClass == BigDecimal.class || Date.class.isAssignableFrom(aClass);
	}

	/** @return the X3 class that holds values of the given Java class */
	public static Class<?> javaClassToX3Class(Class<?> aClass) {
		// byte[] stays byte[] (a BLOB), not Integer[].
		if (aClass == null || aClass == byte[].class) {
			return aClass;
		}
		if (aClass.isArray()) {
			// Arrays map item by item: long[] gives Integer[], double[] gives BigDecimal[].
			return Array.newInstance(javaClassToX3Class(aClass.getComponentType()), 0).getClass();
		}
		Class<?> wBoxed = boxed(aClass);
		if (wBoxed == Boolean.class || wBoxed == Byte.class || wBoxed == Short.class || wBoxed == Integer.class || wBoxed == Long.class) {
			return Integer.class;
		}
		if (wBoxed == Float.class || wBoxed == Double.class) {
			return BigDecimal.class;
		}
		if (wBoxed == Character.class) {
			return String.class;
		}
		return aClass;
	}

	/** @return the Java class of an X3 type */
	public static Class<?> x3TypeToJavaClass(int aType) {
		switch (aType) {
		case TYP_LIB:
		case TYP_SHORT:
		case TYP_INT:
			return Integer.class;
		case TYP_DATE:
			return Date.class;
		case TYP_DCB:
			return BigDecimal.class;
		case TYP_BLOB:
			return byte[].class;
		default:
			return String.class;
		}
	}

	/** @return the X3 type of a value of the given class (STRU for unknown classes) */
	public static int javaClassToX3Type(Class<?> aClass) {
		if (aClass == null) {
			return TYP_STRU;
		}
		// BLOB is tested before the array rule, for the same reason as in isX3Type.
		if (aClass == byte[].class || aClass == CBlob.class) {
			return TYP_BLOB;
		}
		if (aClass.isArray()) {
			// An array takes the type of its items, so String[] gives STRU.
			return javaClassToX3Type(aClass.getComponentType());
		}
		Class<?> wX3 = javaClassToX3Class(aClass);
		if (wX3 == Integer.class) {
			return TYP_INT;
		}
		if (wX3 == BigDecimal.class) {
			return TYP_DCB;
		}
		if (Date.class.isAssignableFrom(wX3)) {
			return TYP_DATE;
		}
		return TYP_STRU;
	}

	/** Parses the text form of a value of the given type; null stays null. */
	public static Object textToValue(int aType, String aText) {
		if (aText == null) {
			return null;
		}
		switch (aType) {
		case TYP_LIB:
		case TYP_SHORT:
		case TYP_INT:
			// Blank text gives 0 for the integer types, zero for DCB, but null for a date.
			return aText.trim().isEmpty() ? 0 : Integer.valueOf(aText.trim());
		case TYP_DCB:
			return aText.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(aText.trim());
		case TYP_DATE:
			try {
				// SimpleDateFormat parses leniently by default, and parse ignores text after the
				// date.
				return aText.trim().isEmpty() ? null : new SimpleDateFormat(DATE_FORMAT).parse(aText.trim());
			} catch (ParseException e) {
				throw new IllegalArgumentException("Bad date [" + aText + "], " + DATE_FORMAT + " expected", e);
			}
		case TYP_BLOB:
			// Invalid Base64 throws IllegalArgumentException, like a bad date.
			return Base64.getDecoder().decode(aText.trim());
		default:
			// STRU, CLOB and unknown types keep the text untrimmed.
			return aText;
		}
	}

	/** @return the text form of an X3 value (null for null) */
	public static String valueToText(Object aValue) {
		if (aValue == null) {
			return null;
		}
		if (aValue instanceof BigDecimal) {
			// The plain string has no exponent: 1E+3 gives 1000.
			return ((BigDecimal) aValue).toPlainString();
		}
		if (aValue instanceof Date) {
			return new SimpleDateFormat(DATE_FORMAT).format((Date) aValue);
		}
		if (aValue instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) aValue);
		}
		if (aValue instanceof CBlob) {
			return Base64.getEncoder().encodeToString(((CBlob) aValue).getBytes());
		}
		return aValue.toString();
	}

	protected final ITracer pTracer;
	private final int pType;
	private final Object pValue;

	/** A value of the given type built from its text form. */
	public CStructResu(ITracer aTracer, int aType, String aText) {
		// The text is parsed for the type, then passed through convertIn.
		this(aTracer, aType, textToValue(aType, aText));
	}

	/** A value of the given type. */
	public CStructResu(ITracer aTracer, int aType, Object aValue) {
		pTracer = aTracer;
		pType = aType;
		// The type is not checked against the class of the value.
		pValue = convertIn(aValue);
	}

	/** A value whose X3 type is found from its class (an array keeps the type of its items). */
	public CStructResu(ITracer aTracer, Object aValue) {
		// A null value is typed STRU.
		this(aTracer, aValue == null ? TYP_STRU : javaClassToX3Type(aValue.getClass()), aValue);
	}

	/** @return the value, of the class of its X3 type */
	public Object getObjectValue() {
		return pValue;
	}

	public int getType() {
		return pType;
	}

	/** @return the text form of the value (for an array, its items separated by ';') */
	public String getValue() {
		// A byte[] is one BLOB value, Base64 encoded, not a list of items.
		if (pValue != null && pValue.getClass().isArray() && !(pValue instanceof byte[])) {
			StringBuilder wSB = new StringBuilder();
			for (int i = 0; i < Array.getLength(pValue); i++) {
				if (i > 0) {
					wSB.append(';');
				}
				// A null item appends the text null.
				wSB.append(valueToText(Array.get(pValue, i)));
			}
			return wSB.toString();
		}
		return valueToText(pValue);
	}

	public boolean isNull() {
		return pValue == null;
	}

	public String toStringDescrFull() {
		return String.format("typ=[%d] class=[%s] value=[%s]", pType, (pValue == null) ? "null" : pValue.getClass().getSimpleName(), getValue());
	}

	@Override
	public String toString() {
		return toStringDescrFull();
	}
}

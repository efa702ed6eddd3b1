package com.ixvodex.util;

/**
 * This Class class add some milk to int Facilities.
 */
public class CIntFacilities {

    private static final char[] HEXA_DIGITS = new char[] { '0', '1', '2',
	    '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
	    'F' };

    /*
     * Returns the string representation of the hexadecimal i/p integer
     * argument : <code>.x01234567</code>
     */
    public static char[] int2HexaInChars(final int aValue) {
	// Always 10 chars: the ".x" prefix and 8 upper-case digits, padded with zeros; -1 gives
	// ".xFFFFFFFF".
	final char[] wResult = new char[10];

	wResult[0] = '.';
	wResult[1] = 'x';

	// Unsigned shift here, because an arithmetic shift of a negative value would give a negative
	// index.
	wResult[2] = HEXA_DIGITS[(0xF0000000 & aValue) >>> 28];
	// The remaining masks clear the sign bit, so a signed shift is enough; for example 0x1234ABCD
	// gives ".x1234ABCD".
	wResult[3] = HEXA_DIGITS[(0x0F000000 & aValue) >> 24];
	wResult[4] = HEXA_DIGITS[(0x00F00000 & aValue) >> 20];
	wResult[5] = HEXA_DIGITS[(0x000F0000 & aValue) >> 16];
	wResult[6] = HEXA_DIGITS[(0x0000F000 & aValue) >> 12];
	wResult[7] = HEXA_DIGITS[(0x00000F00 & aValue) >> 8];
	wResult[8] = HEXA_DIGITS[(0x000000F0 & aValue) >> 4];
	wResult[9] = HEXA_DIGITS[(0x0000000F & aValue)];

	return wResult;
    }

    /*
     * Append in aSB the string representation of the hexadecimal i/p integer
     * argument : <code>.x01234567</code>
     */
    public static StringBuilder int2HexaInSB(final StringBuilder aSB,
	    final int aValue) {
	aSB.append('.');
	aSB.append('x');

	// Same digit extraction as int2HexaInChars, with the same unsigned shift for the top digit.
	aSB.append(HEXA_DIGITS[(0xF0000000 & aValue) >>> 28]);
	aSB.append(HEXA_DIGITS[(0x0F000000 & aValue) >> 24]);
	aSB.append(HEXA_DIGITS[(0x00F00000 & aValue) >> 20]);
	aSB.append(HEXA_DIGITS[(0x000F0000 & aValue) >> 16]);
	aSB.append(HEXA_DIGITS[(0x0000F000 & aValue) >> 12]);
	aSB.append(HEXA_DIGITS[(0x00000F00 & aValue) >> 8]);
	aSB.append(HEXA_DIGITS[(0x000000F0 & aValue) >> 4]);
	aSB.append(HEXA_DIGITS[(0x0000000F & aValue)]);

	return aSB;
    }

    /*
     * Returns the string representation of the hexadecimal i/p integer
     * argument : <code>.x01234567</code>
     */
    public static String int2HexaInString(final int aValue) {
	// !!! use tostring to avoid fork in the code
	return CIntFacilities.int2HexaInSB(new StringBuilder(16), aValue)
		.toString();
    }

    /**
     * Keeps only the digits of aStr and parses them, returns aDefaultVal if
     * aStr is null, empty or the digits can't be parsed
     */
    public static int cleandedStrToInt(final String aStr, final int aDefaultVal) {
	// Every non-digit is dropped, so "-12a3" gives 123 and the sign is lost.
	int wInt = aDefaultVal;

	if (aStr != null) {
	    final int wMax = aStr.length();

	    if (wMax > 0) {
		final StringBuilder wSB = new StringBuilder(wMax);

		for (int wI = 0; wI < wMax; wI++) {
		    final char wChar = aStr.charAt(wI);
		    // Character.isDigit also accepts non-ASCII digits, which Integer.parseInt accepts as
		    // well.
		    if (Character.isDigit(wChar))
			wSB.append(wChar);
		}

		// A string with no digits, or digits beyond int range, falls back to the default.
		wInt = secureParseInt(wSB.toString(), aDefaultVal);
	    }
	}

	return wInt;
    }

    /**
     * 
     * @param aStr
     * @param aDefaultVal
     * @return the parsed int, aDefaultVal if aStr can't be parsed
     */
    public static int secureParseInt(final String aStr, final int aDefaultVal) {
	try {
	    // Catches any exception, so a null string returns the default too.
	    return Integer.parseInt(aStr);
	} catch (final Exception e) {
	    return aDefaultVal;
	}
    }
}

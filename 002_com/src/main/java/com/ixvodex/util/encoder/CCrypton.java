/*
 * Offers three string transforms, all as static methods. X3Crypt and X3Decrypt encode each char as
 * two or three chars from fixed tables, working in 25-char blocks joined by '.'. Their
 * PrefixedString variants add or strip the CRYPT: marker, so values already processed pass through
 * unchanged. JsCrypt substitutes each char by its CHARS index against a repeated key and is its
 * own inverse, which JsDecrypt relies on. X3CyptPass reduces a password to a CRYX3:-prefixed
 * six-char value, and the getKind and is methods classify a value by which of these prefixes it
 * carries.
 */
package com.ixvodex.util.encoder;

import com.ixvodex.util.CCharFacilities;
import com.ixvodex.util.CFacilitiesException;
import com.ixvodex.util.CStringFacilities;

/**
 * <p>
 * This class proposes crypt and decrypt functions.<br>
 * Crypt functions guarantee the lowercase/uppercase case.
 */
public class CCrypton {
	// Constants
	
	private static final String ERR_BAD_CAHARCTER_IN_KEY = "unsuported character in key.";	//$NON-NLS-1$
	private static final String ERR_BAD_CAHARCTER_IN_VALUE= "unsuported character in text.";	//$NON-NLS-1$
	private static final String NULL_VALUE= "value null.";	//$NON-NLS-1$
	private static final String NULL_KEY_OR_EMPTY = "key null or empty.";	//$NON-NLS-1$
	
	
	/**
	 * Block size for X3Crypt; it matches the 25 characters of KEY_DIVISER, which execX3Crypt
	 * indexes by the position inside a block, so a longer block would run past its end.
	 */
	private static final int    BLOC_LENGTH    = 25;
	private static final char   BLOC_SEPARATOR = '.';
	
	/**
	 * Alphabet for JsCrypt: every text and key character must appear here, and each substituted
	 * result is also drawn from it, so JsCrypt output can be fed back in.
	 */
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 &~"+(char)34+"#'{([-|`_\\ç^@)°]=+}¨£$¤%µ*,?;.:/!§"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final int     CHARS_LEN = CHARS.length();
	
	private static final String ERR_KEY_NULL = "private key null.";	//$NON-NLS-1$
	private static final String ERR_VALUE_LENGTH = "CryptedPrefixedString not enought long.";	//$NON-NLS-1$
	private static final String ERR_VALUE_NULL = "The value to be crypted or decrypted is null.";	//$NON-NLS-1$
	private static final String KEY_IXVODEX = "x3 vient du froid"; //$NON-NLS-1$
	private static final String KEY_DIVISER = "zxWyZxzvwYzxZXxxZWWyWxYXz"; //$NON-NLS-1$
	private static final String KEY_ENTRE = "cf2tln3yuVkDr7oPaQ8bsSd4x"; //$NON-NLS-1$
	private static final String KEY_INTERNE = "cromanwqxfzpgedkvstjhyilu"; //$NON-NLS-1$
	
	/**
	 * Codes returned by getKindOfCryptedPrefixedString and turned into labels by
	 * kindOfCryptedPrefixToString.
	 */
	private static final int KIND_NO_PREFIX = 0;
	private static final int KIND_PREFIX_CRYPT = 1;
	private static final int KIND_PREFIX_CRYX3 = 2;

	private static final String LIB_NO_PREFIX = "Not Prefixed"; //$NON-NLS-1$
	private static final String LIB_PREFIX_CRYPT = "Prefix CRYPT"; //$NON-NLS-1$
	private static final String LIB_PREFIX_CRYX3 = "Prefix CRYX3"; //$NON-NLS-1$
	
	private static final int NB1 = 937;
	private static final int NB2 = 941;
	private static final int NB3 = 991;
	private static final int NB4 = 997;
	
	private static final String PREFIX_CRYPT = "CRYPT:"; //$NON-NLS-1$
	private static final String PREFIX_CRYX3 = "CRYX3:"; //$NON-NLS-1$
	/**
	 * Length shared by both prefixes, CRYPT: and CRYX3:, used to strip or skip them.
	 */
	private static final int PREFIX_LENGTH = 6;
	

	// Static methods
	
	
	private static String execX3Crypt(String aValue, String aKey) {
        // Exec the crypting
		int wLenKey        = aKey.length();
		int wLenValue      = aValue.length();
		// Each input char yields two or three output chars, so twice the input length is a first
		// guess for capacity.
		StringBuilder wResult = new StringBuilder (wLenValue * 2);
		
		for (int i=0; i<wLenValue; i++) {
			// crypt 1 char
			char wChar = aValue.charAt(i);
		 
			// Only the low 8 bits of the char are encoded; the code is then split into quotient
			// and remainder by the key length. Example with a 10-char key: 'A' is 65, giving
			// quotient 6 and remainder 5.
			int wInitialAscii = ((int)wChar)& 0xFF;
		
			int wDiviser = wInitialAscii / wLenKey;
			
			int wReste = wInitialAscii % wLenKey;
			// The quotient is hidden by subtracting it from the KEY_DIVISER char at this position,
			// which needs i below 25, hence the blocks in X3Crypt.
			char wDiviserChar = KEY_DIVISER.charAt(i);
			
			int wCryptedAscii = ((int)wDiviserChar & 0xFF) - wDiviser;
			
			wChar = (char)(wCryptedAscii & 0xFF);
			wResult.append(wChar);
			
			// The remainder, from 0 to key length minus 1, picks a KEY_INTERNE char, so the key
			// must not be longer than that 25-char table.
			wChar = KEY_INTERNE.charAt(wReste);
			wResult.append(wChar);
			
			// Only even remainders add a third char, from KEY_ENTRE; in the example the remainder
			// 5 is odd, so 'A' gives two chars.
			int wInter = wReste % 2;
			if (wInter == 0) {
			  wChar = KEY_ENTRE.charAt(wReste);
			  wResult.append(wChar);
			}
		}
	    return wResult.toString();
	}

	/**
	 * Reverses execX3Crypt for one block. It subtracts the first char's code from the KEY_DIVISER
	 * char, multiplies by the key length, adds the index of the following char in KEY_INTERNE, and
	 * for even indexes checks and skips the KEY_ENTRE char. Example with a 10-char key: the
	 * difference is 6 and the second char sits at KEY_INTERNE index 5, so 6*10+5 = 65, which is
	 * 'A'. A wrong KEY_ENTRE char raises CFacilitiesException.
	 */
	private static String execX3Decrypt(String aCrypedValue,String aKey) throws CFacilitiesException {
	  if (aCrypedValue.startsWith(PREFIX_CRYPT)) aCrypedValue = aCrypedValue.substring(PREFIX_LENGTH);
	  
	  int wLenKey   = aKey.length();
	  int wLenValue = aCrypedValue.length();
	  
	  StringBuilder wResult  = new StringBuilder (wLenValue / 2);
	  
	  int wIdxCryptedCar = 0;
	  char wCryptedChar ;
	  char wDiviserChar ;
	  char wNextCryptedChar ;
	  char wChar;
	  int wCryptedAscii ;
	  // Counts decoded chars and so plays the role of i in execX3Crypt when picking the
	  // KEY_DIVISER char.
	  int wIdxDecryptedCar=0;

	  while (wIdxCryptedCar < wLenValue) {
	  	wCryptedChar = aCrypedValue.charAt(wIdxCryptedCar);		
		wCryptedAscii = ((int)wCryptedChar)&0xFF;
		
		wDiviserChar  = KEY_DIVISER.charAt(wIdxDecryptedCar);
		
		int wDecryptedAscii   = (((int)wDiviserChar & 0xFF) - wCryptedAscii) * wLenKey;
		             			 
		int wIdxInterneCar = 0;
        wNextCryptedChar = aCrypedValue.charAt(wIdxCryptedCar + 1);
        
        while (wNextCryptedChar != KEY_INTERNE.charAt(wIdxInterneCar)) {
			// Raised when the search passes the key length without meeting the char in
			// KEY_INTERNE.
			if (wIdxInterneCar + 1 > wLenKey) throw new CFacilitiesException (111);
			wIdxInterneCar++;
		}
		wDecryptedAscii   += wIdxInterneCar;
		
		wChar = (char)(wDecryptedAscii & 0xFF);
		wResult.append(wChar);
		
		boolean wHasEntreCar = (wIdxInterneCar % 2) == 0;
		if (wHasEntreCar) {
	    	char wCarEntre;
			wCarEntre = aCrypedValue.charAt(wIdxCryptedCar + 2);
		    if (wCarEntre != KEY_ENTRE.charAt(wIdxInterneCar)) throw new CFacilitiesException (111);
            wIdxCryptedCar++;
		}
			
		// Advance past the code char and the KEY_INTERNE char; the KEY_ENTRE char, when present,
		// was already skipped above.
		wIdxCryptedCar += 2;
		wIdxDecryptedCar++;
	  }
	  return wResult.toString();
	}

	/**
	 * Builds a labelled description telling whether the value is non-null and which prefix it
	 * carries; a null value reports Not Prefixed.
	 */
	public static String getCryptedPrefixedStringInfos(String aValue) {
		 StringBuilder wSB  = new StringBuilder (64);
		 CStringFacilities.addInStringDescr(wSB,"available",aValue != null);
		 CStringFacilities.addInStringDescr(wSB,"KindOfPrefix",kindOfCryptedPrefixToString (
		 		                                       getKindOfCryptedPrefixedString(aValue)));
		 return wSB.toString();
		}
		
	/**
	 * CRYPT: is tested before CRYX3:; a null or unprefixed value gives KIND_NO_PREFIX.
	 */
	public static int getKindOfCryptedPrefixedString(String aValue) {
		 if (isCryptedPrefixedString(aValue)) return KIND_PREFIX_CRYPT;
		 if (isPassCryptedPrefixedString(aValue)) return KIND_PREFIX_CRYX3;
		 return KIND_NO_PREFIX;
	 	}

	public static boolean isCryptedPrefixedString(String aValue) {
	    return (aValue != null) && aValue.startsWith(PREFIX_CRYPT); 
	   }

	/**
	 * Treats any value starting with an uppercase letter as carrying a prefix, which X3Decrypt
	 * then requires to be at least PREFIX_LENGTH long.
	 */
	private static boolean isPrefixedCrypedValue(String aCrypedValue) {
	 return (aCrypedValue != null) && (aCrypedValue.length() > 0) &&
    		                                   Character.isUpperCase(aCrypedValue.charAt(0)); // Prefix convention 
	 }  
	   
	public static boolean isPassCryptedPrefixedString(String aValue) {
	    return (aValue != null) && aValue.startsWith(PREFIX_CRYX3); 
	   }
	  
	   
	public static String JsCrypt (String aValue) throws CFacilitiesException {
		return JsCrypt (aValue,KEY_IXVODEX);
	}
	
	/**
	 * Empty text is returned unchanged. Otherwise the key is stretched to the text length, and
	 * each pair of text and key chars is combined through their CHARS indexes by jsToolSymbol. A
	 * char missing from CHARS in either raises CFacilitiesException.
	 */
	public static String JsCrypt(String aText, String aKey) throws CFacilitiesException {
		if (!validArg(aText)) throw new CFacilitiesException (111,NULL_VALUE);  
		if (!validArgString(aKey)) throw new CFacilitiesException (111,NULL_KEY_OR_EMPTY);  
		int c1, c2;
		StringBuilder wResult;		 
		int wTextLen = aText.length();
		if (wTextLen == 0) return aText;     	
                               wResult = new StringBuilder (wTextLen);     
		// After this aKey has exactly the text length, so aKey.charAt(wI) stays within it.
		aKey = jsToolPassLin(aText, aKey);
		for(int wI=0;wI<wTextLen;wI++) {
			c2 = CHARS.indexOf(aText.charAt(wI));
			if (c2 == -1) throw new CFacilitiesException (111,ERR_BAD_CAHARCTER_IN_VALUE);
			c1 = CHARS.indexOf(aKey.charAt(wI));
			if (c1 == -1) throw new CFacilitiesException (111,ERR_BAD_CAHARCTER_IN_KEY);
		    wResult.append(jsToolSymbol(c1,c2));
		}
		return wResult.toString();
	}
	
	private static boolean validArg(Object aArg) {
		return  aArg != null;
	}
	
	private static boolean validArgString(String aArg) {
		return  validArg(aArg) && (aArg.length() > 0);
	}
	
	public static String JsDecrypt (String aValue) throws CFacilitiesException {
		return JsDecrypt (aValue,KEY_IXVODEX);
	}
	
	/**
	 * JsCrypt is its own inverse: encoding picks CHARS index (key minus text) mod length, and
	 * applying it again gives key minus (key minus text), which is text. Example: key index 5 and
	 * text index 2 encode to 3, and 5 minus 3 decodes back to 2.
	 */
	public static String JsDecrypt (String aCrypedValue, String aKey) throws CFacilitiesException {
		return JsCrypt(aCrypedValue,aKey); // it's a dummy crypting symbole method
	}

	/**
	 * Repeats the key whole as many times as it fits, then appends its leading part. Example: text
	 * length 7 and key length 3 give two copies plus one char, 7 chars in all.
	 */
	private static String jsToolPassLin(String aText, String aKey) {
		int             aTextLen = aText.length();
		StringBuilder   wResult  = new StringBuilder (aTextLen);     

		int wNbAddComplete = new Double(Math.floor(aTextLen/aKey.length())).intValue();
		for(int wI=0;wI<wNbAddComplete;wI++) wResult.append(aKey);
		int wReste = aTextLen - (wNbAddComplete*aKey.length());
		wResult.append(aKey.substring(0, wReste));
		return wResult.toString();
	}
	
	/**
	 * Rotates CHARS right by cy and reads position cx, which equals CHARS at (cx minus cy) mod
	 * CHARS_LEN; for cx 1 and cy 3 it is the second-to-last char.
	 */
	private static char jsToolSymbol(int cx, int cy) {
		String wS = CHARS.substring(CHARS_LEN - cy,CHARS_LEN) + CHARS.substring(0,CHARS_LEN - cy);
		return wS.charAt(cx);
	}   

	/**
	 * Unknown codes fall back to the Not Prefixed label.
	 */
	public static String kindOfCryptedPrefixToString(int aKind) {
		switch (aKind) {
			case KIND_NO_PREFIX  : return LIB_NO_PREFIX;
			case KIND_PREFIX_CRYPT : return LIB_PREFIX_CRYPT;
			case KIND_PREFIX_CRYX3 : return LIB_PREFIX_CRYX3;
		}
		return LIB_NO_PREFIX;
	 	}

	

	public static String X3Crypt (String aValue) throws CFacilitiesException {
		return X3Crypt(aValue,KEY_IXVODEX);
	}
	
	/**
	 * Values up to 25 chars are encoded as a single block; longer ones are cut into 25-char blocks
	 * joined by '.'. Example: 60 chars become blocks 0 to 25, 25 to 50 and 50 to 60, with two
	 * separators.
	 */
	public static String X3Crypt(String aValue, String aKey) throws CFacilitiesException {
		if (aValue == null) throw new CFacilitiesException (111,ERR_VALUE_NULL);
		if (aKey   == null) throw new CFacilitiesException (111,ERR_KEY_NULL);

		int   wOffset     = 0;
		int   wOffsetEnd  = 0;
		StringBuilder wSB;

		int wMax = aValue.length();
		if (wMax <= BLOC_LENGTH) return execX3Crypt(aValue,aKey);
		
		wSB = new StringBuilder(wMax * 3);  // approx length result
		while (wOffset<wMax) {
			if (wOffset>0) wSB.append(BLOC_SEPARATOR);
			wOffsetEnd = wOffset + BLOC_LENGTH;
			if (wOffsetEnd > wMax) wOffsetEnd = wMax;
				wSB.append(execX3Crypt(aValue.substring(wOffset,wOffsetEnd),aKey));
					wOffset = wOffsetEnd; 
				}
		return wSB.toString();
		}
			
	/**
	 * A value already starting with CRYPT: is returned as is, so calling this twice does not
	 * encode twice; a null value fails the prefix test and reaches X3Crypt, which rejects it.
	 */
	public static String X3CryptPrefixedString(String aValue) throws CFacilitiesException {
	  if (isCryptedPrefixedString(aValue)) return aValue;
	  return PREFIX_CRYPT + X3Crypt(aValue,KEY_IXVODEX);
	 }
	
	public static String X3CryptPrefixedString(String aValue, String aKey) throws CFacilitiesException {
	  if (isCryptedPrefixedString(aValue)) return aValue;
	  return PREFIX_CRYPT +  X3Crypt(aValue,aKey);
	 }	
	
	/**
	 * Folds the chars at even positions and those at odd positions into two separate running
	 * values, modulo NB2 and NB4, and turns each into three chars through int2Char from 'A'. The
	 * result is always CRYX3: plus six chars; input already so prefixed is returned unchanged, an
	 * empty password leaves both values at 1, and a null one throws NullPointerException at
	 * startsWith.
	 */
	public static String X3CyptPass(String aPass) {
	     if (aPass.startsWith(PREFIX_CRYX3)) return aPass;
		 char[] wX3CytptedPass = new char[6]; 
		 int wMax = aPass.length();
		 int wNB = 1; 
		 int wI ;
		 for (wI = 0; wI < wMax; wI += 2) {
			 wNB = (wNB  + NB1 * CCharFacilities.char2CodeASCII(aPass.charAt(wI))) % NB2;
			}
		 wX3CytptedPass[0] = CCharFacilities.int2Char('A',(wNB % 26));
		 wX3CytptedPass[1] = CCharFacilities.int2Char('A',((wNB / 26) % 26));
		 wX3CytptedPass[2] = CCharFacilities.int2Char('A',((wNB / 97) % 26));
		 wNB = 1; 
		 for (wI = 1; wI < wMax; wI += 2) {
			 wNB = (wNB  + NB3 * CCharFacilities.char2CodeASCII(aPass.charAt(wI))) % NB4;
			}
		 wX3CytptedPass[3] = CCharFacilities.int2Char('A',(wNB % 26));
		 wX3CytptedPass[4] = CCharFacilities.int2Char('A',((wNB / 26) % 26));
		 wX3CytptedPass[5] = CCharFacilities.int2Char('A',((wNB / 97) % 26));
		return PREFIX_CRYX3.concat(new String(wX3CytptedPass));
		}
	   			
	public static String X3Decrypt(String aValue) throws CFacilitiesException {
		return X3Decrypt(aValue,KEY_IXVODEX);
	}
	
	/**
	 * A leading uppercase letter marks a prefix and then requires at least PREFIX_LENGTH chars;
	 * CRYPT: is stripped, and a bare prefix gives an empty string. Without a '.' the rest is one
	 * block; otherwise each '.'-separated block is decoded and the results are concatenated.
	 */
	public static String X3Decrypt(String aCrypedValue,String aKey) throws CFacilitiesException {
		if (aCrypedValue == null) throw new CFacilitiesException (111,ERR_VALUE_NULL);
		if (aKey == null) throw new CFacilitiesException (111,ERR_KEY_NULL);

		if (isPrefixedCrypedValue(aCrypedValue)) {
		  if (aCrypedValue.length() < PREFIX_LENGTH) throw new CFacilitiesException (111,ERR_VALUE_LENGTH);
		}
		
		if (aCrypedValue.startsWith(PREFIX_CRYPT)) {
			if (aCrypedValue.length() == PREFIX_LENGTH) return "";
			else aCrypedValue = aCrypedValue.substring(PREFIX_LENGTH);
		}

		int wPos=0;
		wPos = aCrypedValue.indexOf(BLOC_SEPARATOR);
		if (wPos==-1) return execX3Decrypt(aCrypedValue,aKey);
		
		int wMax=aCrypedValue.length();
		StringBuilder wSB = new StringBuilder(aCrypedValue.length());
		String wBloc;

		int wOffset = 0;
		while (wOffset<wMax) {
		  // wPos starts at the first separator, and after the last one it is set to wMax so the
		  // final block is still read. Example: ab.cd reads 0 to 2, then 3 to 5.
		  wBloc = aCrypedValue.substring(wOffset,wPos);
		  wSB.append(execX3Decrypt(wBloc,aKey));		   
		   wOffset = wPos + 1;
		   wPos = aCrypedValue.indexOf(BLOC_SEPARATOR,wOffset);
		   if (wPos == -1) wPos = wMax;  // we complete with the length
		   }
		return wSB.toString(); 
	}
		
	public static String X3DecryptPrefixedString(String aCrypedValue) throws CFacilitiesException {
	  	return X3DecryptPrefixedString(aCrypedValue,KEY_IXVODEX);
	}
	
	/**
	 * Unlike X3Decrypt, a value without CRYPT: is returned untouched instead of being decoded.
	 */
	public static String X3DecryptPrefixedString(String aCrypedValue, String aKey) throws CFacilitiesException {
		if (aCrypedValue == null) throw new CFacilitiesException (111,ERR_VALUE_NULL);
		if (aKey == null) throw new CFacilitiesException (111,ERR_KEY_NULL);
		if (!aCrypedValue.startsWith(PREFIX_CRYPT)) return aCrypedValue;
		if (aCrypedValue.length() == PREFIX_LENGTH) return "";
		return X3Decrypt(aCrypedValue,aKey);
	}
	
		
}

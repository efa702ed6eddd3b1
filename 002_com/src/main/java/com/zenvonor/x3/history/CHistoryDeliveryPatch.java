package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Only the pPatchAttr is given by the "delivry" attribute "patch". It could be
 * like that : "Build_31EN_0001" or "Build_31EN_p0002" or "Build_31EN_p00003"
 * 
 */
public class CHistoryDeliveryPatch extends CHistoryObject implements IDescriber,ITraceDescriber {
	/**
	 * Stripped from the front of the patch attribute before splitting version and patch number,
	 * and put back by calcPatchAttr.
	 */
	private static final String BUILD_PREFIX = "Build_";
	private static final String LABEL_PATCH ="Patch";
	private static final String LABEL_VERSION ="Vers";
	public static final String VERS_CODE_141 ="foxtrot";
	public static final String VERS_CODE_142 ="golf";
	public static final String VERS_CODE_14w ="head";
	public static final String VERS_CODE_15w ="india";
	public static final String VERS_CODE_16w ="juliet";
	public static final String VERS_ID_141 ="141";
	public static final String VERS_ID_142 ="142";
	public static final String VERS_ID_14w ="14w";
	public static final String VERS_ID_15w ="15w";
	public static final String VERS_ID_16w ="16w";
	public static final String VERS_ID_CURRENT ="16w";
	public static final int VERS_NUM_141 = 141;
	public static final int VERS_NUM_142 = 142;
	public static final int VERS_NUM_14w = 149;
	public static final int VERS_NUM_15w = 159;
	public static final int VERS_NUM_16w = 169;
	/**
	 * Newest version first.
	 */
	public static final String VERSION_CODES[] = {VERS_CODE_16w,	// 0 16w
		                        		          VERS_CODE_15w,	// 1	
		                         				  VERS_CODE_14w,	// 2	
												  VERS_CODE_142,	// 3	
												  VERS_CODE_141 };	// 4
    /**
     * Newest version first.
     */
	public static final String VERSION_IDS[] = {
		                          VERS_ID_16w,	// 0 16w  
		                          VERS_ID_15w,	// 1	
		                          VERS_ID_14w,	// 2	
					              VERS_ID_142,	// 3	
					              VERS_ID_141 };// 4
    /**
     * Newest version first.
     */
	public static final int VERSION_NUMS[] = {
                                  VERS_NUM_16w,	// 0 16w  
            		              VERS_NUM_15w,	// 1	
            		              VERS_NUM_14w,	// 2	
            		              VERS_NUM_142,	// 3	
            		              VERS_NUM_141 };// 4 
	/**
	 * Pads the patch number to a fixed width so it can be concatenated after a version number:
	 * "0002" gives "000020", "p0003" gives "000030". Null or strings shorter than 3 characters are
	 * returned unchanged.
	 */
	public static String calcPatchCode(String aPatchNum){
		StringBuilder wSB;
		if((aPatchNum == null)||(aPatchNum.length()<3)){
			return aPatchNum;
		}
		char wCh = aPatchNum.charAt(0);
		// Every 'p' in the string is replaced, not only the leading one, so the digit count stays
		// the same.
		if(wCh == 'p'){
			aPatchNum = aPatchNum.replace('p', '0');
		}
		wSB = new StringBuilder();
		wSB.append('0');
		wSB.append(aPatchNum);
		// Inputs of length 3 get two trailing zeros, length 4 one, length 5 or more none.
		if(aPatchNum.length()<4){
			wSB.append('0');
		}
		if(aPatchNum.length()<5){
			wSB.append('0');
		}
		return wSB.toString();
	}
	/**
	 * Calculate version code to obtain a significant name to build a label name
	 * @param aVersionIdx
	 * @return null if calculation was not possible
	 */
	public static String calcVersionCode(
			final int aVersionIdx) {
		// A negative index is not checked and would throw; Integer.MAX_VALUE from calcVersionIdx
		// falls through to null.
		if (aVersionIdx < VERSION_CODES.length) {
			return VERSION_CODES[aVersionIdx];
		}
		return null;
	}
	/**
	 * Calculate version code to obtain a significant name to build a label name
	 * @param aVersion
	 * @return null if calculation was not possible
	 */
	public static String calcVersionCode(final String aVersion) {
		return calcVersionCode(calcVersionIdx(aVersion));
	}
	/**
	 * 
	 * @param aVersion = VERS_ID_16w, VERS_ID_15w ,...
	 * @return Integer.MAX_VALUE if calculation isn't possible.
	 */
	public static int calcVersionIdx(String aVersion){
	  // The returned index follows VERSION_IDS order, which must stay aligned with VERSION_CODES
	  // and VERSION_NUMS. The match ignores case, and a null version never matches.
	  int wIdx=0;
	  for(String wVers:VERSION_IDS){
		if(wVers.equalsIgnoreCase(aVersion)){
			return wIdx;
		}	
	  	wIdx++;
	  }
	  return Integer.MAX_VALUE;
	}
	/**
	 * 
	 * @param aVersionIdx = 0 <= v < VERSION_NUMS.length 
	 * @return 999 if calculation isn't possible.
	 */
	public static long calcVersionNum(int aVersionIdx){
	  // Unknown versions map to 999, so calcNum still produces a number for them.
	  if(aVersionIdx < VERSION_NUMS.length){
		return VERSION_NUMS[aVersionIdx];
	  }
	  return 999;
	}
	private	String pId=null;
	private	long pNum=0;
	private String pPatchNum; // could be like: 0002 or p0003
	/**
	 * pVersion in numeric and alpha format could be: "141",
	 * "142","14w","15w",...
	 */
	private String pVersion;
	private String pVersionName;
	private long pVersionNum;
	/**
	 * 
	 * @param ITracer wTracer
	 * @param String aPatchAttr like that : "Build_31EN_0001" or
	 *               "Build_31EN_p0002" or "Build_31EN_p00003"
	 */
	CHistoryDeliveryPatch(ITracer wTracer, String aPatchAttr) {
		super(wTracer);
		init(aPatchAttr);
	}
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_VERSION, getVersion());
		CStringFacilities.addInStringDescr(aSB, LABEL_PATCH, getPatchNum());
		return aSB;
	}
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_VERSION, getVersion());
		aTB.appendDescr(LABEL_PATCH, getPatchNum());
		return aTB;
	}
	/**
	 * @return the version name and the patch code, i.e. "142_0001" --> "golf_000010"
	 */
	private String calcId() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(getVersionName());
		wSB.append('_');
		wSB.append(getPatchCode());
		return wSB.toString();
	}
	/**
	 * Patch Num could look like "0002" or "p0003"
	 * @return "141" + "p0003" = 141000003
	 */
	private long calcNum() {
		StringBuilder wSB = new StringBuilder();
		wSB.append(getVersionNum());
		wSB.append(getPatchCode());
		return Long.parseLong(wSB.toString());
	}
	boolean couldCalcId() {
		return (getId() != null);
	}
	boolean couldCalcNum() {
		// Zero is the value left when init did not parse the attribute.
		return (getNum() != 0);
	}
	String getId() {
		return pId;
	}
     public int getLengthOfDescr() {
		return 256;
	}
	long getNum() {
		return pNum;
	}
	String getNumInStr() {
		return String.valueOf(getNum());
	}
	/**
	 * @return the patch number normalized by calcPatchCode
	 */
	private String getPatchCode() {
		return calcPatchCode(getPatchNum());
	}
	public String getPatchNum() {
		return pPatchNum;
	}
	public String getVersion() {
		return pVersion;
	}
	/**
	 * @return the version code, or the version itself if it is unknown
	 */
	private String getVersionCode() {
		// Falls back to the raw version text so the id is still built for versions missing from
		// VERSION_IDS.
		String wCode = calcVersionCode(getVersionIdx());
		return (wCode != null ? wCode : getVersion());
	}
	/**
	 * @return versionIdx
	 */
	private int getVersionIdx() {
		return calcVersionIdx(getVersion());
	}
	public String getVersionName() {
		return pVersionName;
	}
	public long getVersionNum() {
		return pVersionNum;
	}
	private void init(String aPatchAttr){
		// The attribute must be longer than the prefix length even when it lacks the prefix.
		if((aPatchAttr == null)||(aPatchAttr.length()<= BUILD_PREFIX.length())){
			return;
		}
		if(aPatchAttr.startsWith(BUILD_PREFIX)){
			aPatchAttr = aPatchAttr.substring(BUILD_PREFIX.length());
		}
		int wPos = aPatchAttr.indexOf('_');
	    // An underscore that is missing or in the last position leaves every field unset. Only the
	    // first underscore splits, so "31EN_p0002" gives version "31EN" and patch "p0002".
	    if( (wPos > -1) && 	(wPos < aPatchAttr.length()-1) ){
		  setVersion(aPatchAttr.substring(0,wPos));
		  setPatchNum(aPatchAttr.substring(wPos+1));
		  // Order matters: the name and number need the version, and the id and num need the name,
		  // the number and the patch.
		  setVersionName(getVersionCode());
		  setVersionNum(calcVersionNum(getVersionIdx()));
		  setId(calcId());
		  setNum(calcNum());
	    }
	}
	/**
	 * Rebuilds the attribute with the prefix; calcCvsTagAttr gives the same text without it.
	 */
	String calcPatchAttr(){
		StringBuilder wSB = new StringBuilder();
		wSB.append(BUILD_PREFIX);
		wSB.append(getVersion());
		wSB.append('_');
		wSB.append(getPatchNum());
		return wSB.toString();
	}
	String calcCvsTagAttr(){
		StringBuilder wSB = new StringBuilder();
		wSB.append(getVersion());
		wSB.append('_');
		wSB.append(getPatchNum());
		return wSB.toString();
	}
	void setId(String aId) {
		pId = aId;
	}
	void setNum(long aNum) {
		pNum = aNum;
	}
	void setPatchNum(String aPatchNum) {
		pPatchNum = aPatchNum;
	}
	void setVersion(String aVersion) {
		pVersion = aVersion;
	}
	void setVersionName(String aVersionName) {
		pVersionName = aVersionName;
	}
	void setVersionNum(long aVersionNum) {
		pVersionNum = aVersionNum;
	}

}

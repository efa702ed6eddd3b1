package com.ixvodex.util;

enum EExceptionMessageTyp {  // support for exception messages display in cli
    ALL, // simulate not set type. Traditionally, exception messages are with this type.
    TECHNICAL, // for messages useful with developpers
    DETAIL, // for messages useful with developpers, more verbose than technical
    USER; // for messages useful with users (end users)
  
	boolean isTechnical() {
		return TECHNICAL == this ;
	}
	
	boolean isDetail() {
		return DETAIL == this ;
	}
	
	boolean isUser() {
		return USER == this ;
	}
	
	boolean isTyp(EExceptionMessageTyp aTyp) {
		return this == aTyp;
	}
	
	/**
	 * An empty list, or ALL in first place, accepts every type; ALL further down the list matches
	 * only a message typed ALL.
	 */
	boolean filter(EExceptionMessageTyp... aTypes) {
		if (aTypes.length == 0) return true ;        // special mode
		if (ALL == aTypes[0]) return true ;         // special mode		
		int wMax = aTypes.length;
		for (int wI = 0; wI < wMax; wI++) {
			if (isTyp(aTypes[wI])) return true;
		}
		return false;
	}
	
}

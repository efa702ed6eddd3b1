/*
 * Classifies parts of an exception message; filter tells whether this type is among the requested
 * types.
 */
package com.ixvodex.util;

enum EExceptionMessageTyp {
	ALL,// To get whole message
	TECHNICAL,
	DETAIL,
	USER;

	boolean filter(EExceptionMessageTyp... xTyps) {
		// An empty list, or ALL given first, accepts every type; ALL given later in the list only
		// matches ALL itself.
		if( xTyps.length == 0 || ALL == xTyps[0] ) {
			return true;
		}
		
		for(int i=0, xMax=xTyps.length; i<xMax; i++) {
			if(isTyp(xTyps[i])) {
				return true;
			}
		}
		return false;
	}

	boolean isDetail() {
		return DETAIL == this;
	}

	boolean isTechnical() {
		return TECHNICAL == this;
	}

	boolean isTyp(EExceptionMessageTyp xTyp) {
		return (this == xTyp);
	}
	
	boolean isUser() {
		return USER == this;
	}
}

package com.zenvonor.x3.shared.sdata.syndication.defs;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class CDiagnosisDefs.
 */
public class CDiagnosisDefs {

	/**
	 * The Enum ESeverity.
	 */
	public static enum ESeverity {
		/** The Fatal. */
		FATAL(4, "FATAL"),
		/** The Error. */
		ERROR(3, "ERROR"),
		/** The Warning. */
		WARNING(2, "WARNING"),
		/** The Info. */
		INFO(1, "INFO");

		/** The value. */
		private int value;
		
		/** The name. */
		private String name;
		
		/**
		 * Instantiates a new eseverity.
		 *
		 * @param aValue the a value
		 * @param aname the aname
		 */
		ESeverity(int aValue, String aname) {
			value = aValue;
			name = aname;
			// pMapSev belongs to the outer class, so it is already initialized when these
			// constants are created. A repeated value would overwrite the earlier entry.
			pMapSev.put(value, this);
		}

		/**
		 * To severity.
		 *
		 * @param aInt the a int
		 * @return the eseverity
		 */
		public static ESeverity toSeverity(int aInt) {
			// Valid severities run from 1 to 4; any other int returns null.
			return pMapSev.get(aInt);
		}

		/**
		 * Gets the value.
		 *
		 * @return the value
		 */
		public int getValue() {
			return value;
		}

		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		public String toString() {
			return name;
		}
	};

	/** The p map sev. */
	private static Map<Integer, ESeverity> pMapSev = new HashMap<Integer, ESeverity>();
	
	/** The p map app. */
	private static Map<String, CDiagnosisDefs.EApplicationDiagnosis> pMapApp = new HashMap<String, CDiagnosisDefs.EApplicationDiagnosis>();

	/**
	 * The Enum EApplicationDiagnosis.
	 */
	public static enum EApplicationDiagnosis {
		
		/** The verif. */
		VERIF("verif","$VERIF", ESeverity.ERROR),
		
		/** The set autor. */
		SET_AUTOR("set_author","$SET_AUTOR", ESeverity.ERROR),
		
		/** The verif role. */
		VERIF_ROLE("verif_role", "$VERIF_ROLE", ESeverity.ERROR),
		
		/** The beginfreeheap. */
		BEGINFREEHEAP("begin_free_heap","$BEGINFREEHEAP", ESeverity.ERROR),
		
		/** The endfreeheap. */
		ENDFREEHEAP("end_free_heap","$ENDFREEHEAP", ESeverity.ERROR),
		
		/** The maxheap. */
		MAXHEAP("max_head","$MAXHEAP", ESeverity.ERROR),
		
		/** The chgloginsd. */
		CHGLOGINSD("ch_login_sd", "$CHGLOGINSD", ESeverity.ERROR),
		
		/** The cnderror. */
		CNDERROR("cnd_err", "$CNDERROR", ESeverity.ERROR),
		
		/** The bltcnderror. */
		BLTCNDERROR("verif", "$BLTCNDERROR", ESeverity.ERROR),
		
		/** The emergencystop. */
		EMERGENCYSTOP("verif", "$EMERGENCYSTOP", ESeverity.ERROR),
		
		/** The z1sdata. */
		Z1SDATA("verif", "$Z1SDATA", ESeverity.ERROR),
		
		/** The z1x3query. */
		Z1X3QUERY("verif", "$Z1X3QUERY", ESeverity.ERROR),
		
		/** The where. */
		WHERE("verif", "$WHERE", ESeverity.ERROR),
		
		/** The strind. */
		STRIND("verif", "$STRIND", ESeverity.ERROR),
		
		/** The who. */
		WHO("verif", "$WHO", ESeverity.ERROR),
		
		/** The passage. */
		PASSAGE("passage", "$PASSAGE", ESeverity.INFO);

		/** The name. */
		private String name;
		
		/** The code. */
		private String code;

		/** The severity. */
		private ESeverity severity;

		/**
		 * Gets the name.
		 *
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * Gets the code.
		 *
		 * @return the code
		 */
		public String getCode() {
			return code;
		}
		
		/**
		 * Instantiates a new eapplication diagnosis.
		 *
		 * @param aname the aname
		 * @param acode the acode
		 * @param aseverity the aseverity
		 */
		EApplicationDiagnosis(String aname, String acode, ESeverity aseverity) {
			name = aname;
			code = acode;
			severity = aseverity;
			// The map is keyed by code, not by name. Several constants share the name "verif", but
			// each has a distinct code, so lookups stay unique. A repeated code would replace the
			// earlier entry.
			pMapApp.put(code, this);
		}

		/**
		 * To diagnosis code.
		 *
		 * @param aCode the a code
		 * @return the eapplication diagnosis
		 */
		public static EApplicationDiagnosis toDiagnosisCode(String aCode) {
			// Codes include the leading "$", as in "$VERIF". An unknown code or null returns null.
			return pMapApp.get(aCode);
		}

		/**
		 * Gets the severity.
		 *
		 * @return the severity
		 */
		public ESeverity getSeverity() {
			return severity;
		}
	};

	/**
	 * The Enum EApplicationCode.
	 */
	public static enum EApplicationCode {
		/** The X3structure. */
		X3STRUCTURE,
		/** The Error. */
		ERROR,
		/** The Cantget. */
		CANTGET,
		/** The Cantpost. */
		CANTPOST,
		/** The Cantput. */
		CANTPUT,
		/** The Cantdelete. */
		CANTDELETE,
		/** The Unsupported. */
		UNSUPPORTED,
		/** The Cantfilter. */
		CANTFILTER,
		/** The Errorget. */
		ERRORGET,
		/** The Errorpost. */
		ERRORPOST,
		/** The Errorput. */
		ERRORPUT,
		/** The Errordelete. */
		ERRORDELETE,
		/** The Servererror. */
		SERVERERROR,
	};

	/** The Constant ContentType. */
	public final static String ContentType = "text/xml";

	/**
	 * The Enum ESDataErrorCode.
	 */
	public enum ESDataErrorCode {
		/** The Bad url syntax. */
		BadUrlSyntax,
		/** The Bad query parameter. */
		BadQueryParameter,
		/** The Application not found. */
		ApplicationNotFound,
		/** The Application unavailable. */
		ApplicationUnavailable,
		/** The Dataset not found. */
		DatasetNotFound,
		/** The Dataset unavailable. */
		DatasetUnavailable,
		/** The Contract not found. */
		ContractNotFound,
		/** The Resource kind not found. */
		ResourceKindNotFound,
		/** The Bad where syntax. */
		BadWhereSyntax,
		/** The Application diagnosis. */
		ApplicationDiagnosis

	};
}

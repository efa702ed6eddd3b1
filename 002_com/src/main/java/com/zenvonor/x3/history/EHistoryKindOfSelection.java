/*
 * Lists the three kinds of delivery selection, each with a display text and a short label, and
 * says which inputs each kind needs: only list takes an operator, list and find take a value, and
 * only find is case sensitive.
 */
package com.zenvonor.x3.history;

public enum EHistoryKindOfSelection {
	KOS_ALL("All deliveries","all"), KOS_FIND("Find text","find"), KOS_LIST("List deliveries","list");
	
	// ===== ATTRIBUTES
	private String pInfo;
	private String pLib;
	
	// ===== CLASS METHODES
	public static EHistoryKindOfSelection getSelectionOperator(String aLib) throws Exception {
		for (EHistoryKindOfSelection wKind : values()) {
			if (wKind.name().equalsIgnoreCase(aLib) || wKind.getLib().equalsIgnoreCase(aLib))
				return wKind;
		}
		throw new Exception(String.format("Unknown Kind of Selection [%s]", aLib)); 
	}
	
	// ===== OBJECT METHODES
	EHistoryKindOfSelection(String aInfo, String aLib) {
		pInfo = aInfo;
		pLib = aLib;
	}
	
	public String getInfo() {
		return pInfo;
	}
	
	public String getLib() {
		return pLib;
	}

	public  boolean isWithOperator() {
		return this.isKosList();
	}
	
	public  boolean isWithValue() {
		return this.isKosList() || this.isKosFind();
	}
	
	public boolean isCaseSensitive() {
		return this.isKosFind();
	}
	
	public boolean isKosList() {
		return this == EHistoryKindOfSelection.KOS_LIST;
	}
	
	public boolean isKosFind() {
		return this == EHistoryKindOfSelection.KOS_FIND;
	}

	public boolean isKosAll() {
		return this == EHistoryKindOfSelection.KOS_ALL;
	}
}

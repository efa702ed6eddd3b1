/*
 * Wraps a solution language, copying its X3 code, locale and labels through the parent
 * constructor, and adds the folder's language number and default flag.
 */
package com.zenvonor.x3.lang;

public class CX3FldrLang extends CX3SolLang implements IX3FldrLang {
	
	private int pNum;
	private boolean pDef;
	
	public CX3FldrLang(IX3SolLang solLang,int num,boolean def) {
		super(solLang);
		pNum = num;
		pDef = def;
	}
	
	public int getNum() {
		return pNum;
	}
	
	public boolean isDef() {
		return pDef;
	}
	
	/**
	 * The number and default lines are appended before the parent's x3lang, locale and labels
	 * lines.
	 */
	public StringBuilder toStringDescr(StringBuilder s) {
		s = s == null ? new StringBuilder():s;
		final String shift="   ";
		s.append(shift).append("num:").append(pNum).append("\n");
		s.append(shift).append("default:").append(pDef).append("\n");
		return super.toStringDescr(s);
	}
}

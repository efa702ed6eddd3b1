/*
 * Holds one simulated sales order: header fields and a list of line beans. Each new instance takes
 * its order number at construction from a counter that every instance shares. Fields other than
 * the number and the list stay null until set.
 */
package com.zenvonor.x3.testers.interpreter;

import com.ixvodex.util.CXDateTime;

import java.util.ArrayList;
import java.util.Date;

public class CSimulationBeanCmde{

	//Données membres**********************************************************
	private static CSimulationCompteur sCompteur = new CSimulationCompteur();
	final static String PREFIX = "CMDE" ;
	private String SOHNUM;
	private String SOHTYP;
	private Date   ORDDAT;
	private String BPCORD;
	private String BPCNAM;
	private String CUR;
	private static String getNextCompteur(){
		return String.valueOf(sCompteur.getNext());
	}
	// Numéro de commande : CMDE_<compteur>_<date heure>
	private static String builSOHNUM(){
		StringBuilder wSB = new StringBuilder();
		wSB.append("CMDE");
		wSB.append('_');
		wSB.append(getNextCompteur());
		wSB.append('_');
		// The counter keeps orders built in the same second apart; e.g. the third number drawn
		// gives CMDE_3_ followed by the time text.
		wSB.append(CXDateTime.time2StrAAAAMMJJHHMMSS());
		return wSB.toString();
	}


	private ArrayList<CSimulationBeanCmdeLigne> LIGNES = new ArrayList<CSimulationBeanCmdeLigne>();

	/**
	 * Constructeur par défaut
	 */
	public CSimulationBeanCmde(){
		// Each construction uses up one counter value, even if setSOHNUM later replaces the
		// number.
		setSOHNUM(builSOHNUM());
	}

	public String getSOHNUM() {
		return SOHNUM;
	}

	public void setSOHNUM(String sohnum) {
		this.SOHNUM = sohnum;
	}

	public Date getORDDAT() {
		return ORDDAT;
	}

	public void setORDDAT(Date orddat) {
		this.ORDDAT = orddat;
	}

	public String getBPCORD() {
		return BPCORD;
	}

	public void setBPCORD(String bpcord) {
		this.BPCORD = bpcord;
	}

	public String getSOHTYP() {
		return SOHTYP;
	}

	public void setSOHTYP(String sohtyp) {
		this.SOHTYP = sohtyp;
	}

	public String getBPCNAM() {
		return BPCNAM;
	}

	public void setBPCNAM(String bpcnam) {
		this.BPCNAM = bpcnam;
	}

	public String getCUR() {
		return CUR;
	}

	public void setCUR(String cur) {
		this.CUR = cur;
	}

	/**
	 * Returns the held list itself, so callers can add lines to it directly.
	 */
	public ArrayList<CSimulationBeanCmdeLigne> getLIGNES() {
		return LIGNES;
	}

	public void setLIGNES(ArrayList<CSimulationBeanCmdeLigne> lignes) {
		this.LIGNES = lignes;
	}
}

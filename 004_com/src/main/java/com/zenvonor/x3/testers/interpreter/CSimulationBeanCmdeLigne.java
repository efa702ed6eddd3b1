/*
 * Holds one line of a simulated sales order, as kept in the order bean's line list: item reference
 * and description plus float prices and quantities.
 */
package com.zenvonor.x3.testers.interpreter;

public class CSimulationBeanCmdeLigne{

	/**
	 * Fields read 0 or null until set; nothing ties prices to quantities.
	 */
	private float GROPRI;
	private String ITEMDES;
	private String ITEMREF;
	private float NETPRI;
	private float QTY;
	private float TDLQTY;
	private float WALLQTY;


	public float getGROPRI() {
		return GROPRI;
	}
	public String getITEMDES() {
		return ITEMDES;
	}
	public String getITEMREF() {
		return ITEMREF;
	}
	public float getNETPRI() {
		return NETPRI;
	}
	public float getQTY() {
		return QTY;
	}
	public float getTDLQTY() {
		return TDLQTY;
	}
	public float getWALLQTY() {
		return WALLQTY;
	}
	public void setGROPRI(float gropri) {
		this.GROPRI = gropri;
	}
	public void setITEMDES(String itemdes) {
		this.ITEMDES = itemdes;
	}
	public void setITEMREF(String itemref) {
		this.ITEMREF = itemref;
	}
	public void setNETPRI(float netpri) {
		this.NETPRI = netpri;
	}
	public void setQTY(float qty) {
		this.QTY = qty;
	}
	public void setTDLQTY(float tdlqty) {
		this.TDLQTY = tdlqty;
	}
	public void setWALLQTY(float wallqty) {
		this.WALLQTY = wallqty;
	}
}

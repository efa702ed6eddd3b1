/*
 * One line of a where clause holds six strings: an optional relation, an optional left bracket, a
 * field identifier, an operator, a value and an optional right bracket. The has* checks and
 * isvalidWhere test those strings for content. toXml writes them as child elements after the
 * header that CSDataTech.toXmlFirst builds.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

import org.w3c.dom.Element;

public class CSDataStructTechWhereLine extends CSDataStructTechQuerySub {

	/**
	 * A line is valid only when field identifier, operator and value are all non-null and
	 * non-empty. Relation and brackets are not checked, so a line with no relation still passes.
	 */
	public boolean isvalidWhere (){
		boolean result = false;
		if (this.identifiantChamp == null || this.identifiantChamp.length() == 0 ){
			return result;
		}
		if (this.operateur == null || this.operateur.length() == 0 ){
			return result;
		}
		if (this.value == null || this.value.length() == 0 ){
			return result;
		}
		result = true;
		return result;
	}

	/**
	 * For field "X", operator "=" and value "1" this gives "property =[X], operator =[=], value
	 * =[1]"; relation and brackets are left out.
	 */
	public String toString (){
		return "property =["+this.identifiantChamp+"], operator =["+this.operateur+"], value =["+this.value+"]";
	}
	/**
	 * Each has* method returns true only when its string is non-null and non-empty, so a setter
	 * called with null or "" reads as absent.
	 */
	public boolean hasRelation (){
		boolean result = false;
		if (this.relation == null || this.relation.length() == 0 ){
			return result;
		}
		return true;
	}
	public boolean hasParenthereLeft (){
		boolean result = false;
		if (this.parentheseLeft == null || this.parentheseLeft.length() == 0 ){
			return result;
		}
		return true;
	}
	public boolean hasIdentifiantChamp (){
		boolean result = false;
		if (this.identifiantChamp == null || this.identifiantChamp.length() == 0 ){
			return result;
		}
		return true;
	}
	public boolean hasOperateur (){
		boolean result = false;
		if (this.operateur == null || this.operateur.length() == 0 ){
			return result;
		}
		return true;
	}
	public boolean hasParentheseRight (){
		boolean result = false;
		if (this.parentheseRight == null || this.parentheseRight.length() == 0 ){
			return result;
		}
		return true;
	}
	public boolean hasValue (){
		boolean result = false;
		if (this.value == null || this.value.length() == 0 ){
			return result;
		}
		return true;
	}

	/**
	 * All six start as empty strings, so every has* check and isvalidWhere return false on a fresh
	 * line.
	 */
	String relation = "";
	String parentheseLeft = "";
	String identifiantChamp = "";
	String operateur = "";
	String value = "";
	String parentheseRight = "";

	public String getRelation (){
		return this.relation;
	}
	public String getParentheseLeft (){
		return this.parentheseLeft;
	}
	@Override
	public String getIdentifiantChamp (){
		return this.identifiantChamp;
	}
	public String getOperateur(){
		return this.operateur;
	}
	public String getValue (){
		return this.value;
	}
	public String getParentheseRight (){
		return this.parentheseRight;
	}
	public void setRelation (String relation){
		this.relation = relation;
	}
	public void setParentheseLeft (String parentheseLeft){
		this.parentheseLeft = parentheseLeft;
	}
	@Override public void setIdentifiantChamp (String identifiantChamp){
		this.identifiantChamp = identifiantChamp;
	}
	public void setOperateur(String operateur){
		this.operateur = operateur;
	}
	public void setValue (String value){
		this.value = value;
	}
	public void setParentheseRight (String parentheseRight){
		this.parentheseRight = parentheseRight;
	}

	/**
	 * Goes through the four-argument CSDataTech constructor, which builds the id from
	 * aFather.getId() plus "_tech", so aFather must not be null.
	 */
	public CSDataStructTechWhereLine(CSDataEntry aEntry, IRequest aContract, CSDataStructTechQuery aFather,CListOfStructure aListOf){
		super(aFather, aEntry, aListOf,aContract);
		setElementName("ASDWHRV1");
		setElementNameId("WHRLIN");
	}
	@Override
	public Element toXml(CXDomUtils aDom) {
		// Child order is fixed: REL, BRKLFT, FLDID, OPE, VALFLD, BRKRGT. Every child is written,
		// even when its string is empty.
		Element wElt=super.toXmlFirst(aDom);
		Element wElement=aDom.createElement("REL");
		wElement.setTextContent(getRelation());
		wElt.appendChild(wElement);
		wElement=aDom.createElement("BRKLFT");
		wElement.setTextContent(getParentheseLeft());
		wElt.appendChild(wElement);
		wElement=aDom.createElement("FLDID");
		wElement.setTextContent(getIdentifiantChamp());
		wElt.appendChild(wElement);
		wElement=aDom.createElement("OPE");
		wElement.setTextContent(getOperateur());
		wElt.appendChild(wElement);
		wElement=aDom.createElement("VALFLD");
		wElement.setTextContent(getValue());
		wElt.appendChild(wElement);
		wElement=aDom.createElement("BRKRGT");
		wElement.setTextContent(getParentheseRight());
		wElt.appendChild(wElement);
		return wElt;
	}
}

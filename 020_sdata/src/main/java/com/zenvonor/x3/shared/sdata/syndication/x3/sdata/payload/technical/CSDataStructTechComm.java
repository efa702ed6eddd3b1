/*
 * Holds the technical communication block of a payload. Values arrive through addX3Element as
 * named elements (CNTCOD, DBGMAC, DBGPRT, USR, AUDSEQ and the ASDTECCOM_ERR table) and are stored
 * in fields; toXml then writes them back as a fixed sequence of child elements after the base
 * header. The tabkey, ctx, audseq and err getters fill their field on first call by searching the
 * child list kept by the base class, so they only see elements already added. Each error row is
 * wrapped as a CSDataStructErr, listed by index inside ASDTECCOM_ERR and also serialized in full.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureTab;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CSDataStructTechComm extends CSDataTech implements ISDataStructTechnical
{
	private String cntcod;

	private List<String> tabkey;
	private List<String> tabVal;

	private String synflg;
	private String synresusr;
	private String dbgmac;
	private String dbgprt;

	private String usr;
	private String ctx;
	private String audseq;
	/**
	 * Stays null until an ASDTECCOM_ERR table is added or getErr finds one among the children.
	 */
	private List<CSDataStructErr> err;

	@Override
	public void addX3Element(IX3Element aElement)
	{
		if (aElement instanceof CX3Structure)
		{
		}
		else if (aElement instanceof CX3StructureTab)
		{
			// Names match ignoring case. Each CX3Structure row becomes one CSDataStructErr with
			// short name ERR, and other rows are skipped. A second table appends to the same list.
			if (aElement.getElementName().equalsIgnoreCase("ASDTECCOM_ERR"))
			{
				CX3StructureTab wtabErr = (CX3StructureTab) aElement;
				if( err == null ) err = new ArrayList<>();
				for (IX3Element item : wtabErr.getListElement())
					if (item instanceof CX3Structure)
					{
						CSDataStructErr itemErr = new CSDataStructErr(getEntry(),getContractAdpater());
						itemErr.setElementNameId("ERR");
						itemErr.setStructure((CX3Structure)item);
						err.add(itemErr);
					}
			}

		}
		else if (aElement instanceof CX3StructElem)
		{

			// Scalar names not matched here are only passed on to the base class below.
			if (aElement.getElementName().equalsIgnoreCase("CNTCOD"))
			{
				this.setCntcod(((CX3StructElem) aElement).getValue());
			}
			else if (aElement.getElementName().equalsIgnoreCase("DBGMAC"))
			{
				this.setDbgmac(((CX3StructElem) aElement).getValue());
			}
			else if (aElement.getElementName().equalsIgnoreCase("DBGPRT"))
			{
				this.setDbgprt(((CX3StructElem) aElement).getValue());
			}
			else if (aElement.getElementName().equalsIgnoreCase("USR"))
			{
				this.setUsr(((CX3StructElem) aElement).getValue());
			}
			else if (aElement.getElementName().equalsIgnoreCase("AUDSEQ"))
			{
				this.setAudseq(((CX3StructElem) aElement).getValue());
			}
		}
		// Every element, matched or not, is handed to the base class, whose list
		// getElementfromName and the lazy getters search later.
		super.addX3Element(aElement);
	}

	public CSDataStructTechComm(){
		super(null);
	}

	/**
	 * @param aStruct
	 * @param aFather
	 */
	public CSDataStructTechComm(CX3Structure aStruct, CX3ElementNodeStructure aFather,CSDataEntry aEntry,CListOfStructure aListOf,IRequest arequest) throws CXSDataException
	{
		super(aStruct,aFather,aEntry,aListOf,arequest);
	}

	/**
	 * @param aEntry
	 */
	public CSDataStructTechComm(CSDataEntry aEntry,IRequest arequest){
		super(aEntry, arequest);
	}

	@Override
	public void setDescrElement(IX3Element aStructDescr)
	{
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception
	{
		// Child order is fixed, and ASDTECCOM_TABKEY and ASDTECCOM_TABVAL are written with no
		// content.
		Element wElt = super.toXmlFirst( aDom ) ;
		Element wElement = aDom.createElement(  "CNTCOD") ;
		wElement.setTextContent( this.getCntcod());
		wElt.appendChild(wElement);
		wElement = aDom.createElement(  "ASDTECCOM_TABKEY") ;
		wElt.appendChild(wElement);
		wElement = aDom.createElement(  "ASDTECCOM_TABVAL") ;
		wElt.appendChild(wElement);
		wElement = aDom.createElement(  "SYNFLG") ;
		wElement.setTextContent( this.getSynflg());
		wElt.appendChild(wElement);
		wElement = aDom.createElement(  "DBGMAC") ;
		wElement.setTextContent(this.getDbgmac());
		wElt.appendChild(wElement);
		wElement = aDom.createElement(  "DBGPRT") ;
		wElement.setTextContent( this.getDbgprt());
		wElt.appendChild(wElement);
		wElement = aDom.createElement(  "DBGFLG") ;
		// Writes the base class debugger value as decimal text, for example 1 gives "1".
		wElement.setTextContent(Integer.toString(this.getDebugger()));
		wElt.appendChild(wElement);

		wElement = aDom.createElement(  "USR") ;
		wElement.setTextContent( this.getUsr());
		wElt.appendChild(wElement);

		wElement = aDom.createElement(  "CTX") ;
		wElement.setTextContent( this.getCtx());
		wElt.appendChild(wElement);

		wElement = aDom.createElement(  "AUDSEQ") ;
		wElement.setTextContent( this.getAudseq());
		wElt.appendChild(wElement);

		// This element is created before the loops but appended last, so the full error elements
		// added in the second loop come before it in wElt.
		wElement = aDom.createElement(  "ASDTECCOM_ERR") ;
		if( err!= null && err.size() != 0 )
		{
			// i counts every error, including those whose toXmlId returns null, so IND keeps the
			// list position: with three errors where the second has no id element, IND values are
			// 0 and 2.
			int i = 0;
			for( CSDataStructErr item : this.getErr())
			{
				Element wEltId = item.toXmlId(aDom);
				if( wEltId != null )
				{
					wEltId.setAttribute("IND", Integer.toString( i));
					wElement.appendChild( wEltId );
				}
				i++;
			}
			for( CSDataStructErr item : this.getErr())
			{
				Element wEltId = item.toXml(aDom);
				if( wEltId != null ) wElt.appendChild( wEltId );

			}
		}
		wElt.appendChild(wElement);
		return wElt;
	}
	/**
	 * Returns the first child whose long name, or else short name, equals aName ignoring case, and
	 * null when none does; the loop stops once a match is found.
	 */
	private IX3Element  getElementfromName( String aName )
	{
		IX3Element wElem = null;

		for(int i=0; i< this.getListElement().size() && wElem == null; i++)
		{
			IX3Element item = this.getListElement().get(i);
			if( item.getElementName().equalsIgnoreCase(aName))
			{
				wElem = item;
			}
			else
				// nom court
				if( item.getElementNameId().equalsIgnoreCase(aName)) wElem= item;
		}

		return wElem;
	}
	public String getCntcod() {
		return cntcod;
	}
	public void setCntcod(String cntcod) {
		this.cntcod = cntcod;
	}
	public List<String> getTabkey() {
		// An empty list counts as not loaded, so each call on an empty list rebuilds it from
		// ASDTECCOM_TABKEY. Only CX3StructElem children add values, in list order.
		if( tabkey == null || tabkey.size() == 0 )
		{
			tabkey = new ArrayList<String>();
			IX3Element wElem = this.getElementfromName("ASDTECCOM_TABKEY");

			if( wElem instanceof CX3ElementNodeStructure)
			{
				for( IX3Element item : ((CX3ElementNodeStructure) wElem).getListElement() )
					if( item instanceof CX3StructElem)
					{
						tabkey.add( ((CX3StructElem)item).getValue());
					}
			}
		}
		return tabkey;
	}
	public void setTabkey(List<String> tabkey) {
		this.tabkey = tabkey;
	}

	public String getSynflg() {
		return synflg;
	}
	public void setSynflg(String synflg) {
		this.synflg = synflg;
	}
	public String getSynresusr() {
		return synresusr;
	}
	public void setSynresusr(String synresusr) {
		this.synresusr = synresusr;
	}
	public String getDbgmac() {
		return dbgmac;
	}
	public void setDbgmac(String dbgmac) {
		if( dbgmac == null ){
			getElementfromName("DBGMAC");
		}
		this.dbgmac = dbgmac;
	}
	public String getDbgprt() {
		if( dbgprt == null )
		{
		}
		return dbgprt;
	}
	public void setDbgprt(String dbgprt) {
		this.dbgprt = dbgprt;
	}
	public String getUsr() {
		return usr;
	}
	public void setUsr(String usr) {
		// Keeps only the text before the first semicolon: "ADMIN;FR" stores "ADMIN" and ";X"
		// stores "".
		if( usr != null && usr.contains(";"))
		{
			int i = usr.indexOf(";");
			if( i != -1 ) usr = usr.substring(0,i);
		}

		this.usr = usr;
	}
	public String getCtx() {
		if( ctx == null ){
			// Used when no value was set: reads CTX from the child list, and the field stays null
			// if CTX is missing or is not a scalar.
			IX3Element wElem = getElementfromName("CTX");
			if( wElem instanceof CX3StructElem ) ctx = ((CX3StructElem) wElem).getValue();
		}
		return ctx;
	}
	public void setCtx(String ctx) {
		this.ctx = ctx;
	}
	public String getAudseq() {
		if( audseq == null )
		{
			// The loop does not stop at the first match, so the last AUDSEQ scalar in the list
			// wins.
			for( IX3Element item : this.getListElement() )
			{
				if( ( item instanceof CX3StructElem)&& item.getElementName().equalsIgnoreCase("AUDSEQ"))
				{
					audseq   = ((CX3StructElem)item).getValue();
				}
			}

		}
		return audseq;
	}
	public void setAudseq(String audseq) {
		this.audseq = audseq;
	}
	public List<CSDataStructErr> getErr() {
		// Runs only while err is null. If the table exists but has no structure rows, err stays
		// null and the search repeats on every call.
		if( err == null )
		{
			IX3Element wElem = this.getElementfromName("ASDTECCOM_ERR");

			if( wElem instanceof CX3ElementNodeStructure)
			{
				for( IX3Element item : ((CX3ElementNodeStructure) wElem).getListElement() )
					if( item instanceof CX3Structure)
					{
						CSDataStructErr wErr = new CSDataStructErr(getEntry(),getEntry().getRequest());
						wErr.setStructure((CX3Structure)item);
						if( err == null ) err = new ArrayList<>();
						err.add( wErr);
					}
			}
		}
		return err;
	}
	public void setErr(List<String> err) {

	}
}

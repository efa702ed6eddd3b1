package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Selection filter built from a payload description. It holds one son filter per payload element
 * that is a property of its resource kind.
 */
public class CSDataStructTechFilter extends CSDataTech
{
	List<CSDataStructTechFilter> pListSon;
	CDescrSDataPayload pApplicatifStruct;
	private short pDateFlg;
	private short pLinFlg;
	private String pName;
	private CSchemaResourceKind pResourceKind;

	/**
	 *  init version 
	 * @param wPayloadAppli
	 * @param arequest
	 */
	public CSDataStructTechFilter( IX3Element wPayloadAppli, IRequest arequest) {
		super(arequest);

		pApplicatifStruct = (CDescrSDataPayload)wPayloadAppli;
		if( pApplicatifStruct != null){
			// init name
			pName =pApplicatifStruct.getElementSDataName();
			String aResourceKind= pApplicatifStruct.getElementSDataName();			
			// store flag
			pDateFlg = 1;
			pLinFlg = 1;
			// store resource kind
			try{
				ISchema aSchema = arequest.getAdapter().getSchema();
				if( aSchema != null )
					pResourceKind = aSchema.getResourceKind(aResourceKind);
			} catch( Exception e){}

			try{
				init(wPayloadAppli);
			} catch (Exception e)
			{

			}
		}
	}
	/**
	 *  init version 
	 * @param wPayloadAppli
	 * @param aResourceKindLink - resourcekindparent if link
	 * @param arequest
	 * @throws CXSDataException 
	 */
	public CSDataStructTechFilter( IX3Element wPayloadAppli, CSchemaResourceKind aResourceKindLink, IRequest arequest) throws CXSDataException {
		super(arequest);

		pApplicatifStruct = (CDescrSDataPayload)wPayloadAppli;

		// init name
		pName = pApplicatifStruct.getElementSDataName();
		pResourceKind = aResourceKindLink;
		// store flag
		pDateFlg = 1;
		pLinFlg = 1;
		try{
			init(wPayloadAppli);
		} catch (Exception e)
		{

		}


	}
	/**
	 * Returns null without a resource kind. The cast assumes the kind's type is a
	 * CSchemaTypeResource.
	 */
	private CSchemaProperty getSchemaProperty( String aPropName ){
		// get value
		if( pResourceKind != null ){
			// resource type
			CSchemaTypeResource  wType = (CSchemaTypeResource)pResourceKind.getType();
			return wType.getProperty(aPropName);
		}
		return null;
	}
	/**
	 * init a filter for sdata
	 * @param aDescrPayload
	 * @throws CXSDataException
	 */
	public void init( CDescrSDataPayload aDescrPayload ) throws CXSDataException
	{
		try{
			// get provider context to know level of rights
			int precedence;
			// The provider precedence is the rights level. A property with a higher precedence
			// gets data flag 0 but keeps line flag 1. For example, provider 5 and property 7 give
			// DATFLG 0 and LINFLG 1.
			precedence = getContractAdpater().getProviderContext().getPrecedence();

			// parse the payoad elements
			// add as son
			for (IX3Element wElement : aDescrPayload.getListElement())
			{
				if( wElement instanceof IDescrSDataPayLoad)
				{
					String aElementSDataName =  ((IDescrSDataPayLoad) wElement ).getElementSDataName();
					// test if element name is a property of current name
					CSchemaProperty wProp =  this.getSchemaProperty(aElementSDataName);
					if( wProp != null ){
						// The son receives the property's resource kind, so its own init resolves
						// nested properties in turn.
						CSDataStructTechFilter wSonFilter =  new CSDataStructTechFilter( wElement, wProp.getResourceType().getResourceKind(), getContractAdpater());

						// set level of controle
						if( wProp.getPrecedence() <= precedence)
						{
							wSonFilter.setDatFlg((short)1);
							wSonFilter.setLinFlg((short)1);
						}
						else{
							wSonFilter.setDatFlg((short)0);
							wSonFilter.setLinFlg((short)1);
						}
						// add element
						this.addX3Element(wSonFilter);
					}	
				}
			}

		} catch (Exception e ){
			throw e;
		}
	}
	@Override
	public boolean isRoot() {
		return true;
	}
	@Override
	public Element toXml(CXDomUtils aDom) {
		// The flags and name are not written. The four elements are emitted without content, in
		// fixed order.
		Element wElt = super.toXmlFirst( aDom );
		Element wElt2 = aDom.createElement("DATFLG");
		wElt.appendChild( wElt2 );
		wElt2 = aDom.createElement("LINFLG");
		wElt.appendChild( wElt2 );
		wElt2 = aDom.createElement("NAM");
		wElt.appendChild( wElt2 );
		wElt2 = aDom.createElement("ASDDATSEL_CHL");
		wElt.appendChild( wElt2 );
		return wElt;
	}

	/**
	 * @return the pDateFlg
	 */
	public short getDatFlg() {
		return pDateFlg;
	}
	/**
	 * @param pDateFlg the pDateFlg to set
	 */
	public void setDatFlg(short pDateFlg) {
		this.pDateFlg = pDateFlg;
	}
	/**
	 * @return the pLinFlg
	 */
	public short getLinFlg() {
		return pLinFlg;
	}
	/**
	 * @param pLinFlg the pLinFlg to set
	 */
	public void setLinFlg(short pLinFlg) {
		this.pLinFlg = pLinFlg;
	}
}

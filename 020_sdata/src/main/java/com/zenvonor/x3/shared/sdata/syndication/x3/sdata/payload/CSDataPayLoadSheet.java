package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeBasic;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaTypeEnum;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayloadElem;

import org.w3c.dom.Element;

/**
 * 
 * Un element de charge utile geree par un elements de propriete Element
 */
public class CSDataPayLoadSheet extends CX3StructElem implements ISDataPayLoad {

    private boolean hasDescr = false;

    private IProviderContext pContext;

    private IRequest pContractAdapter;

    /**
     * Attribut correspondant au nom de la collection si ce n'est pas un champ standard.
     */
    private String pElementSDataName;

    /**
     * to get all information into <include>
     */
    private String pInclude = null;

    /**
     * -1 means no provider context has been set, and the precedence check in toSDataXml is
     * skipped.
     */
    int precedence = -1;

    /**
     * string from select query param
     */
    private String pSelect = null;

    public CSDataPayLoadSheet( CX3StructElem aResu, IX3Element aFather, CListOfStructure aListOf ) {
        super( aFather, aListOf );
        setIndice( aResu.getIndice() );
        setElementName( aResu.getElementName() );
        setValue( aResu.getValue() );
        setX3Type( aResu.getX3Type() );

    }

    /**
     * on construit une element b partir d'une descriptionelement.
     * 
     * @param aFather
     * @param aListOf
     * @param aDescr
     */
    public CSDataPayLoadSheet( IX3Element aFather, CListOfStructure aListOf, CDescrSDataPayloadElem aDescr ) {
        super( aFather, aListOf );
    }

    /**
     * on recoit d'un param specifique.
     * 
     * @param aFather
     * @param aListOf
     * @param aTracer
     */
    public CSDataPayLoadSheet( IX3Element aFather, CListOfStructure aListOf, ITracer aTracer ) {
        super( aFather, aListOf, aTracer );
    }

    /**
     * construit d'une chaine de caractere et d'un capteur
     * 
     * @param aValue la chaine
     * @param aFather
     * @param aListOf
     * @param aTracer
     */
    public CSDataPayLoadSheet( IX3Element aFather, CListOfStructure aListOf, ITracer aTracer, String aValue ) {
        super( aFather, aListOf, aTracer, aValue );
    }

    /**
     * construit d'une chaine de caractere et d'un capteur avec un nom d'element
     * 
     * @param aValue la chaine
     * @param aFather
     * @param aListOf
     * @param aTracer
     * @param aElementname e nommer
     */
    public CSDataPayLoadSheet( IX3Element aFather, CListOfStructure aListOf, ITracer aTracer, String aValue,
                               String aElementname ) {
        super( aFather, aListOf, aTracer, aValue, aElementname );
        // Only the constructors that take an element name set the sdata name. The name is stored
        // as given, without removing a prefix.
        pElementSDataName = aElementname;
    }

    /**
     * on construit d'une chaine de caractere
     * 
     * @param aValue
     * @param aFather
     * @param aListOf
     */
    public CSDataPayLoadSheet( IX3Element aFather, CListOfStructure aListOf, String aValue ) {
        super( aFather, aListOf, aValue );
    }

    /**
     * on construit d'une chaine de caractere avec un nom d'element
     * 
     * @param aValue
     * @param aElementName
     * @param aFather
     * @param aListOf
     */
    public CSDataPayLoadSheet( IX3Element aFather, CListOfStructure aListOf, String aValue, String aElementName ) {
        super( aFather, aListOf, aValue, aElementName );
        pElementSDataName = aElementName;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#getContractAdpater()
     */
    @Override
    public IRequest getContractAdpater() {
        return pContractAdapter;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#getElementSDataName()
     */
    @Override
    public String getElementSDataName() {
        return pElementSDataName;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#getInclude()
     */
    @Override
    public String getInclude() {
        return pInclude;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#getProviderContext()
     */
    @Override
    public IProviderContext getProviderContext() {
        return pContext;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#getSelect()
     */
    @Override
    public String getSelect() {
        return pSelect;
    }

    /**
     * l'element est toujours considere comme modifie
     */
    @Override
    public boolean hasChange() {
        // Because this always returns true, the hasChange test in toSDataXml never drops the
        // element.
        return true;
    }

    /**
     * a t on rencontr la definit coorectemnt
     * 
     * @return
     */
    @Override
    public boolean hasDescr() {
        return hasDescr;
    }

    @Override
    public boolean isResolvUuid() {
        return false;
    }

    /**
     * retourne une instance speecifique de list
     * 
     * @return une Instance de CListOfSDataPayload
     */
    public CListOfStructure newLisfOfStructure() {
        return new CListOfSDataPayload();
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#setAction(java.lang.String)
     */
    @Override
    public void setAction( String action ) {
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#setContractAdpater(com.zenvonor.x3.shared.sdata.interfaces.request.IRequest)
     */
    @Override
    public void setContractAdpater( IRequest contract ) {
        pContractAdapter = contract;
    }

    @Override
    public void setDebug( short adebugFlag ) {
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#setDescrElement(com.zenvonor.x3.comm.protocol.object.IX3Element)
     */
    @Override
    public void setDescrElement( IX3Element aStructDescr ) throws Exception {
        super.setDescrElement( aStructDescr );
        // The sdata name is copied only from CDescrSDataPayloadElem descriptions. Other kinds keep
        // the current name.
        if ( aStructDescr instanceof CDescrSDataPayloadElem )
            setElementSDataName( ( ( CDescrSDataPayloadElem )aStructDescr ).getElementSDataName() );
    }

    /**
     * on positionne l'attribut pElementSDataName avec le nom de la collection sous format sdata (sans prefixe)
     * 
     * @param pElementSDataName : nom de la collection
     */
    @Override
    public void setElementSDataName( String pElementSDataName ) {
        // Only the part after the first colon is kept, e.g. "sdata:amount" becomes "amount" and
        // "a:b:c" becomes "b:c".
        if ( pElementSDataName != null && pElementSDataName.contains( ":" ) )
            pElementSDataName = pElementSDataName.substring( pElementSDataName.indexOf( ":" ) + 1 );
        this.pElementSDataName = pElementSDataName;
    }

    /**
     * la definition a t trouvhe
     * 
     * @param hasDescr the hasDescr to set
     */
    public void setHasDescr( boolean hasDescr ) {
        this.hasDescr = hasDescr;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#setInclude(java.lang.String)
     */
    @Override
    public void setInclude( String aInclude ) {
        pInclude = aInclude;
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#setProviderContext(com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext)
     */
    @Override
    public void setProviderContext( IProviderContext aContext ) {
        // Precedence is read before the context is stored, so a null context throws and leaves
        // both fields unchanged.
        precedence = aContext.getPrecedence();
        pContext = aContext;
    }

    @Override
    public void setResolvUuid( boolean abool ) {
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#setSelect(java.lang.String)
     */
    @Override
    public void setSelect( String aSelect ) {
        pSelect = aSelect;
    }

    /**
     * Positionne une nouvelle valeur
     * 
     * @param aValue nouvelle valeur
     */
    @Override
    public void setValue( String aValue ) {
        super.setValue( aValue );
    }

    /**
     * it creates all elements on sdata format.
     * @param aDom the CXDomUtils object used to create new Element
     * @return An Element containing the xml code on sdata format
     * @throws CXSDataException 
     */
    @Override
    public Element toSDataXml( CXDomUtils aDom ) throws CXSDataException {
        try {
            if ( precedence != -1 && getFather() != null && ( getFather() instanceof CSDataPayload ) ) {
                CSDataPayload wFather = ( CSDataPayload )getFather();

                // recherche du pere (on remonte tant qu'on n'a pas un payload1

                while ( wFather != null && wFather instanceof CSDataPayloadCol ) {
                    if ( wFather.getFather() instanceof CSDataPayload )
                        wFather = ( CSDataPayload )wFather.getFather();
                    else
                        wFather = null;
                }
                if ( wFather == null )
                    return null;

                // on regarde sur la reppatition est de precedence inferieur
                String aElementSDataNAme = wFather.getElementSDataRsrcName(); // nom ressource
                // The resource kind is looked up under the resource name of that non-collection
                // ancestor, not under the direct father's name.
                CSchemaResourceKind wRsrcFather = wFather.getEntry().getSchema().getResourceKind( aElementSDataNAme );

                if ( wRsrcFather != null ) {
                    CSchemaTypeResource wRsrcType = ( CSchemaTypeResource )wRsrcFather.getType();
                    CSchemaProperty wProp = wRsrcType.getProperty( getElementSDataName() );
                    if ( wProp != null ) {
                        int prece = wProp.getPrecedence();
                        // A property whose precedence is above the context's precedence is written
                        // through toSDataXmlId, which returns null.
                        if ( prece > precedence )
                            return toSDataXmlId( aDom );
                    }
                }
            }
            // on traite le cas standard
            // cf CSDataPayLoadCol
            // on rejete saf valuer vide ou si la valeur nest pas change
            String aElementSData = getElementSDataName();
            // A null or empty sdata name gives no element.
            if ( aElementSData == null || aElementSData.length() == 0 || !hasChange() )
                return null;

            // on calcule l'identifeint de la feuille. (default xml)

            if ( getFather() instanceof CSDataPayload ) {
                // The schema prefix of the father is applied only to the tag name. Schema lookups
                // below still use the bare property name.
                if ( ( ( CSDataPayload )getFather() ).getPrefixSchema() != null )
                    aElementSData = ( ( CSDataPayload )getFather() ).getPrefixSchema() + ":" + aElementSData;
            }
            Element wResultElt = aDom.createElement( aElementSData );
            String aPropname = getElementSDataName();
            IX3Element father = getFather();
            CSchemaProperty wProp = null;
            if ( father instanceof CSDataPayload ) {
                String aResourceName = ( ( CSDataPayload )father ).getElementSDataRsrcName();
                ISchema aSchema = ( ( CSDataPayload )father ).getEntry().getSchema();
                CSchemaResourceKind wRsrc = null;
                try {
                    // A resource kind that cannot be found is treated like a null one, so the
                    // value is written without conversion.
                    wRsrc = aSchema.getResourceKind( aResourceName );
                } catch ( Exception e ) // ressource inconnue du schema : on l'ignore
                {
                }
                if ( wRsrc != null ) { // cas ou il s'agit d'une resource
                    CSchemaTypeResource wRsrcType = ( CSchemaTypeResource )wRsrc.getType();
                    wProp = wRsrcType.getProperty( aPropname );
                    // A known resource without this property is an error. toXml silently skips the
                    // same case instead.
                    if ( wProp == null ) {
                        CDiagnosis wDiag = new CDiagnosis();
                        wDiag.setSeverity( CDiagnosisDefs.ESeverity.ERROR.toString() );
                        wDiag.setCode( CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis );
                        wDiag.setApplicationCode( CDiagnosisDefs.EApplicationCode.X3STRUCTURE.toString() );
                        wDiag.setMessage( "property " + aPropname + " not found for resource kind " + aResourceName );
                        wDiag.setStatusCode( CDefs.EHttpStatus.INTERSERVERROR.getStatus() );
                        throw ( new CXSDataException( wDiag ) );
                    }
                    CSchemaType wtypeEnum = wProp.getType();

                    // Gestion des enumeres
                    if ( wtypeEnum instanceof CXSchemaTypeEnum ) { // cas enum
                        // The X3 value is mapped to its enum member. When no member is found, the
                        // value is left as it was.
                        String aMemberValue = ( ( CXSchemaTypeEnum )wtypeEnum ).getMemberFromSerp( getValue() );
                        if ( aMemberValue != null )
                            setValue( aMemberValue );
                    } else if ( wtypeEnum instanceof CSchemaTypeBasic ) {
                        // gestion booleen
                        CSchemaTypeBasic wBasic = ( CSchemaTypeBasic )wtypeEnum;
                        if ( wBasic.getName().equalsIgnoreCase( "xs:boolean" ) ) {
                            // Values other than true or false are read as integers. Only 1 becomes
                            // "true"; "0", "2" or unparsable text become "false". A null value
                            // stays null and is written as nil below.
                            if ( getValue() != null && !getValue().equalsIgnoreCase( "true" ) && !getValue().equalsIgnoreCase( "false" ) ) {
                                int wIntValue = CXStringUtils.strToInt( getValue(), 0 );
                                if ( wIntValue == 1 )
                                    setValue( "true" );
                                else
                                    setValue( "false" );
                            }
                        }
                    }
                }
            }

            // Gestion TAG ISNIL
            if ( getValue() == null || getValue().length() == 0 )
                if ( wProp != null && wProp.isNillable() ) {
                    // Nil is flagged only for empty values of properties declared nillable. The
                    // text content is still set after that.
                    wResultElt.setAttribute( "xsi:nil", "true" );
                }
            wResultElt.setTextContent( getValue() );
            return wResultElt;
        }

        catch ( Exception e ) {
            // Sdata exceptions pass through unchanged. Any other failure is wrapped in a 500
            // diagnosis.
            if ( e instanceof CXSDataException )
                throw ( ( CXSDataException )e );
            CDiagnosis wDiag = new CDiagnosis();
            wDiag.setSeverity( CDiagnosisDefs.ESeverity.ERROR.toString() );
            wDiag.setCode( CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis );
            wDiag.setApplicationCode( CDiagnosisDefs.EApplicationCode.ERROR.toString() );
            wDiag.setStackTrace( e );
            wDiag.setStatusCode( CDefs.EHttpStatus.INTERSERVERROR.getStatus() );
            throw ( new CXSDataException( wDiag ) );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad#toSDataXmlId(com.ixvodex.util.CXDomUtils)
     */
    @Override
    public Element toSDataXmlId( CXDomUtils dom ) {
        // cas n'est pas implementen
        return null;
    }

    /**
     * we transform the element data as XML
     * @param wDom
     * @return
     * @see com.zenvonor.x3.comm.protocol.object.CX3StructElem#toXml(com.ixvodex.util.CXDomUtils)
     */
    @Override
    public Element toXml( CXDomUtils wDom ) throws Exception {

        // on transforme il faut aussi traiter le contenu. 

        String aPropname = getElementSDataName();
        IX3Element father = getFather();
        CSchemaProperty wProp = null;
        if ( father instanceof CSDataPayload ) {
            String aResourceName = ( ( CSDataPayload )father ).getElementSDataRsrcName();
            ISchema aSchema = ( ( CSDataPayload )father ).getEntry().getSchema();
            CSchemaResourceKind wRsrc = aSchema.getResourceKind( aResourceName );
            if ( wRsrc != null ) { // cas ou il s'agit d'une resource
                CSchemaTypeResource wRsrcType = ( CSchemaTypeResource )wRsrc.getType();
                wProp = wRsrcType.getProperty( aPropname );
                if ( wProp != null ) {
                    CSchemaType wtypeEnum = wProp.getType();
                    if ( wtypeEnum instanceof CXSchemaTypeEnum ) {
                        // This is the reverse of the mapping in toSDataXml: the enum member is
                        // turned back into its X3 value.
                        String aMemberValue = ( ( CXSchemaTypeEnum )wtypeEnum ).getSerpFromMember( getValue() );
                        if ( aMemberValue != null )
                            setValue( aMemberValue );
                    } else if ( wtypeEnum instanceof CSchemaTypeBasic ) {
                        if ( wtypeEnum.getName().equalsIgnoreCase( "xs:boolean" ) ) {

                            // Any value other than "true", compared case-insensitively, becomes
                            // "0", including "1". A null value stays null.
                            if ( "true".equalsIgnoreCase( getValue() ) )
                                setValue( "1" );
                            else if ( getValue() != null )
                                setValue( "0" );
                        }
                    }
                }
            }
        }

        // A restriction mismatch only adds a warning, and only when the father is a payload. The
        // XML is still produced.
        if ( !isMatchRestriction() ) {
            CDiagnosis wDiag = new CDiagnosis();
            wDiag.setApplicationCode( CDiagnosisDefs.EApplicationCode.X3STRUCTURE.toString() );
            wDiag.setCode( CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis );
            wDiag.setSeverity( CDiagnosisDefs.ESeverity.WARNING.toString() );
            wDiag.setMessage( "value don't match restriction on property :" + getElementSDataName() );
            if ( getFather() instanceof CSDataPayload )
                ( ( CSDataPayload )getFather() ).getEntry().getDiagnosis().add( wDiag );
        }

        return super.toXml( wDom );
    }
}

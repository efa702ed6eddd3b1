package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayLoadTab;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;

/**
 * List of structure pour les payloads sdata. Ajout de methode b l'interieur des structures
 */
public class CListOfSDataPayload extends CListOfStructure {

    public CListOfSDataPayload() {
        super();
    }

    /**
     * Construit d'aprhs une list Standard
     * @param aListOF
     */
    public CListOfSDataPayload( CListOfStructure aListOF ) {
        super( aListOF );
    }

    /**
     * Un element est fils de la structure de description. Mais on ne peut faire la diff b partir de l'element lui mhme
     * @param  aDescr description de reference
     * @param  aElem  element b comparer
     * @return        toujours true
     */
    @Override
    public boolean hasSameFather( IDescrStructure aDescr, IX3Element aElem ) {
        // Every element is accepted as a child of any description here, because an sdata element
        // carries nothing of its own that could tell its father apart.
        return true;
    }

    /**
     * A chaque ajout d'une description, on l'enregistre aussi sous son nom sdata
     */
    @Override
    protected void addMapDescription( IX3Element item ) {
        String aElementSDataName = null;
        // The standard registration runs first, so the extra "sdataname_" key only adds a second
        // entry and never replaces the normal one.
        super.addMapDescription( item );
        if ( item instanceof IDescrSDataPayLoad )
            aElementSDataName = ( ( IDescrSDataPayLoad )item ).getElementSDataName();
        // Descriptions without an sdata name, including those that are not IDescrSDataPayLoad, get
        // only the standard key.
        if ( aElementSDataName != null ) {
            // The prefix keeps sdata-name keys apart from the standard keys in the same map, e.g.
            // sdata name "amount" is stored as "sdataname_amount".
            String aKey1 = "sdataname_" + aElementSDataName;
            addMapStructure( aKey1, item );
        }
    }

    /**
     * recupere parmi les fils de la description du pere en fonction du nom sdata
     * @param aElement nom de l'element b trouver
     * @param aElementNameFather la description du pere.
     */
    public IX3Element getStructureDescriptionFromSDataName( String aElement, IX3Element aElementNameFather ) {
        IX3Element itemFound = null;
        IX3Element aElementSon;
        if ( aElementNameFather instanceof CDescrSDataPayload ) {
            // The loop stops at the first match, so when several children share a name, the
            // earliest one in list order wins.
            for ( int i = 0; i < ( ( CDescrSDataPayload )aElementNameFather ).getListElement().size() && itemFound == null; i++ ) {
                aElementSon = ( ( CDescrSDataPayload )aElementNameFather ).getListElement().get( i );
                // A tab child is searched one level down and is never matched itself. Deeper
                // nesting is not searched.
                if ( aElementSon instanceof CDescrSDataPayLoadTab ) {
                    for ( int j = 0; j < ( ( CDescrSDataPayLoadTab )aElementSon ).getListElement().size() && itemFound == null; j++ ) {
                        IX3Element wElementSon2 = ( ( CDescrSDataPayLoadTab )aElementSon ).getListElement().get( j );
                        if ( wElementSon2 instanceof IDescrSDataPayLoad )
                            if ( ( ( IDescrSDataPayLoad )wElementSon2 ).getElementSDataName() != null && ( ( IDescrSDataPayLoad )wElementSon2 ).getElementSDataName().equalsIgnoreCase( aElement ) )
                                itemFound = wElementSon2;
                    }
                } else if ( aElementSon instanceof IDescrSDataPayLoad )
                    if ( ( ( IDescrSDataPayLoad )aElementSon ).getElementSDataName() != null && ( ( IDescrSDataPayLoad )aElementSon ).getElementSDataName().equalsIgnoreCase( aElement ) )
                        itemFound = aElementSon;
            }
        }
        // Returns null when the father is not a CDescrSDataPayload or when no child matches,
        // compared case-insensitively.
        return itemFound;
    }

    /**
     * recupere dans la liste en fonction du nom sdata
     * @param aElementName nom de l'element b trouver
     * @param aElementNameFather le nom eventuel du pere.
     */
    public IX3Element getStructureDescriptionFromSDataName( String aElementName, String aElementNameFather ) {
        IX3Element itemFound = null;
        IX3Element item;
        for ( int i = 0; i < getListStructure().size() && itemFound == null; i++ ) {
            item = getListStructure().get( i );
            if ( item instanceof IDescrSDataPayLoad ) {
                String aName = ( ( IDescrSDataPayLoad )item ).getElementSDataName();
                boolean aResult = true;
                // With a null father name, any item matches on its own name. Otherwise an item
                // without an IDescrSDataPayLoad father is rejected.
                if ( aElementNameFather != null ) {
                    aResult = false;
                    if ( item.getFather() != null ) {
                        if ( item.getFather() instanceof IDescrSDataPayLoad ) {
                            IDescrSDataPayLoad father = ( IDescrSDataPayLoad )item.getFather();
                            String aFatherSDataName = father.getElementSDataName();
                            aResult = aElementNameFather.equalsIgnoreCase( aFatherSDataName );
                        }
                    }
                }
                // The name test comes after the father test. A null aElementName throws here once
                // an IDescrSDataPayLoad item is reached.
                aResult = aResult && aElementName.equalsIgnoreCase( aName );
                if ( aResult ) {
                    itemFound = item;
                }
            }
        }
        return itemFound;
    }

    /**
     * recupere dans la liste en fonction du nom X3
     * @param aElementName nom de l'element b trouver
     * @param aElementNameFather le nom eventuel du pere.
     */
    public IX3Element getStructureDescriptionFromX3Name( String aElementName, String aElementNameFather ) {
        IX3Element itemFound = null;
        IX3Element item;
        for ( int i = 0; i < getListStructure().size() && itemFound == null; i++ ) {
            item = getListStructure().get( i );
            if ( item instanceof IDescrSDataPayLoad ) {
                String aName = ( ( IDescrSDataPayLoad )item ).getElementName();
                boolean aResult = true;
                // Same rules as the sdata-name lookup, but both the item and its father are
                // compared on their X3 names.
                if ( aElementNameFather != null ) {
                    aResult = false;
                    if ( item.getFather() != null ) {
                        if ( item.getFather() instanceof IDescrSDataPayLoad ) {
                            IDescrSDataPayLoad father = ( IDescrSDataPayLoad )item.getFather();
                            String aFatherSDataName = father.getElementName();
                            aResult = aFatherSDataName.equalsIgnoreCase( aElementNameFather );
                        }
                    }
                }
                aResult = aResult && aElementName.equalsIgnoreCase( aName );
                if ( aResult ) {
                    itemFound = item;
                }
            }
        }
        return itemFound;
    }

    /**
      * permet de calculer si l'element est derive de la structure de description.
      * Par defaut le nom de la structure et l'element doivent etre identique.
      * @return true si les 2 types sont identiques ou s'ils appartiennent b la memes famille
      */
    @Override
    protected boolean isDescribe( IDescrStructure aDescr, IX3Element aElem ) {
        // Tab descriptions never describe an element directly.
        if ( aDescr instanceof CDescrSDataPayLoadTab )
            return false;

        // The inherited rule is tried first. When it accepts, the sdata name is not compared at
        // all.
        boolean last = super.isDescribe( aDescr, aElem );

        // si l'ancetre et valide on ne calcule pas le nom sdata (ex parentinfo)
        if ( last )
            return last;

        // The sdata-name fallback applies only to payload elements whose description has not been
        // found yet.
        if ( ( aDescr instanceof IDescrSDataPayLoad ) && ( aElem instanceof ISDataPayLoad ) && !( ( ISDataPayLoad )aElem ).hasDescr() ) {
            IDescrSDataPayLoad wSdataDescr = ( IDescrSDataPayLoad )aDescr;
            ISDataPayLoad wSdataElem = ( ISDataPayLoad )aElem;
            String wSDataDescrName = wSdataDescr.getElementSDataName();
            String wSDataElmName = wSdataElem.getElementSDataName();
            // An empty or null description name never matches. The comparison is case-sensitive,
            // unlike the lookups above.
            last = last || ( wSDataDescrName != null && wSDataDescrName.length() != 0 && wSDataDescrName.equals( wSDataElmName ) );
        }
        return last;
    }

    /**
     * remplace wOld par wElem dans la liste
     * @param wElem
     * @param wOld
     */
    public void changeElement( IX3Element wElem, IX3Element wOld ) {
        // If wOld is not in the list, indexOf gives -1 and set throws IndexOutOfBoundsException.
        int index = getListStructure().indexOf( wOld );
        getListStructure().set( index, wElem );
    }
}

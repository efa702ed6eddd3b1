package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

/**
 * Contient les constantes uniques b l'impaciable
 */
public class CSDataPayLoadDefs {
    /**
     * nom X3 dont dependet une propriete sdata
     */
    public static String ATTR_SDATANAME = "serp:tagxml";

    /**
     * Attribut definissant l'uuid
     */
    public static final String ATTR_SDATAUUID = "sdata:uuid";
    /**
     * Attribut definissant la clef
     */
    public static final String ATTR_KEY = "sdata:key";
    /**
     * Attribut precisant l'URL
     */
    public static final String ATTR_SDATAURL = "sdata:url";

    /**
     * Attribit indiquant l'effacement d'une entre
     */
    public static final String ATTR_ISDELETE = "sdata:isDeleted";

    /**
     * indique qu'il faut supprimer tous les elements manquants
     */
    public static final String ATTR_DELETEMISSING = "sdata:deleteMissing";

    /**
     * attribut pour le lookup
     */
    public static final String ATTR_SDATALOOKUP = "sdata:lookup";
}

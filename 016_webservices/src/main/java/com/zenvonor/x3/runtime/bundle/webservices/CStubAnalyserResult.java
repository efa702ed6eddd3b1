package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Contient les informations de sortie de l'analyse d'un stub.
 */
public class CStubAnalyserResult implements IDescriber, ITraceDescriber {

    /**
     * Balise description classe du stub W,S.
     */
    static final String LIB_CLASSNAME = "classname";

    /**
     * Balise description durée du calcul.
     */
    static final String LIB_DURATION = "duration";

    /**
     * Balise description sortie générateur du stub.
     */
    static final String LIB_LOG = "log";

    /**
     * Balise description informations statistiques du stub W,S.
     */
    static final String LIB_INFOS = "infos";

    /**
     * Classe Java du stub.
     */
    private String pClassName;

    /**
     * Dureé du calcul.
     */
    private String pDuration;

    /**
     * Sortie générateur du stub.
     */
    private String pLog;

    /**
     * Informations sur l'utilisation du stub W,S,.
     */
    private String pInfos;

    /**
     * @param aClassName classe Java pour le stub
     * @param aInfos informations sur l'utilisation du stub
     * @param aDuration durée du calcul
     * @param aLog sortie générateur
     */
    CStubAnalyserResult(String aClassName, String aInfos, String aDuration, String aLog) {
        // All four fields are stored as given, null included.
        super();
        setClassName(aClassName);
        setInfos(aInfos);
        setDuration(aDuration);
        setLog(aLog);
    }

    /**
     * {@inheritDoc}
     *
     * @see IDescriber#addDescrInSB(StringBuilder)
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // Fields are written in the order class name, infos, duration, log; trace output uses the
        // same order.
        CStringFacilities.addInStringDescr(aSB, LIB_CLASSNAME, getClassName());
        CStringFacilities.addInStringDescr(aSB, LIB_INFOS, getInfos());
        CStringFacilities.addInStringDescr(aSB, LIB_DURATION, getDuration());
        CStringFacilities.addInStringDescr(aSB, LIB_LOG, getLog());
        return aSB;
    }

    /**
     * {@inheritDoc}
     *
     * @see ITraceDescriber#addDescrInTB(CTraceBuffer)
     */
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        // Each value goes in as a one-element String array, so a null field still yields an entry
        // with a null element.
        aTB.appendDescr(LIB_CLASSNAME, new String[] {getClassName()});
        aTB.appendDescr(LIB_INFOS, new String[] {getInfos()});
        aTB.appendDescr(LIB_DURATION, new String[] {getDuration()});
        aTB.appendDescr(LIB_LOG, new String[] {getLog()});
        return aTB;
    }

    /**
     * Retourne le nom de la classe du stub.
     *
     * @return nom d'une classe Java
     */
    public String getClassName() {
        return pClassName;
    }

    /**
     * Retourne le durée du calcul du statistiques sur le stub.
     *
     * @return durée du calcul
     */
    public String getDuration() {
        return pDuration;
    }

    /**
     * {@inheritDoc}
     *
     * @see IDescriber#getLengthOfDescr()
     */
    public int getLengthOfDescr() {
        // Capacity hint: 128 for class name, infos, duration and tags, plus the log, so an empty
        // log gives 128.
        return 128 + getLogLength();
    }

    /**
     * Retourne la sortie générateur du stub.
     *
     * @return sortie générateur
     */
    public String getLog() {
        return pLog;
    }

    /**
     * Retourne la longueur de la sortie générateur.
     *
     * @return longueur de la sortie ou 0 si null
     */
    public int getLogLength() {
        // A null log counts as 0 so the capacity hint never throws.
        return getLog() != null ? getLog().length() : 0;
    }

    /**
     * Retourne les informations sur l'utilisation du stub W,S,
     *
     * @return infos
     */
    public String getInfos() {
        return pInfos;
    }

    /**
     * Positionne le nom de la classe du stub.
     *
     * @param aClassName nom d'une classe Java (peut être null)
     */
    void setClassName(String aClassName) {
        pClassName = aClassName;
    }

    /**
     * Positionne le durée du calcul
     *
     * @param aDuration durée du calcul
     */
    void setDuration(String aDuration) {
        pDuration = aDuration;
    }

    /**
     * Positionne la sortie générateur du stub.
     *
     * @param aLog Sortie générateur
     */
    public void setLog(String aLog) {
        pLog = aLog;
    }

    /**
     * Positionne les informations.
     *
     * @param aNbClasses informations
     */
    void setInfos(String aNbClasses) {
        // The parameter name says a class count, but any informational text is stored.
        pInfos = aNbClasses;
    }

    /**
     * {@inheritDoc}
     *
     * @see IDescriber#toStringDescr()
     */
    public String toStringDescr() {
        // Sized from getLengthOfDescr; a longer description just grows the builder.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

}

package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Contient les informations de sortie générales d'un générateur de stub.
 */
public class CGeneratorResult implements IDescriber, ITraceDescriber {

    /**
     * Balise description durée du calcul.
     */
    static final String LIB_DURATION = "duration";

    /**
     * Balise description sortie générating.
     */
    static final String LIB_LOG = "log";

    /**
     * Dureé du calcul.
     */
    private String pDuration;

    /**
     * Sortie générating le stub.
     */
    private String pLog;

    /**
     * @param aDuration durée du calcul
     * @param aLog sortie générating
     */
    CGeneratorResult(String aDuration, String aLog) {
        // Both fields are stored as given; null is accepted and later described through
        // addInStringDescr and appendDescr unchanged.
        setDuration(aDuration);
        setLog(aLog);
    }

    /**
     * {@inheritDoc}
     *
     * @see IDescriber#addDescrInSB(StringBuilder)
     */
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // Duration is written before log, so subclasses that call this after their own fields get
        // their fields first in the description.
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
        aTB.appendDescr(LIB_DURATION, new String[] {getDuration()});
        aTB.appendDescr(LIB_LOG, new String[] {getLog()});
        return aTB;
    }

    /**
     * Retourne la valeur de l'attribut durée du calcul.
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
        // Capacity hint only: 12 characters cover the tags and duration, plus the log length, so a
        // 500-character log starts the builder at 512; a longer result just grows the builder.
        return 12 + getLogLength();
    }

    /**
     * Retourne la valeur de l'attribut sortie générating le stub.
     *
     * @return sortie générating
     */
    public String getLog() {
        return pLog;
    }

    /**
     * Retourne la longueur de la sortie générating.
     *
     * @return longueur de la sortie ou 0 si null
     */
    private int getLogLength() {
        // A null log counts as 0 so the capacity hint never throws on a missing log.
        return getLog() != null ? getLog().length() : 0;
    }

    /**
     * Positionne la valeur de l'attribut durée du calcul.
     *
     * @param aDuration durée du calcul
     */
    void setDuration(String aDuration) {
        pDuration = aDuration;
    }

    /**
     * Positionne la valeur de l'attribut sortie générating le stub.
     *
     * @param aLog Desired log to set
     */
    public void setLog(String aLog) {
        pLog = aLog;
    }

    /**
     * {@inheritDoc}
     *
     * @see IDescriber#toStringDescr()
     */
    public String toStringDescr() {
        // The builder is sized from getLengthOfDescr, so subclasses that override it size for
        // their extra fields too.
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
}

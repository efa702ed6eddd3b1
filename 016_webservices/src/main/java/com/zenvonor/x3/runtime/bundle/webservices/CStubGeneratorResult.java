package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Contient les informations de sortie d'une création d'un stub W,S,
 */
public class CStubGeneratorResult extends CGeneratorResult implements IDescriber, ITraceDescriber {

    /**
     * Balise description classe du stub W,S.
     */
    static final String LIB_CLASSNAME = "classname";

    /**
     * Balise description nombre de classes.
     */
    static final String LIB_NBCLASSES = "nbClasses";

    /**
     * Classe Java du stub..
     */
    private String pClassName;

    /**
     * Nb de classes du stub.
     */
    private int pNbClasses;

    /**
     * @param aClassName classe Java pour le stub
     * @param aNbClasses nb de classes crées
     * @param aDuration durée du calcul de la classe de correspondant au stub W,S,
     * @param aLog sortie de trace du générateur
     */
    CStubGeneratorResult(String aClassName, int aNbClasses, String aDuration, String aLog) {
        // Duration and log are kept by the parent, class name and count here.
        super(aDuration, aLog);
        setClassName(aClassName);
        // No range check: the documented 0-or-more rule is not enforced here.
        setNbClasses(aNbClasses);
    }

    /**
     * {@inheritDoc}
     *
     * @see CGeneratorResult#addDescrInSB(StringBuilder)
     */
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB) {
        // Stub fields come first, then the parent's duration and log.
        CStringFacilities.addInStringDescr(aSB, LIB_CLASSNAME, getClassName());
        CStringFacilities.addInStringDescr(aSB, LIB_NBCLASSES, getNbClasses());
        super.addDescrInSB(aSB);
        return aSB;
    }

    /**
     * {@inheritDoc}
     *
     * @see CGeneratorResult#addDescrInTB(CTraceBuffer)
     */
    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
        aTB.appendDescr(LIB_CLASSNAME, new String[] {getClassName()});
        // The count uses the numeric appendDescr overload, not a String array.
        aTB.appendDescr(LIB_NBCLASSES, getNbClasses());
        super.addDescrInTB(aTB);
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
     * {@inheritDoc}
     *
     * @see CGeneratorResult#getLengthOfDescr()
     */
    @Override
    public int getLengthOfDescr() {
        // Adds 128 to the parent's 12 plus log length: a 100-character log gives 240.
        return 128 + super.getLengthOfDescr();
    }

    /**
     * Retourne le nombre de classes résultant de la génération.
     *
     * @return 0 <= nombre de classe
     */
    public int getNbClasses() {
        return pNbClasses;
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
     * Positionne le nombre de classes résultant d'une génération.
     *
     * @param aNbClasses 0 <= nombre de classe
     */
    void setNbClasses(int aNbClasses) {
        pNbClasses = aNbClasses;
    }

}

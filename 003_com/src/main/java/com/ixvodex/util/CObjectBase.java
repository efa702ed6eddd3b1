package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

/**
 * 
 * CObjectBase is the base of all object with logger and/or resources. Father
 * who have (slave familly) his logger nor ressources, use theses ones, and if
 * they doesn't exists nor logger nor ressources use Null Values => no fork.
 * 
 */
public class CObjectBase extends CObject implements IDescriber, ITraceDescriber {
	/**
	 * build standart ident for the next object with this logger/resources
	 * 
	 * @param aClass
	 */
	protected static String buildObjectBaseId(Class<?> aClass) {
		return buildObjectBaseId(null, aClass);
	}

	/**
	 * build standart ident for the next object with this logger/resources
	 * 
	 * @param aId
	 * @param aClass
	 */
	protected static String buildObjectBaseId(String aId, Class<?> aClass) {
		return buildObjectId(aId, aClass);
	}

	protected IFormatedLog pLogger = null;
	protected CResources pResources = null;

	/**
	 * Hérite de l'objet père, et si il ne possede ni logger ni ressources,
	 * repousse les valeurs nul sur les générations ascendantes
	 * 
	 * @param aFather
	 *            father containing the tracer.
	 */
	public CObjectBase(CObjectBase aFather) {
		// The father must not be null, since both its id and its tracer are read.
		this(aFather, aFather.getId());
	}

	/**
	 * Hérite de l'objet père, et si il ne possede ni logger ni ressources,
	 * repousse les valeurs nul sur les générations ascendantes
	 * 
	 * @param aFather
	 *            father containing the tracer.
	 * @param aId
	 *            identifiant de cet objet
	 */
	public CObjectBase(CObjectBase aFather, String aId) {
		super(aFather, aId);

		// Récupère les informations de spé
		pLogger = aFather.getLogger();
		// Logger and resources are shared with the father, not copied; later setters on the father
		// do not reach this object.
		pResources = aFather.getResources();
	}

	/**
	 * Hérite de rien, et aucun père, mais on lui met un tracer et un logger
	 * 
	 * @param aTracer
	 * @param aLogger
	 */
	public CObjectBase(ITracer aTracer, IFormatedLog aLogger, String aId) {
		// Resources stay null, so hasResources() is false until setResources is called.
		this(aTracer, aLogger, null, aId);
	}

	/**
	 * Hérite de rien, et aucun père, mais on lui met un tracer, un logger et
	 * des resources
	 * 
	 * @param aTracer
	 * @param aLogger
	 * @param aResources
	 */
	public CObjectBase(ITracer aTracer, IFormatedLog aLogger, CResources aResources, String aId) {
		// The fatherless constructor adopts the given tracer, which may be null, and later calls
		// to trace would then fail.
		super(aTracer, aId);
		pLogger = aLogger;
		pResources = aResources;
	}

	/**
	 * Add short info of the object in string builder.
	 * 
	 * @param aSB
	 *            : String builder for building the string.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB);

		return aSB;
	}

	/**
	 * Add short info of the object in trace buffer.
	 * 
	 * @param aTB
	 *            : trace buffer to fill.
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB);

		return aTB;
	}

	public CObjectBase getFatherBase() {
		// The cast fails when the father is a plain CObject, including NULLFATHER, which is what a
		// fatherless object gets.
		return (CObjectBase) super.getFather();
	}

	public IFormatedLog getLogger() {
		return pLogger;
	}

	public CResources getResources() {
		return pResources;
	}

	public boolean hasLogger() {
		return getLogger() != null;
	}

	public boolean hasResources() {
		return getResources() != null;
	}

	protected void setLogger(IFormatedLog aLogger) {
		this.pLogger = aLogger;
	}

	public void setResources(CResources aResources) {
		this.pResources = aResources;
	}

}

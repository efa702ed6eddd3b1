package com.zenvonor.x3.testers.interpreter;

import java.util.Date;

/**
 * Cet objet de test contient des données de type :<BR>
 * Date, Integer, Byte, Doubles, Object (avec plusieurs constructeurs pour remplir l'objet et des getters/setters)<BR>
 * Des méthodes avec différents types de paramètres primitifs et de retour (double, byte[][], String, Object, void)<BR>
 */

public class CSimulation {

	/**
	 * Arrays passed to the constructors and setters are stored as given, not copied, so later
	 * changes by the caller show through this object.
	 */
	private CSimulation[] pSimulations;
	private Date        pDate;
	private double[]      pDoubles;
	private Integer     pInteger;
	private Byte[]      pBytes;


	//Constructeurs*************************************************
	/**
	 * Constructeur par défaut
	 */
	public CSimulation (){
		// The no-argument constructor leaves every field non-null: empty arrays, the current time
		// and zero.
		pSimulations = new CSimulation[0];
		pDate        = new Date();
		pDoubles     = new double[0];
		pInteger     = 0;
		pBytes       = new Byte[0];
	}

	/**
	 * Constructeur avec 2 paramètres
	 * @param aDoubles
	 * @param aInt
	 */
	public CSimulation (double[] aDoubles, int aInt	){
		pSimulations = new CSimulation[0];
		pDate        = new Date();
		// aDoubles may be null here; testMethod(float) and testMethodRetourVoid would then throw
		// NullPointerException.
		pDoubles     = aDoubles;
		pInteger     = aInt;
		pBytes       = new Byte[0];
	}

	/**
	 * Constructeur avec 2 paramètres
	 * @param aSimulations
	 * @param aInt
	 */
	public CSimulation (CSimulation[] aSimulations,int aInt	){
		pSimulations = aSimulations;
		pDate        = new Date();
		pDoubles     = new double[0];
		pInteger     = aInt;
		pBytes       = new Byte[0];
	}

	/**
	 * Constructeur gérant 5 paramètres
	 * @param aSimulations
	 * @param aDate
	 * @param aDoubles
	 * @param aInteger
	 * @param aBytes
	 */
	public CSimulation (CSimulation[] aSimulations,Date aDate,double[] aDoubles,Integer aInteger,Byte[] aBytes){
		pSimulations = aSimulations;
		pDate        = aDate;
		pDoubles     = aDoubles;
		pInteger     = aInteger;
		pBytes       = aBytes;

	}

	/**
	 * Constructeur gérant 3 paramètres
	 * @param aSimulations
	 * @param aDate
	 * @param aDoubles
	 */
	public CSimulation (CSimulation[] aSimulations,Date aDate,double[] aDoubles	) {
		pSimulations = aSimulations;
		pDate        = aDate;
		pDoubles     = aDoubles;
		pInteger     = 0;
		pBytes       = new Byte[0];

	}

	/**
	 * Constructeur gérant 2 paramètres
	 * @param aDate
	 * @param aInteger
	 */
	public CSimulation (Date aDate,Integer aInteger	){
		pSimulations = new CSimulation[0];
		pDate        = aDate;
		pDoubles     = new double[0];
		pInteger     = aInteger;
		pBytes       = new Byte[0];
	}


	//Methodes de test de la simulation*************************************
	/**
	 * Methode statique de test de la simulation
	 * @param aString
	 * @return String
	 */
	public static String testStaticMethod(String aString) {
		return "Retour de methode statique avec String: " + aString;
	}

	/**
	 * Methode testant le retour d'un conteneur de 2 dimensions de primitifs byte
	 * @param aByte
	 * @return byte[][] la valeur du paramètre est retournée
	 */
	public byte[][] testMethod(byte[][] aByte) {
		// Returns the very same array reference, so a change to the result also changes the
		// caller's array.
		return aByte;
	}

	/**
	 * Methode testant le passage d'une primitive float en paramètre avec
	 * un retour d'une primitive double
	 * @param aFloat
	 * @return la somme du paramètre avec des éléments d'un tableau
	 */
	public double testMethod(float aFloat) {
		// The float is widened to double before summing. For example, 1.5f with pDoubles {2.0,
		// 3.0} gives 6.5. An empty pDoubles returns the argument unchanged.
		double wTotal = aFloat;
		for(int i=0; i<pDoubles.length; i++){
			wTotal += pDoubles[i];
		}
		return wTotal;
	}

	/**
	 * Methode testant le retour de l'objet courant
	 * @return l'objet courant de simulation
	 */
	public CSimulation testMethodVoid() {
		// Returns this instance itself, not a copy, despite the "Void" in the name.
		return this;
	}

	/**
	 * Methode testant le passage d'un boolean primitif
	 * @return String
	 */
	public String testMethodBoolean(boolean aBoolean) {
		return "Booléen passé: " + aBoolean;
	}

	/**
	 * Methode testant le passage d'un primitif Short
	 * @return String
	 */
	public String testMethodShort(short aShort) {
		return "Short passé: " + aShort;
	}

	/**
	 * Methode testant un retour void : remplit le tableau passé
	 * avec les éléments de pDoubles
	 */
	public void testMethodRetourVoid(float[] aFloats) {
		// aFloats must not be longer than pDoubles, or this throws ArrayIndexOutOfBoundsException.
		// Extra pDoubles entries are ignored, and each value is narrowed from double to float.
		for(int i=0;i<aFloats.length;i++){
			aFloats[i]= new Float(pDoubles[i]);
		}
	}

	/**
	 * Methode testant le passage d'un primitif char
	 * @return String
	 */
	public String testMethodChar(char aChar) {
		return "Caractère passé: " + aChar;
	}

	/**
	 * Methode testant le passage d'un String
	 * @param aString
	 * @return la chaîne passée
	 */
	public String testString(String aString){
		return aString;
	}

	//Getters et Setters*****************************************************

	public void setSimulations(CSimulation[] aSimulation){
		pSimulations = aSimulation;
	}

	public CSimulation[] getSimulations(){
		return pSimulations;
	}

	public void setDate(Date aDate){
		pDate = aDate;
	}

	public Date getDate(){
		return pDate;
	}

	public void setDoubles(double[] aDouble){
		pDoubles = aDouble;
	}

	public double[] getDoubles(){
		return pDoubles;
	}

	public void setInteger(Integer aInteger){
		pInteger = aInteger;
	}

	public Integer getInteger(){
		return pInteger;
	}

	public void setBytes(Byte[] aBytes){
		pBytes = aBytes;
	}

	public Byte[] getBytes(){
		return pBytes;
	}

	/**
	 * fonction to string sur l'objet
	 *
	 */
	@Override
	public String toString(){
		// Fixed text that does not depend on any field, so two instances print the same.
		return "Instance de CSimulation";
	}

}

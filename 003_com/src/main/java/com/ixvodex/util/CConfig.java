package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.encoder.CCrypton;
import com.ixvodex.util.xml.CXmlAttributs;
import com.ixvodex.util.xml.CXmlException;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.util.xml.CXmlParser;
import com.ixvodex.util.xml.CXmlSaxHandler;

import java.io.File;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * CConfig permet d'utiliser une/des Configuration pour un public (clients de X3Web).<br>
 * Stockage simple des paires clé-valeur.
 **/
public class CConfig extends CConfigBase implements Cloneable {
	private static final long serialVersionUID = 4120847746493329465L;
	final static String ROOT_TAG = "x3web";
	
	/** Ajoute à la Properties en cours les iterations(key, value) d'un autre */
	public void putAllProperties(Properties aConfig) {
		// Copies every entry as is, overwriting existing keys; unlike update it adds new keys and
		// skips no types.
		for (Object lObject: aConfig.keySet()) {
			Object lValue=aConfig.get(lObject);
			put(lObject, lValue);
		}

	}
	/** analyse un arbre XML associé aux classes CCofig afin de créer une config à partir d'un template */
	class CConfigSaxHandler implements CXmlSaxHandler
	{
		/** La config en cours de remplissage */
		private final CConfig pConfig; 
		
		/** on vient de trouver la fin de branche */
		private boolean pIsExtremityNode = false;
		/** nom de la clé de la config */
		private final CPropertieName pPropertieName = new CPropertieName();
		/** Valeur de la clé de la config */
		private String pValue = "";
		/** pour stocker des erreurs */
		private final Vector<String> pVectorError = new Vector<>() ;	
		
		/** Constructeur... mémmorise la config pour la moissonner */
		CConfigSaxHandler (CConfig aConfig) 
		{
			pConfig = aConfig;
		}
		/** Ajoute une erreur dans la string, pour un usage ultérieur */
		void addError (String aError)
		{
			pVectorError.addElement(aError) ;
		}
		/**@inheritDoc */
		public void  elementData (String aContent)
		{
		}		
		/** @inheritDoc */
		public void elementComment (String aContent)
		{
			//ignored
		}
		/** @inheritDoc */
		public void endElement(String aName) 
		{
			if(!aName.equalsIgnoreCase(ROOT_TAG))
			{
				
				// Only an element with no child closed since it was opened is stored; any child's
				// end resets this flag, so a parent's text is discarded and only leaves become
				// keys.
				if(pIsExtremityNode) {
					// The key is the dotted path of all open element names below the root, e.g.
					// &lt;a&gt;&lt;b&gt;v&lt;/b&gt;&lt;/a&gt; stores "a.b" = "v".
					pConfig.put(pPropertieName.getName(), pValue);
				}
				// Must run after the put so the key above still includes this element's own name.
				pPropertieName.removeLast();
				pIsExtremityNode = false;
			}
		}
		/** @inheritDoc */
		public void error(CXmlException aException)
		{
			pTracer.trace(this, ".error", aException);			
			addError("error:"+aException.toString()); 
		}
		/** retourne les erreurs formatées */
		String errorsToString ()
		{
			StringBuilder wStrBuff = new StringBuilder() ;			 
			Enumeration<String> wEnum = pVectorError.elements() ;

			while(wEnum.hasMoreElements())
			{
				if(wStrBuff.length() > 0)
				{
					wStrBuff.append('\n') ;
				}
				wStrBuff.append(wEnum.nextElement()) ;		
			}
			return wStrBuff.toString() ;			 
		}
		/** On a un problème plus gravement que les autres, arrête le XML. */
		public void fatalError(CXmlException aException) throws CXmlException 
		{
			pTracer.trace(this, ".fatalError", aException);			
			addError("fatalError:"+aException.toString()); 
			// Rethrown so parsing stops; the error is also recorded so errorsToString still
			// reports it.
			throw aException;
		}
		/** savoir s'il a des erreurs */
		boolean hasError()
		{
			return (pVectorError.size() > 0) ;  
		}
		
		private boolean isValidValueCharacter (char aChar) 
		{
			return Character.isLetterOrDigit(aChar) || CStringFacilities.isCharPonctuation(aChar) || CStringFacilities.isCharSigne(aChar) || Character.isSpaceChar(aChar);
		}
		
		/** @inheritDoc */
		public void localAddLineObj (Object aObject, int aLevel, String aLine)
		{
			pTracer.trace(aObject, aLevel, aLine);	
		}
		/** met à jour la value en cours de construction */
		private void memoContent (String aContent)
		{
			boolean wIsRealValue=false;
			// Reset first, so content with no meaningful character leaves an empty value rather
			// than the previous element's one.
			pValue = "";
			for(int wI=0, wMax=aContent.length(); wI<wMax; wI++) {
				wIsRealValue = isValidValueCharacter(aContent.charAt(wI));	
				if(wIsRealValue) break;
			}
			if(wIsRealValue) 
			{
				// The literal "none", in any case, stands for an empty value.
				if(aContent.equalsIgnoreCase("none"))
				{
					pValue = "";
				}
				else if(aContent.length() == 1 && aContent.charAt(0) == ' ')
				{
					pValue = aContent;
				}
				else
				{
					pValue = CStringFacilities.stripRightWhiteAndControl(aContent);
				}
			}
		}	
		/** initialise le document, là on est à la racine*/
		public void startDocument ()
		{
			//the root :X3
		}
		/** obtention de la clé de la config... on sait y est ! */
		public void startElement (String aName, CXmlAttributs aAtt, String aContent)
		{
			// Root tag is compared ignoring case and never becomes part of a key; any other name
			// is kept with its case.
			if(!aName.equalsIgnoreCase(ROOT_TAG)) {
				pPropertieName.add(aName);
				pIsExtremityNode = true;
				memoContent(aContent);
			}
		}
		public void warning (CXmlException aException)
		{
			pTracer.trace(this, ".warning", aException);			
			// Warnings are recorded like errors, so parseXmlConfigFlow throws even on warnings
			// alone.
			addError("warning:"+aException.toString()); 
		}
	}
	/**
	 * Classe fille de LinkedList adaptée à la construction du nom d'une propriété (clé)
	 * composée potentiellement de N SousClé.SousClé....SousClé
	 */
	class CPropertieName extends LinkedList<Object>
	{
		private static final long serialVersionUID = 3617295635980892464L;
		@Override
		public boolean add (Object aObject)
		{
			return super.add(aObject);
		}
		/** retourne le nom de la clé sous la forme SousClé.SousClé....SousClé */
		String getName ()
		{
			StringBuilder wSB = new StringBuilder(64);
			int wMax = this.size();
			for(int wI=0; wI<wMax; wI++)
			{
				if(wI>0) wSB.append('.');
				wSB.append(get(wI));
			}
			return wSB.toString();
		}
	}
	/** note si la Config a été peuplée par un fichier X3Web.XML */
	private  boolean pHasX3WebFileXml = false;
	
	/** mémorise le fichier du XML s'il existe*/
	private File pXmlFile = null;

	/** Constructeur initialisant les traces. A encapsuler par la sous classe. */
	public CConfig(ITracer aTracer)
	{
		super(aTracer);		
	}
	
	/**
	 * Constructeur créant la configuration à partir d'un contenu XML
	 * @param aTracer
	 * @param aXmlFile 
	 */
	public CConfig(ITracer aTracer, File aXmlFile) {
		super(aTracer);
		addlParamsFromXmlFile(aXmlFile);
		if(pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr("Config size", this.size());
			pTracer.trace(this, 9,  wTB);
			pTracer.pushTraceBuffer(wTB);
		}		
	}
	
	/** Constructeur initialisant les traces et la table à partir d'une autre */
	public CConfig(ITracer aTracer, Properties aParams) {
		super(aTracer, aParams);
	}

	
	/** Constructeur initialisant les traces et la table à partir d'une chaine de paramètres */
	public CConfig(ITracer aTracer, String aParamString) {
		super(aTracer, aParamString);
	}

	/** ajoute la config dont le template est XML */
	@Deprecated
	public void addlParamsFromXmlFile(File aXmlFile) {
		// Reads the file as ISO-8859-1; use the two-argument form for other encodings.
		addlParamsFromXmlFile(aXmlFile, "ISO-8859-1");
	}
	
	/** ajoute la config dont le template est XML */
	public void addlParamsFromXmlFile(File aXmlFile, final String aEncoding) {
		try {
			String	wXml = CFileFacilities.getFileDataString(aXmlFile, aEncoding);
			parseXmlConfigFlow(wXml);
			// File and flag are set only when parsing succeeded; on failure they keep their
			// previous values and the error is only traced.
			pXmlFile = aXmlFile;
			pHasX3WebFileXml=true;
		} catch (Exception e) {
			pTracer.trace(this, ".addlParamsFromXmlFile", e);                                   
		}
	}

	/** Rajoute des paramètres dont le template est XML */
	public void addParamsFromXmlFlow(String aXmlFlow) {
		try {
			parseXmlConfigFlow(aXmlFlow);
		} catch (Throwable e) {
			pTracer.trace(this, ".addParamsFromXmlFlow", e);		
		}
	}
	
	/**
	 * Clone la configuration en copiant chaque paire clé-valeur.
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
	
		return clone(new CConfig(pTracer));
	}
	
	/** peupler le clone avec les valeurs */
	protected Object clone(CConfig aConfig) {
		aConfig.pHasX3WebFileXml = pHasX3WebFileXml;
		aConfig.pXmlFile = this.pXmlFile;
		Iterator<Map.Entry<Object, Object>> wHashtableIterator = this.entrySet().iterator();
		Map.Entry<Object, Object> wEntry;
		while(wHashtableIterator.hasNext())
		{
			wEntry = wHashtableIterator.next();
			String wKey=null;
			String wValue=null;

			try {
				wKey = (String) wEntry.getKey();
				wValue = (String) wEntry.getValue();
				// Entries whose key or value is not a String fail the cast, are traced and left
				// out of the clone; the others are still copied.
				aConfig.put(new String(wKey), new String(wValue));
			} catch (Throwable e) {
				// Both null flags are passed because a failed cast leaves the local null; the
				// message then reports the class instead of calling toString.
				pTracer.trace(this, 0,  ".clone\t".concat(formatExceptionMessage(e, wEntry, wValue, wKey == null, wValue==null)));
			}
			
		}
		return aConfig;
	}
		
	/**
	 * Engendre une sous config à partir d'une liste de clé plus petite que la config principale <br>
	 * Pas de fusion donc.
	 *
	 * @param aConfig à peupler... 
	 * @param aKeySubSet Clés partielles 
	 * @return nouvelle sous config engendré à partir de la principale<br>
	 * @throws Exception Arrê sur n'importe quelle erreur...
	 */
	protected CConfig cloneASubSet(CConfig aConfig, String[] aKeySubSet) throws Exception {		
		aConfig.pHasX3WebFileXml = pHasX3WebFileXml;
		aConfig.pXmlFile = this.pXmlFile;
		int wMax = aKeySubSet.length;			
		String wKey = null;
		String wValue = null;
		for(int wI=0; wI<wMax; wI++ ) 
		{
			
			try {
				wKey = aKeySubSet[wI];			
				// A missing key gives a null value, and new String(null) then throws, so a single
				// unknown key aborts the whole subset with an Exception.
				wValue = (String)get(wKey);						
				aConfig.put(new String(wKey), new String(wValue));
				if(pTracer.traceLevelFilter(9)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("cloneASubSet");
					wTB.appendDescr("Key", new String[] {wKey});
					wTB.appendDescr("Value", new String[] {wValue});
					pTracer.trace(this, 9,  wTB);	
					pTracer.pushTraceBuffer(wTB);
				}
			}
			catch (Throwable e) {
				pTracer.trace(this, 0,  ".cloneASubSet\t".concat(formatExceptionMessage(e, wKey, wValue, wKey == null, wValue==null)));				
				throw new Exception("Can't clone a part of this CConfig. "+e.getMessage());
			}
		}
		return aConfig;			
	}
	
	/** convertir notre exception en message exploitable */
	private String formatExceptionMessage (Throwable  e, Map.Entry<Object, Object> aEntry, boolean noKey, boolean noValue)
	{
		return formatExceptionMessage (e, aEntry.getKey(), aEntry.getValue(), noKey, noValue);
	}	
	
	/** convertir notre exception en message exploitable */
	private String formatExceptionMessage (Throwable  e, Object aKey, Object aValue, boolean noKey, boolean noValue)
	{
		StringBuilder wSBe = new StringBuilder(256).append("toParamsString\t"); 
		if(noKey)
		{
			// When a flag is false the object is known to be non-null, so toString is called
			// directly.
			CStringFacilities.addInStringDescr(wSBe, "Class of key", aKey == null ? "null" : aKey.getClass().getName());
		}
		else
		{
			CStringFacilities.addInStringDescr(wSBe, "Key", aKey.toString());
		}
		if(noValue)
		{
			
			CStringFacilities.addInStringDescr(wSBe, "Class of value", aValue == null ? "null" : aValue.getClass().getName());
		}			
		else
		{
			CStringFacilities.addInStringDescr(wSBe, "Value", aValue.toString());
		}
		CStringFacilities.addInStringDescr(wSBe, "ERROR", e);			
		return wSBe.toString();					
	}	
	
	/** 
	 * Retourne le niveau de sous clé d'une CLE;<br>
	 * ce niveau est égal à son nombre de constituants -1;<br>
	 * <br>
	 *  les compteurs de nombre de niveau commence donc à 0.<br>
	 *	Elément est à la première place, et correspond donc à l'index 0 en niveau.<br>
	 *
	 * 	Table des niveaux possibles<br>
	 * 	+--------------+-------+<br>
	 * 	| nom de Clé 	| Niveau|<br>
	 *  +--------------+-------+<br>
	 * 	| (aucun)		|    -1 | <br> 
	 * 	| "AAA"        |    0  | <br> 
	 * 	| "AAA.BBB"    |    1  | <br> 
	 * 	| "AAA.BBB.CCC"|    2  | <br>
	 * 	etc	 
	 */
	private int getKeyLevel (String[] aKey) {
		// An empty array gives -1, which makes the first pass of toXml close nothing.
		return aKey.length-1;
	}
	
	/** 
	 * Retourne le nombre de sous clé<br>
	 * ne jamais appliquer sur la chaine vide, sinon redonne 1 (à cause de la racine)
	 * <br>
	 * 	Table des niveaux possibles<br>
	 * 	+--------------+---------------------+<br>
	 * 	| nom de Clé 	| Nombre de constituant|<br>
	 *  +--------------+---------------------+<br>
	 * 	| "AAA"        |    1 | <br> 
	 * 	| "AAA.BBB"    |    2 | <br> 
	 * 	| "AAA.BBB.CCC"|    3 | <br>
	 * 	etc	 
	 */
	private int getKeyNbLevel (String aKey) {
		// Starts at 1 because a key with no dot still has one part; an empty string also yields 1,
		// so splitKey returns one empty part.
		int wKeyLevel = 1;
		for(int wI=0, wMax=aKey.length(); wI<wMax; wI++) {
			if(aKey.charAt(wI)=='.') {
				wKeyLevel++;
			}
		}
		return wKeyLevel;
	}
	
	
	/** 
	 * Détermine parmi deux clés, à patir de quelle SC elles diffèrent;<br>
	 * <br>	 
	 * Elément est à la première place, et correspond donc à l'index 0 en niveau.<br>
	 * retour 0 si première sous clé différente.<br>
	 * 
	 ***************************************************************<br>
	 * Exemple avec une première clé**********************<br>
	 * aLastKey  ="" <br>
	 * aCurrentKey="ZZZ"<br>
	 * retourne 0 = ok ... premier element aucunes sous clé traitées.<br>
	 ***************************************************************<br>
	 * Exemple avec une autre clé ayant des sous clés en communs**********************<br>
	 * aLastKey  ="AAA.AAA.CCC" <br>
	 * aCurrentKey="AAA.BBB.CCC"<br>
	 * retourne 1 = ok car deuxiémme élément en différent... premier element ayant des sous clé communes sans être vide		 
	 */
	private int getLastEqualLevel (String[] aLastKey, String[] aCurrentKey) {
		// A null key counts as zero parts, so the shared depth is then 0.
		int wLastNbLevel = aLastKey!=null?aLastKey.length:0;
		int wCurrentNbLevel = aCurrentKey!=null?aCurrentKey.length:0;
		int wMax = Math.min(wLastNbLevel, wCurrentNbLevel);
		
		int wI=0;
		for(; wI<wMax; wI++) {
			if(!aLastKey[wI].equals(aCurrentKey[wI])) {
				return wI; // On a trouvé la sous clé la différente la plus haute
			}
		}
		// When one key is a prefix of the other, the shared depth is the shorter length, e.g.
		// "AAA" against "AAA.BBB" gives 1.
		return wI; 
	}

	/** donner le dernier sous clé d'une clé "AAA.BBB.CCC" retourne "CCC" */
	private String getlastSubKey (String[] aCurrentKey)
	{
		return getLevelSubKey(aCurrentKey, aCurrentKey.length-1);
	}
	
	/**
	 * donner le sous clé (levelnumber) d'une clé "AAA.BBB.CCC" retourne "BBB" pour levelnumber=1<br>	 
	 */
	private String getLevelSubKey(String[] aCurrentKey, int aLevel)
	{
		return aCurrentKey[aLevel];
	}	
	
	/** retourne le nom du fichier du XMLConfig, null si aucun */
	public String getX3WebFileName ()
	{
		if(pXmlFile == null) return null;
		return pXmlFile.getName();
	}
	
	/** retourne le chemin du fichier XMLConfig, retourne null si aucun */
	public String getXmlConfigFilePath ()
	{
		if(pXmlFile == null) return null;
		return pXmlFile.toString();
	}

	/** Note si la configuration a un fichier X3Web.XML défini */
	public boolean hasX3WebFileXml() {
		return pHasX3WebFileXml;
	}
	
	/** 
	 * Engendre une sous config à partir d'une liste de clé plus petite que la config principale <br>
	 * Pas de fusion donc.
	 *
	 * @param aKeySubSet Clés partielles 
	 * @return nouvelle sous config engendré à partir de la principale<br>
	 * @throws Exception Arrête sur n'importe quelle erreur...
	 */
	public CConfig newSubSet(String[] aKeySubSet) throws Exception {
		return cloneASubSet(new CConfig(this.pTracer), aKeySubSet);
	}

	/** démarrer l'analyse du flot XML */
	private void parseXmlConfigFlow (String aXmlFlow) throws Exception
	{
		CConfigSaxHandler wHandler = new CConfigSaxHandler(this);
		CXmlParser wParser = new CXmlParser(pTracer, wHandler);	
		wParser.parse(aXmlFlow);
		// Entries parsed before the error are already in this config; a failure does not roll them
		// back.
		if(wHandler.hasError()) 
		{
			throw new Exception(wHandler.errorsToString());
		}

	}	
	
	/** 
	 * Découpe la Clé (key) en array (tableau) de sous clé, à partir de 0 <br>
	 * exemple :
	 * 	"AAA.BBB.CCC" retourne un tableau String[3].<br>
	 * 		String[0] = "AAA"<br>
	 * 		String[1] = "BBB"<br>
	 * 		String[2] = "CCC"
	 */
	private String[] splitKey(String aKey) {
		int wKeyNbLevel = getKeyNbLevel(aKey);
		String[] wKeySplited = new String[wKeyNbLevel];
		int wPosStart = 0;
		// Découpe la clé en tableau de sousClés depuis la racine
		for(int wI=0, wKeyLevel=0; wKeyLevel<wKeyNbLevel; wI++) {
			if(wI==aKey.length() || (aKey.charAt(wI)=='.')) {
				wKeySplited[wKeyLevel] = aKey.substring(wPosStart, wI);
				wPosStart=wI+1;
				wKeyLevel++;
			}
		}
		return wKeySplited;
	}

	/**
	 * Récupère toutes les propriétés actuelles & retourne une paramstring.<br>
	 * 
	 * @return : la paramstring avec toutes les propriétés
	 */
	public String toParamsString() {			
		return toParamsString(this);
	}
	
	/**
	 * 	retourne une paramstring à partir de la Properties donnée
	 * @param aProp
	 * @return la paramstring générée par la table de properties
	 */
	private String toParamsString(Properties aProp) {
		StringBuilder wSB = new StringBuilder(256);
		Iterator<Map.Entry<Object, Object>> wHashtableIterator = aProp.entrySet().iterator();
		Map.Entry<Object, Object> wEntry;
		while(wHashtableIterator.hasNext())
		{
			wEntry = wHashtableIterator.next();
			String wKey = null;
			String wValue = null;
			try {
				wKey = (String) wEntry.getKey();
				wValue = (String) wEntry.getValue();				
				if(wSB.length()>0) {
					wSB.append('&');
				}
				wSB.append(wKey)
					.append('=')
					.append(URLEncoder.encode(wValue, "UTF-8"));
			} catch (Throwable e) {			
				pTracer.trace(this, 0,  ".toParamsString\t".concat(formatExceptionMessage( e, wEntry, wKey == null, wValue==null)));								
			}
		}
		return wSB.toString();
	}
	
	/**
	 * 	retourne une paramstring avec toutes les properties et incluant les paramètres passés en param.<br>
	 * @param aParamstring
	 * @return la paramstring générée
	 */
	public String toParamsString(String aParamstring) {
		Properties wProp = new CQueryString(aParamstring);
		for(Enumeration<Object> wKeys=this.keys();wKeys.hasMoreElements();) {
			String wKey=(String)wKeys.nextElement();
			// Entries of the given parameter string take precedence; this config only fills keys
			// it lacks.
			if(!wProp.containsKey(wKey)) {
				wProp.put(wKey, this.get(wKey));
			}
		}
		
		return toParamsString(wProp); 
	}
	
	/** Restituer la config dans un tableau, un tableau avec  clé: valeurs */
	public String toStringFormated (String aFormat) {
		StringBuilder wSB = new StringBuilder(1024);
		String wKey;
		String wValue;
		Map.Entry<Object, Object> wEntry;
		for(Iterator<Map.Entry<Object, Object>> wHashtableIterator = entrySet().iterator(); wHashtableIterator.hasNext();) {
			wEntry = wHashtableIterator.next();
			wKey = (String) wEntry.getKey();	
			// Password values are masked here but written in clear by toStringStored and toXml.
			if(isPassword(wKey))
			{
				wValue = "xxx";
			}
			else
			{
				wValue = (String) wEntry.getValue();
			}
			wSB.append(CStringFacilities.sprintf(aFormat, wKey, wValue));
		}
		return wSB.toString();
	}
	
	/** stockage dans la mémoire, une chaine */
	public String toStringStored ()
	{
		StringBuilder wSB = new StringBuilder(1024);
		String wKey;
		String wValue;
		Map.Entry<Object, Object> wEntry;
		for(Iterator<Map.Entry<Object, Object>> wHashtableIterator = entrySet().iterator(); wHashtableIterator.hasNext();) {
			wEntry = wHashtableIterator.next();
			wKey = (String) wEntry.getKey();	
			wSB.append(wKey);
			wSB.append('=');
			wValue = (String) wEntry.getValue();				
			wSB.append(wValue);
			wSB.append('\n');
		}		
		return wSB.toString() ;
	}
	
	/** 
	 * Restituer la config en XML.<br>
	 */
	public String toXml() {
		StringBuilder wSB = new StringBuilder(1024);
		// Output is built from hash-table iteration order, so entries sharing a prefix are not
		// guaranteed to be adjacent; a prefix can be closed and later reopened, giving sibling
		// elements with the same name. Reparsing that with the SAX handler still yields the same
		// dotted keys.
		wSB.append('<').append(ROOT_TAG).append('>');
		Iterator<Map.Entry<Object, Object>> wHashtableIterator = this.entrySet().iterator();
		Map.Entry<Object, Object> wEntry;
		String[] wLastKey=new String[0];
		String[] wCurrentKey=new String[0];
		int wDeltaLevel=0;
		while(wHashtableIterator.hasNext())
		{
			wEntry = wHashtableIterator.next();
			String wKey=null;
			String wValue=null;
			try {
				wLastKey = wCurrentKey;
				
				wKey = (String)wEntry.getKey();
				wValue = (String)wEntry.getValue();
				
				wCurrentKey = splitKey(wKey);
				wDeltaLevel = getLastEqualLevel(wLastKey, wCurrentKey);
				
				if(pTracer.traceLevelFilter(9)) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();
					wTB.appendMethodName("toXml");
					wTB.appendDescr("wKey", new String[] {wKey});
					wTB.appendDescr("wKeyLevel", wCurrentKey.length);
					wTB.appendDescr("wDeltaLevel",wDeltaLevel);
					wTB.appendDescr("wValue", new String[] {wValue});
					pTracer.trace(this, 9,  wTB);	
					pTracer.pushTraceBuffer(wTB);
				}
				// ferme les niveaux différents avec la clé précédente
				int wLevel = getKeyLevel(wLastKey);
				// Closes every ancestor of the previous key below the shared depth, deepest first.
				// Example: previous "AAA.AAA.CCC", current "AAA.BBB.CCC", shared depth 1: the
				// previous leaf was already closed, so only "</AAA>" at level 1 is emitted and
				// level 0 stays open.
				while(wLevel>wDeltaLevel) {
					wLevel--;
					wSB.append('<').append('/').append(getLevelSubKey(wLastKey, wLevel)).append('>');
				}
				// ouvre les niveaux différents part la clé courante
				for(wLevel=wDeltaLevel; wLevel < getKeyLevel(wCurrentKey); wLevel++) {
					wSB.append('<').append(getLevelSubKey(wCurrentKey, wLevel)).append('>');
				}
				wSB.append('<').append(getlastSubKey(wCurrentKey)).append('>');		
				// The value is appended with its markup characters escaped, so it stays
				// plain XML text.
				wSB.append(CXmlFacilities.stringToXmlValue(wValue, false));	
				wSB.append('<').append('/').append(getlastSubKey(wCurrentKey)).append('>');
			} catch (Throwable aThrow) {
				pTracer.trace(this, "toXml", aThrow);		
			}
		}
		// After the loop only the ancestors of the last key are still open; its leaf was closed
		// inline. With an empty config the level starts at -1 and nothing is closed.
		for(int wLevel=getKeyLevel(wCurrentKey); wLevel>0; ) {
			wLevel--;
			wSB.append('<').append('/').append(getLevelSubKey(wCurrentKey, wLevel)).append('>');
		}
		wSB.append('<').append('/').append(ROOT_TAG).append('>');

		return wSB.toString();	
	}
	
	/** mettre à jour la config existante du templet cliente... */
	public int update(Properties aConfig) {
		Iterator<Map.Entry<Object, Object>> wHashtableIterator = aConfig.entrySet().iterator();
		Map.Entry<Object, Object> wEntry;
		int wNbMaj=0;
		while(wHashtableIterator.hasNext())
		{
			wEntry = wHashtableIterator.next();
			String wKey=null;
			String wValue=null;
			String wOldValue=null; 
			try {
				wKey = (String) wEntry.getKey();
				wValue = (String) wEntry.getValue();			
				// Keys not already present are ignored; update only changes existing entries and
				// returns how many values changed.
				if(containsKey(wKey)) {
					wOldValue = getProperty(wKey);
					// When the stored value is prefixed as encrypted, the incoming value is
					// encrypted too before comparing, so an unchanged clear value counts as no
					// update.
					if(CCrypton.isCryptedPrefixedString(wOldValue)) {
						wValue=CCrypton.X3CryptPrefixedString(wValue);
					}
					// A null incoming value throws here and is traced as a failed entry.
					if(!wValue.equals(wOldValue)) {
						if(pTracer.traceLevelFilter(9)) {
							CTraceBuffer wTB = pTracer.popTraceBuffer();
							wTB.appendMethodName("update");	
							wTB.append(CStringFacilities.sprintf("paramètre [%s] contenant [%s] mis à jour avec [%s]", wKey, wOldValue, wValue));
							pTracer.trace(this, 9,  wTB);	
							pTracer.pushTraceBuffer(wTB);
						}
						put(wKey, wValue);
						wNbMaj++;
					}
					else {
						if(pTracer.traceLevelFilter(9)) {
							CTraceBuffer wTB = pTracer.popTraceBuffer();
							wTB.appendMethodName("update");
							wTB.append(CStringFacilities.sprintf("paramètre [%s] contenant [%s] ne change pas", wKey, wOldValue));
							pTracer.trace(this, 9,  wTB);	
							pTracer.pushTraceBuffer(wTB);
						}
					}
				}
			} catch (Throwable aThrow) {
				pTracer.trace(this, 0,  ".update\t".concat(formatExceptionMessage( aThrow, wEntry, wKey == null, wValue==null)));								
			}
		}
		return wNbMaj;
	}	
}

/*
 * Describes one field of an administration repository, built from an XML field element, from a
 * tab-separated line, or column by column. Every string value is trimmed and lowercased except the
 * initial value, and the "-X-" marker reads as empty. Each constructor ends in checkProperties,
 * which fills missing lists with empty defaults, counts the loaded attributes against NBATTRIBUTS
 * and posts a "rep.badfield" error. An initial value holding "$$id$$" references is parsed into
 * used field ids, with optional per-reference value processors. addToDom writes the field back as
 * XML, and the static isElmt helpers test raw field elements without building an instance.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminError;
import com.ixvodex.adminsrv.commons.CAdminObject;
import com.ixvodex.adminsrv.commons.CAdminServiceMethod;
import com.ixvodex.adminsrv.commons.CAdminServiceMethods;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXQsMap;
import com.ixvodex.util.CXStringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Instances order and hash by their full name "category1.category2.fieldname", which exists only
 * once checkProperties has run; getContext and logWriteDescr come from CAdminObject.
 */
public class CAdminRepositoryField extends CAdminObject implements Comparable<CAdminRepositoryField>
{

    // Constants
    public static final String  ATR_ID                    = "id";
    /**
     * Attribute names read from field and category elements; ATR_ID also holds the value of each
     * target element.
     */
    public static final String  ATR_LEVEL                 = "level";
    public static final String  ATR_NAME                  = "name";
    /**
     * EMPTY is what checkValueStr returns for null and for the "-X-" marker, so setters that go
     * through it never store null.
     */
    static final String         EMPTY                     = "";
    public static final String  FLD_ADM_ID_DOPCONFIG      = "doconfig";
    public static final String  FLD_ADM_ID_TIMESTAMPCONFIG = "timestampconfig";
    /**
     * Values compared case-insensitively with the initby subfield; setInitBy keeps only the text
     * before the first '.', so "install.interro79" still matches INIT_INSTALL on a built field.
     */
    public static final String  INIT_130                  = "130";
    public static final String  INIT_ADMIN                = "admin";
    public static final String  INIT_BASE                 = "base";
    public static final String  INIT_CONSOLE              = "console";
    public static final String  INIT_INSTALL              = "install";
    /**
     * Access values; isRead and isWrite compare the whole access value with them, ignoring case.
     */
    public static final String  INIT_READ                 = "read";
    public static final String  INIT_WRITE                = "write";

    /**
     * Control values: locked and optional must match the whole control text, while mapped is only
     * a prefix, so any control starting with "mapped" counts as mapped.
     */
    public static final String  INIT_LOCKED               = "locked";
    public static final String  INIT_OPTIONAL             = "optional";
    public static final String  CONTROL_MAPPED            = "mapped";
    /**
     * KEEP_CASE passed as true keeps the original case; the frequent !KEEP_CASE argument asks for
     * lowercasing.
     */
    static final boolean        KEEP_CASE                 = true;
    static final String         LANG_FRA                  = "fra";
    /**
     * A formula reference is written $$id$$ or $$id?args$$; the text after '?' is parsed by
     * CXQsMap.newQsLowCase into the parameters of a CAdminValueProcessor.
     */
    public static final String  MARK_FORMULA              = "$$";
    public static final char    MARK_FORMULA_ARGS         = '?';
    /**
     * SEP_CAT joins category1, category2 and the field name into the full name, e.g. "index" + "."
     * + "titres" + "." + "auteur1" gives "index.titres.auteur1".
     */
    public static final char    SEP_CAT                   = '.';
    /**
     * StringTokenizer merges adjacent tabs, so an empty column cannot be written as two tabs in a
     * row without shifting every following column; a column holding VALUE_NONE keeps its place and
     * reads as empty.
     */
    public static final String  SEP_COLUMNS               = "\t";
    public static final String  SEP_VALUES                = ",";
    /**
     * Input languages for labels and infos read from a line: readArrayList splits "fra" on commas
     * and lowercases it, giving the single entry "fra". It runs during class initialization, and
     * the constants it uses are compile-time constants, so they are available then.
     */
    private static ArrayList<String> sInputLangs              = CAdminRepositoryField.readArrayList(LANG_FRA);
    /**
     * Tag names of the subfield elements under a field element, read by readProperty and written
     * by addToDom.
     */
    public static final String  TAG_ACCESS                = "access";
    public static final String  TAG_CONTROL               = "control";
    public static final String  TAG_CATEGORY              = "category";
    public static final String  TAG_ENCODED               = "encoded";
    public static final String  TAG_EXPERT                = "expert";
    public static final String  TAG_FIELD                 = "field";
    public static final String  TAG_FORMATAUTO            = "formatauto";
    public static final String  TAG_DEPOTTYPE             = "depot";
    public static final String  TAG_INFOS                 = "infos";
    public static final String  TAG_INITBY                = "initby";
    public static final String  TAG_LABELS                = "labels";
    public static final String  TAG_NAME130               = "name130";
    public static final String  TAG_SERVICES_AFTER        = "servicesafter";
    public static final String  TAG_SERVICES_BEFORE       = "servicesbefore";
    public static final String  TAG_TARGET                = "target";
    public static final String  TAG_TARGETS               = "targets";
    public static final String  TAG_TYPE                  = "type";
    public static final String  TAG_VALUEINIT             = "valueinit";

    /**
     * Tag of the custom initial value written by majValueInit; readValueInit prefers it over
     * valueinit when the element has it.
     */
    public static final String  TAG_VALUEINIT_CUSTOM      = "valueinitcustm";
    /**
     * A field whose name is "?" is a comment row: checkProperties skips the access, type, name and
     * formula checks for it.
     */
    public static final String  VALUE_COMMENT             = "?";
    /**
     * checkValueStr turns this marker into EMPTY in any case, but only when it is the whole
     * untrimmed string, so " -X- " is kept and becomes "-x-".
     */
    public static final String  VALUE_NONE                = "-X-";
    /**
     * checkValueBool treats only these two words, in any case and after trimming, as true;
     * everything else, including null from an absent tag, is false.
     */
    public static final String  VALUE_ON                  = "on";
    public static final String  VALUE_YES                 = "yes";

    /**
     * Lowercases only the ids between pairs of "$$" markers and leaves the rest as written:
     * "Facture$$DocNum$$" becomes "Facture$$docnum$$". An opening marker without a closing one
     * stops the scan and leaves the tail untouched.
     */
    private static String checkFormulaStr(String aFormula)
    {

        StringBuilder wFormula = new StringBuilder(aFormula.trim());
        int wPosStart = 0;
        int wPosEnd = 0;
        while (wPosStart > -1)
        {
            // Each search starts from wPosEnd, just after the previous closing marker, so text
            // between two references, such as "-" in "$$a$$-$$b$$", is never taken as an id.
            wPosStart = wFormula.indexOf(MARK_FORMULA, wPosEnd);
            if (wPosStart == -1)
                break; // no more markers
            int wPosStartId = wPosStart + MARK_FORMULA.length(); // position
                                                                 // start of ID
            wPosEnd = wFormula.indexOf(MARK_FORMULA, wPosStartId);
            if (wPosEnd == -1)
                break; // no end of marker
            String wParamId = wFormula.substring(wPosStartId, wPosEnd).toLowerCase(); // extract
                                                                    // id
            wFormula.replace(wPosStartId, wPosEnd, wParamId);
            // The position is computed from the replaced id's length, so the next search starts
            // right after the closing marker of the reference just processed.
            wPosEnd = wPosStartId + wParamId.length() + MARK_FORMULA.length(); // after closing marker
        }
        return wFormula.toString();
    }

    private static boolean checkValueBool(String aStr)
    {
        // The value goes through checkValueStr first, so it is trimmed and lowercased; null and
        // "-X-" become EMPTY and so false.
        String wTmp = checkValueStr(aStr);
        return wTmp.equalsIgnoreCase(VALUE_YES) || wTmp.equalsIgnoreCase(VALUE_ON);
    }

    private static String checkValueStr(String aStr)
    {
        // The default form lowercases constants; only initial values are read with KEEP_CASE.
        return checkValueStr(aStr, !KEEP_CASE);
    }

    /**
     * @param aValue
     *            Target value
     * @param aKeepCase
     *            Specify if case must keep for constants (just for non formula fields !)
     * @return the value without spaces or dummy values (VALUE_NONE).
     */
    private static String checkValueStr(String aValue, boolean aKeepCase)
    {
        if (aValue == null)
            return EMPTY;

        // The comparison happens before trimming. A formula keeps its outer text as written even
        // when aKeepCase is false, because checkFormulaStr lowercases only its ids.
        if (aValue.equalsIgnoreCase(VALUE_NONE))
            return EMPTY; // remove dummy values
        else if (isFormula(aValue))
            return checkFormulaStr(aValue); // only the field ids of the formula are lowercased
        else
            return aKeepCase ? aValue.trim() : aValue.trim().toLowerCase(); // Spaces removed -
                                                            // case depends on aKeepCase
    }

    private static Element domAddChild(final Element aField,
                                       final String aTag) throws Exception
    {
        return CXDomUtils.appendChildElmt(aField, aTag);
    }

    /**
     * Inline built call list (servicesbefore/after)
     */
    private static Element domAddServices(final Element aFather,
                                          final String aTagList,
                                          final ArrayList<CAdminServiceMethod> aList) throws Exception
    {

        // The list element is created even for a null or empty list, so the written field always
        // has servicesbefore and servicesafter tags for readServices to find on reload.
        Element wList = domAddChild(aFather, aTagList);
        if (aList != null)
        {
            Iterator<CAdminServiceMethod> wIt = aList.iterator();
            while (wIt.hasNext())
                wIt.next().addToDom(wList);
        }
        return wList;
    }

    private static Element domAddSubField(final Element aField,
                                          final String aTag,
                                          final boolean aValue) throws Exception
    {
        // Used for encoded and expert; how the boolean is spelled is left to
        // CXDomUtils.appendYesNoChildElmt.
        return CXDomUtils.appendYesNoChildElmt(aField, aTag, aValue);
    }

    static Element domAddSubField(final Element aField,
                                  final String aTag,
                                  final String aValue) throws Exception
    {
        return CXDomUtils.appendTextChildElmt(aField, aTag, aValue);
    }

    /**
     * Innline built List (infos/labels)
     */
    static Element domAddSubList(final Element aFather,
                                 final String aTagList,
                                 final HashMap<String, String> aList) throws Exception
    {

        // Each map entry becomes a child whose tag is the language code and whose text is the
        // label, e.g. {"fra": "Auteur"} gives a fra child with text "Auteur"; readLangs(Element,
        // String) reads this shape back. Entry order follows HashMap iteration.
        Element wList = domAddChild(aFather, aTagList);
        if (aList != null)
        {
            Iterator<Map.Entry<String, String>> wIt = aList.entrySet().iterator();
            while (wIt.hasNext())
            {

                Map.Entry<String, String> wEntry = wIt.next();
                domAddSubField(wList, wEntry.getKey(), wEntry.getValue());
            }
        }
        return wList;
    }

    /**
     * Inline built call List (targets)
     */
    private static Element domAddSubList(final Element aFather,
                                         final String aTagList,
                                         final String aTagElmt,
                                         final ArrayList<String> aList) throws Exception
    {

        Element wList = domAddChild(aFather, aTagList); // Attention : Il peut
                                                        // s'agir de strings
                                                        // quelconques et pas
                                                        // forcement de targets
        if (aList != null)
        {
            Iterator<String> wIt = aList.iterator();
            while (wIt.hasNext())
                domAddSubField(wList, aTagElmt, null).setAttribute(ATR_ID, wIt.next());
        }
        return wList;
    }

    /** Renvoie le champ en formule : champId -> $$champId$$. */
    public static String getFieldNameReplacement(String aFieldName)
    {
        // Example: "docnum" gives "$$docnum$$", the closed form that setUseFields and
        // replaceUseFieldInFormula look for.
        return getUseFieldIdPrefix(aFieldName) + MARK_FORMULA;
    }

    /**
     * Ajoute les marques "$$" au début du nom du champ
     */
    public static String getUseFieldIdPrefix(String aFieldName)
    {
        // The prefix has no closing marker, so replaceUseFieldInFormula can match an id followed
        // either by "$$" or by '?' arguments.
        return MARK_FORMULA + aFieldName;
    }

    /**
     * @return langues utilisées pour la saisie.
     */
    private static ArrayList<String> getInputLangs()
    {

        return sInputLangs;
    }

    /**
     * isElmtCategory
     * 
     * @param aElmt
     *            element to test
     * @return fields stored in another element than fields
     */
    public static boolean isElmtCategory(Element aElmt)
    {
        // The node name is compared ignoring case.
        return aElmt.getNodeName().equalsIgnoreCase(TAG_CATEGORY);
    }

    /**
     * isElmtField
     * 
     * @param aElmt
     *            element to test
     * @return elment is a top level field
     */
    public static boolean isElmtField(Element aElmt)
    {
        return aElmt.getNodeName().equalsIgnoreCase(TAG_FIELD);

    }

    /**
     * isElmtField130
     * 
     * @param aElmt
     *            element to test
     * @return Field dedicated to release 130
     */
    public static boolean isElmtField130(final Element aElmt)
    {
        // readProperty returns null when the initby subfield is absent, hence the null check; its
        // text is lowercased but not trimmed, so surrounding spaces prevent a match.
        String wInitBy = readProperty(aElmt, TAG_INITBY);
        return wInitBy != null && wInitBy.equalsIgnoreCase(INIT_130);
    }
    
    public static boolean isElmtFieldControlSetConfig(Element aElmt)
    {
    	String wFieldName = aElmt.getAttribute(CAdminRepositoryField.ATR_NAME);
    	// DOM getAttribute returns an empty string when the name attribute is missing, so such an
    	// element matches neither name.
    	return wFieldName.equalsIgnoreCase(FLD_ADM_ID_DOPCONFIG) || wFieldName.equalsIgnoreCase(FLD_ADM_ID_TIMESTAMPCONFIG);
    }

    /**
     * isElmtFieldExpert
     * 
     * @param aElmt
     *            element to test
     * @return true if it is a field flagged as experts field (not useful in standard)
     */
    public static boolean isElmtFieldExpert(final Element aElmt)
    {
        // An absent expert tag gives null, which checkValueBool reads as false, so a raw element
        // without it is not expert, unlike the pExpert field's initial value.
        String wExpert = readProperty(aElmt, TAG_EXPERT);
        return checkValueBool(wExpert);
    }

    /**
     * isElmtFieldInitByConsole
     * 
     * @param aElmt
     *            element to test
     * @return fields freely initialized by console
     */
    public static boolean isElmtFieldInitByConsole(final Element aElmt)
    {
        // The value is compared whole: unlike setInitBy, no ".key" suffix is cut here, so
        // "console.typpre-biblio" does not match, while isInitByConsole on a built field does.
        String wInitBy = readProperty(aElmt, TAG_INITBY);
        return wInitBy != null && wInitBy.equalsIgnoreCase(INIT_CONSOLE);
    }

    /**
     * isElmtFieldInitByInstall
     * 
     * @param aElmt
     *            element to test
     * @return fields initialized by installation process. These field could be updated after
     *         initialized (see method isRead())
     */
    public static boolean isElmtFieldInitByInstall(final Element aElmt)
    {
        // Same rule for install: a suffixed value such as "install.interro79" does not match here.
        String wInitBy = readProperty(aElmt, TAG_INITBY);
        return wInitBy != null && wInitBy.equalsIgnoreCase(INIT_INSTALL);
    }

    /**
     * isElmtFieldWritable
     * 
     * @param aElmt
     *            element to test
     * @return field can be updated by console
     */
    public static boolean isElmtFieldWritable(final Element aElmt)
    {
        String wAccess = readProperty(aElmt, TAG_ACCESS);
        // An absent access subfield gives null and so false.
        return wAccess != null && wAccess.equalsIgnoreCase(INIT_WRITE);
    }

    /**
     * isElmtFieldUpdatable
     * 
     * @param aElmt
     *            element to test
     * @return Field can be updated by console or by programs (130 is excluded)
     */
    public static boolean isElmtFieldUpdatable(final Element aElmt)
    {
        // Combines two raw tests: a writable field whose initby is "130" is not updatable.
        return isElmtFieldWritable(aElmt) && !isElmtField130(aElmt);
    }

    /**
     * isElmtFieldLocked
     * 
     * @param aElmt
     *            element to test
     * @return field is locked in console
     */
    public static boolean isElmtFieldLocked(final Element aElmt)
    {
        String wControl = getConsoleControl(aElmt);
        // The control text is compared whole, ignoring case.
        return wControl != null && wControl.equalsIgnoreCase(INIT_LOCKED);
    }

    /**
     * isElmtFieldMapped
     * 
     * @param aElmt
     *            element to test
     * @return field is mapped with an external table/database
     */
    public static boolean isElmtFieldMapped(final Element aElmt)
    {
        // Prefix match: "mapped" followed by anything, e.g. "mapped:table", is enough.
        String wControl = getConsoleControl(aElmt);
        if (wControl == null)
            return false;
        else
            return wControl.toLowerCase().startsWith(CONTROL_MAPPED);
    }

    /**
     * isElmtFieldOptional
     * 
     * @param aElmt
     *            element to test
     * @return field not usefull on for standard configuration
     */
    public static boolean isElmtFieldOptional(final Element aElmt)
    {
        String wControl = getConsoleControl(aElmt);
        return wControl != null && wControl.equalsIgnoreCase(INIT_OPTIONAL);
    }

    public static String getConsoleControl(final Element aElmt)
    {
        // Returns the lowercased, untrimmed control text, or null when the element has no control
        // child; a formula value comes back unchanged.
        return readProperty(aElmt, TAG_CONTROL);
    }

    private static boolean isFormula(final String aValue)
    {
        // Any occurrence of "$$" marks a formula, even an unpaired one.
        return aValue != null && aValue.indexOf(MARK_FORMULA) > -1;
    }

    private static Collection<String> loadCollection(final Collection<String> aCol,
                                                     final Element aRootElmt,
                                                     final String aTagName)
    {

        // Walks the sibling elements named aTagName from the first such child and collects each
        // one's id attribute; an element without an id adds the empty string DOM getAttribute
        // returns.
        Element wElmt = CXDomUtils.getFirstChildElmtByTag(aRootElmt, aTagName);
        for (; wElmt != null; wElmt = CXDomUtils.getFirstSiblingElmtByTag(wElmt, aTagName))
        {
            aCol.add(wElmt.getAttribute(ATR_ID));
        }
        return aCol;
    }

    private static Collection<String> loadCollection(final Collection<String> aCol,
                                                     final String aLine,
                                                     final String aSep)
    {
        // StringTokenizer never returns empty tokens, so ",," adds nothing; readProperty consumes
        // the token itself, and the loop only checks that one is left. Tokens that become empty,
        // such as "-X-", are dropped: "Svc1,-X-,Svc2" gives ["svc1", "svc2"].
        StringTokenizer wSt = new StringTokenizer(aLine, aSep);
        while (wSt.hasMoreTokens())
        {
            String wValue = readProperty(wSt).trim().toLowerCase(); // event struct keys are
                                                                    // lowercase
            if (wValue.length() != 0)
                aCol.add(wValue);
        }
        return aCol;
    }

    private static ArrayList<String> readArrayList(Element aRootElmt, String aTagName)
    {

        // The cast holds because loadCollection returns the same list it was given.
        return (ArrayList<String>)loadCollection(new ArrayList<String>(), aRootElmt, aTagName);
    }

    private static ArrayList<String> readArrayList(String aLine)
    {
        // The capacity of 10 only sizes the list; entries are the lowercased comma-separated
        // values.
        return (ArrayList<String>)loadCollection(new ArrayList<String>(10), aLine, SEP_VALUES);
    }

    /*
     * : <name> <infos> <fra></fra> </infos> <labels> <fra>Type de l'Œuvre</fra> </labels> </name>
     */
    static HashMap<String, String> readLangs(Element aRootElmt, String aTagList)
    {

        // Reads one list element such as labels or infos; each child maps its tag name to its
        // text, and a repeated language tag overwrites the earlier one.
        Element wRoot = CXDomUtils.getFirstChildElmtByTag(aRootElmt, aTagList);

        HashMap<String, String> wRes = new HashMap<String, String>();
        Element wElmt = CXDomUtils.getFirstChildElmt(wRoot);
        for (; wElmt != null; wElmt = CXDomUtils.getFirstSiblingElmt(wElmt))
        {
            wRes.put(wElmt.getNodeName(), CXDomUtils.getTextNode(wElmt));
        }

        return wRes;
    }

    /*
     * ::Pointage=Contrôle de la présence des livres ::Panorama=Caractéristiques physiques du livre
     */
    private static HashMap<String, String> readLangs(StringTokenizer aSt,
                                                     ArrayList<String> aInputLangs)
    {
        HashMap<String, String> wRes = new HashMap<String, String>();
        // Pairs the next tokens with the input languages in order; with the single language "fra",
        // at most one token is consumed per call.
        Iterator<String> wLangIt = aInputLangs.iterator(); // Il faut connaître les
                                                                   // langues utilisées
        for (; wLangIt.hasNext() && aSt.hasMoreTokens();)
        {
            String wLabel = aSt.nextToken().trim();
            // A blank or "-X-" token still uses up its language, so the following token goes to
            // the next language. Tokens are never empty, so length 0 comes only from
            // whitespace-only tokens.
            if (wLabel.equalsIgnoreCase(VALUE_NONE) || wLabel.length() == 0)
            { // zone vide (valeur sentinelle) ou label null
                wLangIt.next(); // On passe une langue cible
            }
            else
            { // label non null
                // Labels keep their case and only lose outer spaces.
                wRes.put(wLangIt.next(), wLabel);
            }
        }
        return wRes;
    }

    /**
     * readProperty content of subfield
     * 
     * @param aElmt
     *            parent element
     * @param aTag
     *            name of child (subfield) to read
     * @return content to lower case
     */
    static String readProperty(Element aElmt, String aTag)
    {
        // Lowercased form, used for every subfield except valueinit and valueinitcustm.
        return readProperty(aElmt, aTag, !KEEP_CASE);
    }

    static String readProperty(Element aElmt, String aTag, boolean aKeepCase)
    {

        // Only the first child with the tag counts; later children with the same tag are ignored.
        Element wSubFld = CXDomUtils.getFirstChildElmtByTag(aElmt, aTag);
        if (wSubFld == null)
            return null;

        String wValue = CXDomUtils.getTextNode(wSubFld); // Les valeurs ne sont ni converties en
                                                         // minuscules ni "trimmées"
        if (isFormula(wValue))
        { // Si c'est une formule, le reste est intact
            // A formula is returned untouched here; its ids are lowercased later, when a setter
            // passes it through checkValueStr.
            return wValue;
        }
        else
        {
            return aKeepCase ? wValue : wValue.toLowerCase(); // Minuscules sauf si aKeepCase
        }
    }

    /**
     * setProperty content of subfield
     * 
     * @param aElmt
     *            parent element
     * @param aChildName
     *            name of child (subfield) to set
     * @param aValue
     *            value to set
     */
    static void setProperty(final Element aElmt,
                            final String aChildName,
                            final String aValue)
        throws Exception
    {
        // Reuses the first child with that tag or appends one, and drops existing text before
        // appending the new value, so repeated calls keep one value.
        Element wSubFld = CXDomUtils.getFirstChildElmtByTag(aElmt, aChildName);
        if (wSubFld == null)
            wSubFld = CXDomUtils.appendChildElmt(aElmt, aChildName);
        if (CXDomUtils.hasTextNode(wSubFld))
            CXDomUtils.removeTextNode(wSubFld);

        CXDomUtils.appendTextNode(wSubFld, aValue);
    }

    private static String readProperty(String aValue)
    {
        return readProperty(aValue, !KEEP_CASE);
    }

    private static String readProperty(String aValue,
                                       boolean aKeepCase)
    {
        // null gives EMPTY, so setters fed from setOneFieldAttribut receive a string.
        if (aValue != null)
            return checkValueStr(aValue, aKeepCase);
        else
            return EMPTY;
    }

    private static String readProperty(StringTokenizer aSt)
    {
        return readProperty(aSt, !KEEP_CASE);
    }

    private static String readProperty(StringTokenizer aSt,
                                       boolean aKeepCase)
    {
        // Missing trailing columns read as EMPTY instead of failing, so a short line still runs
        // every read of the line constructor.
        if (aSt.hasMoreTokens())
            return checkValueStr(aSt.nextToken(), aKeepCase);
        else
            return EMPTY;
    }

    private static CAdminServiceMethods readServices(Element aRootElmt,
                                                     String aListTagName)
        throws Exception
    {

        // Children named "service" under the list element each become a CAdminServiceMethod, in
        // document order.
        CAdminServiceMethods wResult = new CAdminServiceMethods(true);
        Element wRoot = CXDomUtils.getFirstChildElmtByTag(aRootElmt, aListTagName);
        Element wElmt = CXDomUtils.getFirstChildElmtByTag(wRoot, "service");
        while (wElmt != null)
        {
            wResult.add(new CAdminServiceMethod(wElmt));
            wElmt = CXDomUtils.getFirstSiblingElmtByTag(wElmt, "service");
        }
        return wResult;
    }

    private static CAdminServiceMethods readServices(String aLine) throws Exception
    {

        CAdminServiceMethods wResult = new CAdminServiceMethods(true);
        // Each comma-separated name is trimmed and lowercased before a CAdminServiceMethod is
        // built from it; an empty line gives an empty set.
        StringTokenizer wSt = new StringTokenizer(aLine, SEP_VALUES);
        while (wSt.hasMoreTokens())
        {
            String wValue = readProperty(wSt);
            wResult.add(new CAdminServiceMethod(wValue));
        }
        return wResult;
    }

    // computer-process list
    private static ArrayList<String> readTargets(Element aRootElmt)
    {

        // Targets are the id attributes of the target children of the targets element, as
        // domAddSubList writes them.
        Element wRoot = CXDomUtils.getFirstChildElmtByTag(aRootElmt, TAG_TARGETS);
        return readArrayList(wRoot, TAG_TARGET);
    }

    private static ArrayList<String> readTargets(String aLine)
    {
        // Same comma-separated, lowercased form as the input-language list, with empty entries
        // dropped.
        return readArrayList(aLine);
    }

    private static HashMap<String, String> setOneLang(String aLang, String aValue)
    {
        // A one-entry map, used for the label and info defaults and for labels and infos set by
        // column.
        HashMap<String, String> wRes = new HashMap<String, String>();
        wRes.put(aLang, aValue);
        return wRes;
    }

    private static String toString(Collection<?> aSet, String aSep)
    {
        // Joins the elements' toString values with aSep; a null collection gives the empty string.
        String wRes = EMPTY;
        if (aSet != null)
        {
            Iterator<?>it = aSet.iterator();
            while (it.hasNext())
            {
                if (wRes.length() != 0)
                {
                    wRes += aSep;
                }
                wRes += it.next().toString();
            }
        }
        return wRes;
    }

    private static String toString(Map<String, String> aMap, String aSep)
    {
        String wRes = EMPTY;
        // Writes key=value pairs joined with aSep, in HashMap iteration order.
        Iterator<Map.Entry<String, String>> it = aMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String> wEntry = it.next();
            if (wRes.length() != 0)
            {
                wRes += aSep;
            }
            wRes += wEntry.getKey() + "=" + wEntry.getValue();
        }
        return wRes;
    }

    private String           pAccess            = EMPTY;
    private String           pControl           = EMPTY;                             // Contrôle
                                                                                     // des champ
                                                                                     // en Console
                                                                                     // : control
                                                                                     // = locked |
                                                                                     // mapped|
                                                                                     // optional
    private int              pNbAttribLoaded    = 0;
    /**
     * Outer and inner category names; getCategory joins them with SEP_CAT even when one is empty.
     */
    private String           pCategory1         = EMPTY;
    private String           pCategory2         = EMPTY;
    private boolean          pEncoded           = false;
    private boolean          pExpert            = true;                              // Field for
                                                                                     // Experts :
                                                                                     // By default
                                                                                     // this field
                                                                                     // will be
                                                                                     // hidden in
                                                                                     // console
    private String           pFieldName         = EMPTY;                             // id field
    private String           pFormatAuto        = EMPTY;                             // Formatage
                                                                                     // automatique
    private String           pDepotType         = EMPTY;
    private String           pFullName          = EMPTY;                             // category
                                                                                     // + '.' +
                                                                                     // field name
    private HashMap<String, String>    pInfos             = null;
    /**
     * Initby value with any ".key" suffix removed by setInitBy.
     */
    private String           pInitBy            = EMPTY;
    private HashMap<String, String>    pLabels            = null;
    private String           pName130           = EMPTY;                             // Old field
                                                                                     // name
    private CAdminRepository  pReposit;
    /**
     * null until set; checkProperties replaces null with an empty CAdminServiceMethods, so getters
     * return a set once construction is done.
     */
    private CAdminServiceMethods pServicesAfter     = null;
    private CAdminServiceMethods pServicesBefore    = null;
    private ArrayList<String> pTargets           = null;
    private String           pType              = EMPTY;
    private ArrayList<String> pUseFields         = null;                              // Field ids
                                                                                     // found
                                                                                     // between
                                                                                     // formula
                                                                                     // markers
                                                                                     // (see
                                                                                     // getUseFieldIdPrefix())
    private Hashtable<String, CAdminValueProcessor> pUseFieldsProcessor = null;
    /**
     * Initial value with case kept and ids inside "$$" markers lowercased; setUseFields parses it.
     */
    private String           pValueInit         = EMPTY;
    /**
     * The source XML element; only the XML constructor sets it, and majValueInit writes the custom
     * initial value into it.
     */
    private Element          pElmt              = null;
    /**
     * True when the element had a valueinitcustm child, which readValueInit then used instead of
     * valueinit.
     */
    private boolean          pHasValInitCustom  = false;

    // column numbers start at 0

    static final int         COLUMN_DEPOT       = 5;
    /**
     * Column indices used by setOneFieldAttribut; labels and infos are the last two columns.
     */
    static final int         COLUMN_FIELDNAME   = 12;
    static final int         COLUMN_LABEL       = 14;                                // Labels are
                                                                                     // first lang
                                                                                     // input
    static final int         COLUMN_INFO        = 15;                                // Labels and
                                                                                     // infos are
                                                                                     // last
                                                                                     // columns
    static final int         LAST_COLUMN        = COLUMN_INFO;
    /**
     * Sixteen attributes, indices 0 through 15; checkProperties compares pNbAttribLoaded with this
     * count.
     */
    static final int         NBATTRIBUTS        = LAST_COLUMN + 1;

    /**
     * constructor for faked field loaded by a row.
     */
    CAdminRepositoryField(final CAdminContext aContext) throws Exception
    {
        // Leaves every property at its initial value, with pExpert true, no labels and null pElmt
        // and pReposit; setOneFieldAttribut can then fill them one index at a time, each call
        // counting toward NBATTRIBUTS.
        super(aContext);
    }
    
    
    
    private String readValueInit(final Element aElmt)
    {
    	// The custom tag wins when present, and the flag records that so hasvalueInitCustom tells
    	// which source was used; case is kept for both.
    	String wValueInit = readProperty(aElmt, TAG_VALUEINIT_CUSTOM, KEEP_CASE);
    	pHasValInitCustom = wValueInit != null;
    	if(!pHasValInitCustom)
        	wValueInit = readProperty(aElmt, TAG_VALUEINIT, KEEP_CASE);
    	
    	return wValueInit;
    }

    public boolean hasvalueInitCustom()
    {
    	return pHasValInitCustom;
    }

    /**
     * constructor for field loaded by a xml.
     */
    public CAdminRepositoryField(final CAdminContext aContext,
    		final Element aElmt,
                                 final CAdminRepository aReposit) throws Exception
    {
        super(aContext);
        // Kept so that majValueInit can write into the same element.
        this.pElmt = aElmt;

        CAdminError.assertNotNull(aElmt);

        // -- appel des méthodes set
        pReposit = aReposit;
        // Unlike the line constructor, this one never sets name130, so it keeps its EMPTY default.
        setFieldName(aElmt.getAttribute(ATR_NAME));
        // Each subfield is read lowercased and untrimmed by readProperty, then trimmed by the
        // setter's checkValueStr; absent subfields arrive as null and become EMPTY or false.
        setAccess(readProperty(aElmt, TAG_ACCESS));
        setControl(readProperty(aElmt, TAG_CONTROL));
        setInitBy(readProperty(aElmt, TAG_INITBY));
        setType(readProperty(aElmt, TAG_TYPE));
        setFormatAuto(readProperty(aElmt, TAG_FORMATAUTO));
        setDepotType(readProperty(aElmt, TAG_DEPOTTYPE));
        setEncoded(readProperty(aElmt, TAG_ENCODED));
        setExpert(readProperty(aElmt, TAG_EXPERT));
        setServicesBefore(readServices(aElmt, TAG_SERVICES_BEFORE));
        setTargets(readTargets(aElmt));
        setServicesAfter(readServices(aElmt, TAG_SERVICES_AFTER));
        // readValueInit runs inside this call, so pHasValInitCustom matches the source of the
        // value stored here.
        setValueInit(readValueInit(aElmt));        
        pLabels = readLangs(aElmt, TAG_LABELS);
        pInfos = readLangs(aElmt, TAG_INFOS);

        // Category names come from the ancestors: the nearest category element gives category2 and
        // the one above it category1. Under categories "index" then "titres" the category is
        // "index.titres"; with only one category ancestor category1 is empty and the category is
        // ".titres".
        Element wCat2 = CXDomUtils.getFirstParentElmtByTag(aElmt, TAG_CATEGORY);
        Element wCat1 = CXDomUtils.getFirstParentElmtByTag(wCat2, TAG_CATEGORY); // May
                                                                                 // be
                                                                                 // null
        setCategory(wCat1 == null ? null : wCat1.getAttribute(ATR_NAME), wCat2 == null ? null
            : wCat2.getAttribute(ATR_NAME));
        // Presetting the count to NBATTRIBUTS makes the count check pass; labels, infos and both
        // service sets were assigned non-null just above, so checkProperties adds nothing to it.
        pNbAttribLoaded = NBATTRIBUTS; // Written in xml file - no need to count
        checkProperties();
    }

    /**
     * constructor for field loaded by a tab separated line.
     */
    public CAdminRepositoryField(final CAdminContext aContext,
                                 final String aLine) throws Exception
    {
        super(aContext);
        CAdminError.assertNotNull(aLine);

        // --
        StringTokenizer wSt = new StringTokenizer(aLine, SEP_COLUMNS); // columns are tab separated

        // Column order of a line: access, initby, type, formatauto, depot, encoded,
        // servicesbefore, targets, servicesafter, name130, categories, expert, field name,
        // valueinit, then labels and infos. Indices 0 and 10 to 15 match setOneFieldAttribut; in
        // between, this line has no control column and carries name130 at index 9.
        setAccess(readProperty(wSt)); // Write
        setInitBy(readProperty(wSt)); // Base; 100
        setType(readProperty(wSt)); // Char;Numeric

        setFormatAuto(readProperty(wSt));
        setDepotType(readProperty(wSt));
        setEncoded(readProperty(wSt));
        // readProperty lowercases the whole column, then readServices splits it on commas.
        setServicesBefore(readServices(readProperty(wSt))); // SaveBefore
        setTargets(readTargets(readProperty(wSt))); // Externes
        setServicesAfter(readServices(readProperty(wSt))); // SaveAfter
        setName130(readProperty(wSt)); // Auteur auteur
        setCategories(readProperty(wSt)); // Index..Page de
                                          // titres>Auteur principal
        setExpert(readProperty(wSt));
        setFieldName(readProperty(wSt)); // AuteurPrinc AUTEUR1
        // Case is kept for the initial value, so text outside formula markers, e.g. "Facture",
        // stays as written.
        setValueInit(readProperty(wSt, KEEP_CASE)); // "" valeur par defaut

        // Labels and infos take the remaining columns, one per input language.
        pLabels = readLangs(wSt, getInputLangs());
        pInfos = readLangs(wSt, getInputLangs());

        // As in the XML constructor the count is preset, so a short line is not reported as
        // missing attributes; its missing columns read as empty and may then fail the non-empty
        // checks.
        pNbAttribLoaded = NBATTRIBUTS;
        checkProperties();
    }

    public void addToDom(final Element aFieldsRoot) throws Exception
    {
        // Creates a field element named after the field under aFieldsRoot, then one subelement per
        // property in a fixed order. Category and name130 are not written; the XML constructor
        // takes categories from enclosing category elements instead.
        Element wField = domCreateField(aFieldsRoot);
        domAddSubField(wField, TAG_ACCESS, getAccess());
        domAddSubField(wField, TAG_CONTROL, getControl());
        domAddSubField(wField, TAG_INITBY, getInitBy());
        domAddSubField(wField, TAG_TYPE, getType());
        domAddSubField(wField, TAG_FORMATAUTO, getFormatAuto());
        domAddSubField(wField, TAG_DEPOTTYPE, getDepotType());
        domAddSubField(wField, TAG_ENCODED, isEncoded());
        domAddSubField(wField, TAG_EXPERT, isExpert());
        domAddServices(wField, TAG_SERVICES_BEFORE, getServicesBefore());
        domAddSubList(wField, TAG_TARGETS, TAG_TARGET, getTargets());
        domAddServices(wField, TAG_SERVICES_AFTER, getServicesAfter());
        // The stored value is written under valueinit, whichever tag it was read from.
        domAddSubField(wField, TAG_VALUEINIT, getValueInit());
        domAddLabel(wField);
        domAddInfo(wField);
    }

    void checkProperties() throws Exception
    {
    	
        // Messages accumulate in one string, so a single error lists every problem of the field.
        String wErrMsg = "";

        // Missing lists get defaults, each counting as one loaded attribute, so a field built by
        // setOneFieldAttribut may omit its trailing label and info columns: indices 0 to 13 give
        // 14, plus 2 defaults, reaching 16.
        if (!isLabelsInitialized())
        {
            pLabels = setOneLang(LANG_FRA, ""); // set default not null value
            pNbAttribLoaded++; // precision nb just for security
        }
        if (!isInfosInitialized())
        {
            pInfos = setOneLang(LANG_FRA, ""); // set default not null value
            pNbAttribLoaded++;
        }
        if (!isServicesBeforeInitialized())
        {
            pServicesBefore = new CAdminServiceMethods(true);
            pNbAttribLoaded++;
        }
        if (!isServicesAfterInitialized())
        {
            pServicesAfter = new CAdminServiceMethods(true);
            pNbAttribLoaded++;
        }

        // Example: a field built from indices 0 to 12 counts 13, plus the label and info defaults,
        // 15, giving "Not enougth attributes found [15/16]". Setting an index twice can push the
        // count above 16.
        if (pNbAttribLoaded < NBATTRIBUTS)
            wErrMsg += CStringFacilities.sprintf(" Not enougth attributes found [%s/%s].", String.valueOf(pNbAttribLoaded),
                               String.valueOf(NBATTRIBUTS));
        else if (pNbAttribLoaded > NBATTRIBUTS)
            wErrMsg += CStringFacilities.sprintf(" [%s] attributes found, [%s] needed.", String.valueOf(pNbAttribLoaded),
                               String.valueOf(NBATTRIBUTS)); // Too many
                                                             // attributs

        if (!isComments())
        { // La ligne ?comment? ne nécessite pas d'autres tests
            if (getAccess() == null || getAccess().length() == 0)
                wErrMsg += " Bad access (null or empty).";
            if (getType() == null || getType().length() == 0)
                wErrMsg += " Bad type (null or empty).";
            if (getFieldName() == null || getFieldName().length() == 0)
                wErrMsg += " Bad field name (null or empty).";
            // Base and install fields may not hold "$$" references in their initial value;
            // hasFormula reflects the ids parsed by setUseFields.
            if ((this.isInitByBase() || this.isInitByInstall()) && this.hasFormula()) // Champs
                                                                                      // "Base" et
                                                                                      // "Install"
                                                                                      // ne
                                                                                      // peuvent
                                                                                      // pas
                                                                                      // être
                                                                                      // formule
                wErrMsg += " Formula is forbidden fo INSTALL fields and BASE fields";
        }
        // pFullName is assigned only here, so compareTo, hashCode and getFullName depend on
        // checkProperties having run; each constructor calls it last.
        if (getCategory() == null || getCategory().length() == 0)
            wErrMsg += " Bad category.";
        else
            pFullName = getCategory() + CAdminRepositoryField.SEP_CAT + getFieldName();

        if (!wErrMsg.isEmpty())
        {
            String wFieldName = pFullName != null ? pFullName : pFieldName;
            // errPost receives the resources, the message key, the field's name and the joined
            // messages.
            CAdminError.errPost(getContext().getResources(), "rep.badfield", wFieldName, wErrMsg);
        }
    }

    @Override
    public int compareTo(CAdminRepositoryField o)
    {
        // Fields order by full name, e.g. "index.a.x" before "index.b.x"; hashCode uses the same
        // key.
        return getFullName().compareTo(o.getFullName());
    }

    public void domAddInfo(final Element aField) throws Exception
    {
        domAddSubList(aField, TAG_INFOS, getInfos());
    }

    public void domAddLabel(final Element aField) throws Exception
    {
        domAddSubList(aField, TAG_LABELS, getLabels());
    }

    /**
     * Cette méthode renvoie l'ELMT FIELD (servira de boite où ranger les sous-champs
     * ExpAge,DomExp,ExpCat...
     */
    private Element domCreateField(Element aFieldRoot) throws Exception
    {
        // getElementsByTagName searches all descendants of aFieldRoot for elements whose tag
        // equals the field name; if any exist, "rep.badfield" is posted with "Duplicate field
        // name" before the new element is appended.
        if (aFieldRoot.getElementsByTagName(this.getFieldName()).getLength() != 0)
            CAdminError.errPost("rep.badfield", this.getFullName(), "Duplicate field name");

        Element wField = aFieldRoot.getOwnerDocument().createElement(TAG_FIELD);
        wField.setAttribute(ATR_NAME, this.getFieldName());
        aFieldRoot.appendChild(wField);
        return wField;
    }

    public String getAccess()
    {
        return pAccess;
    }

    public String getControl()
    {
        return pControl;
    }

    public String getCategory()
    {
        // The separator is always present: categories "index" and "" give "index.".
        return pCategory1 + SEP_CAT + pCategory2;
    }

    public String getCategory1()
    {
        return pCategory1;
    }

    public String getCategory2()
    {
        return pCategory2;
    }

    public String getFieldName()
    {
        return pFieldName;
    }

    public String getFormatAuto()
    {
        return pFormatAuto;
    }

    public String getDepotType()
    {
        return pDepotType;
    }

    public boolean hasDepotType()
    {
        return pDepotType != null;
    }

    public boolean isDepotType(final String aDepotType)
    {
        // equals is case-sensitive while setDepotType stores the lowercased value, so aDepotType
        // must be lowercase to match.
        return this.hasDepotType() && this.getDepotType().equals(aDepotType);
    }

    public String getFullName()
    {
        return pFullName;
    }

    public String getInfo(String aLang)
    {
        // Returns null when the language has no entry.
        return pInfos.get(aLang);
    }

    public HashMap<String, String> getInfos()
    {
        return pInfos;
    }

    public String getInitBy()
    {
        return pInitBy;
    }

    public String getLabel(String aLang)
    {
        return pLabels.get(aLang);
    }

    public HashMap<String, String> getLabels()
    {
        return pLabels;
    }

    public String getName130()
    {
        return pName130;
    }

    public CAdminRepository getReposit()
    {
        return pReposit;
    }

    public CAdminServiceMethods getServicesAfter()
    {
        return pServicesAfter;
    }

    public CAdminServiceMethods getServicesBefore()
    {
        return pServicesBefore;
    }

    public ArrayList<String> getTargets()
    {
        return pTargets;
    }

    public String dumpTargets()
    {
        StringBuilder wSB = new StringBuilder(32);
        // Targets are joined with ",", the separator readTargets(String) splits on, e.g. ["t1",
        // "t2"] gives "t1,t2".
        if (isTargetsInitialized())
        {
            Iterator<String> wIt = getTargets().iterator();
            while (wIt.hasNext())
            {
                if (wSB.length() > 0)
                    wSB.append(SEP_VALUES);
                wSB.append(wIt.next());
            }
        }
        return wSB.toString();
    }

    public boolean hasTargets()
    {
        return isTargetsInitialized() && pTargets.size() > 0;
    }

    public String getType()
    {
        return pType;
    }

    public ArrayList<String> getUseFields()
    {
        return pUseFields;
    }

    public String getValueInit()
    {

        // Never returns null, so callers can search the result for formula markers directly.
        if (pValueInit == null)
            return EMPTY;
        else
            return pValueInit;
    }

    public boolean hasFormatAuto()
    {
        // pFormatAuto starts as EMPTY and its setter goes through checkValueStr, so it is a string
        // here.
        return this.pFormatAuto.length() != 0;
    }

    public boolean hasFormula()
    {
        // True only when setUseFields found at least one closed "$$id$$" pair.
        return pUseFields != null && pUseFields.size() != 0;
    }

    @Override
    public int hashCode()
    {
        return this.getFullName().hashCode();
    }

    public boolean hasInfos()
    {
        return isInfosInitialized() && pInfos.size() > 0;
    }

    public boolean hasLabels()
    {
        return isLabelsInitialized() && pLabels.size() > 0;
    }

    boolean hasName130()
    {
        // setName130 stores its argument unchanged, so this is false only after a null was passed;
        // toString also checks the length.
        return pName130 != null;
    }

    public boolean hasServicesAfter()
    {
        return isServicesAfterInitialized() && pServicesAfter.size() > 0;
    }

    public String dumpServicesAfter()
    {
        StringBuilder wSB = new StringBuilder(32);
        if (isServicesAfterInitialized())
        {
            Iterator<CAdminServiceMethod> wIt = getServicesAfter().iterator();
            while (wIt.hasNext())
            {
                if (wSB.length() > 0)
                    wSB.append(SEP_VALUES);
                // Each service is written through its toString, joined by ",".
                wSB.append(wIt.next().toString());
            }
        }
        return wSB.toString();
    }

    public boolean hasServicesBefore()
    {
        return isServicesBeforeInitialized() && pServicesBefore.size() > 0;
    }

    public String dumpServicesBefore()
    {
        StringBuilder wSB = new StringBuilder(32);
        if (isServicesBeforeInitialized())
        {
            Iterator<CAdminServiceMethod> wIt = getServicesBefore().iterator();
            while (wIt.hasNext())
            {
                if (wSB.length() > 0)
                    wSB.append(SEP_VALUES);
                wSB.append(wIt.next().toString());
            }
        }
        return wSB.toString();
    }

    public boolean is130()
    {
        // getInitBy had any ".key" suffix removed, so an initby of "130.x" matches here.
        return this.getInitBy().equalsIgnoreCase(INIT_130);
    }

    public boolean isComments()
    {
        // Exact match on "?", after setFieldName has trimmed the name.
        return getFieldName().equals(VALUE_COMMENT);
    }

    public boolean isEncoded()
    {
        return pEncoded;
    }

    public boolean isExpert()
    {
        return pExpert;
    }

    boolean isInfosInitialized()
    {
        return pInfos != null;
    }

    public boolean isInitByAdmin()
    {
        return getInitBy().equalsIgnoreCase(INIT_ADMIN);
    }

    public boolean isInitByBase()
    {
        return getInitBy().equalsIgnoreCase(INIT_BASE);
    }

    public boolean isInitByConsole()
    {
        return getInitBy().equalsIgnoreCase(INIT_CONSOLE);
    }

    public boolean isInitByInstall()
    {
        return getInitBy().equalsIgnoreCase(INIT_INSTALL);
    }

    boolean isLabelsInitialized()
    {
        return pLabels != null;
    }

    public boolean isRead()
    {
        // Access is compared whole, ignoring case.
        return getAccess().equalsIgnoreCase(INIT_READ);
    }

    boolean isServicesAfterInitialized()
    {
        return pServicesAfter != null;
    }

    boolean isServicesBeforeInitialized()
    {
        return pServicesBefore != null;
    }

    boolean isTargetsInitialized()
    {
        return pTargets != null;
    }

    public boolean isWrite()
    {
        return getAccess().equalsIgnoreCase(INIT_WRITE);
    }

    public boolean isOptional()
    {
        return getControl().equalsIgnoreCase(INIT_OPTIONAL);
    }

    public boolean isLocked()
    {
        return getControl().equalsIgnoreCase(INIT_LOCKED);
    }

    void setOneFieldAttribut(int aAttribIdx, String aValue) throws Exception
    {

        // Index to property: 0 access, 1 control, 2 initby, 3 type, 4 formatauto, 5 depot, 6
        // encoded, 7 servicesbefore, 8 targets, 9 servicesafter, 10 categories, 11 expert, 12
        // field name, 13 valueinit, 14 label, 15 info. Values go through readProperty, which
        // lowercases all but the initial value.
        switch (aAttribIdx)
        {
            case 0:
                setAccess(readProperty(aValue));
                break;
            case 1:
                setControl(readProperty(aValue));
                break;
            case 2:
                setInitBy(readProperty(aValue));
                break;
            case 3:
                setType(readProperty(aValue));
                break;
            case 4:
                setFormatAuto(readProperty(aValue));
                break;
            case COLUMN_DEPOT:
                setDepotType(readProperty(aValue));
                break;
            case 6:
                setEncoded(readProperty(aValue));
                break;
            case 7:
                setServicesBefore(readServices(readProperty(aValue)));
                break;
            case 8:
                setTargets(readTargets(readProperty(aValue)));
                break;
            case 9:
                setServicesAfter(readServices(readProperty(aValue)));
                break;
            case 10:
                setCategories(readProperty(aValue));
                break;
            case 11:
                setExpert(readProperty(aValue));
                break;
            case COLUMN_FIELDNAME:
                setFieldName(readProperty(aValue));
                break;
            case 13:
                setValueInit(readProperty(aValue, KEEP_CASE));
                break;
            case COLUMN_LABEL:
                // Label and info bypass readProperty: they are only trimmed, keep their case, keep
                // a "-X-" value, and are stored for "fra" alone.
                pLabels = setOneLang(LANG_FRA, aValue.trim()); // seule la langue
                                                               // fra est chargée
            break;
            case COLUMN_INFO:
                pInfos = setOneLang(LANG_FRA, aValue.trim()); // seule la langue
                                                              // fra est chargée
            break;
        }
        // The count rises on every call, whatever the index, including indices the switch ignores
        // or sets twice; checkProperties expects it to reach exactly NBATTRIBUTS after its
        // defaults.
        pNbAttribLoaded++;
    }

    public void setAccess(String aStr) throws Exception
    {
        pAccess = checkValueStr(aStr);
    }

    public void setControl(String aStr) throws Exception
    {
        pControl = checkValueStr(aStr);
    }

    void setCategories(String aValue) throws Exception
    {
        // Splits a "cat1.cat2" value with CXStringUtils; without a separator the whole value
        // becomes category1. setCategory then trims and lowercases both parts.
        String wCat1;
        if (aValue.indexOf(SEP_CAT) != -1) // aValue contains "."
            wCat1 = CXStringUtils.strLeft(aValue, SEP_CAT);
        else
            // The all value come in categ1
            wCat1 = aValue;
        String wCat2 = CXStringUtils.strRight(aValue, SEP_CAT);
        setCategory(wCat1, wCat2); // categories are case insensitives
    }

    public void setCategory(String aCat1,
                            String aCat2) throws Exception
    {
        // null parts become EMPTY, as for a field with fewer than two category ancestors.
        pCategory1 = checkValueStr(aCat1);
        pCategory2 = checkValueStr(aCat2);
    }

    public void setEncoded(String aStr) throws Exception
    {
        pEncoded = checkValueBool(aStr);
    }

    public void setExpert(String aStr) throws Exception
    {
        pExpert = checkValueBool(aStr);
    }

    public void setFieldName(String aStr) throws Exception
    {
        pFieldName = checkValueStr(aStr);
    }

    public void setFormatAuto(String aStr) throws Exception
    {
        pFormatAuto = checkValueStr(aStr);
    }

    public void setDepotType(String aStr) throws Exception
    {
        pDepotType = checkValueStr(aStr);
    }

    public void setInitBy(String aStr) throws Exception
    {
        // The value is trimmed and lowercased before the split: "INSTALL.INTERRO79" becomes
        // "install". A value starting with '.' is kept whole, because the cut needs a dot past
        // index 0.
        aStr = checkValueStr(aStr);
        // les catégories peuvent indiquer la clef d'une sous-table en rajoutant
        // un '.' et la clef
        // INSTALL.INTERRO79 ou CONSOLE.TYPPRE-BIBLIO ou 130.
        int wDotPosition = aStr.indexOf('.');
        if (wDotPosition > 0)
            aStr = aStr.substring(0, wDotPosition);

        pInitBy = aStr;
    }

    public void setName130(String aName)
    {
        // Stored as given, without checkValueStr; the line constructor passes a value already
        // lowercased by readProperty.
        pName130 = aName;
    }

    public void setServicesAfter(CAdminServiceMethods aSet) throws Exception
    {
        pServicesAfter = aSet;
    }

    public void setServicesBefore(CAdminServiceMethods aSet) throws Exception
    {
        pServicesBefore = aSet;
    }

    public void setTargets(ArrayList<String> aSet)
    {
        pTargets = aSet;
    }

    public void setType(String aStr) throws Exception
    {
        pType = checkValueStr(aStr);
    }

    public void setValueInit(String aStr) throws Exception
    {
        // setUseFields parses pValueInit rather than its argument, so this assignment must come
        // first.
        pValueInit = CAdminRepositoryField.checkValueStr(aStr, KEEP_CASE);
        this.setUseFields(aStr);
    }

    public void majValueInit(String aValue) throws Exception {
    	// After updating the value and its references, writes the valueinitcustm child into pElmt
    	// and asks the repository to rewrite; pElmt and pReposit are set only by the XML
    	// constructor.
    	this.logWriteDescr("majValueInit", aValue);
    	pValueInit = CAdminRepositoryField.checkValueStr(aValue, KEEP_CASE);
    	this.setUseFields(aValue);
    	setProperty(pElmt, TAG_VALUEINIT_CUSTOM, aValue);
    	pReposit.rewrite();
    }
    

    public static boolean isValueUseFields(final String aStr)
    {	
    	// Same "$$" test as isFormula, in public form.
    	return aStr.indexOf(MARK_FORMULA) != -1;
    }

    public void setUseFields(String aStr) throws Exception
    { // Les minuscules sont automatiques
        // : NewFactex=Facture<default_doc_number>
        pUseFields = new ArrayList<String>();

        // Les champs jouant le role d'exposant
        if (pValueInit != null)
        {
            // Scans pValueInit, whose ids checkValueStr has lowercased, for "$$" pairs. Example:
            // "Facture$$docnum?fmt=6$$-$$year$$" yields ["docnum", "year"] and a processor for
            // docnum built from "fmt=6"; the loop step of MARK_FORMULA's length moves past the
            // closing marker before the next search.
            for (int wILast = 0; pValueInit.indexOf(MARK_FORMULA, wILast) != -1; wILast += MARK_FORMULA
                .length())
            {
                int wIFirst = pValueInit.indexOf(MARK_FORMULA, wILast) + MARK_FORMULA.length();
                // An opening "$$" without a closing one ends the scan.
                wILast = pValueInit.indexOf(MARK_FORMULA, wIFirst);
                if (wILast == -1)
                    break;
                if (wILast != -1)
                {
                    String wParamFullId = pValueInit.substring(wIFirst, wILast);
                    String wParamId = wParamFullId;
                    if (wParamFullId != null)
                    {
                        // The text after '?' is the argument string; a '?' at the very end gives
                        // the id without a processor, e.g. "docnum?" adds only "docnum".
                        int wPos = wParamFullId.indexOf(MARK_FORMULA_ARGS);
                        if (wPos != -1)
                        {
                            wParamId = wParamFullId.substring(0, wPos);
                            if (wPos < (wParamFullId.length() - 1))
                                addUseFieldProcessor(wParamId,
                                                     CXQsMap.newQsLowCase(wParamFullId.substring(wPos + 1)));
                        }
                    }
                    pUseFields.add(wParamId);
                }
            }
        }
    }

    private void addUseFieldProcessor(String aId,
                                      CXQsMap aParams) throws Exception
    {
        // The table is created on first use, so hasUseFieldProcessor() is false when no reference
        // has arguments; a second processor for the same id replaces the first.
        if (pUseFieldsProcessor == null)
            pUseFieldsProcessor = new Hashtable<String, CAdminValueProcessor>();
        pUseFieldsProcessor.put(aId, new CAdminValueProcessor(getContext(), aParams));
    }

    public boolean hasUseFieldProcessor()
    {
        return pUseFieldsProcessor != null;
    }

    public boolean hasUseFieldProcessor(String aUseFieldId)
    {
        return hasUseFieldProcessor() && pUseFieldsProcessor.containsKey(aUseFieldId);
    }

    public String processUseFieldValue(String aUseFieldId,
                                       String aValue)
    {
        // Without a processor for this id the value is returned unchanged.
        if (hasUseFieldProcessor(aUseFieldId))
            aValue = pUseFieldsProcessor.get(aUseFieldId).processValue(aValue);
        return aValue;
    }


    public static String replaceUseFieldInFormula(String aFormula,
                                                  String aUseFieldId,
                                                  String aReplacement)
    {
        // Si le champ n'existe pas dans la formule, je sors !
        if (aFormula == null || aFormula.length() < aUseFieldId.length())
            return aFormula;

        String wUseFieldIdPrefix = CAdminRepositoryField.getUseFieldIdPrefix(aUseFieldId);
        int wPrefixLength = wUseFieldIdPrefix.length();

        int wPosStart = 0;
        int wPosEnd = 0;

        // Example: formula "$$doc$$-$$docnum$$", id "doc", replacement "X". The first "$$doc" is
        // closed right after the id, so "$$doc$$" is replaced, giving "X-$$docnum$$"; the next
        // "$$doc" is followed by "num", neither a closing marker nor '?', so it is skipped and the
        // result stays "X-$$docnum$$".
        int wPosPrefix = aFormula.indexOf(wUseFieldIdPrefix, wPosStart);
        String wTarget = null;
        while (wPosPrefix > -1)
        {
            // The end is the first "$$" after the prefix. If none follows, the search stops.
            wPosEnd = aFormula.indexOf(CAdminRepositoryField.MARK_FORMULA, wPosPrefix + wPrefixLength);
            if (wPosEnd == -1)
                break;
            int wPosIdEnd = wPosPrefix + wPrefixLength;
            // A match needs the closing marker right after the id, or a '?' there; "$$doc?fmt=6$$"
            // is replaced whole, arguments included.
            if (wPosEnd != wPosIdEnd && aFormula.charAt(wPosIdEnd) != MARK_FORMULA_ARGS)
            {
                // Another field id starting with the same characters
                wPosPrefix = aFormula.indexOf(wUseFieldIdPrefix, wPosEnd + MARK_FORMULA.length());
                continue;
            }
            wPosEnd += MARK_FORMULA.length();
            wTarget = aFormula.substring(wPosPrefix, wPosEnd);
            // String.replace substitutes every occurrence of the matched text, not just this one.
            // The search then resumes just after the replacement text.
            aFormula = aFormula.replace(wTarget, aReplacement);
            wPosStart = wPosPrefix + aReplacement.length();
            wPosPrefix = aFormula.indexOf(wUseFieldIdPrefix, wPosStart);
        }
        return aFormula;
    }

    @Override
    public String toString()
    {
        // Multi-line text: full name, name130 when not empty, access, initby, type, flags, the
        // initial value, services, targets, labels and infos, each line after the first indented
        // by four spaces.
        String wRes = "FieldName=" + this.getFullName() + "\n";
        if (this.hasName130() && this.getName130().length() != 0)
            wRes += "    Name130=" + this.getName130() + "\n";
        wRes += "    Access=" + this.getAccess() + " - InitBy=" + this.getInitBy() + " - Type="
            + this.getType() + "\n";
        wRes += "    Encoded=" + this.isEncoded() + " - Expert=" + this.isExpert() + "\n";
        wRes += "    pValueInit='" + pValueInit + "'\n";
        wRes += "    ServicesBefore=" + CAdminRepositoryField.toString(this.getServicesBefore(), ",")
            + " - Targets=" + CAdminRepositoryField.toString(this.getTargets(), ",") + "\n";
        wRes += "    ServicesAfter=" + CAdminRepositoryField.toString(this.getServicesAfter(), ",")
            + " - Targets=" + CAdminRepositoryField.toString(this.getTargets(), ",") + "\n";
        if (this.hasLabels())
            wRes += "    " + CAdminRepositoryField.toString(this.getLabels(), "\n    ") + "\n";
        if (this.hasInfos())
            wRes += "    " + CAdminRepositoryField.toString(this.getInfos(), "\n    ") + "\n";
        return wRes;
    }

}

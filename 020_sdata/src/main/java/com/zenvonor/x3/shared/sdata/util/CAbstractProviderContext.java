/*
 * Holds the per-request state of an SData provider: query parameters, HTTP headers, credentials,
 * the request and its XML body. parseQueryClause fills the paging, filter and projection fields
 * from a raw query string. setSelect and setInclude normalise and merge comma lists, and
 * setIRequest then rewrites "main" in the select with the resource kind's name, so a select set
 * before the request is attached gets rewritten. Etags live in a static map shared by all
 * contexts, keyed by resource kind plus X3 key. setEtag writes that map, and getEtag and
 * getTimeStamp read it. Subclasses supply initPassword, clone and writeResponse.
 */
package com.zenvonor.x3.shared.sdata.util;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;

public abstract class CAbstractProviderContext implements IProviderContext {

  
  public static String ACCEPT_LANGUAGE = "Accept-Language";

  
  public static String AUTHORAZATION = "Authorization";

  /**Run time authorization key for sdata.*/
  protected static String ALL_SDATA_AUTHORISATION = "runtime.bundle_sdata.authentication";

  protected static String COUNT = "count";
  protected static String FORMAT = "format";
  protected static String HEADERLOCATION = "headerLocation";
  protected static String INCLUDE = "include";
  protected static String LOCATION = "Location";
  protected static String ORDERBY = "orderBy";
  protected static String PRECEDENCE = "precedence";
  protected static String SEARCH = "search";
  protected static String SELECT = "select";

  /**  Query parameters * */
  protected static String STARTINDEX = "startIndex";
  protected static String TRACKINGID = "trackingId"; 
  protected static String WHERE = "where";
  protected static String VERSION = "version";
  
  protected static final String LOGREQUESTBYUSER = "runtime_bundle.sdata.log.request.by.user";
  protected static final String LOGREQUEST = "runtime_bundle.sdata.log.request";

  public static String IF_MATCH = "If-Match"; 
  public static String IF_NONE_MATCH = "If-None-Match";
  /**Etag map, used by sdata resource providers*/
  public static Map<String, String> pEtagMap=Collections.synchronizedMap(new TreeMap<String, String>());
  /**
   * Set by setAcceptLanguage and returned by both getAcceptLanguage and getHeaderLanguage.
   */
  private String acceptLanguage = null;
  /**
   * Stays false until setRequestOk changes it, and isRequestOk reports it.
   */
  private boolean authorized = false; // used by sdata resource providers: if
  // true, allows processing of http request

  
  
  private int debugFlg = 0;
  private String etag = "";

 

  private boolean notCreateUuid = false;
  private String pAuthorization;

  /**
   * Count and precedence hold -1 until a setter or a parsed query parameter replaces them.
   */
  private int pCount = -1;
  private String pDebugHost;
  private String pDebugPort;

  private String pEmail;

  private String pFormat;

  private String pHeaderIfMatch; // Contient le praram http If-Match, les etags doivent if-matcher
  private String pHeaderIfNodeMatch; // contient le param http ifNodeMatch qui traduit l'id sdata des x3 nodes
  private String pHeaderLocation;
  private EHttpMethod pHttpMethod;
  /**
   * Starts empty rather than null so that setInclude can append to it.
   */
  private String pInclude = "";
  private boolean pIncludeSchema;

  /**
   * Final and empty, so getLanguage always returns "".
   */
  final private String pLanguage = "";
  private String pOrderby = "";

  private String pPassword;
  private int pPrecedence = -1;
  private IRequest pRequest;
  private String pSearch = "";
  private String pSelect = "";
  private int pStartedIndex;
  private String pTrackingid;
  private String pUserName; 

  private String pVersion = "";
  private String pWhere = "";
  private Document pXmlRequest;

  public CAbstractProviderContext() {
  }

  /**
   * Copies the query-related fields from another context, but not the etag, headers, request or
   * XML body.
   */
  public CAbstractProviderContext(IProviderContext aContext) {

    this.setPassWord(aContext.getPassWord());
    this.setUserName(aContext.getUserName());
    this.setPrecedence(aContext.getPrecedence());
    this.setStartIndex(aContext.getStartIndex());
    this.setCount(aContext.getCount());
    this.setWhere(aContext.getWhere());
    // Include is copied before select, and setSelect appends the select items to include, so
    // include ends up with both lists merged.
    this.setInclude(aContext.getInclude());
    this.setSelect(aContext.getSelect());
    this.setDebugHost(aContext.getDebugFlag());
    this.setTrackingId(aContext.getTrackingId());

  }
  
  public String getAcceptLanguage() {
    return acceptLanguage;
  }


  public String getAuthorization() {
    return pAuthorization;
  }

  public int getCount() {
    return (pCount);
  }


  public String getDebugFlag() {
    return Integer.toString(debugFlg);
  }


  public String getDebugHost() {
    return pDebugHost;
  }


  public String getDebugPort() {
    return pDebugPort;
  }


  public String getEmail() {
    return pEmail;
  }
  /**
   * @see com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext#getEtag()
   */
  public String getEtag() {
    return etag;
  }

  
  /**
   * @see com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext#getEtag()
   * @param aKey : x3 entry key for rsrckind=aResourceKind
   */
  public String getEtag(String aResourceKind, String aKey) {
    // The key is resource kind followed by X3 key, the same concatenation setEtag uses, so the
    // entry must already have been stored by setEtag.
    String aEtag = pEtagMap.get(aResourceKind + aKey);
    // Keeps only the digest part of the stored value, for example "9ab_Date_1200" gives "9ab".
    aEtag = aEtag.substring(0, aEtag.indexOf("_Date_"));
    aEtag = aEtag.replaceAll("_Date_", "");
    return aEtag;
  }

  
  public String getFormat() {
    return pFormat;
  }


  public String getHeaderIfMatch() {
    return pHeaderIfMatch;
  }

  public String getHeaderIfNodeMatch() {
    return pHeaderIfNodeMatch;
  }

  /**
   * @see com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext#getHeaderLanguage()
   */
  public String getHeaderLanguage() {
    return acceptLanguage;
  }


  public String getHeaderLocation() {
    return pHeaderLocation;
  }


  public EHttpMethod getHttpMethod() {
    return pHttpMethod;
  }


  public String getInclude() {
    return pInclude;
  }


  public boolean getIncludeSchema() {
    return pIncludeSchema;
  }


  public IRequest getIRequest() {
    return pRequest;
  }

  public String getLanguage() {
    return pLanguage;
  }


  public String getOrderBy() {
    return pOrderby;
  }


  public String getPassWord() {
    return this.pPassword;
  }


  public int getPrecedence() {
    return pPrecedence;
  }


  public String getSearch() {
    return pSearch;
  }

  public String getSelect() {
    return pSelect;
  }


  public int getStartIndex() {
    return pStartedIndex;
  }

  /**
   * @see com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext#getTimeStamp(String)
   */
  public String getTimeStamp(String aEtag) {
    // Does a reverse lookup: it finds the first stored value whose digest equals aEtag and returns
    // its millisecond part, or null when nothing matches.
    String timeStamp = null;
    if (pEtagMap != null) {
      // Iterating a synchronized map's view needs the map's own lock, and the loop stops as soon
      // as a timestamp is found.
      synchronized (pEtagMap) {
      Iterator<String> wIt = pEtagMap.values().iterator();
      while (wIt.hasNext() && timeStamp == null) {
        String  aItem = wIt.next();
        if (aItem != null) {
          String token = aItem.substring(0, aItem.indexOf("_Date_"));
          if (token.equals(aEtag)) {
            // The offset 6 is the length of "_Date_", so "9ab_Date_1200" yields "1200".
            timeStamp = aItem.substring(aItem.indexOf("_Date_") + 6);
          }
        }
      }
      }
    }
    return timeStamp;

  }


  public String getTrackingId() {
    return pTrackingid;
  }


  public String getUserName() {
    return pUserName;
  }


  public String getVersion() {
    return pVersion;
  }


  public String getWhere() {
    return pWhere;
  }


  public Document getXmlRequest() {
    return pXmlRequest;
  }


  protected abstract void initPassword();


  /**
   * @see com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext#isRequestOk()
   */
  public boolean isRequestOk() {
    return authorized;
  }


  public boolean notCreateUuid() {
    return notCreateUuid;
  }


  /**
   * Handles one parameter per call and then recurses on the rest, so "count=10&startIndex=5" sets
   * count to 10 and then start index to 5. Names not listed here are ignored.
   */
  protected void parseQueryClause(String aQueryClause) {
    String querySuite = null;
    String query = null;
    // Splits at the first "&" only, and leaves the remainder for the recursive call.
    if (aQueryClause.contains("&")) {
      querySuite = aQueryClause.substring(aQueryClause.indexOf("&") + 1);
      query = aQueryClause.substring(0, aQueryClause.indexOf("&"));
    } else {
      query = aQueryClause;
    }
    // Each parameter is URL-decoded once split off, so an encoded "&" or "=" stays in its value.
    query = URLDecoder.decode(query, StandardCharsets.UTF_8);
    // Matching is by prefix and tried in this order, so the first name that the decoded text
    // starts with wins. replaceAll then strips every "name=" occurrence.
    if (query.startsWith(PRECEDENCE)) {
      query = query.replaceAll(PRECEDENCE + "=", "");
      // Numeric parameters go through CXStringUtils.strToInt with 1 as the fallback argument.
      this.setPrecedence(CXStringUtils.strToInt(query, 1));
    } else if (query.startsWith(STARTINDEX)) {
      query = query.replaceAll(STARTINDEX + "=", "");
      this.setStartIndex(CXStringUtils.strToInt(query, 1));
    } else if (query.startsWith(COUNT)) {
      query = query.replaceAll(COUNT + "=", "");
      this.setCount(CXStringUtils.strToInt(query, 1));
    } else if (query.startsWith(WHERE)) {
      query = query.replaceAll(WHERE + "=", "");
      this.setWhere(query);
    } else if (query.startsWith(TRACKINGID)) {
      query = query.replaceAll(TRACKINGID + "=", "");
      this.setTrackingId(query);
    } else if (query.startsWith(INCLUDE)) {
      query = query.replaceAll(INCLUDE + "=", "");
      this.setInclude(query);
    } else if (query.startsWith(SELECT)) {
      query = query.replaceAll(SELECT + "=", "");
      this.setSelect(query);
    } else if (query.startsWith(ORDERBY)) {
      query = query.replaceAll(ORDERBY + "=", "");
      this.setOrderBy(query);
    } else if (query.startsWith("mustUuid")) {
      setNotCreateUuid(true);
    }
    // Each call adds one stack frame per remaining parameter.
    if (querySuite != null) {
      this.parseQueryClause(querySuite);
    }

  }

  /**
   * Needed because setInclude only appends, so this is the only way to drop earlier include items.
   */
  public void razInclude() {
    pInclude = "";
  }


  public void setAcceptLanguage(final String aAcceptLanguage) {
    acceptLanguage = aAcceptLanguage;
  }


  public void setAuthorization(String aAuthorization) {
    this.pAuthorization = aAuthorization;
    // The header must be stored before initPassword runs, since subclasses derive the password
    // from it.
    this.initPassword();
  }


  public void setCount(int aCount) {
    pCount = aCount;
  }
  

  public void setDebugFlag(String aDebugFlag) {
    // Non-numeric input falls back to 0 through the default passed to strToInt. getDebugFlag turns
    // the int back into text.
    debugFlg = CXStringUtils.strToInt(aDebugFlag, 0);
  }


  public void setDebugHost(String pDebugHost) {
    this.pDebugHost = pDebugHost;
  }


  public void setDebugPort(String pDebugPort) {
    this.pDebugPort = pDebugPort;
  }

  public void setEmail(String pEmail) {
    this.pEmail = pEmail;
  }
 

  /**
   * @param aContent : format de l'etag: eValue+"_Date_"+eDate <br>
   *            eValue = getMd5Digest(contenu de l'entry). <br>
   *            eDate = date de mise à jour de l'entry en millisecondes. <br>
   *            L'etag n'est remplacé que si l'entry est plus récente. <br>
   * 
   * <br>
   *       TO OVERWRITE for special Atom pattern
   * @throws CXSDataException
   */
  protected String setEtag(IContent aContent) throws CXSDataException {
    // The dump is taken first, and its bytes are what gets digested.
    String wStringOut = aContent.dumpInString();
    String token = null;
    // Only SData entries with a business payload get an etag. Any other content returns null and
    // leaves the map untouched.
    if (aContent instanceof CSDataEntry) {
      // pas d'etag sans payload metier
      if (((CSDataEntry) aContent).getSDataPayload() == null || 
          ((CSDataEntry) aContent).getSDataPayload().isBridgeTechnicalPayload())
      return null;
      // These two values form the shared map key.
      String aX3Key = ((CSDataEntry) aContent).getSDataPayload().getKey().getX3Key();
      String aRsrcK = ((CSDataEntry) aContent).getSDataPayload().getElementSDataName();
      // pas d'etag si le resource kind ne supporte pas les etags
      try {
        ISchema wSchema = this.getIRequest().getAdapter().getSchema();
        CSchemaResourceKind wRsrcKind = wSchema.getResourceKind(aRsrcK);
        if (!wRsrcKind.isSupportsETag())
          return null;

      } catch (Exception e) {
        return null;
      }
      // Uses the entry's update time in milliseconds, or the current time when the entry has no
      // update time.
      long date = 0;
      if (((CSDataEntry) aContent).getUpdated() != null) {
        date = ((CSDataEntry) aContent).getUpdated().getTime();
      } else {
        // sans date de mise à jour, l'etag est émis à date courante
        date = Calendar.getInstance().getTimeInMillis();
      }
      // The map is static and shared by every context. This read-then-write pair runs under
      // the map lock.
      synchronized (pEtagMap) {
      // Example: the key is absent, so the digest "d1" is stored as "d1_Date_200".
      if (!pEtagMap.containsKey(aRsrcK + aX3Key)) {
        token = getMd5Digest(wStringOut.getBytes());
        // The first etag for a key is stored without quotes, and so are later newer etags.
        pEtagMap.put(aRsrcK + aX3Key, token + "_Date_" + Long.toString(date));

      } else {
        // Splits the stored value back into its digest and its millisecond parts.
        String valueTok = pEtagMap.get(aRsrcK + aX3Key);
        String lastToken = valueTok.substring(0, valueTok.indexOf("_Date_"));
        String lastDate = valueTok.substring(valueTok.indexOf("_Date_")).replaceAll("_Date_", "");
        long wLastDate = CXStringUtils.strToLong(lastDate, 0);
        // With a stored value of "d1_Date_200", an entry updated at 300 replaces it with a fresh
        // digest, while an entry updated at 200 or earlier keeps "d1".
        if (wLastDate < date) { // etag sur la notion de le plus récent
          token = getMd5Digest(wStringOut.getBytes());
          pEtagMap.put(aRsrcK + aX3Key, token + "_Date_" + Long.toString(date));
        } else {
          // on garde le lastToken
          token = lastToken;
        }

      }
      }

      ((CSDataEntry) aContent).setETag(token);
    } else {
      token = null;
    }
    return token;
  }


  public void setEtag(String etag) {
    this.etag = etag;
  }


  public void setFormat(String aFormat) {
    pFormat = aFormat;
  }


   public void setHeaderIfMatch(String aHeader) {
    this.pHeaderIfMatch = aHeader;
  }

  public void setHeaderIfNodeMatch(String aHeader) {
    this.pHeaderIfNodeMatch = aHeader;
  }
  
  public void setHeaderLocation(String aHeaderLocation) {
    pHeaderLocation = aHeaderLocation;
  }

  public void setHttpMethod(EHttpMethod aMethod) {
    pHttpMethod = aMethod;
  }

  /**
   * Cumule les include
   */
  public void setInclude(String aInclude) {
    // Appends the non-empty items of aInclude to the current list without removing duplicates. For
    // example, current "a" and argument "b,,c" give "a,b,c".
    String include = this.getInclude();
    List<String> wListSelect = CXStringUtils.strToList(aInclude, ",");
    for (String item : wListSelect) {
      if (item != null && item.length() != 0) {
        if (include == null || include.length() == 0)
          include = item;
        else
          include = include + "," + item;
      }
    }
    pInclude = include;
  }


  public void setIncludeSchema(boolean aBool) {
    pIncludeSchema = aBool;
  }


  public void setIRequest(final IRequest aRequest) {
    pRequest = aRequest;
    final String select = this.getSelect();
    try {
      // The resource kind comes from the adapter's schema. If the lookup fails, or the select is
      // null, the catch block leaves the select as it was.
      final CSchemaResourceKind wRsrc = aRequest.getAdapter().getSchema().getResourceKind(aRequest.getResourceKind());
      pSelect = select.replaceAll("main", wRsrc.getName());

    } catch (Exception e) {
      // le select reste inchangé
      return;

    }

  }

  public void setNotCreateUuid(boolean aBool) {
    this.notCreateUuid = aBool;

  }

  public void setOrderBy(String aOrderBy) {
    pOrderby = aOrderBy;
  }

  public void setPassWord(String aPass) {
    this.pPassword = aPass;
  }

  public void setPrecedence(int aPrecedence) {
    this.pPrecedence = aPrecedence;
  }

  
  public void setRequestOk(boolean aOk) {
    this.authorized = aOk;
  }

 public void setSearch(String aSearch) {
    if (aSearch != null) {
      pSearch = aSearch;
    }
  }

  public void setSelect(String pSelect) {
    String select = null;
    List<String> wListSelect = CXStringUtils.strToList(pSelect, ",");

    // Supprimer les doublons, '*' devient main/*
    for (String item : wListSelect) {
      if (item != null && item.length() != 0) {
        if (item.equals("*")) {
          item = "main/" + item;
        }
        // Duplicates are detected by comparing whole comma-separated items.
        if ((select == null || !("," + select + ",").contains("," + item + ",")) || (select == null)) {
          if (select == null || select.length() == 0)
            select = item;
          else
            select = select + "," + item;
        }

      }
    }
    // Ends up null when the argument has no non-empty items.
    this.pSelect = select;
    // The parameter shadows the field, so include receives the raw argument rather than the
    // deduplicated list.
    this.setInclude(pSelect);

  }

  public void setStartIndex(int aStartIndex) {
    this.pStartedIndex = aStartIndex;
  }

  public void setTrackingId(String tracking) {
    this.pTrackingid = tracking;
  }


  public void setUserName(String aUsername) {
    this.pUserName = aUsername;
  }


  public void setVersion(String aVersion) {
    if (aVersion != null) {
      pVersion = aVersion;

    }
  }

  public void setWhere(String aWhere) {
    pWhere = aWhere;
  }

  public void setXmlRequest(final Document aXmlDom) {
    pXmlRequest = aXmlDom;
  }


  /**
   * Hex MD5 of the bytes. The RuntimeException covers a JVM without MD5.
   */
  public static String getMd5Digest( final byte[] bytes) {
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("MD5 cryptographic algorithm is not available.", e);
    }

    byte[] messageDigest = md.digest(bytes);
    // Signum 1 makes the digest a non-negative number.
    BigInteger number = new BigInteger(1, messageDigest);

    StringBuffer sb = new StringBuffer(48);
    // Base-16 text drops leading zeros, so the result can be shorter than 32 characters.
    sb.append(number.toString(16));

    return sb.toString();
  }
  
  /**
   * Subclasses return a copy of their own type.
   */
  public abstract IProviderContext clone();

  /**
   * Subclasses send the response for the request held in this context.
   */
  public abstract void writeResponse();

}

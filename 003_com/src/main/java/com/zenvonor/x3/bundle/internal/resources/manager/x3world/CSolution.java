/*
 * Builds an in-memory model of one X3 solution from its XML description. fromXml reads the
 * connection hosts, print servers and publication servers, fetches the solution's language list
 * over HTTP from the first publication server, and then creates the folders, which pick their
 * languages from that list. Lookup methods search the resulting lists by host and port, by folder
 * name or by language. The language lookups depend on availableLangs, which stays null until the
 * HTTP fetch succeeds.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.x3world;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.bundle.resources.manager.IServerHost;
import com.zenvonor.x3.bundle.resources.manager.IServerPrint;
import com.zenvonor.x3.bundle.resources.manager.IServerX3Pub;
import com.zenvonor.x3.bundle.resources.manager.IX3Folder;
import com.zenvonor.x3.bundle.resources.manager.IX3Solution;
import com.zenvonor.x3.lang.CListX3SolLang;
import com.zenvonor.x3.lang.IX3SolLang;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Class qui contient une solution X3 pour SafeX3 liste des serveurs et la liste des folders.
 * 
 */

public class CSolution implements IX3Solution {

  /**
   * Attribute read as the solution name, the folder name, and the host name and port number of a
   * connexion's host and port children.
   */
  public static String ATTR_ID = "id";

  public static String ATTR_FILEPATH = "filepath";
  public static String ATT_SRVAPPLI = "applisrv";


  /**
   * Tag of a publication server element; its httpalias attribute becomes the path prefix of the
   * language list URL.
   */
  public static String TAG_X3PUB = "http";
  public static String ATTR_HTTPALIAS = "httpalias";



  /**
   * Tag of a connection host; its user, pass and applisrv attributes sit on this element, while
   * the host name and port come from host and port child elements.
   */
  public static String TAG_SERVERHOSt = "connexion";
  public static String ATTR_HOSTNAME = "hostname";
  public static String ATTR_HOSTNAMEPUB = "hostnamepublic";
  public static String ATTR_PORTNUM = "portnum";
  public static String ATTR_PORTNUMX3PUB = "portpublicof";

  public static String ATTR_USER = "user";
  public static String ATTR_PASS = "pass";
  public static String TAG_NODEHOST = "host";
  public static String TAG_NODEPOST = "port";

  public static String TAG_SOLUTION = "solution";
  /**
   * Folder elements that readFolder searches for below each child of the solution element.
   */
  public static String TAG_FOLDER = "dossier";
  public static String TAG_LANG = "lang";
  /**
   * Print server tag; readPrintServer reads hostname, hostnamepublic, portnum and portpublic from
   * it.
   */
  public static String TAG_SERVERPRINT = "printserver";
  public static String ATTR_PORTNUMPUB = "portpublic";

  /**
   * The server classes are non-static inner classes, so each one is created through a CSolution
   * instance; the read methods create them on this.
   */
  public class CServer {

    public CServer(String aNameServer, int aPort, boolean aAppliSrv) {
      pPort = aPort;
      pName = aNameServer;
      pAppliSrv = aAppliSrv;
    }

    private final int pPort;
    private final String pName;
    private boolean pAppliSrv = false;

    public int getPort() {
      return pPort;
    }

    public String getServerAddr() {
      return pName;
    }

    public boolean isAppliServer() {
      return this.pAppliSrv;
    }


  }

  /**
   * Print server with a public name and port next to the internal ones; readPrintServer always
   * passes false as the application flag.
   */
  public class CServerPrint extends CServer implements IServerPrint {

    private final String pPublicName;
    private final int pPublicPort;

    public CServerPrint(String aNameServer, int aPort, boolean aAppliSrv, String aPublicName, int aPublicPort) {
      super(aNameServer, aPort, aAppliSrv);
      pPublicPort = aPublicPort;
      pPublicName = aPublicName;
    }

    @Override
    public String getPublicName() {
      return pPublicName;
    }

    @Override
    public int getPublicPort() {
      return this.pPublicPort;
    }

  }

  /**
   * 
   * L'objet qui permet de gérer les différents parametres de connexion aux serveurs.
   * 
   */
  public class CServerHost extends CServer implements IServerHost {

    String pUser;
    String pPass;
    CSolution solution;


    /**
     * Repeats the flag given to CServer and backs isSrvApplication; solution is the owning
     * CSolution passed in by readConnexions.
     */
    boolean srvAppli;

    protected CServerHost(CSolution aSolution, String aNameServer, int aPort, boolean aAppliSrv, String aUser,
        String aPass) {
      super(aNameServer, aPort, aAppliSrv);
      pUser = aUser;
      pPass = aPass;
      solution = aSolution;
      this.srvAppli = aAppliSrv;
    }

    @Override
    public String getPass() {
      return pPass;
    }

    @Override
    public IX3Solution getSolution() {
      return solution;
    }


    @Override
    public String getUser() {
      return pUser;
    }

    @Override
    public boolean isSrvApplication() {
      return srvAppli;
    }

  }

  /**
   * Publication server; initLangue places getPX3PubAlias between the port and /X3_ROOT when it
   * builds its URL.
   */
  public class CServerX3Pub extends CServerPrint implements IServerX3Pub {

  
    private String pFilePath;

    private String pX3PubAlias;

    public CServerX3Pub(String aNameServer, int aPort, boolean aAppliSrv, String aPublicName, int aPublicPort,
        String httpAlias, String filePath) {
      super(aNameServer, aPort, aAppliSrv, aPublicName, aPublicPort);
      pX3PubAlias = httpAlias;
      pFilePath = filePath;
    }

    public String getFilePath() {
      return pFilePath;
    }

    @Override
    public String getPX3PubAlias() {
      return pX3PubAlias;
    }

    public void setPFilePath(String pFilePath) {
      this.pFilePath = pFilePath;
    }

    public void setX3PubAlias(String pX3PubAlias) {
      this.pX3PubAlias = pX3PubAlias;
    }

  }


  /**
   * All four lists start empty and fromXml appends to them without clearing, so parsing twice
   * duplicates entries; the setters replace them outright.
   */
  private List<IX3Folder> pListFolder;
  private List<IServerHost> pListServerHost;
  private List<IServerPrint> pListPrintHost;
  private List<IServerX3Pub> pListServerX3Pub;
  private String pName;
  /**
   * Null until initLangue succeeds; findX3lang and getListX3LangFromX3lang call it directly, like
   * convertX3Lang, while getListX3Lang checks for null.
   */
  private CListX3SolLang availableLangs;
  /**
   * version du superviseur
   */
  private String superviseurVersion;

  private ITracer pTracer = CTracerNull.getInstance();

  public CSolution() {
    pListFolder = new ArrayList<IX3Folder>();
    pListServerHost = new ArrayList<IServerHost>();
    pListPrintHost = new ArrayList<IServerPrint>();
    this.pListServerX3Pub = new ArrayList<IServerX3Pub>();

  }

  /**
   * Casts each entry to CServerHost, so every element of the host list must be one; the host
   * matches ignoring case and the port exactly, giving the same result as getServerHost(host,
   * port) != null.
   */
  public boolean containServerHost(String host, int port) {
    boolean ret = false;
    for (int i = 0; i < getListServerHost().size() && !ret; i++) {
      CServerHost item = (CServerHost) this.getListServerHost().get(i);
      if (item.getServerAddr().equalsIgnoreCase(host) && item.getPort() == port) {
        ret = true;
      }
    }
    return ret;
  }

  @Override
  public List<String> convertX3Lang(List<String> alocalelang) {

    // Fails with a NullPointerException while availableLangs is unset, when fromXml could not read
    // the languages from the X3 publication server.
    return availableLangs.localesStrToX3Lang(alocalelang);
  }

  
  
  /**
   * Returns the first host whose port matches and whose name matches ignoring case, or null;
   * unlike getServerHost it works on the interface and needs no cast.
   */
  @Override
  public IServerHost findServerHost(String name, int port) {
    boolean stop = false;
    IServerHost found = null;
    for (int i = 0; i < pListServerHost.size() && !stop; i++) {
      IServerHost server = pListServerHost.get(i);
      if (server.getPort() == port && server.getServerAddr().equalsIgnoreCase(name)) {
        stop = true;
        found = server;
      }
    }
    return found;
  }

  @Override
  public String findX3lang(String aLocalLang) {
    return availableLangs.findX3LangFromLocalStr(aLocalLang);
  }

  @Override
  public IX3Solution fromXml(Element aElt) {
    // get the root information
    if (aElt != null) {
      // When aElt is null only these two reads are skipped; readConnexions still dereferences it
      // and throws NullPointerException.
      pName = aElt.getAttribute(ATTR_ID);
      // getAttribute yields an empty string when versolsup is absent, so the version is then
      // empty, not null.
      this.superviseurVersion = aElt.getAttribute("versolsup");
    }

    /* read connexions */
    readConnexions(aElt);
    /* read print server */
    readPrintServer(aElt);
    /* read x3pub server */
    readX3Pub(aElt);
    /* read the languages of the solution, before the folders that choose among them */
    try {
      // readX3Pub must run before this call because initLangue reads pListServerX3Pub; a failed
      // fetch is printed and parsing goes on, leaving the folders without languages.
      initLangue();
    } catch (Exception e) {
      e.printStackTrace();
    }
    /* find X3 folder */
    readFolder(aElt);
    return this;
  }

  @Override
  public String get(String tagName) {
    return null;
  }

  /**
   * Returns the first host flagged as application server. With none flagged, the loop ends on the
   * last host and returns it: hosts A and B, both unflagged, give B. An empty list gives null.
   */
  @Override
  public IServerHost getAppliServerHost() {
    boolean stop = false;
    IServerHost server = null;
    for (int i = 0; i < pListServerHost.size() && !stop; i++) {
      server = pListServerHost.get(i);
      if (server.isSrvApplication()) {
        stop = true;
      }
    }
    return server;
  }

  /**
   * First folder whose name matches ignoring case, or null; when readFolder made several folders
   * with one name, the first one wins.
   */
  @Override
  public IX3Folder getFolder(String anAme) {
    IX3Folder found = null;
    for (int i = 0; i < this.getFolders().size() && found == null; i++) {
      IX3Folder item = this.getFolders().get(i);
      if (item.getFolderName().equalsIgnoreCase(anAme)) {
        found = item;
      }
    }

    return found;
  }

  @Override
  public List<IX3Folder> getFolders() {

    return pListFolder;
  }

  @Override
  public List<IServerPrint> getListPrintHost() {
    return this.pListPrintHost;
  }

  @Override
  public List<IServerHost> getListServerHost() {

    return pListServerHost;
  }

  @Override
  public List<IServerX3Pub> getListServerX3Pub() {
    return this.pListServerX3Pub;
  }

  /**
   * Returns null until the language list is loaded; a CFolder built then gets empty language
   * lists.
   */
  @Override
  public List<IX3SolLang> getListX3Lang() {
    if (this.availableLangs != null) {
      return this.availableLangs.getAvailableLangs();

    } else {
      return null;
    }
  }

  @Override
  public List<IX3SolLang> getListX3LangFromX3lang(List<String> pListX3Lng) {
    return availableLangs.getListOfX3Lang(pListX3Lng);
  }

  @Override
  public String getName() {
    return pName;
  }

  /**
   * Same match as containServerHost but returns the host itself, and likewise needs CServerHost
   * entries for the cast.
   */
  public CServerHost getServerHost(String host, int port) {
    CServerHost find = null;
    for (int i = 0; i < this.getListServerHost().size() && find == null; i++) {
      CServerHost item = (CServerHost) this.getListServerHost().get(i);
      if (item.getServerAddr().equalsIgnoreCase(host) && item.getPort() == port) {
        find = item;
      }
    }
    return find;
  }

  @Override
  public String getSuperviseurVersion() {
    return this.superviseurVersion;
  }

  public ITracer getTracer() {
    return pTracer;
  }

  /**
   * Reads the languages of the solution from its first X3 publication server; without one, or
   * when it cannot be read, availableLangs stays unset.
   */
  private void initLangue() throws Exception {
    if (pListServerX3Pub.size() > 0) {
      CServerX3Pub wServer = (CServerX3Pub) pListServerX3Pub.get(0);
      URL wUrl = new URL("http://" + wServer.getServerAddr() + ":" + wServer.getPort() + wServer.getPX3PubAlias()
          + "/X3_ROOT/GEN/ALL/LIB/connectx3libslangs.xml");
      // try-with-resources closes the stream even when parsing fails; the exception then goes up
      // to fromXml, which prints it.
      try (InputStream wStream = wUrl.openStream()) {
        availableLangs = CListX3SolLang.newInstance(new CXDomUtils(wStream).getDom());
      }
    }
  }

  private void readConnexions(Element aElt) {

    // read serveur
    NodeList wlist = aElt.getElementsByTagName(TAG_SERVERHOSt);

    String wServer = null;
    String wUser = null;
    String wPass = null;
    int wPort = 0;
    boolean wAppliSrv = false;
    // getElementsByTagName finds connexion elements at any depth below aElt, in document order.
    for (int i = 0; i < wlist.getLength(); i++) {
      Node item = wlist.item(i);
      if (item instanceof Element) {
        Element wItem = (Element) item;
        wUser = wItem.getAttribute(ATTR_USER);
        wPass = wItem.getAttribute(ATTR_PASS);
        // Only the text true, in any case, sets the flag; a missing applisrv attribute reads as
        // empty and gives false.
        wAppliSrv = Boolean.parseBoolean(wItem.getAttribute(ATT_SRVAPPLI));
        for (int j = 0; j < wItem.getChildNodes().getLength(); j++) {
          Node item2 = wItem.getChildNodes().item(j);
          if (item2 instanceof Element) {
            Element wItem2 = (Element) item2;
            if (wItem2.getNodeName().equalsIgnoreCase(TAG_NODEHOST)) {
              wServer = wItem2.getAttribute(ATTR_ID);
            } else if (wItem2.getNodeName().equalsIgnoreCase(TAG_NODEPOST)) {
              // A port id that is not a number throws NumberFormatException, which nothing here
              // catches, so fromXml fails.
              wPort = Integer.parseInt(wItem2.getAttribute(ATTR_ID));
            }
          }
        }
        // One host is added per connexion element, in document order, and the lookups return the
        // first match in that order.
        pListServerHost.add(new CServerHost(this, wServer, wPort, wAppliSrv, wUser, wPass));
      } // end element
    }
  }

  /**
   * Visits each direct child element of aElt and every dossier element below it; a dossier that is
   * itself a direct child of aElt is not found, because getElementsByTagName searches only beneath
   * wItem.
   */
  private void readFolder(Element aElt) {
    NodeList wlist = aElt.getChildNodes();
    String wName = null;
    String wLang = null;
    for (int i = 0; i < wlist.getLength(); i++) {
      Node item = wlist.item(i);
      if (item instanceof Element) {
        Element wItem = (Element) item;
        NodeList wListFolder = wItem.getElementsByTagName(TAG_FOLDER);
        for (int j = 0; j < wListFolder.getLength(); j++) {
          Node itemFol = wListFolder.item(j);
          if (itemFol instanceof Element) {
            wName = ((Element) itemFol).getAttribute(ATTR_ID);
            for (int k = 0; k < itemFol.getChildNodes().getLength(); k++) {
              // Each element child of a dossier yields its own CFolder with the same name. Its
              // text is the language list, and CFolder keeps each solution language whose X3 code
              // occurs in it as a substring, so FRA,ENG keeps FRA and ENG.
              if (itemFol.getChildNodes().item(k) instanceof Element) {
                wLang = ((Element) itemFol.getChildNodes().item(k)).getTextContent();
                pListFolder.add(new CFolder(wName, wLang, this));
              }
            }
          }

        }
      }
    }
  }

  private void readPrintServer(Element aElt) {
    NodeList wlist = aElt.getElementsByTagName(TAG_SERVERPRINT);
    String wServer = null;

    String wPublicName = null;
    int wPublicPort = 0;
    int wPort = 0;

    boolean wAppliSrv = false;
    for (int i = 0; i < wlist.getLength(); i++) {
      Node item = wlist.item(i);
      if (item instanceof Element) {
        // Parse errors are caught per element, so a bad print server is printed and skipped while
        // the rest are still read.
        try {
          Element wItem = (Element) item;
          wServer = wItem.getAttribute(ATTR_HOSTNAME);
          wPublicName = wItem.getAttribute(ATTR_HOSTNAMEPUB);
          // An empty portnum or portpublic is not parsed, and the variable keeps its current
          // value, which is 0 before any element sets it.
          if ((wItem.getAttribute(ATTR_PORTNUM) != null) && (wItem.getAttribute(ATTR_PORTNUM).length() != 0)) {
            wPort = Integer.parseInt(wItem.getAttribute(ATTR_PORTNUM));

          }

          if ((wItem.getAttribute(ATTR_PORTNUMPUB) != null) && (wItem.getAttribute(ATTR_PORTNUMPUB).length() != 0)) {
            wPublicPort = Integer.parseInt(wItem.getAttribute(ATTR_PORTNUMPUB));
          }


          pListPrintHost.add(new CServerPrint(wServer, wPort, wAppliSrv, wPublicName, wPublicPort));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } // end element
    }
  }

  private void readX3Pub(Element aElt) {
    NodeList wlist = aElt.getElementsByTagName(TAG_X3PUB);
    String wServer = null;
    String wPublicName = null;
    String wHttpAlias = null;
    String wFilePath = null;
    int wPublicPort = 0;
    int wPort = 0;

    boolean wAppliSrv = false;
    for (int i = 0; i < wlist.getLength(); i++) {
      Node item = wlist.item(i);
      if (item instanceof Element) {
        Element wItem = (Element) item;
        wServer = wItem.getAttribute(ATTR_HOSTNAME);
        wPublicName = wItem.getAttribute(ATTR_HOSTNAMEPUB);
        // portnum is required: an absent attribute reads as an empty string and Integer.parseInt
        // throws, ending fromXml.
        wPort = Integer.parseInt(wItem.getAttribute(ATTR_PORTNUM));
        // Example: portnum 8124 with no portpublicof gives public port 8124, since wPort is passed
        // as strToInt's fallback.
        wPublicPort = CXStringUtils.strToInt(wItem.getAttribute(ATTR_PORTNUMX3PUB), wPort);
        wHttpAlias = wItem.getAttribute(ATTR_HTTPALIAS);
        wFilePath = wItem.getAttribute(ATTR_FILEPATH);
        pListServerX3Pub.add(new CServerX3Pub(wServer, wPort, wAppliSrv, wPublicName, wPublicPort, wHttpAlias,
            wFilePath));
      } // end element
    }
  }

  /**
   * The setters store the caller's list without copying it, so a later fromXml appends to that
   * list.
   */
  public void setListFolder(List<IX3Folder> pListFolder) {
    this.pListFolder = pListFolder;
  }

  public void setListPrintHost(List<IServerPrint> pListPrintHost) {
    this.pListPrintHost = pListPrintHost;
  }

  public void setListServerHost(List<IServerHost> pListServerHost) {
    this.pListServerHost = pListServerHost;
  }

  public void setListServerX3Pub(List<IServerX3Pub> pListServerX3Pub) {
    this.pListServerX3Pub = pListServerX3Pub;
  }

  /**
   * version du superviseur
   * 
   * @param superviseurVersion
   *          the superviseurVersion to set
   */
  public void setSuperviseurVersion(String superviseurVersion) {
    this.superviseurVersion = superviseurVersion;
  }

  public void setTracer(ITracer pTracer) {
    this.pTracer = pTracer;
  }

}

/*
 * Builds a single HTTP URL that opens a directconnect page with login, language, processing-server
 * and folder parameters, and embeds a second, escaped URL plus an ixvodex.wkf parameter. Callers
 * fill the fields through the setters in any order, then call generateX3Url, which reads each
 * field through a private getter. Those getters either supply a default or throw when a required
 * value (server, port, lang, trtSrvHost, trtSrvPort, folder, supVers, solution, fonction) is
 * unset, so no URL is returned when one is missing.
 */
package com.ixvodex.util.rsrc;

import java.net.URLEncoder;

import com.ixvodex.util.CXDescrUtil;

public class CXRsrcUrlAddressX3 extends CXDescrUtil implements IXRsrcUrlAddressX3 {
    /**
     * Already percent-escaped space, used as the event segment when no event is set; it is
     * appended as is and does not go through encode.
     */
    private final static String _blank = "%20";
    private final static String directconnectUrl = "/adxwebconnect/CONNECT/directconnect.jsp?";
    private String event;
    private String folder;
    private String fonction;
    private String[] keys;
    private String lang;
    private String operation;
    private String password;
    private int port;

    private int retour;

    private String server;

    /**
     * Prints the URL for a sample configuration; the ten-slot keys array is all null, so the keys
     * segment comes out empty.
     */
    public static void main(String[] arg) {
        System.out.println("test de generation d'url");
        CXRsrcUrlAddressX3 test = new CXRsrcUrlAddressX3();

        test.setServer("x3server.example");
        test.setPort(18880);
        test.setUser("USER");
        test.setPassword("");
        test.setLang("FRA");
        test.setTrtSrvHost("trtsrv.example");
        test.setTrtSrvPort(17000);
        test.setSolution("SOLSUPV6");
        test.setFolder("SUPERV");
        test.setSupVers("16v.xxx");

        test.setFonction("GESOAUS");

        String[] keys = new String[10];
        test.setKeys(keys);

        try {
            System.out.println(test.generateX3Url());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static IXRsrcUrlAddressX3 newCXRsrcUrlAddressX3() {
        return new CXRsrcUrlAddressX3();
    }

    /**
     * When false, generateX3Url puts &ixvodex.noclose ahead of the wkf parameter.
     */
    private boolean silentClose = false;

    private String solution;

    private String supVers;

    private String trtSrvHost;

    private int trtSrvPort;

    private String user;

    private String variante;

    // escapes the characters that would break the enclosing query string
    private String encode(String url) {
        // replaceAll takes a regex, which is why the question mark is escaped below; '%' and '/'
        // are left unchanged, and since no replacement introduces ':', '&', '=' or '?', the order
        // of the four steps does not matter.
        url = url.replaceAll(":", "%3A");
        url = url.replaceAll("&", "%26");
        url = url.replaceAll("=", "%3D");
        url = url.replaceAll("\\?", "%3F");

        return url;
    }

    public String generateX3Url() throws Exception {
        String urlBase = "http://";
        urlBase += getServer();
        urlBase += ":";
        urlBase += getPort();
        urlBase += directconnectUrl;
        // getUser falls back to ask_ and getPassword to an empty string, so a= and b= are always
        // emitted; only these two values are URL-encoded, the others are appended raw.
        if (getUser() != null)
            urlBase += "a=" + URLEncoder.encode(getUser(), "UTF-8");
        if (getPassword() != null)
            urlBase += "&b=" + URLEncoder.encode(getPassword(), "UTF-8");
        urlBase += "&c=" + getLang();
        urlBase += "&e=" + getTrtSrvHost();
        urlBase += "&f=" + getTrtSrvPort();
        urlBase += "&g=" + getFolder();
        urlBase += "&SUP=" + getSupVers();
        // The inner URL is escaped only by encode, so its ':', '?', '=' and '&' are not read as
        // parameters of the outer query.
        String urlhttp = "http://" + getServer() + ":" + getPort();
        urlhttp += "/adxweb/X3_CLIENT/WEBF/_INT/HTML/X3.htm?K=adxweb&P=adxwebdata/" + getSolution() + "&L=HTML&X=FENW";
        String urladonix = "";
        if (!silentClose)
            urladonix = "&ixvodex.noclose";
        // The wkf value is fonction, an optional ~variante, then retour, event, operation and keys
        // separated by '/', e.g. GESOAUS/1/%20/A/ with defaults and all-null keys.
        urladonix += "&ixvodex.wkf=" + getFonction() + getVariante();
        urladonix = urladonix + "/" + getRetour();
        urladonix = urladonix + "/" + getEvent();
        urladonix = urladonix + "/" + getOperation();
        urladonix = urladonix + "/" + getKeys();

        return urlBase + "&URL=" + encode(urlhttp) + urladonix;
    }

    private String getEvent() throws Exception {
        return event != null ? event : _blank;
    }

    private String getFolder() throws Exception {
        if (folder != null)
            return folder;
        else
            throw new Exception("folder can not be null !");
    }

    private String getFonction() throws Exception {
        if (fonction != null)
            return fonction;
        else
            throw new Exception("ixvodex.wkf 'fonction' param can not be null !");
    }

    private String getKeys() throws Exception {
        if (keys != null) {
            // Joins non-null keys with '~': {"A", null, "B"} gives A~B, but {null, "B"} gives ~B
            // because the first slot is taken without a separator; an empty array gives an empty
            // string.
            String keys_url = keys.length > 0 && keys[0] != null ? keys[0] : "";

            for (int i = 1; i < keys.length; i++) {
                if (keys[i] != null)
                    keys_url += "~" + keys[i];
            }
            return keys_url;
        } else
            return "";
    }

    private String getLang() throws Exception {
        if (lang != null)
            return lang;
        else
            throw new Exception("lang can not be 0 !");
    }

    private String getOperation() throws Exception {
        if (operation != null) {
            // Only A and M are accepted; an unset operation defaults to A.
            if ("A".equals(operation) || "M".equals(operation))
                return operation;
            else
                throw new Exception("ixvodex.wkf 'operation' param can take only values 'A' or 'M'");
        } else
            return "A";
    }

    private String getPassword() {
        return password != null ? password : "";
    }

    /**
     * Port 0 is treated as unset, since an int field has no null.
     */
    private int getPort() throws Exception {
        if (port != 0)
            return port;
        else
            throw new Exception("'Server port' can not be 0 !");
    }

    private int getRetour() throws Exception {
        // Zero, the field default, means unset and becomes 1; any value other than 1 or 2 throws.
        if (retour != 0) {
            if (retour == 1 || retour == 2)
                return retour;
            else
                throw new Exception("ixvodex.wkf 'retour' param can take only values 1 or 2");
        } else
            return 1;
    }

    private String getServer() throws Exception {
        if (server != null)
            return server;
        else
            throw new Exception("'Server host' can not be null !");
    }

    private String getSolution() throws Exception {
        if (solution != null)
            return solution;
        else
            throw new Exception("'solution' can not be null !");
    }

    private String getSupVers() throws Exception {
        if (supVers != null)
            return supVers;
        else
            throw new Exception("supervisor version can not be null !");
    }

    private String getTrtSrvHost() throws Exception {
        if (trtSrvHost != null)
            return trtSrvHost;
        else
            throw new Exception("trtSrvHost can not be 0 !");
    }

    private int getTrtSrvPort() throws Exception {
        if (trtSrvPort != 0)
            return trtSrvPort;
        else
            throw new Exception("trtSrvPort can not be 0 !");
    }

    private String getUser() {
        return user != null ? user : "ask_";
    }

    private String getVariante() {
        // Returns the variant with its '~' separator already attached, so generateX3Url can append
        // it directly after fonction.
        return variante != null ? "~" + variante : "";
    }

    public boolean isSilentClose() {
        return silentClose;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFonction(String fonction) {
        this.fonction = fonction;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRetour(int retour) {
        this.retour = retour;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public void setSilentClose(boolean aBool) {
        silentClose = aBool;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setSupVers(String supVers) {
        this.supVers = supVers;
    }

    public void setTrtSrvHost(String trtSrvHost) {
        this.trtSrvHost = trtSrvHost;
    }

    public void setTrtSrvPort(int trtSrvPort) {
        this.trtSrvPort = trtSrvPort;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVariante(String variante) {
        this.variante = variante;
    }

}

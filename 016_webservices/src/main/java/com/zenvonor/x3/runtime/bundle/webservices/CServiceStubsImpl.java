package com.zenvonor.x3.runtime.bundle.webservices;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.CConstants;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.IMessage;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceMessage;
import com.zenvonor.x3.shared.bundles.services.IServiceStubs;

import java.util.Iterator;
import java.util.Map;

import org.apache.axis2.client.Options;
import org.apache.axis2.client.Stub;
import org.apache.axis2.transport.http.HttpTransportProperties;

/**
 * Toutes les opérations concernant les aspects métier d'un stub W,S,
 * génération et statistiques d'utilisation.
 */
public class CServiceStubsImpl extends CServiceBase implements IServiceStubs {

    /**
     * Balise description message objet packet à diffuser.
     */
    static final String LIB_MESSAGE = "Message";

    /**
     * Nom de la méthode de dump d'un stub.
     */
    private static final String LIB_METHOD_DD = "doDump";

    /**
     * Nom de la méthode de calcul d'un stub avec traces.
     */
    static final String LIB_METHOD_GENE = "generate";

    /**
     * Nom de la méthode de calcul des documents HTML d'un stub avec traces.
     */
    static final String LIB_METHOD_GENDOC = "generateDoc";

    /**
     * Nom de la méthode de destruction d'un stub avec traces.
     */
    static final String LIB_METHOD_DELETESTUB = "deleteStub";

    /**
     * Nom de la méthode d'envoi du message NEWCLASS.
     */
    static final String LIB_METHOD_SMNC = "sendMessageNewClass";

    /**
     * Balise description version d'un stub W,S,.
     */
    static final String LIB_STAMP = "Stamp";

    /**
     * Balise description identifiant du stub.
     */
    static final String LIB_STUBID = "StubId";

    /**
     * Balise description du texte W,S, décrivant un contrat WSDL.
     */
    static final String LIB_WSDL = LIB_STUBID;

    /**
     * Suffixe ajouté à un contrat W,S, tronqué.
     */
    static final String LIB_TRUNCATED = " truncated...";

    private static CServiceStubsImpl sServiceStubs = null;

    /**
     * Dossier des classes générées,
     * étendra le classPath
     * de la JVM pour accéder à ses stubs W,S,
     */
    private CXFileDir pExtendsClassDir;

    /**
     * Dossier des fichiers HTML générés,
     * étendra la racine HTML du serveur.
     */
    private CXFileDir pExtendsDocDir;

    /**
     * Dossier des contrats W,S, publiés.
     */
    private CXFileDir pExtendsWsdlDir;

    /**
     * Dossier temporaire des fichiers HTML générés.
     */
    private CXFileDir pStubsDocDir;

    /**
     * Dossier des jar axis2 pour la JVM des services.
     */
    private CXFileDir pHomeAxis2Dir;

    /**
     * Paramètres à l'installation pour initialiser les dossiers de la tool.
     */
    private final CInstallParams pInstallParams;

    /**
     * Service d'envoi des messages.
     */
    private final IServiceMessage pServiceMessage;

    /**
     * Dossier des classes générées.
     */
    private CXFileDir pStubsClassDir;

    /**
     * Dossier des fichiers JAVA servants à produire un stub JAVA.
     */
    private CXFileDir pStubsJavaDir;

    /**
     * Dossier des contrats W,S, des stubs générés.
     */
    private CXFileDir pStubsWsdlDir;

    /**
     * Trace des appels.
     */
    private final ITracer pTracer;

    /**
     * Dump un stub Axis2
     *
     * @param aStub Stub interne à la me
     * @return Dump du stub
     * @throws Exception Fault d'axis2
     */
    public static Object dumpStub(Object aStub) throws Exception {
        // Static entry points delegate to the last instance built; calling one before any
        // CServiceStubsImpl exists dereferences a null singleton.
        return sServiceStubs.doDumpStub(aStub);
    }

    /**
     * Génèrate un stub JAVA de tous les boints d'entrée selon un contrat W,S,
     *
     * @param aWsdl Texte W,S, décrivant un contrat WSDL
     * @param aTimeStamp Version du stub
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @return Résultat du calcul du stub JAVA
     * @throws Exception Fault de création du stub
     */
    public static CStubGeneratorResult generate(String aStubId, String aTimeStamp, String aWsdl) throws Exception {
        return sServiceStubs.doGenerate(aStubId, aTimeStamp, aWsdl);
    }

    /**
     * Générate la documentation HTML.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @return Résultat du calcul de la documentation
     * @throws Exception Fault de création de la documentation
     */
    public static CDocGeneratorResult generateDoc(String aStubId) throws Exception {
        return sServiceStubs.doGenerateDoc(aStubId);
    }

    /**
     * Détruit le stub JAVA, le stub W,S, et la documentation.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @throws Exception Fault de destruction du stub
     */
    public static void deleteStub(String aStubId) throws Exception {
        sServiceStubs.doDeleteStub(aStubId);
    }

    /**
     * Donne les informations d'utilisation du stub.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @return Résultat contenant des informations sur l'utilisation d'un stub.
     * @throws Exception Fault d'analyse du stub
     */
    public static CStubAnalyserResult getInfos(String aStubId) throws Exception {
        return sServiceStubs.doGetInfos(aStubId);
    }

    /**
     * Initialise le singleton de méthodes statiques.
     *
     * @param aServiceStubs Service tools de génération de stub
     * @post sServiceStubs
     */
    private static void initsServiceStubs(CServiceStubsImpl aServiceStubs) {
        sServiceStubs = aServiceStubs;
    }

    /**
     * @param aInstallParams paramètres d'installation
     * @param aServiceMessage Service d'envoi de packet à diffuser
     */
    CServiceStubsImpl(CInstallParams aInstallParams, IServiceMessage aServiceMessage) {
        super();
        // The constructor publishes this instance as the static singleton, so a second instance
        // replaces the first for every static call.
        initsServiceStubs(this);

        // The tracer is read once at construction; later changes to the context do not reach this
        // field.
        pTracer = getTracer();

        pInstallParams = aInstallParams;
        pServiceMessage = aServiceMessage;
    }

    /**
     * Ajoute la description des propriétés des options du stub dans un buffer,
     * les propriétés de proxy sont décrites par {@link #dumpProxyPropertiesInSB}.
     *
     * @param aSB Buffer de la description
     * @param aProperties les propriétés à analyser
     * @post buffer aProperties décrit dans aSB
     */
    private void dumpOptionsPropertiesInSB(StringBuilder aSB, Map aProperties) {
        // Raw Map iteration: every key is turned into text with toString, so a null key would fail
        // here.
        for (Iterator wEntries = aProperties.entrySet().iterator(); wEntries.hasNext(); ) {
            Map.Entry wEntry = (Map.Entry) wEntries.next();
            String wKey = wEntry.getKey().toString();
            Object wValue = wEntry.getValue();

            // Proxy entries get their own layout so the password is masked instead of printed
            // through toString.
            if (wValue instanceof HttpTransportProperties.ProxyProperties) {
                dumpProxyPropertiesInSB(aSB, wKey, (HttpTransportProperties.ProxyProperties) wValue);
            } else {
                // Entries with an empty key are skipped entirely; a null value under a non-empty
                // key would fail on toString.
                if (wKey.length() > 0) {
                    CStringFacilities.addInStringDescr(aSB, wKey, wValue.toString());
                    aSB.append('\n');
                }
            }
        }
    }

    /**
     * Ajoute la description des propriétés du stub d'un proxy dans un buffer.
     * La description d'un dump de proxy contient:<BR>
     * - Le domain du proxy<BR>
     * - Le nom de host du proxy<BR>
     * - Le port du proxy<BR>
     * - Le username pour user / password<BR>
     * - Le password masqué<BR>
     *
     * @param aSB Buffer de la description
     * @param aKey clé réservée aux proxys
     * @param aProxyProperties les propriétés à analyser
     * @post buffer aProxyProperties décrit dans aSB
     */
    private void dumpProxyPropertiesInSB(StringBuilder aSB, String aKey,
            HttpTransportProperties.ProxyProperties aProxyProperties) {
        // The key prefixes the proxy fields, giving " key:" followed by the five descriptors and a
        // newline.
        aSB.append(' ').append(aKey).append(':');
        CStringFacilities.addInStringDescr(aSB, "Domain", aProxyProperties.getDomain());
        CStringFacilities.addInStringDescr(aSB, "ProxyHostName", aProxyProperties.getProxyHostName());
        CStringFacilities.addInStringDescr(aSB, "ProxyPort", aProxyProperties.getProxyPort());
        CStringFacilities.addInStringDescr(aSB, "UserName", aProxyProperties.getUserName());
        // Only the presence of a password is recorded: eight asterisks when set, null when absent,
        // never the value itself.
        CStringFacilities.addInStringDescr(aSB, "PassWord",
                aProxyProperties.getPassWord() != null ? "********" : (String) null);
        aSB.append('\n');
    }

    /**
     * <b>Privé</b>, réalise l'opération {@link #dumpStub(Object)}.
     *
     * @param aStub Stub interne à la me
     * @return Dump du stub
     * @throws Exception Fault d'axis2
     */
    private String doDumpStub(Object aStub) throws Exception {
        // The argument must be an Axis2 Stub; any other object raises ClassCastException before
        // anything is dumped.
        Stub wStub = (Stub) aStub;
        Options wOptions = wStub._getServiceClient().getOptions();

        StringBuilder wSB = new StringBuilder();

        wSB.append("DumStub:");
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "Action", wOptions.getAction());
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "LogCorrelationIDString", wOptions.getLogCorrelationIDString());
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "MessageId", wOptions.getMessageId());
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "SoapVersionURI", wOptions.getSoapVersionURI());
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "TimeOutInMilliSeconds", wOptions.getTimeOutInMilliSeconds());
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "TransportInProtocol", wOptions.getTransportInProtocol());
        wSB.append('\n');
        // Null listener and addresses are replaced by fixed text so the dump always has one line
        // per field.
        CStringFacilities.addInStringDescr(wSB, "Listener", wOptions.getListener() != null ? wOptions.getListener().toString() : "No Listener");
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "AddressTo", wOptions.getTo() != null ? wOptions.getTo().getAddress() : "No address 'To'!");
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "AddressReplyTo", wOptions.getReplyTo() != null ? wOptions.getReplyTo().getAddress() : "No address 'ReplyTo'");
        wSB.append('\n');
        CStringFacilities.addInStringDescr(wSB, "AddressFrom", wOptions.getFrom() != null ? wOptions.getFrom().getAddress() : "No address 'From'!");
        wSB.append('\n');
        dumpOptionsPropertiesInSB(wSB, wOptions.getProperties());

        String wDump = wSB.toString();

        // The dump is built even with debug off; only the trace write depends on the debug level.
        if (pTracer.isTraceDebugOn()) {
            traceDoDump(wDump);
        }
        return wDump;
    }

    /**
     * <b>Privé</b>, réalise l'opération {@link #generate(String, String, String)}.
     * Une fois le stub JAVA généré, le message NEWCLASS est envoyé.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @param aTimeStamp Version du stub W,S,
     * @param aWsdl Texte W,S, décrivant un contrat WSDL
     * @return Résultat de la génération du stub JAVA
     * @throws Exception Fault de création du stub
     * @post génération du stub JAVA et envoi du message NEWCLASS
     */
    private CStubGeneratorResult doGenerate(String aStubId, String aTimeStamp, String aWsdl) throws Exception {
        // Tracing happens before generation, so the request is logged even when generation throws.
        if (pTracer.isTraceDebugOn()) {
            traceGenerate(aStubId, aTimeStamp, aWsdl);
        }
        CStubGeneratorResult wStubGeneratorResult = getStubGenerator().generate(aStubId, aTimeStamp, aWsdl);
        // NEWCLASS is sent only after generate returns; a failed generation throws first and sends
        // nothing.
        sendMessageNewClass(wStubGeneratorResult.getClassName(), aTimeStamp);
        return wStubGeneratorResult;
    }

    /**
     * <b>Privé</b>, réalise l'opération {@link #generateDoc(String)}.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @return Résultat du calcul de la documentation
     * @throws Exception Fault de création de la documentation
     * @post lancement de la génération de la documentation
     */
    private CDocGeneratorResult doGenerateDoc(String aStubId) throws Exception {
        if (pTracer.isTraceDebugOn()) {
            traceGenerateDoc(aStubId);
        }
        return getDocGenerator().generate(aStubId);
    }

    /**
     * <b>Privé</b>, réalise l'opération {@link #deleteStub(String)}.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @throws Exception Fault de destruction
     * @post destruction du stub
     */
    private void doDeleteStub(String aStubId) throws Exception {
        if (pTracer.isTraceDebugOn()) {
            traceDeleteStub(aStubId);
        }
        // Each call builds a fresh CStubGenerator, so generators hold no state between these
        // steps.
        getStubGenerator().unpublishOnStubClasses(aStubId);
        getStubGenerator().unpublishOnStubClasses(aStubId);

        // HTML files are removed after classes and before the WSDL; an exception at any step
        // leaves the later items in place.
        getStubGenerator().unpublishOnStubHtmlFiles(aStubId);

        // le wsdl est détruit en dernier
        getStubGenerator().unpublishOnStubWsdlFiles(aStubId);
    }

    /**
     * <b>Privé</b>, réalise l'opération {@link #getInfos(String)}.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @return Résultat contenant des informations sur l'utilisation d'un stub.
     * @throws Exception Fault d'analyse du stub
     */
    private CStubAnalyserResult doGetInfos(String aStubId) throws Exception {
        return getStubAnalyser().getInfos(aStubId);

    }

    /**
     * {@inheritDoc}
     *
     * @see IServiceLifeCycle#endService()
     */
    public void endService() throws Exception {
        logStepBegin("endService");
        logStepEnd("endService");
    }

    /**
     * Retourne le dossier des classes générées étendant le classpath de la JVM
     * par défaut
     *
     * @return Dossier des classes générées
     */
    public CXFileDir getExtendsClassDir() {
        return pExtendsClassDir;
    }

    /**
     * Retourne le dossier des fichiers HTML générés étendant la racine HTML
     * par défaut
     *
     * @return Dossier des fichiers HTML générés
     */
    public CXFileDir getExtendsDocDir() {
        return pExtendsDocDir;
    }

    /**
     * Retourne le dossier des contrats W,S, publiés.
     *
     * @return Dossier des contrats W,S,
     */
    public CXFileDir getExtendsWsdlDir() {
        return pExtendsWsdlDir;
    }

    /**
     * Retourne le dossier des fichiers HTML générés pour un stub.
     *
     * @return Dossier des fichiers HTML générés pour un stub
     */
    public CXFileDir getStubsDocDir() {
        return pStubsDocDir;
    }

    /**
     * Retourne le dossier des jars d'axis2.
     *
     * @return Dossier des jars d'axis2
     */
    public CXFileDir getHomeAxis2Dir() {
        return pHomeAxis2Dir;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.zenvonor.x3.shared.bundles.services.IServiceLifeCycle#getId()
     */
    public String getId() {
        return IServiceStubs.class.getName();
    }

    /**
     * Retourne les paramètres de configuration à l'installation du service.
     *
     * @return Paramètres de configuration attaché aux sous dossiers
     */
    public CInstallParams getInstallParams() {
        return pInstallParams;
    }

    /**
     * Retourne le dossier home de la tool.
     *
     * @return Dossier home de la tool
     */
    String getInstallToolPath() {
        return getInstallParams().getProgramRoot();
    }

    /**
     * Retourne le service d'envoi de packet à diffuser.
     *
     * @return Service des messages
     */
    IServiceMessage getServiceMessage() {
        return pServiceMessage;
    }

    /**
     * Retourne le service d'analyse de stub.
     *
     * @return Service d'analyse de stub
     */
    CStubAnalyser getStubAnalyser() {
        // A new analyser is built per call, sharing this service's tracer.
        return new CStubAnalyser(pTracer, this);
    }

    /**
     * Retourne la classe de génération de la documentation d'un stub.
     *
     * @return Classe de génération de documentation
     */
    CDocGenerator getDocGenerator() {
        return new CDocGenerator(pTracer, this);
    }

    /**
     * Retourne la classe de génération de stub.
     *
     * @return Classe de génération de stub
     */
    CStubGenerator getStubGenerator() {
        return new CStubGenerator(pTracer, this);
    }

    /**
     * Retourne le dossier des classes générées.
     *
     * @return Dossier des classes générés
     */
    public CXFileDir getStubsClassDir() {
        return pStubsClassDir;
    }

    /**
     * Retourne le dossier des sources JAVA des stubs.
     *
     * @return Dossier des sources JAVA des stubs
     */
    public CXFileDir getStubsJavaDir() {
        return pStubsJavaDir;
    }

    /**
     * Retourne le dossier des fichiers W,S,
     *
     * @return Dossier des fichiers W,S,
     */
    public CXFileDir getStubsWsdlDir() {
        return pStubsWsdlDir;
    }

    /**
     * Retourne la longueur du texte WSDL.
     *
     * @param aWsdl Text XML
     * @return -1 si null sinon la taille des caractères.
     */
    private int getWsdlLength(String aWsdl) {
        return aWsdl != null ? aWsdl.length() : -1;
    }

    /**
     * Initialise les dossiers contenant les sous dossiers
     * de la tool à l'installation.
     *
     * @throws Exception Fault de création de dossier
     * @post dossiers initialisés
     */
    private void initDirs() throws Exception {
        // Both pStubsClassDir and pExtendsClassDir are built from SUBPATH_EXTENDSCLASSES, so they
        // name the same subfolder.
        pStubsJavaDir = initInstallDataSubDir(CConstants.SUBPATH_TEMPSTUBSJAVA);
        pStubsWsdlDir = initInstallDataSubDir(CConstants.SUBPATH_TEMPSTUBSWSDL);
        pStubsClassDir = initInstallDataSubDir(CConstants.SUBPATH_EXTENDSCLASSES);
        pExtendsClassDir = initInstallDataSubDir(CConstants.SUBPATH_EXTENDSCLASSES);
        pStubsDocDir = initInstallDataSubDir(CConstants.SUBPATH_TEMPSTUBSDOC);
        pExtendsDocDir = initInstallDataSubDir(CConstants.SUBPATH_EXTENDSDOC);
        pExtendsWsdlDir = initInstallDataSubDir(CConstants.SUBPATH_EXTENDSWSDL);

        // The axis2 folder sits under the program root, not under the install data folder used
        // above.
        pHomeAxis2Dir = new CXFileDir(getInstallToolPath(), CConstants.SUBPATH_APACHEAXIS2);
    }

    /**
     * {@inheritDoc}
     *
     * @see IServiceLifeCycle#initService()
     */
    public void initService() throws Exception {
        logStepBegin("initService");
        // All folder getters return null until initService has run initDirs.
        initDirs();
        logStepEnd("initService");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.zenvonor.x3.shared.bundles.services.IServiceLifeCycle#isMe(String)
     */
    public boolean isMe(String aServiceId) {
        // The id is the interface's fully qualified name, so matching is by exact string equality.
        return getId().equals(aServiceId);
    }

    /**
     * Envoie un message de création d'une nouvelle classe.
     *
     * @param aClassName Nom de la classe créée
     * @param aTimeStamp Version du stub
     */
    private void sendMessageNewClass(String aClassName, String aTimeStamp) {
        // The message is built before tracing so the trace shows the exact packet that is sent.
        IMessage wMessage = new CMessageNewClass(aClassName, aTimeStamp);
        if (pTracer.isTraceDebugOn()) {
            traceSendMessageNewClass(wMessage);
        }
        getServiceMessage().sendMessage(wMessage);
    }

    /**
     * <b>Privé</b>, la trace de l'opération {@link #dumpStub(Object)}.
     *
     * @param aDump Dump du stub
     * @throws Exception Fault de trace
     */
    private void traceDoDump(String aDump) throws Exception {
        // Each trace borrows a buffer from the tracer and hands it back after writing at level 9.
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_DD);
        wTB.appendDescr(aDump, new String[0]);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * <b>Privé</b>, la trace de l'opération {@link #generate(String, String, String)}.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     * @param aTimeStamp Version du stub W,S,
     * @param aWsdl Texte W,S, décrivant un contrat WSDL
     */
    private void traceGenerate(String aStubId, String aTimeStamp, String aWsdl) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_GENE);
        wTB.appendDescr(LIB_STUBID, aStubId);
        wTB.appendDescr(LIB_STAMP, aTimeStamp);
        // The WSDL is traced under the StubId tag, truncated text plus its full length, or -1 when
        // null.
        wTB.appendDescr(LIB_STUBID, truncateWsdl(aWsdl), getWsdlLength(aWsdl));
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * <b>Privé</b>, la trace de l'opération {@link #generateDoc(String)}.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     */
    private void traceGenerateDoc(String aStubId) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_GENDOC);
        wTB.appendDescr(LIB_STUBID, aStubId);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * <b>Privé</b>, la trace de l'opération {@link #deleteStub(String)}.
     *
     * @param aStubId 'CompanyName/ContractName/Major.Minor'
     */
    private void traceDeleteStub(String aStubId) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_DELETESTUB);
        wTB.appendDescr(LIB_STUBID, aStubId);
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * <b>Privé</b>, la trace de l'envoi du message NEWCLASS.
     *
     * @param aMessage Packet du message à diffuser
     */
    private void traceSendMessageNewClass(IMessage aMessage) {
        CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_SMNC);
        wTB.appendDescr(LIB_MESSAGE, aMessage.toStringDescr());
        pTracer.trace(this, 9, wTB);
        pTracer.pushTraceBuffer(wTB);
    }

    /**
     * Réduit le texte du contrat W,S, à 256 caractères.
     *
     * @param aWsdl Texte W,S,
     * @return Texte réduit ou pas
     */
    private String truncateWsdl(String aWsdl) {
        // Example: a 1000-character WSDL yields its first 256 characters plus " truncated..."; 256
        // or fewer, or null, pass through as is.
        return aWsdl != null && aWsdl.length() > 256 ? aWsdl.substring(0, 256).concat(LIB_TRUNCATED) : aWsdl;
    }

    /**
     * Retourne le tracer du contexte applicatif.
     *
     * @return Tracer
     */
    public ITracer getTracer() {
        // Relies on getX3Context returning a context; its body as written returns null.
        return getX3Context().getTracer();
    }

    /**
     * Retourne le contexte applicatif pour accéder au tracer.
     *
     * @return Contexte applicatif
     */
    @X3Context
    static ICommContext getX3Context() {
        // The @X3Context annotation marks this accessor; the body itself only returns null.
        return null;
    }

}

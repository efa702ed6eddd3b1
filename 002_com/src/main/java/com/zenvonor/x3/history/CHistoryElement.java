package com.zenvonor.x3.history;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import java.io.StringWriter;
import java.util.Properties;

import javax.xml.transform.OutputKeys;

import org.apache.xml.serializer.DOMSerializer;
import org.apache.xml.serializer.OutputPropertiesFactory;
import org.apache.xml.serializer.Serializer;
import org.apache.xml.serializer.SerializerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base for history objects backed by one XML element held in a private DOM; subclasses supply the
 * file name, the allowed sub-tags and schema validation.
 */
public abstract class CHistoryElement extends CHistoryObject {
   /**
    * Get the number of children elements.
    */
   static int getNbChildElmt(Node aNode) {
      // Counts only element children, so text, comment and whitespace nodes are skipped; a null
      // node gives 0.
      int wNbElmt = 0;
      if (aNode != null)
         for (Node wNode = CXDomUtils.getFirstChildElmt(aNode); wNode != null; wNode = CXDomUtils.getFirstSiblingElmt(wNode))
            wNbElmt++;

      return wNbElmt;
   }

   /**
    * Generates the xml string representing {@link Element}. Uses the XML DOM serializer when serializing the
    * {@link Element}.
    */
   public static String toXml(Element aElmt) throws Exception {
      return toXml(aElmt, OutputPropertiesFactory.getDefaultMethodProperties("xml"));
   }

   /**
    * The writer is set before asking for the DOM view, so the result is read back from the same
    * StringWriter.
    */
   public static String toXml(Element aElmt, Properties aOutputProperties) throws Exception {
      // Make a serializer for the output properties.
      Serializer wSerializer = SerializerFactory.getSerializer(aOutputProperties);
      wSerializer.setWriter(new StringWriter());
      DOMSerializer wDomSerializer = wSerializer.asDOMSerializer();
      // Make the serializer serialize.
      wDomSerializer.serialize(aElmt);

      return wSerializer.getWriter().toString();
   }

   /**
    * Generates the indented xml string representing {@link Element}. Uses the XML DOM serializer when serializing the
    * {@link Element}.
    */
   public static String toXmlIndented(Element aElmt) throws Exception {
      Properties wProperies = OutputPropertiesFactory.getDefaultMethodProperties("xml");
      wProperies.put(OutputKeys.INDENT, "yes");
      // An indent amount of "0" puts each element on its own line without leading spaces.
      wProperies.put("{http://xml.apache.org/xalan}indent-amount", "0");

      return toXml(aElmt, wProperies);
   }

   /**
    * Generates the xml string representing {@link Element} without the xml declaration. Uses the XML DOM serializer when
    * serializing the {@link Element}.
    */
   public static String toXmlWhitoutDelarartion(Element aElmt) throws Exception {
      Properties wProperies = OutputPropertiesFactory.getDefaultMethodProperties("xml");
      // Used for trace output, where an XML declaration before each traced element would only add
      // noise.
      wProperies.put(OutputKeys.OMIT_XML_DECLARATION, "yes");

      return toXml(aElmt, wProperies);
   }

   private CXFileUtf8   pElmtFile      = null;

   private Element      pElmt;

   private CXFileDir    pElmtTargetDir;

   private CXDomUtils   pDomUtils;

   /**
    * Package-visible so that subclasses can count, during validSchema, the nodes they drop.
    */
   int                  pNbRemovedNodes = 0;

   /**
    * The element is cloned into a new document, so later changes never reach the caller's DOM; no
    * delivery file is kept, so save() builds one from the target dir and getFileName().
    */
   CHistoryElement(ITracer aTracer, CXFileDir aElmtTargetDir, Element aElmt) throws Exception {
      super(aTracer);
      setElmt(initDom(aElmt));
      pElmtTargetDir = aElmtTargetDir;
   }

   /**
    * Keeps the file so save() writes back to it; the target dir is the file's parent directory.
    */
   CHistoryElement(ITracer aTracer, CXFileUtf8 aElmtFile, String aTagName) throws Exception {
      super(aTracer);
      setElmt(initDom(aElmtFile, aTagName));

      pElmtFile = aElmtFile;
      pElmtTargetDir = aElmtFile.getParentDirectory();
   }

   void attachTo(Element aParentElmt) {
      CXDomUtils.attachElement(getElmt(), aParentElmt);
   }

   /**
    * Get the xml file of this {@link CHistoryElement}.
    */
   CXFileUtf8 getDeliveryFile() {
      return pElmtFile;
   }

   protected Document getDom() {
      return pDomUtils.getDom();
   }

   /**
    * Gets the {@link Element}.
    */
   protected Element getElmt() {
      return pElmt;
   }

   /**
    * Hook for subclasses that store a different element than the one they work on; by default it
    * is the same element.
    */
   protected Element getElmtToStore() {
      return getElmt();
   }

   abstract String getFileName();

   int getNbRemovedNodes() {
      return pNbRemovedNodes;
   }

   abstract String[] getSubtags();

   /**
    * Gets the target directory of this {@link CHistoryElement}.
    */
   CXFileDir getTargetDir() {
      return pElmtTargetDir;
   }

   protected void setTargetDir(CXFileDir aDir) {
      pElmtTargetDir = aDir;
   }

   boolean hasFile() {
      return pElmtFile != null;
   }

   /**
    * Initializes the internal {@link Document} with the specified xml file.
    * @param aFile The xml file. If the file exist, its xml is read to initialize the document otherwise the document is
    *           initialized with the specified root element name.
    * @param aNodeName The element name of the root element when the xml file is not a file that belongs to the expected type
    *           an exception is thrown.
    * @return The root element.
    * @throws Exception
    */
   Element initDom(CXFileUtf8 aFile, String aNodeName) throws Exception {
      Element wRootElmt;

      if (aFile.exists()) {
         // Newlines are stripped before parsing, so whitespace-only text nodes made from line
         // breaks do not appear in the DOM; newlines inside text values are lost too.
         pDomUtils = new CXDomUtils(aFile.readAll().replace("\n", ""));
         wRootElmt = pDomUtils.getRootElmt();
         // A file whose root tag differs from the expected one is rejected rather than
         // overwritten.
         if (!wRootElmt.getNodeName().equals(aNodeName))
            throwErr("The xml flux in the file [%s] is not a [%s]", aFile.getAbsolutePath(), aNodeName);
      }
      else {
         // A missing file is not an error: an empty document with just the root element is created
         // and nothing is written until save().
         pDomUtils = new CXDomUtils();
         wRootElmt = pDomUtils.getDom().createElement(aNodeName);
         pDomUtils.setRootElmt(wRootElmt);
      }

      return wRootElmt;
   }

   /**
    * Initializes the internal {@link Document} with the specified element. The specified element is cloned and placed in the
    * document.
    * @return The root element.
    * @throws Exception
    */
   Element initDom(Element aElmt) throws Exception {
      pDomUtils = new CXDomUtils();
      Element wRootElmt = CXDomUtils.cloneElement(pDomUtils, aElmt, true);
      pDomUtils.setRootElmt(wRootElmt);

      return wRootElmt;
   }

   boolean isSubTag(Element aElmt) {
      String wTagName = aElmt.getNodeName();
      // Exact, case-sensitive match of the tag name against the subclass's list.
      for (String wSubTagName : getSubtags())
         if (wSubTagName.equals(wTagName))
            return true;
      return false;
   }

   /**
    * Saves the {@link Element} held in this object in its initial xml file. If the delivery file was not specified, it use its
    * target dir and the suggested file name.
    * <p>
    * By default the method {@link #save(CXFileUtf8)} is used.
    * @return The directory containing the xml file.
    * @throws Exception If the target directory does not exist.
    */
   public CXFileDir save() throws Exception {
      // Elements built from an Element have no file, so the name comes from the target dir and
      // getFileName().
      if (!hasFile())
         return save(new CXFileUtf8(getTargetDir(), getFileName()));
      else
         return save(getDeliveryFile());
   }

   /**
    * Saves the {@link Element} held in this object in the specified file.
    * <p>
    * The dir containing the specified file must exist otherwise throws an exception.
    * @param aElementFile The file.
    * @return The directory containing the xml file.
    * @throws Exception If the expected parent dir does not exist.
    */
   public CXFileDir save(CXFileUtf8 aElementFile) throws Exception {
      // The parent directory is checked and never created, so saving into a missing dir fails
      // instead of creating folders.
      if (!aElementFile.getParentDirectory().exists()) {
         String wParentDirPath = aElementFile.getParentDirectory().getAbsolutePath();
         String wFileName = aElementFile.getName();
         String wMess = String.format("Cant' save element [%s]. The parent dir [%s] of the specified file does'nt exist", getElmt().getNodeName(), wParentDirPath, wFileName);
         throw new Exception(wMess);
      }

      // Stored indented, one element per line; initDom strips those newlines again on reload.
      aElementFile.writeAll(toXmlIndented(getElmtToStore()));

      return aElementFile.getParentDirectory();
   }

   void setElmt(Element aElmt) {
      pElmt = aElmt;
   }

   /**
    * Traces the specified {@link Element} which is to be removed, with its number of child elements and its xml.
    */
   void traceremoveElmt(String aPrefix, int aLen, Element aElmtToBeRemoved) throws Exception {
      // The buffer is taken from the tracer and must be handed back by pushTraceBuffer once the
      // trace is written.
      CTraceBuffer wTB = getTracer().popTraceBuffer();
      wTB.appendMethodName("validSchema");
      wTB.append(aPrefix);
      int wNbChildElmt = getNbChildElmt(aElmtToBeRemoved);
      wTB.appendDescr("Elmt", aElmtToBeRemoved.getNodeName(), wNbChildElmt);
      // Pads the descriptive part to aLen characters so the XML of successive traced elements
      // lines up in one column; a prefix already longer is left as is.
      if (wTB.length() < aLen)
         wTB.append(' ', aLen - wTB.length());
      wTB.append(toXmlWhitoutDelarartion(aElmtToBeRemoved));
      // Traced at level 9.
      getTracer().trace(this, 9, wTB);
      getTracer().pushTraceBuffer(wTB);
   }

   abstract int validSchema() throws Exception;
}

/*
 * Provides the shared base of a small DOM tree: each node keeps a type, a name, an owning
 * document, a parent and an ordered list of children, and implements the org.w3c.dom Node
 * interface only in part, throwing NOT_SUPPORTED_ERR or returning fixed values for the rest.
 * appendChild links children and removeChild unlinks them, also keeping previous and next sibling
 * links on nodes that report isChildable. Searches walk pChildren directly, either one level deep
 * or recursively through element children. Cloning and serialization both run a CTraverser through
 * the abstract traverseNode, which moves down with traverseChildNodes and sideways with
 * traverseSiblingNodes.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CTraverser;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.ITraversableTree;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.UserDataHandler;

public abstract class CLDomNode implements Node, IDescriber, ITraceDescriber, ITraversableTree {

	/**
	 * Returned in place of null by getAlwaysTextValue and getNamespaceURI, so callers can compare
	 * or concatenate without a null check.
	 */
	static final String EMPTY = "";

	static final String LABEL_ATTRIBUTE_NODE = "ATTRIBUTE";
	static final String LABEL_CDATA_SECTION_NODE = "CDATA_SECTION";
	static final String LABEL_COMMENT_NODE = "COMMENT";
	static final String LABEL_DOCUMENT_FRAGMENT_NODE = "DOCUMENT_FRAGMENT";
	static final String LABEL_DOCUMENT_NODE = "DOCUMENT";
	static final String LABEL_DOCUMENT_TYPE_NODE = "DOCUMENT_TYPE";
	static final String LABEL_ELEMENT_NODE = "ELEMENT";
	static final String LABEL_ENTITY_NODE = "ENTITY";
	static final String LABEL_ENTITY_REFERENCE_NODE = "ENTITY_REFERENCE";
	static final String LABEL_HAS_CHILD = "hasChild";
	static final String LABEL_HAS_PARENT = "hasParent";
	static final String LABEL_HAS_SIBLING = "hasSibling";
	static final String LABEL_NAME = "name";
	static final String LABEL_NOTATION_NODE = "NOTATION";
	static final String LABEL_PARENT = "parent";
	static final String LABEL_PROCESSING_INSTRUCTION_NODE = "COMMENT";
	static final String LABEL_TEXT_NODE = "TEXT";
	static final String LABEL_TYPE = "type";

	// Methode de gestion des noeuds
	static final String LIB_METHOD_SETTEXT = "setText";

	// Parametres de traçage
	static final String LIB_NEWTEXT = "newTextNode";

	/**
	 * Trace label under which setText records the text value read back after the change.
	 */
	static final String LIB_TEXT = "text";

	/**
	 * Fixed DOM names given to nodes of these types when the constructor receives no name;
	 * nodeTypeToName maps each type to its name.
	 */
	static final String NAME_CDATA_SECTION_NODE = "#cdata-section";
	static final String NAME_COMMENT_NODE = "#comment";
	static final String NAME_DOCUMENT_FRAGMENT_NODE = "#document-fragment";
	static final String NAME_DOCUMENT_NODE = "#document";
	static final String NAME_TEXT_NODE = "#text";

	/**
	 * Passed as the node name to mean "derive the name from the type"; the constructor compares
	 * against it by reference, so only null selects the derived name.
	 */
	static final String NO_NAME = null;

	// Valeur utilisee dans la serialisation
	// Serialisation pour les commentaires
	static final String TAG_COMMENT_END = "-->";
	static final String TAG_COMMENT_START = "<!--";

	// Serialisation pour les elements
	static final char TAG_END_END = '>';
	static final String TAG_END_START = "</";

	static final char TAG_START_END = '>';
	static final String TAG_START_ENDEND = "/>";
	static final char TAG_START_START = '<';

	/**
	 * Index i holds the type code i + 1, e.g. TYPES[0] is ELEMENT_NODE (1) and TYPES[11] is
	 * NOTATION_NODE (12).
	 */
	public static final short[] TYPES = {

		Node.ELEMENT_NODE, // 1
		Node.ATTRIBUTE_NODE, // 2
		Node.TEXT_NODE, // 3
		Node.CDATA_SECTION_NODE, // 4
		Node.ENTITY_REFERENCE_NODE, // 5
		Node.ENTITY_NODE, // 6
		Node.PROCESSING_INSTRUCTION_NODE, // 7
		Node.COMMENT_NODE, // 8
		Node.DOCUMENT_NODE, // 9
		Node.DOCUMENT_TYPE_NODE, // 10
		Node.DOCUMENT_FRAGMENT_NODE, // 11
		Node.NOTATION_NODE // 12
	};

	// ===================================================================
	// Methodes Static
	// ===================================================================

	static String nodeTypeToName(final short aType) {

		// Uses the DOM-defined "#..." name for the five types that have one and falls back to the
		// upper-case label for the others, so an ELEMENT_NODE built without a name is called
		// "ELEMENT"; an unknown code yields null.
		String wName;

		switch (aType) {
			case DOCUMENT_NODE:
				wName = NAME_DOCUMENT_NODE;
				break;

			case DOCUMENT_FRAGMENT_NODE:
				wName = NAME_DOCUMENT_FRAGMENT_NODE;
				break;

			case TEXT_NODE:
				wName = NAME_TEXT_NODE;
				break;

			case COMMENT_NODE:
				wName = NAME_COMMENT_NODE;
				break;

			case CDATA_SECTION_NODE:
				wName = NAME_CDATA_SECTION_NODE;
				break;

			default:
				wName = nodeTypeToString(aType);
		}

		return wName;

	}

	static String nodeTypeToString(final short aType) {

		// Stays null for a code outside the twelve cases, since there is no default branch;
		// getTypeInString and the description methods then show null for the type.
		String wType = null;

		switch (aType) {
			case ELEMENT_NODE:
				wType = LABEL_ELEMENT_NODE;
				break;

			case ATTRIBUTE_NODE:
				wType = LABEL_ATTRIBUTE_NODE;
				break;

			case TEXT_NODE:
				wType = LABEL_TEXT_NODE;
				break;

			case CDATA_SECTION_NODE:
				wType = LABEL_CDATA_SECTION_NODE;
				break;

			case ENTITY_REFERENCE_NODE:
				wType = LABEL_ENTITY_REFERENCE_NODE;
				break;

			case ENTITY_NODE:
				wType = LABEL_ENTITY_NODE;
				break;

			case PROCESSING_INSTRUCTION_NODE:
				wType = LABEL_PROCESSING_INSTRUCTION_NODE;
				break;

			case COMMENT_NODE:
				wType = LABEL_COMMENT_NODE;
				break;

			case DOCUMENT_NODE:
				wType = LABEL_DOCUMENT_NODE;
				break;

			case DOCUMENT_TYPE_NODE:
				wType = LABEL_DOCUMENT_TYPE_NODE;
				break;

			case DOCUMENT_FRAGMENT_NODE:
				wType = LABEL_DOCUMENT_FRAGMENT_NODE;
				break;

			case NOTATION_NODE:
				wType = LABEL_NOTATION_NODE;
				break;

		}

		return wType;

	}

	// ===================================================================
	// Attributs
	// ===================================================================
	private LinkedList<CLDomNode> pChildren = new LinkedList<>();

	/**
	 * Set only by the document-taking constructor or switchOwnerDocument; a node built from a bare
	 * tracer has no owner document, so getOwnerDocument returns null for it.
	 */
	CLDomDocument pLDomDocument = null;

	String pName;

	/**
	 * Null means detached; isOwned, detachMe and the description methods all test this field
	 * rather than searching any child list.
	 */
	CLDomNode pParentNode = null;

	ITracer pTracer;

	short pType;

	private Hashtable<String, Object> pUserdata = new Hashtable<>();

	// ===================================================================
	// Constructeur
	// ===================================================================
	CLDomNode(final CLDomDocument aLDomDocument, final short aNodeType, final String aNodeName) {

		// Reuses the document's tracer, so every node of one document traces through the same
		// ITracer.
		this(aLDomDocument.pTracer, aNodeType, aNodeName);
		pLDomDocument = aLDomDocument;

	}

	CLDomNode(
			final ITracer aTracer,
			final short aNodeType,
			final String aNodeName) {

		pTracer = aTracer;
		pType = aNodeType;
		// Name example: a text node created with NO_NAME gets "#text", while an element given
		// "item" keeps "item".
		pName = (aNodeName != NO_NAME) ? aNodeName : nodeTypeToName(aNodeType);

	}

	// ===================================================================
	// Methode publiques
	// ===================================================================

	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {

		// Adds the parent's type and name only when the node is attached, because pParentNode is
		// null otherwise and reading it would fail.
		CStringFacilities.addInStringDescr(aSB, LABEL_NAME, pName);
		CStringFacilities.addInStringDescr(aSB, LABEL_TYPE, getTypeInString());
		CStringFacilities.addInStringDescr(aSB, LABEL_HAS_PARENT, isOwned());

		if (isOwned()) {

			CStringFacilities.addInStringDescr(
					aSB,
					LABEL_PARENT,
					pParentNode.getTypeInString(),
					pParentNode.getNodeName());

		}
		CStringFacilities.addInStringDescr(aSB, LABEL_HAS_SIBLING, hasNextSibling());
		CStringFacilities.addInStringDescr(aSB, LABEL_HAS_CHILD, hasChildNodes());
		return aSB;
	}

	/**
	 * Trace-buffer twin of addDescrInSB: writes the same six entries in the same order, each value
	 * wrapped in a String array as appendDescr expects.
	 */
	@Override
	public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {

		aTB.appendDescr(LABEL_NAME, new String[] { pName });
		aTB.appendDescr(LABEL_TYPE, new String[] { getTypeInString() });
		aTB.appendDescr(LABEL_HAS_PARENT, isOwned());

		if (isOwned()) {

			aTB.appendDescr(
					LABEL_PARENT,
					new String[] { pParentNode.getTypeInString(), pParentNode.getNodeName() });

		}
		aTB.appendDescr(LABEL_HAS_SIBLING, hasNextSibling());
		aTB.appendDescr(LABEL_HAS_CHILD, hasChildNodes());
		return aTB;

	}

	/**
	 * Ajoute un sous-noeud à la fin de la liste des enfants du noeud courrant ce
	 * qui signifie lier le noeud.
	 */
	public synchronized CLDomNode appendChild(final CLDomNode aNode) {

		// (Objet) Le noeud est liee au noeud courrant
		aNode.setParentNode(this);

		// (Chainage) Chaine le noeud s'il n'est pas le premier
		if (hasChildNodes()) {

			// The current last child gets linked to the new node before the add, because once the
			// node is in the list getLast would return the node itself; the links are stored only
			// by subclasses that override setNextSibling and setPreviousSibling, since both are
			// empty here.
			final CLDomNode wLastNode = pChildren.getLast();
			wLastNode.setNextSibling(aNode);
			aNode.setPreviousSibling(wLastNode);

		}

		// Le noeud est ajoute en tant qu'enfant du noeud courrant
		pChildren.add(aNode);

		// Retourne comme n'importe quel appendChild le noeud qui est lie
		return aNode;

	}

	/**
	 * Any failure, including a ClassCastException when the node is not a CLDomNode, becomes a DOM
	 * TYPE_MISMATCH_ERR carrying the original message.
	 */
	@Override
	public Node appendChild(final Node newChild) throws DOMException {

		try {

			return appendChild((CLDomNode) newChild);

		} catch (final Exception e) {

			throw new DOMException(DOMException.TYPE_MISMATCH_ERR, e.getMessage());

		}

	}

	@Override
	public CLDomNode cloneNode(final boolean deep) {

		try {

			// Move over the document copying
			final CLDomNodeCloner wLDomNodeCloner = new CLDomNodeCloner(pTracer, deep);
			// The cloner visits this node at level 0 and builds the copy while it traverses; with
			// deep false it receives the same traversal and decides itself what to copy.
			traverseNode(wLDomNodeCloner, 0);

			// Return the cloned Node
			return wLDomNodeCloner.getRootNode();

		} catch (final CException e) {

			pTracer.trace(this, "cloneNode", e);

			// On failure the caller still gets a node, not an exception: a new text node whose
			// value is the exception description, created in this node's owner document.
			return CLDomNodeFacotory.newNode(
					getOwnerDocument(),
					Node.TEXT_NODE,
					NO_NAME,
					e.toStringDescr());

		}

	}

	@Override
	public short compareDocumentPosition(final Node other) throws DOMException {

		// Unsupported DOM methods throw the exception that buildNotSupportedException returns,
		// naming the concrete class in the message.
		throw buildNotSupportedException(this);

	}

	/**
	 * Isolation d'un noeud : détache le noeud de son parent s'il en a un.
	 * Si le noeud n'est pas insérer dans l'arbre des noeuds DOM il est
	 * retourné tel quel.
	 */
	public CLDomNode detachMe() throws CDomException {

		// Le noeud est insérer ?
		if (isOwned()) {

			// Il est separe du contexte
			getParentNode().removeChild(this);

		}

		// Retourne le noeud pour enchainer
		// instruction detachMe().appendChild(xxx) ou
		// detachMe().appendChild(detachMe())
		return this;

	}

	public synchronized CLDomNodeList getAllSubNodesByAttrib(final String aAttributName,
			final String aAttributValue) {

		// Depth-first search in document order: each element child is tested before its own
		// subtree, and children that are not elements are skipped together with anything beneath
		// them.
		final CLDomNodeList wNodeList = new CLDomNodeList(pTracer);

		if (hasChildNodes()) {

			final Iterator<CLDomNode> wChilds = pChildren.iterator();

			while (wChilds.hasNext()) {

				final CLDomNode wNode = wChilds.next();

				if (wNode.getNodeType() == Node.ELEMENT_NODE) {

					// Ajout le noeud trouvé
					if (((CLDomElement) wNode).getAttribute(aAttributName).equals(aAttributValue)) {

						wNodeList.add(wNode);

					}

					// Recherche dans le sous-arbre
					if (wNode.hasChildNodes()) {

						wNodeList.addAll(wNode.getAllSubNodesByAttrib(aAttributName, aAttributValue));

					}

				}

			}

		}
		return wNodeList;

	}

	public synchronized CLDomNodeList getAllSubNodesById(final String aId) {

		// Shortcut for a recursive search on the attribute named "id".
		return getAllSubNodesByAttrib("id", aId);

	}

	public synchronized CLDomNodeList getAllSubNodesByTagName(final String aTagName) {

		// Same depth-first walk as getAllSubNodesByAttrib but matching on element name; e.g. for a
		// > (b, c > b) searching "b" from a gives both b elements, the outer one first.
		final CLDomNodeList wNodeList = new CLDomNodeList(pTracer);

		if (hasChildNodes()) {

			final Iterator<CLDomNode> wChilds = pChildren.iterator();

			while (wChilds.hasNext()) {

				final CLDomNode wNode = wChilds.next();

				if (wNode.getNodeType() == Node.ELEMENT_NODE) {

					// Ajout le noeud trouvé
					if (((CLDomElement) wNode).getNodeName().equals(aTagName)) {

						wNodeList.add(wNode);

					}

					// Recherche dans le sous-arbre
					if (wNode.hasChildNodes()) {

						wNodeList.addAll(wNode.getAllSubNodesByTagName(aTagName));

					}

				}

			}

		}

		return wNodeList;

	}

	/**
	 * Uniquement le champs texte qui peut ne pas exister
	 *
	 * @return Contenu texte tjs (pas d'erreur), vide si la valeur est absente
	 */
	public String getAlwaysTextValue() {

		String wText = null;
		final CLDomNode wNode = getTextNode();

		if (wNode != null) {

			wText = wNode.getNodeValue();

		}

		return (wText != null) ? wText : CLDomNode.EMPTY;

	}

	@Override
	public NamedNodeMap getAttributes() {

		return null;

	}

	@Override
	public String getBaseURI() {

		return null;

	}

	/**
	 * Retourne une liste possédant tous les enfants (Text, Elements, vide).
	 *
	 * @return La liste des enfants du noeud courant
	 */
	@Override
	public synchronized CLDomNodeList getChildNodes() {

		// Builds a new list on every call, so a caller iterating the result does not iterate
		// pChildren itself while it may be modified.
		final CLDomNodeList wNodeList = new CLDomNodeList(pTracer);

		if (hasChildNodes()) {

			wNodeList.addAll(pChildren);

		}

		return wNodeList;

	}

	public synchronized CLDomNodeList getChildNodesByAttrib(final String aAttributName,
			final String aAttributValue) {

		// Searches direct children only, unlike getAllSubNodesByAttrib, and still considers only
		// element children.
		final CLDomNodeList wNodeList = new CLDomNodeList(pTracer);

		if (hasChildNodes()) {

			final Iterator<CLDomNode> wChilds = pChildren.iterator();

			while (wChilds.hasNext()) {

				final CLDomNode wNode = wChilds.next();

				if (wNode.getNodeType() == Node.ELEMENT_NODE) {

					// Ajout le noeud trouvé
					if (((CLDomElement) wNode).getAttribute(aAttributName).equals(aAttributValue)) {

						wNodeList.add(wNode);

					}

				}

			}

		}
		return wNodeList;

	}

	public CLDomNodeList getChildNodesById(final String aId) {

		// Direct-children shortcut for the "id" attribute; it takes this node's lock only through
		// getChildNodesByAttrib.
		return getChildNodesByAttrib("id", aId);

	}

	public synchronized CLDomNodeList getChildNodesByTagName(final String aTagName) {

		final CLDomNodeList wNodeList = new CLDomNodeList(pTracer);

		if (hasChildNodes()) {

			final Iterator<CLDomNode> wChilds = pChildren.iterator();

			while (wChilds.hasNext()) {

				final CLDomNode wNode = wChilds.next();

				// No type check here, so a non-element child matches too when its name equals the
				// tag, e.g. "#text" returns the text children.
				if (wNode.getNodeName().equals(aTagName)) {

					wNodeList.add(wNode);

				}

			}

		}

		return wNodeList;

	}

	@Override
	public Object getFeature(final String feature, final String version) {

		return null;

	}

	@Override
	public synchronized CLDomNode getFirstChild() {

		// Returns null rather than throwing on an empty list, since LinkedList.getFirst would
		// throw NoSuchElementException.
		return hasChildNodes() ? pChildren.getFirst() : null;

	}

	public CLDomElement getFirstChildElmt() {

		// Tests the first child itself, then walks forward through its next siblings until an
		// element appears; null when there are no children or no element child.
		CLDomNode wNode = getFirstChild();

		if ((wNode != null) && (wNode.getNodeType() != Node.ELEMENT_NODE)) {

			wNode = wNode.getFirstSiblingElmt();

		}

		return (CLDomElement) wNode;

	}

	public CLDomElement getFirstChildElmtByTagName(final String aTagName) {

		// Keeps the first child when it is an element with the right name; otherwise it delegates
		// to the sibling scan that applies the same test.
		CLDomNode wNode = getFirstChild();

		if ((wNode != null) &&
				((wNode.getNodeType() != Node.ELEMENT_NODE) || !wNode.getNodeName().equals(aTagName))) {

			wNode = wNode.getFirstSiblingElmtByTag(aTagName);

		}

		return (CLDomElement) wNode;

	}

	public CLDomElement getFirstChildElmtByTagNameAndAttrib(
			final String aTagName,
			final String aAttributName,
			final String aAttributValue) {

		// Keeps the first child only when all three tests pass; the cast is reached only after the
		// type test has proved it is an element, because || stops at the first true clause.
		CLDomNode wNode = getFirstChild();

		if ((wNode != null) &&
				((wNode.getNodeType() != Node.ELEMENT_NODE) ||
						!wNode.getNodeName().equals(aTagName) ||
						!((CLDomElement) wNode).getAttribute(aAttributName).equals(aAttributValue))) {

			wNode = wNode.getFirstSiblingElmtByTagAndAttrib(aTagName, aAttributName, aAttributValue);

		}

		return (CLDomElement) wNode;

	}

	public CLDomElement getFirstChildElmtByTagNameAndId(
			final String aTagName,
			final String aId) {

		// Like the attribute variant but compares against getAttributeId, so that method must not
		// return null either.
		CLDomNode wNode = getFirstChild();

		if ((wNode != null) &&
				((wNode.getNodeType() != Node.ELEMENT_NODE) ||
						!wNode.getNodeName().equals(aTagName) ||
						!((CLDomElement) wNode).getAttributeId().equals(aId))) {

			wNode = wNode.getFirstSiblingElmtByTagAndId(aTagName, aId);

		}

		return (CLDomElement) wNode;

	}

	public CLDomElement getFirstSiblingElmt() {

		// Starts from the next sibling, not from this node; with getNextSibling returning null in
		// this class, the scan ends at once unless a subclass supplies sibling links.
		CLDomNode wNode = getNextSibling();

		while ((wNode != null) && (wNode.getNodeType() != Node.ELEMENT_NODE)) {

			wNode = wNode.getNextSibling();

		}

		return (CLDomElement) wNode;

	}

	public CLDomElement getFirstSiblingElmtByTag(final String aTagName) {

		// Both the element and the name tests must pass to stop; any failing node moves the scan
		// on to its next sibling.
		CLDomNode wNode = getNextSibling();

		while ((wNode != null) &&
				((wNode.getNodeType() != Node.ELEMENT_NODE) || !wNode.getNodeName().equals(aTagName))) {

			wNode = wNode.getNextSibling();

		}

		return (CLDomElement) wNode;

	}

	public CLDomElement getFirstSiblingElmtByTagAndAttrib(
			final String aTagName,
			final String aAttributName,
			final String aAttributValue) {

		// The cast inside the condition is reached only for element nodes, because the type test
		// comes first in the || chain.
		CLDomNode wNode = getNextSibling();

		while ((wNode != null) &&
				((wNode.getNodeType() != Node.ELEMENT_NODE) ||
						!wNode.getNodeName().equals(aTagName) ||
						!((CLDomElement) wNode).getAttribute(aAttributName).equals(aAttributValue))) {

			wNode = wNode.getNextSibling();

		}

		return (CLDomElement) wNode;

	}

	public CLDomElement getFirstSiblingElmtByTagAndId(
			final String aTagName,
			final String aId) {

		// Returns null when the sibling chain ends without a match on both name and id.
		CLDomNode wNode = getNextSibling();

		while ((wNode != null) &&
				((wNode.getNodeType() != Node.ELEMENT_NODE) ||
						!wNode.getNodeName().equals(aTagName) ||
						!((CLDomElement) wNode).getAttributeId().equals(aId))) {

			wNode = wNode.getNextSibling();

		}

		return (CLDomElement) wNode;

	}

	public synchronized CLDomElement getFirstSubElmtByTag(final String aTagName) {

		// Returns the first match in document order: an element that does not match is searched in
		// full before the next sibling is tested, so a nested match can win over a later
		// sibling's.
		final Iterator<CLDomNode> wChilds = pChildren.iterator();

		while (wChilds.hasNext()) {

			final CLDomNode wNode = wChilds.next();

			if (wNode.getNodeType() == Node.ELEMENT_NODE) {

				// Retourne le noeud trouvé
				if (wNode.getNodeName().equals(aTagName)) {

					return (CLDomElement) wNode;

				}

				// Recherche dans le sous arbre
				if (wNode.hasChildNodes()) {

					final CLDomElement wElmt = wNode.getFirstSubElmtByTag(aTagName);

					if (wElmt != null) {

						return wElmt;

					}

				}

			}

		}

		return null;

	}

	@Override
	public synchronized CLDomNode getLastChild() {

		// Returns null for an empty list, as getFirstChild does.
		return hasChildNodes() ? pChildren.getLast() : null;

	}

	@Override
	public int getLengthOfDescr() {

		// Initial capacity used by toStringDescr for its StringBuilder; a longer description only
		// makes the builder grow.
		return 64;

	}

	@Override
	public String getLocalName() {

		// No namespace handling: the local name is the full node name, and getNamespaceURI returns
		// an empty string, not null.
		return getNodeName();

	}

	@Override
	public String getNamespaceURI() {

		return CLDomNode.EMPTY;

	}

	@Override
	public CLDomNode getNextSibling() {

		// No sibling links exist at this level, so every sibling walk and sibling traversal stops
		// here unless a subclass overrides this together with hasNextSibling.
		return null;

	}

	public String getNodeJavaId() {

		return CStringFacilities.getClasseNameAndCode(this);

	}

	@Override
	public String getNodeName() {

		return pName;

	}

	@Override
	public short getNodeType() {

		return pType;

	}

	@Override
	public String getNodeValue() {

		// A node without a value of its own, such as an element, reports null; getAlwaysTextValue
		// instead reads the first text child.
		return null;

	}

	@Override
	public CLDomDocument getOwnerDocument() {

		return pLDomDocument;

	}

	@Override
	public CLDomNode getParentNode() {

		return pParentNode;

	}

	@Override
	public String getPrefix() {

		return null;

	}

	@Override
	public CLDomNode getPreviousSibling() {

		return null;

	}

	@Override
	public String getTextContent() throws DOMException {

		return getAlwaysTextValue();

	}

	public CLDomNode getTextNode() {

		// Returns only the first text child in child order; later text children are never seen by
		// the text helpers.
		final CLDomNodeList wNodeList = getChildNodes();
		final int wMax = wNodeList.getLength();

		for (int wI = 0; wI < wMax; wI++) {

			final CLDomNode wNode = wNodeList.get(wI);

			if (wNode.getNodeType() == Node.TEXT_NODE) {

				return wNode;

			}

		}

		return null;

	}

	/**
	 * Uniquement pour le champs texte qui ne peut éventuellement pas exister
	 *
	 * @return Contenu en texte si trouve
	 * @throws CDomException Ce noeud ne contient pas de texte
	 */
	public String getTextValue() throws CDomException {

		// Converts an empty result into a CDomException, so both a missing text child and an empty
		// text value count as "no text".
		final String wText = getAlwaysTextValue();

		if ((wText != null) && (wText.length() != 0)) {

			return wText;

		}

		throw new CDomException(
				CDomException.CANT_GET,
				CStringFacilities.sprintf(
						"Can't read text from node [%s], because [%s]",
						getNodeName(),
						"no sub node text"));

	}

	/**
	 * Label used by the descriptions, e.g. "ELEMENT" for an element; null for an unknown type
	 * code.
	 */
	String getTypeInString() {

		return nodeTypeToString(getNodeType());

	}

	@Override
	public Object getUserData(final String aKey) {

		// Hashtable returns null for a missing key but throws NullPointerException for a null key.
		return pUserdata.get(aKey);

	}

	@Override
	public boolean hasAttributes() {

		return false;

	}

	@Override
	public synchronized boolean hasChildNodes() {

		// Reads the list size under this node's lock, consistent with appendChild and removeChild.
		return pChildren.size() > 0;

	}

	public boolean hasNextSibling() {

		return false;

	}

	@Override
	public Node insertBefore(final Node newChild, final Node refChild) throws DOMException {

		throw buildNotSupportedException(this);

	}

	boolean isChildable() {

		// Base nodes report no sibling chain; removeChild casts to CLDomNodeChildable only when
		// this returns true.
		return false;

	}

	@Override
	public boolean isDefaultNamespace(final String namespaceURI) {

		return false;

	}

	@Override
	public boolean isEqualNode(final Node aNode) {

		// Delegates to equals, so the result is whatever equality this class or a subclass
		// defines.
		return this.equals(aNode);

	}

	synchronized boolean isFirstChild(final CLDomNode aNode) {

		// Compares by reference, so an equal but distinct node is not treated as the first child.
		return hasChildNodes() && (pChildren.getFirst() == aNode);

	}

	/**
	 * Est on associé au premier noeud document ?
	 */
	boolean isFirstDocumentNode() {

		// True only when the parent is the owner document itself, i.e. the node sits directly
		// under the document.
		return (isOwned() && getOwnerDocument() == getParentNode());

	}

	synchronized boolean isLastChild(final CLDomNode aNode) {

		// Reference comparison, and false on an empty list rather than an exception from getLast.
		return hasChildNodes() && (pChildren.getLast() == aNode);

	}

	boolean isNodeAttribut() {

		return getNodeType() == ATTRIBUTE_NODE;

	}

	boolean isNodeText() {

		return getNodeType() == TEXT_NODE;

	}

	public boolean isOwned() {

		// Attached means only that a parent reference is set; it does not check that the parent's
		// list holds this node.
		return pParentNode != null;

	}

	@Override
	public boolean isSameNode(final Node other) {

		return false;

	}

	@Override
	public boolean isSupported(final String feature, final String version) {

		return false;

	}

	@Override
	public String lookupNamespaceURI(final String prefix) {

		return null;

	}

	@Override
	public String lookupPrefix(final String namespaceURI) {

		return null;

	}

	@Override
	public void normalize() {

	}

	CLDomNodeChildable previousSibling() {

		// Base nodes have no previous sibling; a subclass keeps the chain if it has one.
		return null;

	}

	/**
	 * Efface le noeud dans ce qui le compose
	 */
	public synchronized CLDomNode removeChild(final CLDomNode aOldChild) throws CDomException {

		// Quelquechose pour effacer ?
		if (!hasChildNodes()) {

			// Fails fast on an empty list before any link is touched, so a failed call leaves the
			// tree unchanged.
			throw new CDomException(CDomException.NOT_FOUND_ERR);

		}

		// Est il bien l'enfant ?
		if (!aOldChild.getParentNode().equals(this)) {

			// Rejects a node whose parent is another node; its getParentNode must not be null,
			// because equals is called on it.
			throw new CDomException(CDomException.NOT_MY_CHILD);

		}

		// Suppresion du noeud de la chaine
		if (aOldChild.isChildable()) {

			// Joins the two neighbours to each other so the chain skips the removed node, e.g.
			// removing b from a-b-c leaves a-c; only after that is b taken out of the list.
			final CLDomNodeChildable wOldChildable = (CLDomNodeChildable) aOldChild;

			if (wOldChildable.hasNextSibling()) {

				wOldChildable.getNextSibling().setPreviousSibling(
						wOldChildable.getPreviousSibling());

			}

			if (wOldChildable.hasPreviousSibling()) {

				wOldChildable.getPreviousSibling().setNextSibling(
						wOldChildable.getNextSibling());

			}

		}

		// Suppression physique du noeud
		pChildren.remove(aOldChild);

		// Supprime son chainage d'origine
		aOldChild.removeParentNode();

		return aOldChild;

	}

	@Override
	public Node removeChild(final Node oldChild) throws DOMException {

		try {

			return removeChild((CLDomNode) oldChild);

		} catch (final CDomException e) {

			// Maps the CDomException code from getShortWhy straight onto the DOMException code.
			throw new DOMException(e.getShortWhy(), e.getMessage());

		}

	}

	void removeParentNode() {

		// Clears only the parent reference; the removed node keeps its own children.
		setParentNode(null);

	}

	public CLDomNode removeText() {

		// Recherche l'eventuel noeud texte d'origine
		final CLDomNode wNodetext = getTextNode();

		if (wNodetext != null) {

			try {

				return removeChild(wNodetext);

			} catch (final Exception e) {

				// Si ca casse l'algo continue tout de même à fonctionner
				return null;
			}

		}

		return null;

	}

	@Override
	public Node replaceChild(final Node newChild, final Node oldChild) throws DOMException {

		throw buildNotSupportedException(this);

	}

	public CLDomNode selectSingleNode(final String aPath) throws CDomException {

		// Parses the path afresh on every call and runs it with this node as the starting point.
		return new CLDomPath(pTracer, aPath).execute(this);

	}

	/**
	 * Serialise le noeud en son equivalent texte, le noeud n'est pas modifie
	 */
	public String serialize() {

		// Uses a default CLDomOutputFormat built for each call.
		return serialize(new CLDomOutputFormat());

	}

	public String serialize(final CLDomOutputFormat aOutputFormat) {

		try {

			// Serialize the XML node
			final StringWriter wWriter = new StringWriter();
			serialize(wWriter, aOutputFormat);
			// On failure this returns the exception description instead of XML, so the caller gets
			// text either way and cannot tell the two apart from the type alone.
			return wWriter.getBuffer().toString();

		} catch (final CException e) {

			return e.toStringDescr();

		}

	}

	/**
	 * Serialise avec le format de sortie par defaut
	 */
	public void serialize(final Writer aWriter) throws CException {

		// Unlike serialize(), this overload lets a CException reach the caller.
		serialize(aWriter, new CLDomOutputFormat());

	}

	/**
	 * Serialize the XML node into the specified Writer. Deposit the serialization
	 * stream as Unicode
	 * text into the writer.
	 *
	 * @param aWriter The writer to receive the Unicode text
	 * @param aOutputFormat Output format controls.
	 * @exception CException if the serialization fails.
	 */
	public void serialize(final Writer aWriter, final CLDomOutputFormat aOutputFormat)
			throws CException {

		// The serialiser visits this node at level 0 and then whatever traverseNode reaches from
		// it; the node itself is not modified.
		traverseNode(
				new CLDomNodeSerialiser(pTracer, this, aWriter, aOutputFormat),
				0);

	}

	void serializeAttribut(final Writer aWriter, final String aId, final String aValue)
			throws CException {

		try {

			// Writes a leading space then id="value", e.g. id "x" and value "1" give x="1"; the
			// value is written exactly as given.
			aWriter.write(' ');
			aWriter.write(aId);
			aWriter.write('=');
			aWriter.write('\"');
			aWriter.write(aValue);
			aWriter.write('\"');

		} catch (final Throwable e) {

			// Any Throwable from the writer, including an IOException, is wrapped as
			// CANT_SERIALIZE.
			throw new CDomException(CDomException.CANT_SERIALIZE, e);

		}

	}

	/**
	 * Hook left empty here; a subclass overrides it to write its closing part, otherwise nothing
	 * is written.
	 */
	protected void serializeEnd(final Writer aWriter, final CLDomOutputFormat aOutputFormat)
			throws CException {

	}

	protected void serializeIntermediate(final Writer aWriter, final CLDomOutputFormat aOutputFormat)
			throws CException {

	}

	/**
	 * The one serialization hook every subclass must supply; it writes the node's opening form.
	 */
	protected abstract void serializeStart(Writer aWriter, CLDomOutputFormat aOutputFormat) throws CException;

	/**
	 * Empty here, so appendChild and removeChild record sibling links only on subclasses that
	 * override it.
	 */
	void setNextSibling(final CLDomNode aLDomNode) {

	}

	@Override
	public void setNodeValue(final String nodeValue) throws DOMException {

	}

	void setParentNode(final CLDomNode aParentNode) {

		// Only the reference changes; the parent's child list is handled by appendChild and
		// removeChild.
		pParentNode = aParentNode;

	}

	@Override
	public void setPrefix(final String prefix) throws DOMException {

		throw buildNotSupportedException(this);

	}

	void setPreviousSibling(final CLDomNode aLDomNode) {

	}

	/**
	 * Positionne la valeur texte d'un element vierge ou existante
	 *
	 * @param aText Si ne correspond pas à un noeud texte il est créé
	 */
	public void setText(final String aText) {

		// Recherche l'eventuel noeud texte d'origine
		final CLDomNode wNodetext = getTextNode();

		// Reuses an existing text node so its position among the children is kept; otherwise the
		// new text goes to the end of the child list.
		if (wNodetext != null) {

			((CLDomText) wNodetext).replaceNodeValue(aText);

		} else {

			appendChild(new CLDomText(getOwnerDocument(), aText));

		}

		// Controle
		if (pTracer.traceLevelFilter(10)) {

			// The buffer is taken from the tracer and handed back after the trace, so it must be
			// pushed back on every path once popped.
			final CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(CLDomNode.LIB_METHOD_SETTEXT);
			wTB.appendDescr(CLDomNode.LIB_TEXT, new String[] { getAlwaysTextValue() });
			// True when no text node existed and one was created.
			wTB.appendDescr(CLDomNode.LIB_NEWTEXT, wNodetext == null);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);

		}

	}

	@Override
	public void setTextContent(final String textContent) throws DOMException {

		// Routes DOM setTextContent to setText, so it replaces only the first text child and
		// leaves other children in place.
		setText(textContent);

	}

	@Override
	public Object setUserData(final String aKey, final Object data, final UserDataHandler handler) {

		// Returns the previous value for the key; the handler is ignored, and a null data value
		// makes Hashtable throw NullPointerException.
		return pUserdata.put(aKey, data);

	}

	/**
	 * Change le document proprietaire du noeud et retourne l'ancien
	 */
	CLDomDocument switchOwnerDocument(final CLDomDocument aNewDocument) {

		// Memorise le document d'origine
		final CLDomDocument wOldDocument = pLDomDocument;

		// Reinterprete le pointeur sur le document
		pLDomDocument = aNewDocument;

		// Changes only this node's field; its children keep their own owner document unless each
		// is switched too.
		return wOldDocument;

	}

	@Override
	public String toStringDescr() {

		// Builds the same text as addDescrInSB, starting from a buffer sized by getLengthOfDescr.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();

	}

	boolean traverseChildNodes(final CTraverser aTraverser, final int aLevel) throws CException {

		boolean wTraversingResult = false;

		// Handle the children
		if (hasChildNodes()) {

			// Starts only from the first child at one level deeper; the other children are reached
			// only through traverseSiblingNodes, following getNextSibling from a visited node.
			wTraversingResult = getFirstChild().traverseNode(aTraverser, aLevel + 1);

		}

		return (wTraversingResult);

	}

	@Override
	public abstract boolean traverseNode(CTraverser aTraverser, int aLevel) throws CException;

	boolean traverseSiblingNodes(final CTraverser aTraverser, final int aLevel) throws CException {

		boolean wTraversingResult = false;

		// Handle the sibling
		if (hasNextSibling()) {

			// Siblings stay at the same level as this node, e.g. a first child visited at level 1
			// passes level 1 to its sibling.
			wTraversingResult = getNextSibling().traverseNode(aTraverser, aLevel);

		}

		return wTraversingResult;

	}

	DOMException buildNotSupportedException(final Object aObjWhere) throws DOMException {

		// Returned, not thrown, so each caller writes "throw buildNotSupportedException(this)"; a
		// null object just drops the class name from the message.
		final String wWhere = (aObjWhere != null)
				? " by the class : " + aObjWhere.getClass().getName()
				: "";

		return new DOMException(DOMException.NOT_SUPPORTED_ERR, "method not supported" + wWhere);

	}

}

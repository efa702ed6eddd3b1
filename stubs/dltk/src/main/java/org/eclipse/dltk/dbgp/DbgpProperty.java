package org.eclipse.dltk.dbgp;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DbgpProperty implements IDbgpProperty {
	private final String name;
	private final String evalName;
	private final String type;
	private final String value;
	private final String key;
	private final boolean hasChildren;
	private final int childrenCount;
	private final IDbgpProperty[] children;

	DbgpProperty(String name, String evalName, String type, String value, String key, boolean hasChildren,
			int childrenCount, IDbgpProperty[] children) {
		this.name = name;
		this.evalName = evalName;
		this.type = type;
		this.value = value;
		this.key = key;
		this.hasChildren = hasChildren;
		this.childrenCount = childrenCount;
		this.children = children;
	}

	/** The property of a property element of a DBGP response, with its child properties. */
	public static IDbgpProperty parse(Element element) {
		List<IDbgpProperty> children = new ArrayList<IDbgpProperty>();
		StringBuilder text = new StringBuilder();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && "property".equals(node.getNodeName())) {
				children.add(parse((Element) node));
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
			}
		}
		String value = text.toString().trim();
		if ("base64".equals(element.getAttribute("encoding"))) {
			value = new String(java.util.Base64.getMimeDecoder().decode(value), java.nio.charset.StandardCharsets.UTF_8);
		}
		String numChildren = element.getAttribute("numchildren");
		return new DbgpProperty(element.getAttribute("name"), element.getAttribute("fullname"), element.getAttribute("type"),
				value, element.getAttribute("key"), "1".equals(element.getAttribute("children")),
				numChildren.isEmpty() ? children.size() : Integer.parseInt(numChildren),
				children.toArray(new IDbgpProperty[children.size()]));
	}

	public String getName() {
		return name;
	}

	public String getEvalName() {
		return evalName;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public IDbgpProperty[] getAvailableChildren() {
		return children;
	}

	public String getKey() {
		return key;
	}
}

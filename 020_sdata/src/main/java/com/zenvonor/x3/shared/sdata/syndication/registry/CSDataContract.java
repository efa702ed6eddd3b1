/*
 * Describes an SData contract and writes it as a CONTRACT element. Its NAME, VERSION, TITLE,
 * DESCRIPTION, NAMESPACE and BASENAMESPACE children appear in that order, and only for fields that
 * are non-null. Values are set through plain setters, and this class defines no reading from XML.
 * The other overrides return null or false or do nothing.
 */
package com.zenvonor.x3.shared.sdata.syndication.registry;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

import org.w3c.dom.Element;

public class CSDataContract extends CSyndicationBase implements ISDataRegistry {
	private String name;
	private String version;
	private String title;
	private String description;
	private String namespace;
	private String baseNameSpace;

	@Override
	public Element toXml(final CXDomUtils aDom) {
		// Only null fields are skipped, so an empty string still produces an empty child. For
		// example, with just name and version set, the result is CONTRACT containing NAME then
		// VERSION.
		Element wElt = aDom.getDom().createElementNS(CDefs.ERegistry.CONTRACT.getNameSpace(),
				CDefs.ERegistry.CONTRACT.getName());
		if (name != null) {
			Element wElent = aDom.getDom().createElementNS(CDefs.ERegistry.NAME.getNameSpace(), CDefs.ERegistry.NAME.getName());
			wElent.setTextContent(name);
			wElt.appendChild(wElent);
		}
		// version
		if (version != null) {
			Element wElent = aDom.getDom().createElementNS(CDefs.ERegistry.VERSION.getNameSpace(),
					CDefs.ERegistry.VERSION.getName());
			wElent.setTextContent(version);
			wElt.appendChild(wElent);
		}
		// title
		if (title != null) {
			Element wElent = aDom.getDom().createElementNS(CDefs.ERegistry.TITLE.getNameSpace(), CDefs.ERegistry.TITLE.getName());
			wElent.setTextContent(title);
			wElt.appendChild(wElent);
		}
		// description
		if (description != null) {
			Element wElent = aDom.getDom().createElementNS(CDefs.ERegistry.DESCRIPTION.getNameSpace(),
					CDefs.ERegistry.DESCRIPTION.getName());
			wElent.setTextContent(description);
			wElt.appendChild(wElent);
		}
		// namespace
		if (namespace != null) {
			Element wElent = aDom.getDom().createElementNS(CDefs.ERegistry.NAMESPACE.getNameSpace(),
					CDefs.ERegistry.NAMESPACE.getName());
			wElent.setTextContent(namespace);
			wElt.appendChild(wElent);
		}
		// BaseNameSpace
		if (baseNameSpace != null) {
			Element wElent = aDom.getDom().createElementNS(CDefs.ERegistry.BASENAMESPACE.getNameSpace(),
					CDefs.ERegistry.BASENAMESPACE.getName());
			wElent.setTextContent(baseNameSpace);
			wElt.appendChild(wElent);
		}
		return wElt;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	protected String getNameSpace(final Object item) {
		return null;
	}

	/**
	 * Returns false for every item, whatever is passed in.
	 */
	@Override
	protected boolean isValidElement(final Object item) {
		return false;
	}

	@Override
	public void setAttributStringToElement(final Element parentElt, final Object AttrName,
			final String val) {

	}

	/**
	 * Returns null; toXml creates its children directly rather than through this method.
	 */
	@Override
	public Element setElementStringToElement(final Element parentElt, final Object ElementName,
			final String val) {
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String aDescription) {
		description = aDescription;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(final String namespace) {
		this.namespace = namespace;
	}

	public String getBaseNameSpace() {
		return baseNameSpace;
	}

	public void setBaseNameSpace(final String baseNameSpace) {
		this.baseNameSpace = baseNameSpace;
	}
}

/*
 * Describes one folder of a solution: its name, an optional archive source and the subset of the
 * solution's languages it uses. The constructor that takes a solution filters that solution's
 * languages against a language string. fromXml reads the name, the archive attribute and the
 * language string from a DOM element and filters against the solution languages already held. It
 * then clears the solution link, so getSolution returns null until setSolution is called.
 */
package com.zenvonor.x3.shared.bundles.x3world;

import com.zenvonor.x3.lang.IX3SolLang;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.pool.IX3World;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public class CFolder implements IX3Folder {
	private static final String ARCHIVEOF = "archiveof";
	private String pFolderName;
	private IX3Solution pSolution;
	private List<IX3SolLang> pLangSol;
	private List<IX3SolLang> pLangFolder;
	private List<String> pX3langs;
	private List<Locale> plangStr;
	private String archiveOf = null;


	/**
	 * Leaves all lists null until fromXml fills them.
	 */
	public CFolder() {
		super();
	}


	public CFolder(String aName, String aLang, IX3Solution aSolution) {

		super();

		this.pSolution = aSolution;
		this.pFolderName = aName;
		pX3langs = new ArrayList<String>();
		this.pLangSol = aSolution.getListX3Lang();
		pLangFolder = new ArrayList<IX3SolLang>();
		plangStr = new ArrayList<Locale>();
		archiveOf = null;

		// Keeps each solution language whose code occurs anywhere in aLang, in the solution's
		// order; for example aLang "A;B" against solution languages A, B and C keeps A and B, and
		// the three lists stay index-aligned.
		for (IX3SolLang item : this.pLangSol) {
			if (aLang.contains(item.getLangX3())) {
				pLangFolder.add(item);
				pX3langs.add(item.getLangX3());
				plangStr.add(item.getLocale());
			}

		}

	}

	@Override
	public String get(String tagName) {
		return null;

	}

	/**
	 * @return the archiveOf
	 */
	@Override
	public String getArchiveOf() {
		return archiveOf;
	}

	@Override
	public String getFolderName() {
		return pFolderName;
	}

	@Override
	public List<String> getLangHttp() {
		List<String> lang = new ArrayList<>();
		for (Locale item : plangStr) {
			// Builds language-country tags; for example a French locale for France gives "fr-FR",
			// while a locale with no country gives "fr-".
			lang.add(item.getLanguage() + "-" + item.getCountry());
		}
		return lang;
	}

	@Override
	public List<IX3SolLang> getLangs() {
		return pLangFolder;

	}

	/**
	 * @return the plangStr
	 */
	@Override
	public List<Locale> getLangStr() {
		return plangStr;
	}

	@Override
	public IX3Solution getSolution() {
		return this.pSolution;
	}

	@Override
	public List<String> getX3Langs() {
		return this.pX3langs;
	}

	/**
	 * @return true if the folder is an archive of another one
	 */
	@Override
	public boolean isArchiveOf() {
		// An empty archiveof attribute counts as not archived, and the empty string is what
		// fromXml reads when the attribute is absent.
		return archiveOf != null && archiveOf.length() != 0;
	}


	@Override
	public IX3World fromXml(Element elt) {

		this.pFolderName = elt.getAttribute(CSolution.ATTR_ID);

		// Expects the first child node to be an element whose text holds the folder's language
		// codes.
		Element elX3 = (Element) elt.getChildNodes().item(0);
		String alang = elX3.getTextContent();
		this.archiveOf = elt.getAttribute(ARCHIVEOF);

		// The three language lists are reset; with no solution languages they stay empty.
		pX3langs = new ArrayList<String>();
		pLangFolder = new ArrayList<IX3SolLang>();
		plangStr = new ArrayList<Locale>();
		if (this.pLangSol != null) {
			for (IX3SolLang item : this.pLangSol) {
				if (alang.contains(item.getLangX3())) {
					pLangFolder.add(item);
					pX3langs.add(item.getLangX3());
					plangStr.add(item.getLocale());
				}
			}
		}
		this.pSolution = null;

		return this;

	}


	/**
	 * @param archiveOf the archiveOf to set
	 */
	public void setArchiveOf(String archiveOf) {
		this.archiveOf = archiveOf;
	}


	public void setFolderName(String folderName) {
		pFolderName = folderName;
	}


	/**
	 * @param pSolution the pSolution to set
	 */
	public void setSolution(IX3Solution pSolution) {
		this.pSolution = pSolution;
	}
}

package com.zenvonor.x3.bundle.internal.resources.manager.x3world;

import com.zenvonor.x3.bundle.resources.manager.IX3Folder;
import com.zenvonor.x3.bundle.resources.manager.IX3Solution;
import com.zenvonor.x3.bundle.resources.manager.IX3World;
import com.zenvonor.x3.lang.IX3SolLang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * 
 * Fragment de dossier d'une solution X3.
 * 
 */

public class CFolder implements IX3Folder {
  private static final String ARCHIVEOF = "archiveof";
  private IX3Solution pSolution;
  private String pFolderName;
  private String archiveOf;




  /**
   * liste des langues gérée par X3.
   */
  private List<IX3SolLang> pLangSol;
  /**
   * La liste des langues pour le dossier.
   */
  private List<IX3SolLang> pLangFolder;

  /**
   * la liste des langues x3 format xxx.
   */
  private List<String> pX3langs;

  /**
   * la liste des langues format en_US.
   */
  private List<Locale> plangStr;


  public CFolder() {
  }
  /**
   * 
   * @param aName name of the folder in Safex3
   * @param alang list of language in string format xxx1,xxx2
   * @param aSolution
   */
  public CFolder(String aName, String alang, IX3Solution aSolution) {
    pSolution = aSolution;
    pFolderName = aName;
    pX3langs = new ArrayList<String>();
    pLangSol = aSolution.getListX3Lang();
    pLangFolder = new ArrayList<IX3SolLang>();
    plangStr = new ArrayList<Locale>();
    archiveOf = null;
    // With no solution languages the three lists stay empty; alang is then never read.
    if (pLangSol != null) {
      for (IX3SolLang item : pLangSol) {
        if (alang.contains(item.getLangX3())) {
          pLangFolder.add(item);
          pX3langs.add(item.getLangX3());
          plangStr.add(item.getLocale());
        }
      }
    }
  }



  @Override
  public IX3World fromXml(Element elt) {
    pFolderName = elt.getAttribute(CSolution.ATTR_ID);
    // Languages are read from the first child node, which must be an element or the cast fails.
    String alang = ((Element) elt.getChildNodes().item(0)).getTextContent();
    this.archiveOf = elt.getAttribute(ARCHIVEOF);
    // The three language lists are reset; with no solution languages they stay empty.
    pX3langs = new ArrayList<String>();
    pLangFolder = new ArrayList<IX3SolLang>();
    plangStr = new ArrayList<Locale>();
    if (this.pLangSol != null) {
      for (IX3SolLang item : this.pLangSol) {
        if (alang.contains(item.getLangX3())) {
          this.pLangFolder.add(item);
          this.pX3langs.add(item.getLangX3());
          this.plangStr.add(item.getLocale());
        }
      }
    }
    // The solution link is cleared; callers must set it again with setSolution.
    this.pSolution = null;
    return this;
  }

  @Override
  public String get(String tagName) {
    return null;
  }

  @Override
  public String getArchiveOf() {
    return archiveOf;
  }

  @Override
  public String getFolderName() {
    return pFolderName;
  }

  /**
   * 
   * @return langue ahpabet fr-FR
   */
  @Override
  public List<String> getLangHttp() {
    // Builds tags such as "fr-FR" from each locale; a locale without a country gives "fr-".
    List<String> lang = new ArrayList<String>();
    for (Locale item : plangStr) {
      lang.add(item.getLanguage() + "-" + item.getCountry());
    }
    return lang;
  }


  /**
   * 
   * @return The list of default language for the folder
   */
  @Override
  public List<IX3SolLang> getLangs() {
    return this.pLangFolder;
  }

  /**
   * 
   * @return liste des locales du dossier.
   */
  @Override
  public List<Locale> getLangStr() {

    return plangStr;
  }

  @Override
  public IX3Solution getSolution() {
    return pSolution;
  }

  @Override
  public List<String> getX3Langs() {
    return pX3langs;
  }

  @Override
  public boolean isArchiveOf() {
    // True only when archiveOf is neither null nor empty.
    return this.archiveOf == null ? false : (archiveOf.length() == 0 ? false : true);
  }

  public void setArchiveOf(String archiveOf) {
    this.archiveOf = archiveOf;
  }

  public void setFolderName(String folderName) {
    pFolderName = folderName;
  }

  public void setSolution(IX3Solution solution) {
    this.pSolution = solution;
  }
}

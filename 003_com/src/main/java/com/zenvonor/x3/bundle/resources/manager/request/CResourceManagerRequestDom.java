package com.zenvonor.x3.bundle.resources.manager.request;

import com.ixvodex.util.json.JSONArray;
import com.ixvodex.util.json.JSONObject;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.bundle.internal.resources.manager.cache.CRsrcCache;
import com.zenvonor.x3.bundle.internal.resources.manager.context.CCacheContextDom;
import com.zenvonor.x3.bundle.resources.manager.IX3Folder;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcCache;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;

import java.net.URL;

import org.w3c.dom.Document;

/* ------------------------------------------------------------------------------------------------
  Classe de requête permettant d'obtenir un DOM à partir d'un fichier et d'un dossier de la solution.
------------------------------------------------------------------------------------------------ */
public class CResourceManagerRequestDom extends CResourceManagerRequestFileFolder {
  /* --------------------------------------------------------------------------------------
    Constructeur de la classe.
    @param aFolder       : dossier de la solution.
    @param aFileName     : nom du fichier (sous forme soluce)
    @param aExtension    : nom de l'extension (sous forme soluce). Peut être null.
  -------------------------------------------------------------------------------------- */
  public CResourceManagerRequestDom(IX3Folder aFolder, String aFileName, String aExtension) {
    super(aFolder, aFileName, aExtension);
  }

  /* ----------------------------------------------------------------------------------
    Retourne le DOM demandé par la requête ou null s'il est inexistant.
  ---------------------------------------------------------------------------------- */
  public Document getDom() {
    // The cache entry may hold either raw text or an already parsed Document; text is parsed on
    // each call, while a Document is returned as stored, so callers may share it.
    Object wRsrc;
    String wBuffer = null;
    IRsrcEntity wEntity;

    IRsrcContext wContext = newContext();
    IRsrcCache wCache = CRsrcCache.getRsrcCache();

    // A null dump means the resource was not found in the cache or its source; the method then
    // returns null rather than throwing.
    if ((wEntity = wCache.getDump(wContext)) != null) {
      if ((wRsrc = wEntity.getContent()) instanceof String) {
        // The instanceof check already excludes null, so this test always passes once reached.
        if ((wBuffer = (String) wRsrc) != null) {
          try {
            Document wDom = CDomFacilities.getDocument(wBuffer, true);
            return wDom;
          } catch (Exception e) {
            e.printStackTrace();
            return null;
          }
        }
      } else if (wRsrc instanceof Document)
        return (Document) wRsrc;
    }
    return null;
  }

  /**
   * Returns a JSONArray when the text starts with "[", otherwise a JSONObject; a stored Document
   * is passed through unchanged, so callers must check the type of the result.
   */
  public Object getJSon() {
    Object wRsrc;
    String wBuffer = null;
    IRsrcEntity wEntity;

    IRsrcContext wContext = newContext();
    IRsrcCache wCache = CRsrcCache.getRsrcCache();

    if ((wEntity = wCache.getDump(wContext)) != null) {
      if ((wRsrc = wEntity.getContent()) instanceof String) {
        if ((wBuffer = (String) wRsrc) != null) {
          try {
            Object wDom = null;
            // Only the first character is tested, so text with leading whitespace before "[" is
            // parsed as an object and fails.
            if (wBuffer.startsWith("["))
              wDom = new JSONArray(wBuffer);
            else
              wDom = new JSONObject(wBuffer);

            return wDom;
          } catch (Exception e) {
            e.printStackTrace();
            return null;
          }
        }
      } else if (wRsrc instanceof Document)
        return wRsrc;
    }
    return null;
  }

  /* --------------------------------------------------------------
   Retourne l'URL correspondant à la requête en cours.
  -------------------------------------------------------------- */
  public URL getUrl() {
    // The dump is fetched only for its effect on the context before newUrl is read; its result is
    // ignored. Any failure, including a malformed URL, is rethrown unchecked.
    try {
      IRsrcContext wContext = newContext();
      IRsrcCache wCache = CRsrcCache.getRsrcCache();
      wCache.getDump(wContext);
      return new URL(wContext.newUrl());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /* ------------------------------------------------------------------------------
   Encapsulation de la création des contextes : cette version s'occupe uniquement de
   créer un contexte de type DOM.
  ------------------------------------------------------------------------------ */
  protected IRsrcContext newContext() {
    // The final false is passed unchanged to every DOM context built here; subclasses override
    // this method to build other context kinds.
    return new CCacheContextDom(getFolder(), getFileName(), getExtension(), false);
  }
}

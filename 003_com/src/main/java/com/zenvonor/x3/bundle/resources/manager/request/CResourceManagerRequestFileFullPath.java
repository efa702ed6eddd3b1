package com.zenvonor.x3.bundle.resources.manager.request;

import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.bundle.internal.resources.manager.cache.CRsrcCache;
import com.zenvonor.x3.bundle.internal.resources.manager.context.CCacheContextFullPath;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcCache;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;

import java.net.URL;

import org.w3c.dom.Document;

/* --------------------------------------------------------------------------------------
  Classe de requête liée à un fichier désigné par son chemin complet.
-------------------------------------------------------------------------------------- */
public class CResourceManagerRequestFileFullPath extends CResourceManagerRequest {

  private final String fileNameFull;
  private String port = null;
  private String serverAlias = null;
  private String serverhost = null;
  private String solution = null;
  private String url = null;
  private final String extention;
  private boolean forced = false;

  /* -----------------------------------------------------------------
    Constructeur de la classe.
    @param aUrl : URL du serveur.
    @param aFullPathFileName : chemin complet du fichier.
    @param aExtension : nom de l'extension.
    @param sol : nom de la solution.
    @param forced : indicateur de forçage.
  ----------------------------------------------------------------- */
  public CResourceManagerRequestFileFullPath(String aUrl, String aFullPathFileName, String aExtension, String sol, boolean forced) {
    // This constructor leaves serverhost, serverAlias and port null; newContext then relies on url
    // being non-null.
    fileNameFull = aFullPathFileName;
    url = aUrl;
    extention = aExtension;
    solution = sol;
    this.forced = forced;
  }

  /**
   * This constructor leaves url null and forced false, which selects the host, port and alias
   * branch of newContext.
   */
  public CResourceManagerRequestFileFullPath(String aServerHost, String alias, String port, String aFullPathFileName, String aExtension, String solution) {
    fileNameFull = aFullPathFileName;
    serverhost = aServerHost;
     serverAlias = alias;
    extention = aExtension;
    this.solution = solution;
    this.port = port;
  }

  /* ----------------------------------------------------------------------------------
    Interface de traitement d'une requête utilisant les demandes du client (cf. Commande).
   ---------------------------------------------------------------------------------- */
  @Override
  public CResourceManagerReply exec() {
    // No reply is produced; results are obtained through getDom or getUrl instead.
    return null;
  }

  /**
   * Unlike the folder variant, parse failures here are silently turned into null without any
   * trace.
   */
  public Document getDom() {
    Object wRsrc;
    String wBuffer = null;
    IRsrcEntity wEntity;

    IRsrcContext wContext = newContext();
    IRsrcCache wCache = CRsrcCache.getRsrcCache();

    if ((wEntity = wCache.getDump(wContext)) != null) {
      if ((wRsrc = wEntity.getContent()) instanceof String) {
        if ((wBuffer = (String) wRsrc) != null) {
          try {
            Document wDom = CDomFacilities.getDocument(wBuffer, true);

            return wDom;
          } catch (Exception e) {
            return null;
          }
        }
      } else if (wRsrc instanceof Document)
        return (Document) wRsrc;
    }
    return null;
  }

  /* --------------------------------------------------------------
   Retourne l'URL correspondant à la requête en cours.
  -------------------------------------------------------------- */
  public URL getUrl() {
    try {
      IRsrcContext wContext = newContext();
      IRsrcCache wCache = CRsrcCache.getRsrcCache();
      // The dump result is ignored; the call is made before newUrl is read. Any failure is
      // rethrown unchecked.
      wCache.getDump(wContext);
      return new URL(wContext.newUrl());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /* ------------------------------------------------------------------------------
   Encapsulation de la création des contextes : cette version crée un contexte
   à partir du chemin complet, soit par URL, soit par serveur, port et alias.
  ------------------------------------------------------------------------------ */
  protected IRsrcContext newContext() {
    if (this.url != null) {
      // The name and extension are concatenated as they are, so a null extension yields the suffix
      // "null"; the extension must include its own separator if one is wanted.
      return new CCacheContextFullPath(fileNameFull + extention, forced, url, solution);

    } else {
      // Chosen whenever url is null; with the first constructor and a null URL, the host, port and
      // alias here are all null.
      return new CCacheContextFullPath(fileNameFull + extention, forced, serverhost,port, serverAlias, solution);
    }
  }

}

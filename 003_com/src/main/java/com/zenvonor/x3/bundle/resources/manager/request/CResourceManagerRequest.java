package com.zenvonor.x3.bundle.resources.manager.request;

/* --------------------------------------------------------------------------------------
  Classe mère caractérisant les requêtes au gestionnaire de ressources.
-------------------------------------------------------------------------------------- */
public abstract class CResourceManagerRequest {
  /* ----------------------------------------------------------------------------------
   Interface de traitement d'une requête utilisant les demandes du client (cf. Commande).
  ---------------------------------------------------------------------------------- */
  public abstract CResourceManagerReply exec();
}

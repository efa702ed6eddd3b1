package com.zenvonor.x3.bundle.resources.manager.request;

import com.zenvonor.x3.bundle.resources.manager.IX3Solution;

/* --------------------------------------------------------------------------------------
	Classe de requête liée à la racine du répertoire public, i.e. PUBLIC.
	Cela concerne aussi bien les ressources de la solution que celles stockées dans le
	répertoire commun (i.e. COMMON).
------------------------------------------------------------------------------------- */
public abstract class CResourceManagerRequestX3PUB extends CResourceManagerRequest {
	
  /**
   * Package-private so subclasses and classes in this package can reach it directly; it may be
   * null if a null solution was given.
   */
  IX3Solution pSolution;
	
  /* ------------------------------------------------------------------------------------------------
    Constructeur de la classe.
		@param aSolution : Solution cible. Contient le catalogue auquel appartient la solution.
	  ------------------------------------------------------------------------------------------------ */
	public CResourceManagerRequestX3PUB(IX3Solution aSolution) {
	  pSolution = aSolution;
	  }
	
	/* ----------------------------------------------------------------------------------
		 Interface de traitement d'une requête utilisant les demandes du client (cf. Commande).
	---------------------------------------------------------------------------------- */
	public CResourceManagerReply exec() {
		// Default reply is null; subclasses in this package do not override it and expose their
		// results through other methods.
		return null;
		}

	/* -------------------------------------------------------------------------
	  Fourniture de la solution et du catalogue associés à la requête.
	------------------------------------------------------------------------- */
  public IX3Solution getSolution() {
    return pSolution;
    }

  /* ----------------------------------------------------------------------------------
    Modification de la solution et du catalogue associés à la requête.
  ---------------------------------------------------------------------------------- */
  public void setSolution(IX3Solution pSolution) {
    // Replacing the solution after construction does not update a folder held by a subclass, so
    // the two can diverge.
    this.pSolution = pSolution;
    }
}

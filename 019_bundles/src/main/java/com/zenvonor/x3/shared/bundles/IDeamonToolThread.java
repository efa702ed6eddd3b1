package com.zenvonor.x3.shared.bundles;

import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;

/**
 * Interface Thread spécifique au mode daemon<br>
 */
public interface IDeamonToolThread extends IToolThread {

  /* Getters */
  /** Renvoie la liaison avec la classe qui traite les sous-classes */
  public IExtendsClassFinder getExtendsClassFinder();

  /** Renvoie la liaison avec le service de classloading */
  public IServiceClassLoader getServiceClassLoader();

}

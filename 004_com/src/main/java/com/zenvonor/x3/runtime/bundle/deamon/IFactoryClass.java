package com.zenvonor.x3.runtime.bundle.deamon;

/**
 * Interface de base pour tous les fabriques.
 */
public interface IFactoryClass {

  // Marqueur d'interface

}

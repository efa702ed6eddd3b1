package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.IDescriber;

/**
 * Interface des objets qui peuvent traiter les messages envoyés par le cloud.
 * Plusieurs objets implémentant cette interface peuvent recevoir les events. Chaque objet ne peut
 * traiter qu'un type de messages bien défini.
 */
public interface IMessageListener extends IDescriber, ITraceDescriber {

  // retour booléen qui indique si le message a été consommé par cet objet
  public boolean listenMessage(IMessage aMessage);
}

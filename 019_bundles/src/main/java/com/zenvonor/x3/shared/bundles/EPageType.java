package com.zenvonor.x3.shared.bundles;

/**
* Types de pages pour le servlet OSGI : HTML pour une page d'information, FORWARD pour une redirection.
*/
public enum EPageType {
  /**
   * HTML and FORWARD are described above; WSDL has no description here.
   */
  HTML,
  FORWARD,
  WSDL;
}

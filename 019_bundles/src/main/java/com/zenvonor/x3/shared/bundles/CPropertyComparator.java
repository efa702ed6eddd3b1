/*
 * Orders strings by natural String.compareTo; a null argument throws NullPointerException.
 */
package com.zenvonor.x3.shared.bundles;

import java.util.Comparator;

class CPropertyComparator implements Comparator<String>
  {

  @Override
  public int compare(String o1, String o2)
    {
    return o1.compareTo(o2);
    }

  }

/*
 * Orders packages by name with String.compareTo, for example com.a before com.b. Since getName
 * returns a String, the hash-code comparison below is reached only when the first name is null.
 */
package com.zenvonor.x3.shared.bundles;

import java.util.Comparator;

class CPackageComparator implements Comparator<Package>
  {

  @Override
  public int compare(Package o1, Package o2)
    {
    Package wP1= o1;
    Package wP2= o2;

    Object key1= wP1.getName();
    Object key2= wP2.getName();

    if(key1 instanceof String)
      {
      String key1sring =(String) key1;
      String key2string=(String) key2;
      return key1sring.compareTo(key2string);
      }

    int hashcode1= key1.hashCode();
    int hashcode2= key2.hashCode();

    if(hashcode1>hashcode2) return 1;
    if(hashcode1<hashcode2) return -1;
    return 0;
    }

  }

/*
 * Three node kinds, of which only DIR answers true to isDir.
 */
package com.ixvodex.util.archive;

public enum EArchNodeKind
{
  FILE, ARCH, DIR;
  
  public Boolean isDir(){
    return this == DIR;
  }
}

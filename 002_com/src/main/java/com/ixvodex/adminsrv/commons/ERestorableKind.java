/*
 * Kinds of restorable items; CRestorableFile reports FILE.
 */
package com.ixvodex.adminsrv.commons;

public enum ERestorableKind {
  FILE
}

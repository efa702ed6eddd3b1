/*
 * Kinds of message object; NEWCLASS is the only value.
 */
package com.zenvonor.x3.shared.bundles;

public enum EMessageObject
{
  NEWCLASS;
}

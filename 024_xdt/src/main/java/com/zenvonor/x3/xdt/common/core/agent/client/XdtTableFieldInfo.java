/*
 * Adds no members; a table field is parsed and shown exactly as XdtTypedObjectInfo.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

public class XdtTableFieldInfo extends XdtTypedObjectInfo {

}

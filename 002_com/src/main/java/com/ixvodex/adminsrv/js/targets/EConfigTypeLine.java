/*
 * Groups a configuration line can be sorted into while being read.
 */
package com.ixvodex.adminsrv.js.targets;

enum EConfigTypeLine {
	AFTER_DYNAMIC_ADDITIONNAL,
	BEFORE_DYNAMIC_ADDITIONNAL,
	DEFS_DYNAMIC_ADDITIONNAL, 
	DONT_KEEP
}

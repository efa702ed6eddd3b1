/*
 * Classifies a class name as a command, a service or unknown by looking for a marker substring
 * anywhere in the name.
 */
package com.zenvonor.x3.runtime.bundle.main;

//==========================================================================================
public enum EServiceKind
	{
	COMMAND,
	SERVICE,
	UNKNOWN,
	;

	private static final String FLAG_COMMAND = ".Command";
	private static final String FLAG_SERVICE = ".IService";

	//------------------------------------------------------------------------------------------
	static EServiceKind getKindFromClassName(String aClassName)
		{
		// The command marker is tested first, so a name holding both markers is COMMAND; the match
		// is a plain substring, so "a.CommandLine" also yields COMMAND.
		if (aClassName.indexOf(FLAG_COMMAND) > -1) return COMMAND;
		if (aClassName.indexOf(FLAG_SERVICE) > -1) return SERVICE;
		return UNKNOWN;
		}

	//------------------------------------------------------------------------------------------
	boolean isCommand()
		{
		return this == COMMAND;
		}

	//------------------------------------------------------------------------------------------
	boolean isService()
		{
		return this == SERVICE;
		}

	}//enum
//==========================================================================================

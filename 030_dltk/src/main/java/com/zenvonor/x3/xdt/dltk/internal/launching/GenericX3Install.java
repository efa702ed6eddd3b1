package com.zenvonor.x3.xdt.dltk.internal.launching;

import org.eclipse.dltk.core.environment.IFileHandle;
import org.eclipse.dltk.launching.EnvironmentVariable;
import org.eclipse.dltk.launching.IInterpreterInstall;
import org.eclipse.dltk.launching.LibraryLocation;

/**
 * An X3 interpreter (x3sh) installed on this machine, made by the generic X3 install type: its
 * location, the environment it runs with (X3LIBPATH among it) and its libraries.
 */
public class GenericX3Install implements IInterpreterInstall {

	private final GenericX3InstallType type;
	private final String id;
	private String name;
	private IFileHandle installLocation;
	private EnvironmentVariable[] environmentVariables;
	private LibraryLocation[] libraryLocations;

	public GenericX3Install(GenericX3InstallType type, String id) {
		this.type = type;
		// The id is fixed here; everything else can change after construction.
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The name given to the install; the type's name until one is given. */
	public String getName() {
		// setName(null) brings back the type's name.
		return name != null ? name : type.getName();
	}

	public void setName(String name) {
		this.name = name;
	}

	public IFileHandle getInstallLocation() {
		return installLocation;
	}

	public void setInstallLocation(IFileHandle installLocation) {
		this.installLocation = installLocation;
	}

	public EnvironmentVariable[] getEnvironmentVariables() {
		// Null until set.
		return environmentVariables;
	}

	public void setEnvironmentVariables(EnvironmentVariable[] environmentVariables) {
		this.environmentVariables = environmentVariables;
	}

	/** The libraries given to the install; the type's defaults for its location until then. */
	public LibraryLocation[] getLibraryLocations() {
		// Defaults are worked out on each call from the current location and variables, so changes
		// to either show; setLibraryLocations(null) returns to them.
		if (libraryLocations == null) {
			return type.getDefaultLibraryLocations(installLocation, environmentVariables, null);
		}
		return libraryLocations;
	}

	public void setLibraryLocations(LibraryLocation[] libraryLocations) {
		this.libraryLocations = libraryLocations;
	}

	public String getNatureId() {
		return type.getNatureId();
	}
}

package com.zenvonor.x3.xdt.common.core.metadata;

/**
 * A simple dataset class.
 */
public class X3Dataset {

	private String name, folder, solutionId, path;
	private String[] parents, langs;
	private boolean isEtna;
	
	/**
	 * Creates an X3Dataset with the given name. The title is the same as the dataset name.
	 * @param name the dataset name
	 */
	public X3Dataset(String name) {
		// With a null folder, getFolder falls back to the name.
		this(name, null, false);
	}

	/**
	 * Creates an X3Dataset with a given name and title.
	 * 
	 * @param name the dataset name
	 * @param folder the dataset title
	 * @param isEtna the x3 solution type
	 */
	public X3Dataset(String name, String folder, boolean isEtna) {
		this.name = name;
		this.folder = folder;
		this.isEtna = isEtna;
	}
	
	/**
	 * Instantiates an X3Dataset
	 * 
	 * @param name {@code String}
	 * @param id {@code String}
	 * @param path {@code String}
	 * @param parents {@code String[]}
	 * @param langs {@code String}
	 */
	public X3Dataset(String name, String id, String path, String[] parents, String langs) {
		// solutionId, path and parents are set only by this constructor. The other constructors
		// leave them and the languages null.
		this(name, null, false);
		this.solutionId = id;
		this.path = path;
		this.parents = parents;
		// Languages are separated by semicolons; "ENG;FRA" gives two entries. Null or empty input
		// gives an empty array.
		this.langs = ((langs == null || langs.isEmpty()) ? new String[0] : langs.split(";"));
	}

	/**
	 * Gets the dataset name.
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the dataset title.
	 * @return the folder
	 */
	public String getFolder() {
		// A null folder means the name doubles as the title.
		return folder == null ? name : folder;
	}
	
	/**
	 * Gets the x3 dataset solution id.
	 * @return {@code String}
	 */
	public String getSolutionId() {
		return solutionId;
	}

	/**
	 * Gets the x3 dataset path.
	 * @return {@code String}
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Gets the x3 dataset languages.
	 * @return {@code String[]}
	 */
	public String[] getLanguages() {
		return langs;
	}
	
	/**
	 * Gets the x3 dataset parents.
	 * @return {@code String[]}
	 */
	public String[] getParents() {
		return parents;
	}

	/**
	 * Gets the x3 solution type
	 * @return {@code boolean}
	 */
	public boolean isEtna() {
		return isEtna;
	}
	
}

package com.zenvonor.x3.shared.bundles.rsrc.context;

import com.ixvodex.util.CXFileUtf8;

	/* "context" definissant la source de l'entity */
	public interface IRsrcContext {	
		/**
		 * Création du fichier à  partir du context.
		 * 
		 * @return Fichier 
		 */
		public CXFileUtf8 newFile();
		
		/**
		 * Indique si l'entity doit etre récuperée par un acces distant
		 */
		public boolean isForceRemote();
		
		
		/**
		 * Création de l'url du fichier à  partir du context.
		 */
		public String newUrl();
	}

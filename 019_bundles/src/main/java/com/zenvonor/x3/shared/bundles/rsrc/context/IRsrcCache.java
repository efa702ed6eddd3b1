package com.zenvonor.x3.shared.bundles.rsrc.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-level entity cache: a memory map and a local map, each looked up and emptied by key.
 */
public interface IRsrcCache {

	/**
	 * Liste les entity
	 */
	public List<IRsrcEntity> getEntities();

	/**
	 * Retourne l'entity associée à la clé
	 */
	public IRsrcEntity getEntity(String key);
	
	/**
	 * Retourne l'entity correspondant au context
	 */
	public IRsrcEntity getDump(IRsrcContext rsrcContext);
	
	/**
	 * Ajoute un nouvel entity dans le cache
	 */
	public void addRsrcToMem(String identifier, Object item);

	/**
	 * Liste les entity se trouvant dans le cache memoire
	 */
	public HashMap<String, IRsrcEntity> getMemEntities();

	/**
	 * Liste les entity se trouvant dans le cache local
	 */
	public Map<String, IRsrcEntity> getLocalEntities();
	
	/**
	 * Supprime une entity de la listes de clés du cache local
	 */
	public void removeLocalEntity(String key);

	/**
	 * Supprime une entity de la listes de clés du cache memoire
	 */
	public void removeMemEntity(String key);
}

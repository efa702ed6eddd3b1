package com.zenvonor.x3.bundle.resources.manager.request;

/**
 * Classe mère caractérisant les réponses au gestionnaire de ressources.
 */
public abstract class CResourceManagerReply {
}

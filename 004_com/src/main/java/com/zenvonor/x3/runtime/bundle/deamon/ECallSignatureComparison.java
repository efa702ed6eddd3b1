/*
 * Two modes for comparing call signatures; method lookup tries DONTACCEPTOBJECT first, then
 * retries with ACCEPTOBJECT.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

/**
 * Modalite de comparaison entre 2 signatures.
 * 
 */
public enum ECallSignatureComparison {
    ACCEPTOBJECT, DONTACCEPTOBJECT;

    boolean isAcceptObject() {
        return (this == ACCEPTOBJECT);
    }

    boolean isDontAcceptObject() {
        return (this == DONTACCEPTOBJECT);
    }
}

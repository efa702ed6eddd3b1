package com.ixvodex.traceserver;

import com.ixvodex.trace.CException;

/**
 * Classe d'exceptions pour le serveur de traces
 */
public class CServerException extends CException {

    /**
     * Fixed serial id keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 3546083553482780727L;
    /**
     * Configuration invalide.
     */
    public static final int CONFIG_WRONG = 1;

    /**
     * Instancie une exception avec un motif.
     */
    public CServerException(int aWhy) {
        super(aWhy);
    }

    public CServerException(int aWhy, String s) {
        super(aWhy, s);
    }

    /**
     * Désigne le motif comme une chaine de caractères.
     */
    @Override
    public String whyToString(int aWhy) {
        // Only CONFIG_WRONG is named here; any other code goes to the parent class.
        switch (aWhy) {
            case CONFIG_WRONG: {
                return "CONFIG_WRONG";
            }
        }
        return super.whyToString(aWhy);
    }
}

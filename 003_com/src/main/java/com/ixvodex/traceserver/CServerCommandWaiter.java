package com.ixvodex.traceserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;

// ***************************************************************************
// Thread d'attente de commande
// ***
//
// Cette implementation récupere l'entrée standard de la console
// Lorsqu'une valeur a pu etre lue on la stocke dans le serveur.
// ***************************************************************************
public class CServerCommandWaiter extends Thread {
    /**
     * Stockage de l'instance de la classe CServer qui va manipuler les commandes entrées par l'utilisateur
     */
    private CServer pServer;

    /**
     * One reader of the standard input for all the commands: the lines it has read ahead (commands
     * sent together) stay for the next waiter.
     */
    private static final BufferedReader sInput = new BufferedReader(new InputStreamReader(System.in));

    /**
     * constructeur, initialisation et lancement de l'attente
     * 
     * @param aServer Reference à l'instance de la classe CServer
     */
    public CServerCommandWaiter(CServer aServer) {
        pServer = aServer;
        // The thread starts from the constructor, so creating the object is enough to begin
        // reading.
        startWaitCommand();
    }

    /**
     * lancement du thread d'attente
     */
    private void startWaitCommand() {
        try {
            // Priority 4 is just below normal, so console reading yields to the server threads.
            setPriority(4);
            start();
        } catch (Exception e) {
        }
    }

    /**
     * methode d'attente d'une commande de l'utilisateur et envoie au serveur après récupération et précaution pour bloquage
     */
    @Override
    public void run() {
        try {
            // readLine returns null at end of input, which leaves the monitor waiting.
            pServer.storeCommand(sInput.readLine());
        } catch (Exception e) {
            pServer.storeCommand(null);
        }
    }

}

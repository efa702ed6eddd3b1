/*
 * Maps a String key to each file entry that FileUpdater refreshes.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.listener;

import java.util.Hashtable;

public class ListOfUpdateFile extends Hashtable<String, FileSrcDst> {
    private static final long serialVersionUID = 1L;
}

/*
 * Swing action labelled Delete Cache that removes one fixed key from the cache region named
 * FileCache and reports the result in the status line.
 */
package net.obvaza.mgmt.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.commons.jcs.JCS;
import org.apache.commons.jcs.access.exception.CacheException;

/**
 * Deletes the local cache
 * 
 */
public class DeleteCacheAction extends AbstractAction {
    public DeleteCacheAction() {
        putValue(NAME, "Delete Cache");
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Only this one key is removed, not the whole region; if getting the region or the
            // removal throws CacheException, the status shows the error text instead.
            JCS.getInstance("FileCache").remove("BRU:");
            GeneratorUI.getInstance().getStatusLine().setText("Cache deleted.");
        } catch (CacheException e) {
            GeneratorUI.getInstance().getStatusLine().setText("Error deleting cache.");
        }
    }
}

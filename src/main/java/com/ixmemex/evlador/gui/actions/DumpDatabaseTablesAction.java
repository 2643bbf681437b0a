/*
 * Swing action that hands the whole disk-usage report to TableDiskUsage; its label is fixed
 * English text rather than a translated key.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.database.TableDiskUsage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DumpDatabaseTablesAction extends AbstractAction {

    public DumpDatabaseTablesAction() {
        super("Dump Database Tables Disk Space Used");
    }

    /**
     * Runs the dump directly on the calling thread without a worker, so the event thread waits
     * until it finishes.
     */
    public void actionPerformed(final ActionEvent e) {
        // Prints each table's disk usage to standard output.
        TableDiskUsage.dumpDiskUsage();
    }
}

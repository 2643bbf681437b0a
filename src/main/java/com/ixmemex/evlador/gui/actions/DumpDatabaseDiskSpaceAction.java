/*
 * Prints to standard output the disk space used by each base table in the PUBLIC schema. It first
 * lists table names from the JDBC metadata and then asks the database for each table's size. The
 * work is a task submitted to the database server, so the event thread only queues it. One
 * connection serves both steps and is closed at the end, and any SQL error stops the whole dump
 * and is logged.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.AbstractAction;

public class DumpDatabaseDiskSpaceAction extends AbstractAction {

    public DumpDatabaseDiskSpaceAction() {
        super("Dump Database Tables Disk Space Used");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DatabaseServer.getInstance().submit(() -> {
            DataSource ds = DatabaseServer.getInstance().getDataSource();

            try (Connection connection = ds.getConnection()) {
                DatabaseMetaData meta = connection.getMetaData();
                List<String> tables = new ArrayList<>();
                // Names are gathered into a list, and this metadata result set is closed before
                // any size query runs on the same connection. Rows whose type is not TABLE, such
                // as views, are skipped.
                try (ResultSet rs = meta.getTables(null, "PUBLIC", null, null)) {
                    while (rs.next()) {
                        String tableName = rs.getString("TABLE_NAME");
                        if (rs.getString("TABLE_TYPE").equals("TABLE")) {
                            tables.add(tableName);
                        }
                    }
                }
                for (String table : tables) {
                    String query = "SELECT DISK_SPACE_USED(?) FROM DUAL";
                    try (PreparedStatement statement = connection.prepareStatement(query)) {
                        statement.setString(1, table);
                        try (ResultSet resultSet = statement.executeQuery()) {
                            while (resultSet.next()) {
                                long diskSpace = resultSet.getLong(1);
                                System.out.println(table + " uses " + NumberFormats.dashIntegerFormat().format(diskSpace));
                            }
                        }
                    }
                }
            } catch (SQLException e1) {
                Log.error(e1);
            }
        });
    }

}

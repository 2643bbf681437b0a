/*
 * Shared logic for the network-specific watchers: find Audit folders two levels below a base
 * folder, and turn the first line of a changed position file into a PositionInfo posted on the
 * application event bus.
 */
package com.ixmemex.evlador.positionfile.pokerstars;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.ixmemex.evlador.positionfile.watcher.PositionFileParser;
import com.ixmemex.evlador.positionfile.PositionFileWatcher;
import com.google.common.base.Charsets;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class PokerStarsWatcher extends PositionFileWatcher {

    public PokerStarsWatcher(File patternMatchFolder) {
        super(patternMatchFolder, PokerNetwork.POKER_STARS.name());
    }

    @Override
    public List<File> findAuditFolders(File patternMatchFolder) {
        List<File> auditFolders = new ArrayList<>();
        // listFiles returns null when the base is missing or not a readable directory, which
        // simply yields an empty list.
        File[] dirs = patternMatchFolder.listFiles(f -> f.isDirectory() && AuditFolderFilter.isAuditFolderName(f.getName()));
        if (dirs != null) {
            for (File dir : dirs) {
                // Only a child named exactly Audit, case-sensitively, is taken, while the prefix
                // check on its parent ignores case.
                File[] found = dir.listFiles(f -> f.isDirectory() && f.getName().equals("Audit"));
                if (found != null) {
                    Collections.addAll(auditFolders, found);
                }
            }
        }
        return auditFolders;
    }

    protected void processPositionFile(File positionFile) {

        // Read the first line of the audit file
        String firstLine = readFirstLine(positionFile);
        if (StringUtils.isBlank(firstLine)) {
            return;
        }

        // Now process the information
        try {
            // URL-decoding turns %XX escapes and plus signs into characters, so a%20b+c becomes a
            // b c; a malformed escape throws and is caught below, so nothing is posted.
            String data = URLDecoder.decode(firstLine, Charsets.UTF_8);
            PositionInfo p = new PositionFileParser().parse(data);
            AppEventBus.getInstance().post(p);
        } catch (Exception e) {
            Log.warning("Error parsing PokerStars position file " + positionFile + ": " + e.getMessage());
            Log.warning("line = " + firstLine);
        }
    }
}

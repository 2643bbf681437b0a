/*
 * Shared base for the two platform watchers. It finds the audit folders under a platform-specific
 * root and turns a changed position file into an event on the application bus. Subclasses supply
 * the root folder and the watch loop in run, and call parseFile for each modified .dat file.
 */
package com.ixmemex.evlador.positionfile.watcher;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.positionfile.AuditFolderWatcher;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.google.common.base.Charsets;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class PokerStarsFileWatcher extends AuditFolderWatcher {

    public PokerStarsFileWatcher(File rootFolder) {
        super(rootFolder, PokerNetwork.POKER_STARS.name());
    }

    @Override
    public List<File> findAuditFolders(File rootFolder) {
        List<File> result = new ArrayList<>();
        File[] files = rootFolder.listFiles(file -> file.isDirectory() && file.getName().startsWith("PokerStars"));
        if (files != null) {
            for (File pokerStarsFolder : files) {
                File[] auditFolders = pokerStarsFolder.listFiles(file -> file.isDirectory() && file.getName().equals("Audit"));
                if (auditFolders != null) {
                    Collections.addAll(result, auditFolders);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("UnstableApiUsage")
    protected void parseFile(File seatPositionFile) {
        String line = readFirstLine(seatPositionFile);
        if (StringUtils.isBlank(line)) {
            return;
        }
        try {
            String decodedLine = URLDecoder.decode(line, Charsets.UTF_8);
            PositionFileParser positionFileParser = new PositionFileParser();
            PositionInfo positionInfo = positionFileParser.parse(decodedLine);
            AppEventBus.getInstance().post(positionInfo);
        } catch (Exception e) {
            Log.warning("Error parsing PokerStars position file " + seatPositionFile + ": " + e.getMessage());
            Log.warning("line = " + line);
        }
    }

}

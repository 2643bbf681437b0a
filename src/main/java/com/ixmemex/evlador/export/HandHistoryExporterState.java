/*
 * Phases of a hand history export, each paired with a translated status text that the progress
 * dialog displays.
 */
package com.ixmemex.evlador.export;

import com.ixmemex.evlador.translations.Messages2;

public enum HandHistoryExporterState {

    /**
     * Texts are fetched once when the enum is initialized and kept for the life of the class.
     */
    PREPARING(Messages2.getMessage("export.preparing")),
    EXPORTING_HAND_HISTORIES(Messages2.getMessage("export.exportinghandhistory")),
    EXPORTING_TOURNAMENT_SUMMARIES(Messages2.getMessage("export.exportingtournamentsummary"));

    private final String description;

    HandHistoryExporterState(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

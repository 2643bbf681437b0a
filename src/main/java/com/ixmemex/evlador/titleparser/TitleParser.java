package com.ixmemex.evlador.titleparser;

public abstract class TitleParser {

    /**
     * Extracts an id that uniquely identifies a specific table.
     *
     * @param title window title
     * @return table id
     */
    public abstract String extractTableId(String title);

    /**
     * Determines if this title refers to a tournament or a cash game.
     *
     * @param title window title
     * @return true if this is a tournament
     */
    public abstract boolean isTournament(String title);

    /**
     * Determines if this window is a poker table.
     *
     * @param title window title
     * @param windowBounds bounds of the window, may be null
     * @return true if this is a poker table
     */
    public abstract boolean isCandidateWindow(String title, WindowBounds windowBounds);

    /**
     * Extracts the name of the poker table.
     *
     * @param title window title
     * @return name of the poker table
     */
    public abstract String extractName(String title);

    /**
     * Tournaments are keyed by table id and cash games by table name, so the result depends on
     * which parser owns the title.
     */
    public String parseWindowTitle(String title) {
        if (isTournament(title)) {
            return extractTableId(title);
        } else {
            return extractName(title);
        }
    }
}

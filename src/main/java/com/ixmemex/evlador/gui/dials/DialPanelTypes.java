/*
 * Lists four dial panel kinds, embedded or external, each for ring games or tournaments.
 * getTableType maps both ring-game kinds to RING_GAMES and every other kind to TOURNAMENTS.
 */
package com.ixmemex.evlador.gui.dials;

import com.evlador.parser.model.TableType;

public enum DialPanelTypes {
    EMBEDDED_RING_GAMES,
    EMBEDDED_TOURNAMENTS,
    EXTERNAL_RING_GAMES,
    EXTERNAL_TOURNAMENTS;

    public static TableType getTableType(DialPanelTypes dialPanelType) {
        TableType result;

        switch (dialPanelType) {
            case EMBEDDED_RING_GAMES:
            case EXTERNAL_RING_GAMES:
                result = TableType.RING_GAMES;
                break;
            default:
                result = TableType.TOURNAMENTS;
        }

        return result;
    }
}

/*
 * Turns a seat position and a player count into a short label such as BTN, CO or UTG+1. The button
 * and both blinds get fixed labels at any count. Other positions are looked up by a count that is
 * raised by one when tableSeatPosition is false. Pairs without a table entry fall back to the
 * position between question marks.
 */
package com.ixmemex.evlador.replayer;

import com.evlador.parser.model.Position;

public class PositionLabels {
    public static String positionLabel(Position position, int totalPlayers, boolean tableSeatPosition) {
        // A null position throws NullPointerException here, as any switch on a null enum does.
        switch (position) {
            case BUTTON:
                return "BTN";
            case SMALL_BLIND:
                return "SB";
            case BIG_BLIND:
                return "BB";
        }

        // Example: CUT_OFF_MINUS_2 with totalPlayers 6 and tableSeatPosition false is looked up as
        // 7 and gives UTG+1; with tableSeatPosition true it is looked up as 6 and gives UTG.
        int totalPlayers2 = tableSeatPosition ? totalPlayers : (totalPlayers + 1);
        switch (totalPlayers2) {
            // At 4 only CUT_OFF has a label, UTG. Counts below 4 or above 10 have no entry, so any
            // position other than the button and blinds falls back.
            case 4:
                switch (position) {
                    case CUT_OFF:
                        return "UTG";
                }
                break;

            case 5:
                switch (position) {
                    case CUT_OFF:
                        return "CO";
                    case CUT_OFF_MINUS_1:
                        return "UTG";
                }
                break;

            case 6:
                switch (position) {
                    case CUT_OFF:
                        return "CO";
                    case CUT_OFF_MINUS_1:
                        return "MP";
                    case CUT_OFF_MINUS_2:
                        return "UTG";
                }
                break;

            case 7:
                switch (position) {
                    case CUT_OFF:
                        return "CO";
                    case CUT_OFF_MINUS_1:
                        return "MP";
                    case CUT_OFF_MINUS_2:
                        return "UTG+1";
                    case CUT_OFF_MINUS_3:
                        return "UTG";
                }
                break;

            case 8:
                switch (position) {
                    case CUT_OFF:
                        return "CO";
                    case CUT_OFF_MINUS_1:
                        return "MP2";
                    case CUT_OFF_MINUS_2:
                        return "MP";
                    case CUT_OFF_MINUS_3:
                        return "UTG+1";
                    case CUT_OFF_MINUS_4:
                        return "UTG";
                }
                break;

            case 9:
                switch (position) {
                    case CUT_OFF:
                        return "CO";
                    case CUT_OFF_MINUS_1:
                        return "MP2";
                    case CUT_OFF_MINUS_2:
                        return "MP";
                    case CUT_OFF_MINUS_3:
                        return "UTG+2";
                    case CUT_OFF_MINUS_4:
                        return "UTG+1";
                    case CUT_OFF_MINUS_5:
                        return "UTG";
                }
                break;

            case 10:
                switch (position) {
                    case CUT_OFF:
                        return "CO";
                    case CUT_OFF_MINUS_1:
                        return "MP3";
                    case CUT_OFF_MINUS_2:
                        return "MP2";
                    case CUT_OFF_MINUS_3:
                        return "MP";
                    case CUT_OFF_MINUS_4:
                        return "UTG+2";
                    case CUT_OFF_MINUS_5:
                        return "UTG+1";
                    case CUT_OFF_MINUS_6:
                        return "UTG";
                }
                break;
        }

        // Example: CUT_OFF_MINUS_3 looked up at 6 has no entry there and yields the position's
        // toString wrapped in triple question marks.
        return "???" + position + "???";
    }
}

/*
 * Turns a seat position into a short table label. Button and blinds always get BTN, SB and BB. The
 * other positions are named by their distance from the cut-off, under a naming scheme chosen by a
 * table size computed from playersOnFlop and zeroIndexed.
 */
package com.ixmemex.evlador.replayer;

import com.evlador.parser.model.Position;

public class PositionLabels {

    public static String getPositionLabel(Position position, int playersOnFlop, boolean zeroIndexed) {
        // With zeroIndexed false one is added, so playersOnFlop 5 gives size 6, where
        // CUT_OFF_MINUS_1 maps to "MP" and CUT_OFF_MINUS_2 to "UTG".
        int expectedSeatNumber = zeroIndexed ? playersOnFlop : playersOnFlop+1;
        switch (position) {
            case BUTTON: return "BTN";
            case SMALL_BLIND: return "SB";
            case BIG_BLIND: return "BB";
            default:
                // Only sizes 4 to 10 have names; any smaller or larger size skips every case and
                // reaches the fallback below.
                switch (expectedSeatNumber) {
                    case 4:
                        switch (position) {
                            case CUT_OFF: return "UTG";
                        }
                        // A position not listed for this size, such as CUT_OFF_MINUS_1 at size 4,
                        // breaks out to the fallback instead of returning.
                        break;
                    case 5:
                        switch (position) {
                            case CUT_OFF: return "CO";
                            case CUT_OFF_MINUS_1: return "UTG";
                        }
                        break;
                    case 6:
                        switch (position) {
                            case CUT_OFF: return "CO";
                            case CUT_OFF_MINUS_1: return "MP";
                            case CUT_OFF_MINUS_2: return "UTG";
                        }
                        break;
                    case 7:
                        switch (position) {
                            case CUT_OFF: return "CO";
                            case CUT_OFF_MINUS_1: return "MP";
                            case CUT_OFF_MINUS_2: return "UTG+1";
                            case CUT_OFF_MINUS_3: return "UTG";
                        }
                        break;
                    case 8:
                        switch (position) {
                            case CUT_OFF: return "CO";
                            case CUT_OFF_MINUS_1: return "MP2";
                            case CUT_OFF_MINUS_2: return "MP";
                            case CUT_OFF_MINUS_3: return "UTG+1";
                            case CUT_OFF_MINUS_4: return "UTG";
                        }
                        break;
                    case 9:
                        switch (position) {
                            case CUT_OFF: return "CO";
                            case CUT_OFF_MINUS_1: return "MP2";
                            case CUT_OFF_MINUS_2: return "MP";
                            case CUT_OFF_MINUS_3: return "UTG+2";
                            case CUT_OFF_MINUS_4: return "UTG+1";
                            case CUT_OFF_MINUS_5: return "UTG";
                        }
                        break;
                    case 10:
                        switch (position) {
                            case CUT_OFF: return "CO";
                            case CUT_OFF_MINUS_1: return "MP3";
                            case CUT_OFF_MINUS_2: return "MP2";
                            case CUT_OFF_MINUS_3: return "MP";
                            case CUT_OFF_MINUS_4: return "UTG+2";
                            case CUT_OFF_MINUS_5: return "UTG+1";
                            case CUT_OFF_MINUS_6: return "UTG";
                        }
                        break;
                }
                // The fallback wraps the enum name in question marks, e.g.
                // "???CUT_OFF_MINUS_5???", so an unmapped case shows in the label rather than
                // throwing.
                return "???"+position+"???";
        }
    }

}

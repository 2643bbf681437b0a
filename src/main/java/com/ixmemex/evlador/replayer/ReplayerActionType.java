/*
 * Turns a ReplayerAction into the text the replayer shows for it, with each constant overriding
 * createActionString. Amounts pass through formatAmount, which uses the caller's NumberFormat to
 * show either a count of big blinds or the amount divided by 100. Most constants look up a
 * translation key, choosing a capped or all-in variant when the action's flags call for one. The
 * street markers FLOP, TURN and RIVER return fixed lowercase words instead.
 */
package com.ixmemex.evlador.replayer;

import java.text.NumberFormat;

import org.apache.commons.lang3.StringUtils;

import com.ixmemex.evlador.translations.Translations;

public enum ReplayerActionType {
    FOLDS {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            return Translations.translate("replayer.action.folds");
        }
    },
    CALLS {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            String amountText = formatAmount(df, action.getAmount(), showBB, bigBlind);
            // Capped is tested first, so an action that is both capped and all-in shows the capped
            // text.
            if (action.isCapped()) {
                return Translations.translate("replayer.action.callscapped", amountText);
            } else if (action.isAllIn()) {
                return Translations.translate("replayer.action.callsallin", amountText);
            } else {
                return Translations.translate("replayer.action.calls", amountText);
            }
        }
    },
    CHECKS {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            return Translations.translate("replayer.action.checks");
        }
    },
    BETS {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            long amount = action.getAmount();
            String amountText = formatAmount(df, amount, showBB, bigBlind);
            // A negative amount is shown with its sign flipped under the uncalled-bet key. For
            // example, -250 with showBB false formats 2.5.
            if (amount < 0) {
                return Translations.translate("replayer.action.uncalledbetreturned", formatAmount(df, -amount, showBB, bigBlind));
            }
            if (action.isCapped()) {
                return Translations.translate("replayer.action.betscapped", amountText);
            } else if (action.isAllIn()) {
                return Translations.translate("replayer.action.betsallin", amountText);
            } else {
                return Translations.translate("replayer.action.bets", amountText);
            }
        }
    },
    RAISES_TO {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            String amountText = formatAmount(df, action.getAmount(), showBB, bigBlind);
            if (action.isCapped()) {
                return Translations.translate("replayer.action.raisestocapped", amountText);
            } else if (action.isAllIn()) {
                return Translations.translate("replayer.action.raisestoallin", amountText);
            } else {
                return Translations.translate("replayer.action.raisesto", amountText);
            }
        }
    },
    MUCKS {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            // isNotBlank is false for null, empty and whitespace-only descriptions, and all of
            // these fall back to the plain mucks text.
            if (StringUtils.isNotBlank(action.getDescription())) {
                return Translations.translate("replayer.action.muckswithdescription", action.getDescription());
            } else {
                return Translations.translate("replayer.action.mucks");
            }
        }
    },
    SHOWS {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            // The description is passed on unchanged, even when it is empty.
            return Translations.translate("replayer.action.shows", action.getDescription());
        }
    },
    POSTS_BIG_BLIND {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            long amount = action.getAmount();
            // Blinds have only an all-in variant; the capped flag is not read here.
            if (action.isAllIn()) {
                return Translations.translate("replayer.action.postsbigblindallin", formatAmount(df, amount, showBB, bigBlind));
            } else {
                return Translations.translate("replayer.action.postsbigblind", formatAmount(df, amount, showBB, bigBlind));
            }
        }
    },
    POSTS_SMALL_BLIND {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            long amount = action.getAmount();
            if (action.isAllIn()) {
                return Translations.translate("replayer.action.postssmallblindallin", formatAmount(df, amount, showBB, bigBlind));
            } else {
                return Translations.translate("replayer.action.postssmallblind", formatAmount(df, amount, showBB, bigBlind));
            }
        }
    },
    POSTS_ANTE {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            long amount = action.getAmount();
            if (action.isAllIn()) {
                return Translations.translate("replayer.action.postsanteallin", formatAmount(df, amount, showBB, bigBlind));
            } else {
                return Translations.translate("replayer.action.postsante", formatAmount(df, amount, showBB, bigBlind));
            }
        }
    },
    WINS {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            String description = action.getDescription();
            long amount = action.getAmount();
            // The formatted amount is the first translation argument and the description the
            // second.
            return Translations.translate("replayer.action.wins_amount_description", formatAmount(df, amount, showBB, bigBlind), description);
        }
    },
    FLOP {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            // Returns a fixed word, not a translated one.
            return "flop";
        }
    },
    TURN {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            return "turn";
        }
    },
    RIVER {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            return "river";
        }
    },
    STRADDLES {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            long amount = action.getAmount();
            // One key for every straddle; neither flag is read.
            return Translations.translate("replayer.action.straddles", formatAmount(df, amount, showBB, bigBlind));
        }
    },
    POSTS_GIANT_BLIND {
        @Override
        public String createActionString(ReplayerAction action, NumberFormat df, boolean showBB, long bigBlind) {
            long amount = action.getAmount();
            if (action.isAllIn()) {
                return Translations.translate("replayer.action.postsgiantblindallin", formatAmount(df, amount, showBB, bigBlind));
            } else {
                return Translations.translate("replayer.action.postsgiantblind", formatAmount(df, amount, showBB, bigBlind));
            }
        }
    };

    /**
     * Uses float division. With showBB, 300 over a big blind of 100 gives 3 followed by " BB";
     * without it, 300 over 100 gives 3. How the number looks depends on the NumberFormat passed
     * in.
     */
    private static String formatAmount(NumberFormat df, long amount, boolean showBB, long bigBlind) {
        if (showBB) {
            return df.format((float) amount / (float) bigBlind) + " BB";
        } else {
            return df.format((float) amount / 100F);
        }
    }

    /**
     * Each constant supplies its own text; bigBlind is used only when showBB is true.
     */
    public abstract String createActionString(ReplayerAction action, NumberFormat decimalFormat, boolean showBB, long bigBlind);

}

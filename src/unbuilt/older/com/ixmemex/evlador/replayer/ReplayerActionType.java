/*
 * Turns a replay action into display text, with one constant per kind of action, each overriding
 * createActionString. Most constants pick a localized message key through Messages2 and pass the
 * amount formatted by formatAmount, either in big blinds or as a value divided by 100. The street
 * markers return fixed English words instead. In CALLS, BETS and RAISES_TO, the capped flag is
 * tested before all-in, so an action with both flags gets the capped message.
 */
package com.ixmemex.evlador.replayer;

import java.text.NumberFormat;

import com.ixmemex.evlador.translations.Messages2;

import org.apache.commons.lang3.StringUtils;

public enum ReplayerActionType {

  /**
   * Fold and check messages take no arguments and ignore the amount and flags.
   */
  FOLDS {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      return Messages2.getMessage("replayer.action.folds");
    }
  },
  CALLS {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      final String formatted = formatAmount(df, action.getAmount(), useBB, bigBlind);
      if (action.isCapped()) {
        return Messages2.getMessage("replayer.action.callscapped", formatted);
      } else if (action.isAllIn()) {
        return Messages2.getMessage("replayer.action.callsallin", formatted);
      } else {
        return Messages2.getMessage("replayer.action.calls", formatted);
      }
    }
  },
  CHECKS {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      return Messages2.getMessage("replayer.action.checks");
    }
  },
  BETS {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      final long amount = action.getAmount();
      final String formatted = formatAmount(df, amount, useBB, bigBlind);
      // A negative amount is negated before formatting, so -150 shows as 1.5 under a plain format.
      // This test comes before the capped and all-in flags.
      if (amount < 0) {
        return Messages2.getMessage("replayer.action.uncalledbetreturned", formatAmount(df, -amount, useBB, bigBlind));
      } else if (action.isCapped()) {
        return Messages2.getMessage("replayer.action.betscapped", formatted);
      } else if (action.isAllIn()) {
        return Messages2.getMessage("replayer.action.betsallin", formatted);
      } else {
        return Messages2.getMessage("replayer.action.bets", formatted);
      }
    }
  },
  RAISES_TO {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      // The stored total is shown as the raised-to amount.
      final String formatted = formatAmount(df, action.getAmount(), useBB, bigBlind);
      if (action.isCapped()) {
        return Messages2.getMessage("replayer.action.raisestocapped", formatted);
      } else if (action.isAllIn()) {
        return Messages2.getMessage("replayer.action.raisestoallin", formatted);
      } else {
        return Messages2.getMessage("replayer.action.raisesto", formatted);
      }
    }
  },
  MUCKS {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      // The description is passed only when it has non-whitespace text; a null, empty or blank
      // description gives the plain muck message.
      if (StringUtils.isNotBlank(action.getDescription())) {
        return Messages2.getMessage("replayer.action.muckswithdescription", action.getDescription());
      } else {
        return Messages2.getMessage("replayer.action.mucks");
      }
    }
  },
  SHOWS {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      // The description is always passed, even when empty.
      return Messages2.getMessage("replayer.action.shows", action.getDescription());
    }
  },
  POSTS_BIG_BLIND {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      // Blinds and antes choose only between the all-in and plain messages; the capped flag is not
      // read.
      final long amount = action.getAmount();
      if (action.isAllIn()) {
        return Messages2.getMessage("replayer.action.postsbigblindallin", formatAmount(df, amount, useBB, bigBlind));
      } else {
        return Messages2.getMessage("replayer.action.postsbigblind", formatAmount(df, amount, useBB, bigBlind));
      }
    }
  },
  POSTS_SMALL_BLIND {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      final long amount = action.getAmount();
      if (action.isAllIn()) {
        return Messages2.getMessage("replayer.action.postssmallblindallin", formatAmount(df, amount, useBB, bigBlind));
      } else {
        return Messages2.getMessage("replayer.action.postssmallblind", formatAmount(df, amount, useBB, bigBlind));
      }
    }
  },
  POSTS_ANTE {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      final long amount = action.getAmount();
      if (action.isAllIn()) {
        return Messages2.getMessage("replayer.action.postsanteallin", formatAmount(df, amount, useBB, bigBlind));
      } else {
        return Messages2.getMessage("replayer.action.postsante", formatAmount(df, amount, useBB, bigBlind));
      }
    }
  },
  WINS {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      final String description = action.getDescription();
      final long amount = action.getAmount();
      // The formatted amount and the description fill the message in that order.
      return Messages2.getMessage("replayer.action.wins_amount_description", formatAmount(df, amount, useBB, bigBlind), description);
    }
  },
  FLOP {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      // Street markers skip Messages2, so these words are not localized.
      return "flop";
    }
  },
  TURN {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      return "turn";
    }
  },
  RIVER {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      return "river";
    }
  },
  STRADDLES {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      final long amount = action.getAmount();
      // There is no all-in or capped variant for a straddle.
      return Messages2.getMessage("replayer.action.straddles", formatAmount(df, amount, useBB, bigBlind));
    }
  },
  POSTS_GIANT_BLIND {
    @Override
    public String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind) {
      final long amount = action.getAmount();
      if (action.isAllIn()) {
        return Messages2.getMessage("replayer.action.postsgiantblindallin", formatAmount(df, amount, useBB, bigBlind));
      } else {
        return Messages2.getMessage("replayer.action.postsgiantblind", formatAmount(df, amount, useBB, bigBlind));
      }
    }
  };

  /**
   * With useBB the amount is divided by the big blind, so 500 with a big blind of 200 gives 2.5 BB
   * under a one-decimal format. Otherwise it is divided by 100, so 250 gives 2.5. The division is
   * in float, so a zero big blind gives infinity, or NaN for a zero amount, rather than an
   * exception.
   */
  private static String formatAmount(final NumberFormat df, final long amount, final boolean useBB, final long bigBlind) {
    if (useBB) {
      return df.format(((float) amount / (float) bigBlind)) + " BB";
    } else {
      return df.format(((float) amount / 100f));
    }
  }

  /**
   * df controls the digits and grouping, and bigBlind is read only when useBB is true.
   */
  public abstract String createActionString(final ReplayerAction action, final NumberFormat df, final boolean useBB, final long bigBlind);

}

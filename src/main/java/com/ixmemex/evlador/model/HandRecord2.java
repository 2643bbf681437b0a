/*
 * Holds one hand from the hero's view and derives money and hand-class values from the raw inputs
 * once, in the public constructor. The constructor rejects a null timestamp or null cards and a
 * board that is not five cards, then asks HandDescriptions for the high class and, for hi-lo
 * Omaha, the low class. It wraps pot, balance and stack amounts in Money with a currency type
 * picked from the tournament and play-money flags. withAmounts copies the record through a private
 * constructor that reuses the evaluated classes and the currency type. Only showdown and note can
 * be changed afterwards.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.filter.AIAnalysisRanking;
import com.google.common.base.Preconditions;
import com.evlador.parser.handevaluator.HandDescriptions;
import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Street;

import java.util.Objects;

import org.joda.time.DateTime;
import org.jetbrains.annotations.Nullable;

/**
 * One hand as seen by the hero, with derived hand classes and money values; street null marks a
 * hand without stack data.
 */
public class HandRecord2 {

    private final int handNumber;
    private final PokerNetwork network;
    private final Position heroPosition;
    private final Street street;
    private final double bigBlind;
    private final long stack;
    private final SortableTime timestamp;
    private final long potSize;
    private final double multiplier;
    private final Cards communityCards;
    private final int seatCount;
    private final Cards holeCards;
    private final boolean tournament;
    private final EquivalenceClass handClass;
    private final EquivalenceClass omahaLowClass;
    private final Money potValue;
    private final Double bigBlindCents;
    private final Money stackValue;
    private final Money balanceValue;
    private final boolean rated;
    private final GameType gameType;
    /**
     * Raw rating text; it is turned into a description only when getAiDescription is called.
     */
    private final String aiRating;
    private final boolean flagged;
    private final String comment;

    /**
     * Only showdown and note can change after construction.
     */
    private boolean showdown;
    /**
     * Starts null from the public constructor and is carried over by withAmounts.
     */
    private String note;

    /**
     * playMoney is not kept as a field; it survives only as the currency type of the Money values,
     * and only when tournament is false.
     */
    public HandRecord2(final PokerNetwork network, final int handNumber, final boolean playMoney, final GameType gameType,
                       final DateTime timestamp, final long potSize,
                       final double multiplier, final Cards holeCards, final Cards communityCards, final boolean showdown,
                       final Position heroPosition, final Street street, final double bigBlind, final long stack, final boolean tournament,
                       final long balanceValue, final int seatCount, final boolean rated, final String aiRating, final boolean flagged, final String comment) {
        this.network = network;
        this.handNumber = handNumber;
        this.heroPosition = heroPosition;
        this.street = street;
        this.bigBlind = bigBlind;
        this.stack = stack;
        this.tournament = tournament;
        this.gameType = gameType;
        // Timestamp, hole cards and community cards must be non-null, and the board must hold
        // exactly 5 cards.
        this.timestamp = SortableTime.of(Objects.requireNonNull(timestamp));
        this.potSize = potSize;
        this.multiplier = multiplier;
        // Hole cards are stored normalised, but evaluation below is given the raw holeCards
        // argument.
        this.holeCards = Objects.requireNonNull(holeCards).normalise();
        this.communityCards = Objects.requireNonNull(communityCards);
        this.seatCount = seatCount;

        // Runs before either evaluation, so the evaluator never sees a board of another size;
        // Guava throws IllegalArgumentException here.
        Preconditions.checkArgument(communityCards.getCards().length == 5);

        this.showdown = showdown;
        // A failed evaluation leaves the class null; omahaLowClass is null for every game without
        // a low hand.
        this.handClass = evaluateHand(gameType, holeCards, communityCards);
        this.omahaLowClass = evaluateOmahaLow(gameType, holeCards, communityCards);
        // Tournament takes precedence over play money when choosing the currency type.
        final CurrencyType currencyType = tournament ? CurrencyType.TOURNAMENT_CHIPS : playMoney ? CurrencyType.PLAY_MONEY : CurrencyType.REAL_CURRENCY;
        // A pot of 0 yields the shared zero Money instance for this currency type rather than a
        // new object.
        this.potValue = Money.of(potSize, currencyType);
        this.balanceValue = Money.of(balanceValue, currencyType);
        // Both stay null when street is null. A big blind of 0.5 gives 50.0 cents.
        this.bigBlindCents = street == null ? null : bigBlind * 100;
        this.stackValue = street == null ? null : Money.of(stack, currencyType);
        this.rated = rated;
        this.flagged = flagged;
        this.comment = comment;
        this.aiRating = aiRating;
    }

    /**
     * Copies the hand with new money amounts and keeps its currency type, without re-evaluating
     * the cards.
     */
    public HandRecord2 withAmounts(final long potSize, final long stack, final long balanceValue) {
        // The original record is left unchanged; showdown and note are copied as they are now, so
        // later setters on one copy do not affect the other.
        return new HandRecord2(this, potSize, stack, balanceValue);
    }

    /**
     * Skips the null checks and board-size check, since the source record already passed them.
     */
    private HandRecord2(final HandRecord2 handRecord, final long newPotSize, final long newStack, final long newBalanceValue) {
        this.network = handRecord.network;
        this.handNumber = handRecord.handNumber;
        this.heroPosition = handRecord.heroPosition;
        this.street = handRecord.street;
        this.bigBlind = handRecord.bigBlind;
        this.stack = newStack;
        this.tournament = handRecord.tournament;
        this.gameType = handRecord.gameType;
        this.timestamp = handRecord.timestamp;
        this.potSize = newPotSize;
        this.multiplier = handRecord.multiplier;
        this.holeCards = handRecord.holeCards;
        this.communityCards = handRecord.communityCards;
        this.seatCount = handRecord.seatCount;
        this.showdown = handRecord.showdown;
        this.handClass = handRecord.handClass;
        this.omahaLowClass = handRecord.omahaLowClass;
        // The currency type is read from the source pot value because the play-money flag is not
        // stored and the tournament field alone cannot recover it.
        final CurrencyType currencyType = handRecord.potValue.getCurrencyType();
        this.potValue = Money.of(newPotSize, currencyType);
        this.balanceValue = Money.of(newBalanceValue, currencyType);
        // bigBlind and bigBlindCents stay the same, so only the pot, stack and balance change in a
        // copy.
        this.bigBlindCents = handRecord.bigBlindCents;
        // Street is assigned earlier in this constructor, so a null-street hand keeps a null stack
        // value.
        this.stackValue = street == null ? null : Money.of(newStack, currencyType);
        this.rated = handRecord.rated;
        this.flagged = handRecord.flagged;
        this.comment = handRecord.comment;
        this.aiRating = handRecord.aiRating;
        this.note = handRecord.note;
    }

    /**
     * Logs the failure and returns null when the evaluator throws for this game type and these
     * cards.
     */
    @Nullable
    private EquivalenceClass evaluateHand(final GameType gameType, final Cards playerDownCards, final Cards communityCards) {
        try {
            // The parent game type is passed, so variants that share a parent type are evaluated
            // the same way.
            return HandDescriptions.getInstance().toEquivalenceClass(gameType.getParentType(), playerDownCards, communityCards);
        } catch (Exception e) {
            Log.warning("Failed to determine hand description where gameParentType = " + gameType.getParentType() + ", playerDownCards = " + playerDownCards + ", communityCards = " + communityCards, e);
            return null;
        }
    }

    /**
     * Returns a low class only for the five hi-lo Omaha types listed; any exception from the
     * evaluator is logged and falls through to null.
     */
    private EquivalenceClass evaluateOmahaLow(final GameType gameType, final Cards holeCards, final Cards communityCards) {
        try {
            if (gameType == GameType.HI_LO_LIMIT_OMAHA || gameType == GameType.HI_LO_NO_LIMIT_OMAHA ||
                    gameType == GameType.HI_LO_POT_LIMIT_OMAHA_5 || gameType == GameType.HI_LO_POT_LIMIT_OMAHA_6 || gameType == GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL) {
                return HandDescriptions.getInstance().toOmahaLowEquivalenceClass(holeCards, communityCards);
            }
        } catch (Exception e) {
            Log.warning("Failed to determine hand description for Omaha Hi/Lo low hand, playerDownCards = " + holeCards + ", communityCards = " + communityCards, e);
        }
        return null;
    }

    /**
     * Checks only these three game types, so hi-lo variants such as HI_LO_POT_LIMIT_OMAHA_5 return
     * false.
     */
    public boolean isFiveOrSixCardOmaha() {
        return gameType == GameType.POT_LIMIT_OMAHA_5 || gameType == GameType.NO_LIMIT_OMAHA_5
                || gameType == GameType.POT_LIMIT_OMAHA_6;
    }

    /**
     * Null when evaluation of the high hand threw.
     */
    public EquivalenceClass getHandClass() {
        return handClass;
    }

    public EquivalenceClass getOmahaLowClass() {
        // Null for game types without a low hand and when the low evaluation threw.
        return omahaLowClass;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public int getHandNumber() {
        return handNumber;
    }

    public SortableTime getTimestamp() {
        return timestamp;
    }

    public long getPotSize() {
        return potSize;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public Cards getCommunityCards() {
        return communityCards;
    }

    /**
     * Returns the normalised cards, which may differ in form from the holeCards passed to the
     * constructor.
     */
    public Cards getHoleCards() {
        return holeCards;
    }

    public boolean isShowdown() {
        return showdown;
    }

    /**
     * Changing showdown does not alter any derived value such as the hand classes or money
     * amounts.
     */
    public void setShowdown(final boolean showdown) {
        this.showdown = showdown;
    }

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        // Empty notes are stored as null, so a note is either null or non-empty.
        this.note = (note == null || note.isEmpty()) ? null : note;
    }

    /**
     * Returns the hero's position, not the position of any other player.
     */
    public Position getPosition() {
        return heroPosition;
    }

    public Street getStreet() {
        return street;
    }

    public double getBigBlind() {
        return bigBlind;
    }

    /**
     * Returns the raw stack even when street is null, whereas getStackValue returns null in that
     * case.
     */
    public long getStack() {
        return stack;
    }

    public boolean isTournament() {
        return tournament;
    }

    public Money getPotValue() {
        return potValue;
    }

    /**
     * Null exactly when street was null at construction; a big blind of 2.0 gives 200.0.
     */
    public Double getBigBlindCents() {
        return bigBlindCents;
    }

    /**
     * Null when street is null; otherwise it shares the currency type of the pot value.
     */
    public Money getStackValue() {
        return stackValue;
    }

    public Money getBalanceValue() {
        return balanceValue;
    }

    public int getSeatCount() {
        return seatCount;
    }

    public boolean isRated() {
        return rated;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns an empty string when there is no rating or it maps to AIAnalysisRanking.NONE.
     */
    public String getAiDescription() {
        final String rating = this.aiRating;
        if (rating != null && !rating.isEmpty()) {
            // Any non-empty rating is passed to fromRating; an empty string is treated like a
            // missing rating and never reaches it.
            final AIAnalysisRanking ranking = AIAnalysisRanking.fromRating(rating);
            return ranking == AIAnalysisRanking.NONE ? "" : ranking.getDescription();
        }
        return "";
    }
}

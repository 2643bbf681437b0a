/*
 * Holds one hand row as read from the database and precomputes the values a hand table shows. The
 * constructor checks its inputs, normalises the hole cards, evaluates the hand's equivalence class
 * and, for the Hi/Lo Omaha types, its low class, then wraps take-in, rake and equity difference as
 * Money in a currency chosen from the tournament and play-money flags. Every field is final except
 * the star flag, which setStar can change later. Both evaluation steps log and return null on any
 * exception, so the two class fields may be null.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.gui.tables.CurrencyType;
import com.ixmemex.evlador.gui.tables.Money;
import com.ixmemex.evlador.gui.tables.SortableDateTime;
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

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

/** A single hand row together with its derived display values */
public class HandRecord {
    private final int gameId;
    private final PokerNetwork network;
    private final Position position;
    private final Street street;
    private final double equityPercentage;
    private final long equityValueDiffInCents;
    private final SortableDateTime startTime;
    private final long takeInCents;
    private final double takeInBigBlinds;
    private final Cards boardCards;
    private final int tournamentId;
    private final Cards playerCards;
    private final boolean tournament;
    /**
     * Null when evaluation failed; omahaLowClass is also null for every game type outside the five
     * Hi/Lo Omaha types.
     */
    private final EquivalenceClass handClass, omahaLowClass;
    private final Money takeInMoney;
    /**
     * Boxed so it can hold null, which it does whenever the hand has no street.
     */
    private final Double equityPercentDisplay;
    private final Money equityValueDiffMoney;
    private final Money rakePaidMoney;
    private final boolean runItTwice;

    /**
     * The only field that can change after construction, through setStar.
     */
    private boolean star;
    private final GameType gameType;

    public HandRecord(PokerNetwork network, int gameId, boolean isPlayMoney, GameType gameType, DateTime startTime, long takeInCents, double takeInBigBlinds, Cards playerCards, Cards boardCards, boolean isStarred, Position position, Street street, double equityPercentage, long equityValueDiffInCents, boolean isTournament, long rakePaid, int tournamentId, boolean runItTwice) {
        this.network = network;
        this.gameId = gameId;
        this.position = position;
        this.street = street;
        this.equityPercentage = equityPercentage;
        this.equityValueDiffInCents = equityValueDiffInCents;
        this.tournament = isTournament;
        this.gameType = gameType;
        // startTime, playerCards and boardCards are required; a null one throws
        // NullPointerException here, before any evaluation runs.
        this.startTime = SortableDateTime.of(Objects.requireNonNull(startTime));
        this.takeInCents = takeInCents;
        this.takeInBigBlinds = takeInBigBlinds;
        this.playerCards = Objects.requireNonNull(playerCards).normalise();
        this.boardCards = Objects.requireNonNull(boardCards);
        this.tournamentId = tournamentId;

        // The board must hold exactly five cards, otherwise IllegalArgumentException is thrown;
        // the evaluators below receive this same board.
        Preconditions.checkArgument(boardCards.getCards().length == 5);
        this.star = isStarred;

        this.handClass = evaluateHand(gameType, playerCards, boardCards);
        this.omahaLowClass = evaluateOmahaLow(gameType, playerCards, boardCards);

        // Tournament wins over play money: a tournament hand also flagged as play money still gets
        // TOURNAMENT_CHIPS, and only when both flags are false is it REAL_CURRENCY.
        CurrencyType currencyType = isTournament ? CurrencyType.TOURNAMENT_CHIPS : isPlayMoney ? CurrencyType.PLAY_MONEY : CurrencyType.REAL_CURRENCY;
        this.takeInMoney = Money.of(takeInCents, currencyType);
        this.rakePaidMoney = Money.of(rakePaid, currencyType);
        // A null street yields null for both equity display values; otherwise, for example, an
        // equityPercentage of 0.625 displays as 62.5.
        this.equityPercentDisplay = street == null ? null : equityPercentage * 100.0;
        this.equityValueDiffMoney = street == null ? null : Money.of(equityValueDiffInCents, currencyType);
        this.runItTwice = runItTwice;
    }

    @Nullable
    private EquivalenceClass evaluateHand(GameType gameParentType, Cards playerDownCards, Cards communityCards) {
        // Any exception is logged as a warning and turned into null, so a bad hand never stops the
        // record from being built.
        try {
            return HandDescriptions.getInstance().toEquivalenceClass(gameParentType.getParentType(), playerDownCards, communityCards);
        } catch (Exception invalid) {
            Log.warning("Failed to determine hand description where gameParentType = " + gameParentType.getParentType() + ", playerDownCards = " + playerDownCards + ", communityCards = " + communityCards, invalid);
            return null;
        }
    }

    private EquivalenceClass evaluateOmahaLow(GameType gameType, Cards playerDownCards, Cards communityCards) {
        try {
            // Only these five Hi/Lo Omaha types get a low evaluation; every other game type
            // returns null without calling the evaluator.
            if (gameType == GameType.HI_LO_LIMIT_OMAHA ||
                    gameType == GameType.HI_LO_NO_LIMIT_OMAHA ||
                    gameType == GameType.HI_LO_POT_LIMIT_OMAHA_5 ||
                    gameType == GameType.HI_LO_POT_LIMIT_OMAHA_6 ||
                    gameType == GameType.HI_LO_POT_LIMIT_OMAHA_COURCHEVEL) {
                return HandDescriptions.getInstance().toOmahaLowEquivalenceClass(playerDownCards, communityCards);
            }
            else {
                return null;
            }
        } catch (Exception invalid) {
            Log.warning("Failed to determine hand description for Omaha Hi/Lo low hand, playerDownCards = " + playerDownCards + ", communityCards = " + communityCards, invalid);
            return null;
        }
    }

    public boolean isOmaha() {
        // True only for these three types; the Hi/Lo Omaha types and all other game types return
        // false.
        return gameType == GameType.POT_LIMIT_OMAHA_5 || gameType == GameType.NO_LIMIT_OMAHA_5 || gameType == GameType.POT_LIMIT_OMAHA_6;
    }

    public EquivalenceClass getHandClass() {
        return handClass;
    }

    public EquivalenceClass getOmahaLowClass() {
        return omahaLowClass;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public int getGameId() {
        return gameId;
    }

    public SortableDateTime getStartTime() {
        return startTime;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    public double getTakeInBigBlinds() {
        return takeInBigBlinds;
    }

    public Cards getBoardCards() {
        return boardCards;
    }

    public Cards getPlayerCards() {
        return playerCards;
    }

    public boolean isStar() {
        return star;
    }

    /**
     * Changes only the in-memory flag; nothing in this class writes it back to the database.
     */
    public void setStar(boolean star) {
        this.star = star;
    }

    public Position getPosition() {
        return position;
    }

    public Street getStreet() {
        return street;
    }

    public double getEquityPercentage() {
        return equityPercentage;
    }

    public long getEquityValueDiffInCents() {
        return equityValueDiffInCents;
    }

    public boolean isTournament() {
        return tournament;
    }

    public Money getTakeInMoney() {
        return takeInMoney;
    }

    public Double getEquityPercentDisplay() {
        return equityPercentDisplay;
    }

    public Money getEquityValueDiffMoney() {
        return equityValueDiffMoney;
    }

    public Money getRakePaidMoney() {
        return rakePaidMoney;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public boolean isRunItTwice() {
        return runItTwice;
    }
}

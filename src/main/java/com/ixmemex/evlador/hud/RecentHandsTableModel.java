/*
 * Adapts a RecentHands holder to four table columns: a star flag, hero hole cards, board cards and
 * the hero's winnings. Editing the star column passes the change to the holder through setStarred,
 * and replacing the holder fires a full data refresh. Every cell read looks the hand up by row
 * index in the holder's current list.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.CurrencyType;
import com.ixmemex.evlador.model.Money;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Hand;
import com.evlador.parser.summary.HandSummary;

import javax.swing.table.AbstractTableModel;

class RecentHandsTableModel extends AbstractTableModel {

    /**
     * Built once when the class loads, so the translations and the currency symbol in the winnings
     * header are fixed at that time.
     */
    private static final String[] COLUMN_NAMES = new String[]{
            "",
            Translations.translate("summary.recenthands.downcards"),
            Translations.translate("summary.recenthands.communitycards"),
            Translations.translate("summary.recenthands.winnings", Preferences.getString(UserDefaults.CURRENCY_SYMBOL)),
    };

    /**
     * Cell classes, in the same order as the names, so the table can choose renderers by type.
     */
    private static final Class[] COLUMN_CLASSES = new Class[]{
            Boolean.class,
            Cards.class,
            Cards.class,
            Money.class,
    };

    /**
     * Starts with a holder whose starring callback does nothing, so the model has something to
     * read before setSummaries is called.
     */
    private RecentHands summaries = new RecentHands((summary, starred) -> {});

    public RecentHandsTableModel() {
    }

    /**
     * Replaces the displayed hands and refreshes the table.
     * @param recentHands holder object with the hands to show
     */
    public void setSummaries(RecentHands recentHands) {
        summaries = recentHands;
        fireTableDataChanged();
    }

    /**
     * A tracker is passed straight through as the holder, so its hands become the rows.
     */
    public void setSource(RecentHandsTracker source) {
        setSummaries(source);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return col == 0;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // Only column 0 is editable, so the value is the toggled Boolean. It is passed to the
        // holder for the hand at this row.
        final Boolean starred = (Boolean) value;
        final HandSummary summary = summaries.getHands().get(row);
        summaries.setStarred(summary, starred);
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return COLUMN_CLASSES[columnIndex];
    }

    @Override
    public int getRowCount() {
        return summaries.count();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        final HandSummary summary = summaries.getHands().get(rowIndex);
        final Hand hand = summary.getHand();
        switch (columnIndex) {
        case 0:
            return summaries.isStarred(summary);
        case 1:
            // Hole cards are normalised before display, so the same hand always shows its cards in
            // one form.
            final Cards cards1 = new Cards(hand.getHeroHoleCards());
            return cards1.normalise();
        case 2:
            return new Cards(hand.getBoard());
        case 3:
            // The hero's take from this summary becomes Money. Tournament hands are counted in
            // chips, play-money hands in play money, and all others in real currency.
            return Money.of(summary.getTakeForPlayer(hand.getHero()), hand.isTournament() ? CurrencyType.TOURNAMENT_CHIPS : hand.isPlayMoney() ? CurrencyType.PLAY_MONEY : CurrencyType.REAL_CURRENCY);
        }
        // Any column index outside 0 to 3 yields null.
        return null;
    }
}

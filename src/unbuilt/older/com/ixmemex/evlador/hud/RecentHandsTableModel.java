/*
 * Presents a RecentHandsTracker as a four-column table: a selection flag, the hero's hole cards,
 * the board, and the hero's winnings as money. Only column 0 can be edited, and an edit is passed
 * straight to the tracker's setSelected. Until setSource is called, a placeholder tracker whose
 * callback ignores every toggle stands in, and setSource fires a full data change so the table
 * reloads. Row count comes from source.size() while row values come from getSummaries().get(row),
 * so those two must agree.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.tables.CurrencyType;
import com.ixmemex.evlador.gui.tables.Money;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Hand;
import com.evlador.parser.summary.HandSummary;

import javax.swing.table.AbstractTableModel;

class RecentHandsTableModel extends AbstractTableModel {

    /**
     * Built once when the class loads, so the currency symbol in the winnings header is the one
     * set at that moment.
     */
    private static final String[] COLUMN_NAMES = new String[]{
            "",
            Messages2.getMessage("summary.recenthands.downcards"),
            Messages2.getMessage("summary.recenthands.communitycards"),
            Messages2.getMessage("summary.recenthands.winnings", Preferences.getString(UserDefaults.CURRENCY_SYMBOL))};

    /**
     * Must stay in step with COLUMN_NAMES, since both arrays are indexed by the same column
     * number.
     */
    private static final Class[] COLUMN_CLASSES = new Class[]{
            Boolean.class,
            Cards.class,
            Cards.class,
            Money.class};


    /**
     * The lambda does nothing, so toggles made against this placeholder are not forwarded
     * anywhere.
     */
    private RecentHandsTracker source = new RecentHandsTracker((hand, aBoolean) -> {
    });


    public RecentHandsTableModel() {
    }

    public void setSource(RecentHandsTracker source) {
        this.source = source;
        fireTableDataChanged();
    }


    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the flag column is editable; every other column is read-only.
        return columnIndex == 0;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // A value from the table's editor for column 0 is expected to be a Boolean.
        final Boolean flag = (Boolean) aValue;
        final HandSummary hand = source.getSummaries().get(rowIndex);
        // rowIndex refers to the same summary list that getValueAt reads.
        source.setSelected(hand, flag);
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
        return source.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final HandSummary handSummary = source.getSummaries().get(rowIndex);
        final Hand hand = handSummary.getHand();
        switch (columnIndex) {
            case 0:
                return source.isSelected(handSummary);
            case 1:
                // The hero's hole cards are wrapped and normalised before display.
                return new Cards(hand.getHeroHoleCards()).normalise();
            case 2:
                return new Cards(hand.getBoard());
            case 3:
                // Tournaments show chips; other hands show play money or real currency depending
                // on isPlayMoney.
                return Money.of(handSummary.getTakeForPlayer(hand.getHero()), hand.isTournament() ? CurrencyType.TOURNAMENT_CHIPS : (hand.isPlayMoney() ? CurrencyType.PLAY_MONEY : CurrencyType.REAL_CURRENCY));
        }
        // Any column index outside 0 to 3 falls through to null.
        return null;
    }
}

/*
 * Serves summary records as table rows, one per period bucket, and a row of totals for a footer.
 * Column 0 formats each row's key according to the current period; columns 1 to 5 are counts and
 * money sums, and columns 6 to 8 derive whole-number winnings per tournament, return percent and
 * in-the-money percent, each 0 when its divisor is zero. load replaces rows and period together,
 * recomputes totals from the summed raw values and fires a full change. The footer reads totals
 * through valueAt, which maps view columns to model columns.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.SummaryRecord;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.translations.Translations;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

public class TournamentByDayTableModel extends AbstractTableModel implements CellValueProvider {

  /**
   * Headers are translated once, when the class loads.
   */
  private static final String[] columnNames = new String[]{
    Translations.translate("summary.tournamentbyday.date"),
    Translations.translate("summary.tournamentbyday.tournamentsplayed"),
    Translations.translate("summary.tournamentbyday.handsplayed"),
    Translations.translate("summary.tournamentbyday.totalbuyin"),
    Translations.translate("summary.tournamentbyday.totalwinnings"),
    Translations.translate("summary.tournamentbyday.netwinnings"),
    Translations.translate("summary.tournamentbyday.wonpertournament"),
    Translations.translate("summary.tournamentbyday.roi"),
    Translations.translate("summary.tournamentbyday.itm")
  };

  private static final Class[] columnClasses = new Class[]{
    String.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class,
    Long.class
  };

  /**
   * Footer values indexed by model column; index 0 is never assigned, so the date column's footer
   * value is null.
   */
  private final Object[] totals = new Object[columnClasses.length];
  private ArrayList<SummaryRecord> rows = new ArrayList<SummaryRecord>();
  /**
   * Chooses how column 0 formats each key; changed only by load.
   */
  private TimePeriod period = TimePeriod.DAY;

  @Override
  public synchronized int getRowCount() {
    return rows.size();
  }

  public TimePeriod getPeriod() {
    return period;
  }

  /**
   * Returns null for -1, the JTable value for no selection; any other out-of-range row throws from
   * the list.
   */
  public Object getRowKey(int row) {
    if (row != -1) {
      return rows.get(row).getKey();
    }
    return null;
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columnClasses[column];
  }

  @Override
  public synchronized Object getValueAt(int row, int col) {
    SummaryRecord summary = rows.get(row);
    switch (col) {
    case 0:
      Comparable date = summary.getKey();
      // Keys are GameDate for the calendar periods and Integer for HOUR; a key of the other type
      // throws ClassCastException.
      switch (period) {
      case DAY:
        return ((GameDate) date).getDate().toString(ISODateTimeFormat.yearMonthDay());
      case WEEK:
        return ((GameDate) date).getDate().toString(ISODateTimeFormat.weekyearWeek());
      case MONTH:
        return ((GameDate) date).getDate().toString(ISODateTimeFormat.yearMonth());
      case YEAR:
        return ((GameDate) date).getDate().toString(ISODateTimeFormat.year());
      case WEEKDAY:
        LocalDate localDate = ((GameDate) date).getDate();
        // Joda numbers weekdays from Monday as 1 to Sunday as 7 and the name follows the default
        // locale, so labels like "1. Monday" sort in weekday order as strings.
        return localDate.getDayOfWeek() + ". " + localDate.toString(DateTimeFormat.forPattern("EEEE"));
      case HOUR:
        int startHour = (Integer) date;
        // Hour 9 gives "09:00 - 10:00"; hour 23 gives "23:00 - 24:00".
        return StringUtils.leftPad(startHour + "", 2, '0') + ":00 - " + StringUtils.leftPad((startHour + 1) + "", 2, '0') + ":00";
      default:
        throw new IllegalStateException();
      }
    case 1:
      return summary.getTournamentCount();

    case 2:
      return summary.getHandsPlayed();

    case 3:
      return summary.getTotalBuyIn();

    case 4:
      return summary.getTotalWinnings();

    case 5:
      return summary.getTotalWinnings() - summary.getTotalBuyIn();

    // Integer division: winnings 260 against buy-ins 200 over 4 tournaments gives 15; a loss of 7
    // over 2 gives -3, truncated toward zero.
    case 6:
      // A row with zero tournaments shows 0, as the totals do.
      return summary.getTournamentCount() == 0 ? 0 : (summary.getTotalWinnings() - summary.getTotalBuyIn()) / summary.getTournamentCount();

    case 7: {
      long tournamentBuyins = summary.getTotalBuyIn();
      long tournamentWinnings = summary.getTotalWinnings();
      // Return as a whole percent of buy-ins: buy-ins 200, winnings 260 gives 100 * 60 / 200 = 30.
      return tournamentBuyins == 0 ? 0 : (100 * (tournamentWinnings - tournamentBuyins)) / tournamentBuyins;
    }
    case 8: {
      long tournamentCount = summary.getTournamentCount();
      long tournamentItmCount = summary.getItmCount();
      // Share of tournaments finished in the money, whole percent: 3 of 10 gives 30.
      return tournamentCount == 0 ? 0 : (100 * tournamentItmCount) / tournamentCount;
    }

    default:
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Both assignments happen before the event fires, so the table redraws with the new period's
   * labels and a copy of the given records.
   */
  public void load(TimePeriod period, Collection<SummaryRecord> summaryCollection) {
    this.period = period;
    rows = Lists.newArrayList(summaryCollection);

    long tournamentItmCount = 0;
    long tournamentCount = 0;
    long tournamentWinnings = 0;
    long tournamentBuyins = 0;
    long handsPlayed = 0;
    for (SummaryRecord summary : rows) {
      tournamentItmCount += summary.getItmCount();
      tournamentCount += summary.getTournamentCount();
      tournamentWinnings += summary.getTotalWinnings();
      tournamentBuyins += summary.getTotalBuyIn();
      handsPlayed += summary.getHandsPlayed();
    }

    totals[1] = tournamentCount;
    totals[2] = handsPlayed;
    totals[3] = tournamentBuyins;
    totals[4] = tournamentWinnings;
    totals[5] = tournamentWinnings - tournamentBuyins;
    // Same formulas as columns 6 to 8 but over the sums, not an average of rows: buy-in/winnings
    // rows of 100/150 (ROI 50) and 300/270 (ROI -10) total 400/420, so ROI is 100 * 20 / 400 = 5,
    // not 20.
    totals[6] = tournamentCount == 0 ? 0 : (tournamentWinnings - tournamentBuyins) / tournamentCount;
    totals[7] = tournamentBuyins == 0 ? 0 : (100 * (tournamentWinnings - tournamentBuyins)) / tournamentBuyins;
    totals[8] = tournamentCount == 0 ? 0 : (100 * tournamentItmCount) / tournamentCount;

    fireTableDataChanged();
  }

  public SummaryRecord getRow(int modelRow) {
    return rows.get(modelRow);
  }

  public Object getTotal(int modelCol) {
    return totals[modelCol];
  }

  @Override
  public Object valueAt(JTable table, int column) {
    // Converting keeps each total under its own column after the user drags columns around.
    int modelColumn = table.convertColumnIndexToModel(column);
    return getTotal(modelColumn);
  }
}

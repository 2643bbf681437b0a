/*
 * Draws a footer row of totals under a table by acting as the scroll pane's viewport border: its
 * bottom inset reserves one row height, and each paint stamps every column's own cell renderer,
 * fed by the CellValueProvider, into that strip through a CellRendererPane. One listener repaints
 * the whole scroll pane when the viewport, the horizontal scroll bar or the column model changes,
 * so the footer follows column widths, order and scrolling. The night mode flag is read once, when
 * the border is built.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("FieldCanBeLocal")
public class TableFooterBorder implements Border {

  private final boolean darkMode = ThemeManager.getInstance().isNightViewMode();

  public static final Color lightBackground = new Color(235, 235, 235);
  public static final Color borderColor = new Color(214, 214, 214);

  private final JScrollPane scrollPane;
  private final JTable table;
  private final CellValueProvider valueProvider;
  /**
   * Paints renderer components for the footer without adding them to the component tree.
   */
  private final CellRendererPane rendererPane;

  public TableFooterBorder(final JScrollPane scrollPane, final JTable table,
                           final CellValueProvider valueProvider) {
    this.scrollPane = scrollPane;
    this.table = table;
    this.valueProvider = valueProvider;
    rendererPane = new CellRendererPane();

    RepaintListener repaintListener = new RepaintListener(scrollPane);
    scrollPane.getViewport().addChangeListener(repaintListener);
    scrollPane.getHorizontalScrollBar().addAdjustmentListener(repaintListener);
    table.getColumnModel().addColumnModelListener(repaintListener);

    // Registering as the viewport border makes Swing reserve the inset and call paintBorder on
    // each repaint of the scroll pane.
    scrollPane.setViewportBorder(this);
  }

  public static TableFooterBorder install(final JScrollPane scrollPane, final JTable table,
                                                  final CellValueProvider valueProvider) {
    // Rejects a table that is not the viewport's direct view, since footer positions pair this
    // table's columns with this scroll pane's scroll bar.
    requireTableInScrollPane(scrollPane, table);

    return new TableFooterBorder(scrollPane, table, valueProvider);
  }

  private static void requireTableInScrollPane(final JScrollPane scrollPane, final JTable table) {
    if (scrollPane.getViewport().getView() != table) {
      throw new IllegalArgumentException("Given table must be inside given scroll pane");
    }
  }

  @Override
  public void paintBorder(final Component component, final Graphics graphics,
                          final int x, final int y, final int width, final int height) {
    paintFooters(graphics, x, y, width, height);
  }

  private void paintFooters(final Graphics graphics, final int x, final int y, final int width,
                            final int height) {
    final int bottomInset = scrollPane.getInsets().bottom;
    // Subtracted from each column's x so the footer scrolls with the table; scrolled by 120, a
    // column starting at 300 is drawn at 180.
    final int scrollValue = scrollPane.getHorizontalScrollBar().getModel().getValue();

    final int baseY = height - bottomInset;

    int columnX = x;
    for (int column = 0; column < table.getColumnCount(); column++) {
      // Row 0's renderer is borrowed so each footer cell matches the body's renderer type; it must
      // be a DefaultTableCellRenderer or the cast below throws ClassCastException.
      final TableCellRenderer cellRenderer = table.getCellRenderer(0, column);
      // The view column index goes to the provider, which maps it to its own model column.
      final Component rendererComponent =
        cellRenderer.getTableCellRendererComponent(table, valueProvider.valueAt(table, column),
                                                   false, false, 0, column);
      // Kept so that in light mode this shared renderer gets its body background back after the
      // footer color is applied.
      final Color background = rendererComponent.getBackground();
      final int columnWidth = table.getColumnModel().getColumn(column).getWidth();
      rendererComponent.setForeground(darkMode ? AppConstants.nightTextColor : Color.BLACK);
      ((DefaultTableCellRenderer) cellRenderer)
        .setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createMatteBorder(4, 0, 1, 1, borderColor),
          BorderFactory.createEmptyBorder(1, 5, 4, 4)));
      rendererComponent.setFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_TABLE_FOOTER));
      rendererComponent.setBackground(darkMode ? AppConstants.nightBackgroundColor : lightBackground);
      // With a row height of 22, footerHeight is 72 and the cell's top is drawn 27 pixels above
      // baseY (72 / 2.6 = 27.69, truncated); a negative sum falls back to 72.
      int footerHeight = table.getRowHeight() + 50;
      if (footerHeight < 0) {
        footerHeight = 72;
      }
      rendererPane.paintComponent(graphics, rendererComponent, scrollPane, columnX - scrollValue,
                                  baseY - (int) (footerHeight / 2.60000d),
                                  columnWidth, footerHeight, false);

      columnX += columnWidth;

      // In night mode the night background stays set on the renderer; otherwise the saved one is
      // restored.
      rendererComponent.setBackground(darkMode ? AppConstants.nightBackgroundColor : background);
    }
  }

  @Override
  public Insets getBorderInsets(final Component component) {
    // Only the bottom is inset, by one row height, giving the strip the footer is painted into.
    return new Insets(0, 0, table.getRowHeight(), 0);
  }

  @Override
  public boolean isBorderOpaque() {
    return true;
  }

  /**
   * Funnels each viewport, scroll bar and column model event, column selection changes included,
   * into one full repaint of the scroll pane.
   */
  private static class RepaintListener implements AdjustmentListener, ChangeListener, TableColumnModelListener {
    private final JScrollPane scrollPane;

    RepaintListener(final JScrollPane scrollPane) {
      this.scrollPane = scrollPane;
    }

    @Override
    public void columnAdded(final TableColumnModelEvent event) {
      repaintAll();
    }

    @Override
    public void columnRemoved(final TableColumnModelEvent event) {
      repaintAll();
    }

    @Override
    public void columnMoved(final TableColumnModelEvent event) {
      repaintAll();
    }

    @Override
    public void columnMarginChanged(final ChangeEvent event) {
      repaintAll();
    }

    @Override
    public void columnSelectionChanged(final ListSelectionEvent event) {
      repaintAll();
    }

    @Override
    public void adjustmentValueChanged(final AdjustmentEvent event) {
      repaintAll();
    }

    @Override
    public void stateChanged(final ChangeEvent event) {
      repaintAll();
    }

    private void repaintAll() {
      scrollPane.repaint();
    }
  }
}

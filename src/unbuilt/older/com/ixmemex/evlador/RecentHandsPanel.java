/*
 * Lists recent hands for one table type in a HandHistoryTable inside a scroll pane. applyFilter
 * queries recent hand summaries for the filters and that table type as a medium-priority
 * DatabaseTask. updateHands then puts the returned rows into the table. refresh points the shared
 * table actions at this table. refreshData registers three onboarding help steps chosen by table
 * type.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.HandRecord;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.tables.HandHistoryTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Messages;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class RecentHandsPanel
        extends SourceListComponent
{
    private final RecentHandsTableModel recentHandsModel;
    private final HandHistoryTable handsTable;
    private final JComponent scrollPane;
    /**
     * Read by both applyFilter and refreshData. The constructor sets it before calling
     * refreshData, which builds the help keys from it.
     */
    private final TableType tableType;

    public RecentHandsPanel(MainPanel mainPanel, String key, TableType tableType)
    {
        super(key, Messages.getMessage("sourcelist.summaries.recenthands"));

        recentHandsModel = new RecentHandsTableModel();
        handsTable = new HandHistoryTable(recentHandsModel);

        scrollPane = UiComponents.createScrollPane(handsTable);
        this.tableType = tableType;

        // Horizontal scrolling is turned on, and the table's selection listeners are bound to the
        // main panel passed in.
        handsTable.setHorizontalScrollEnabled(true);
        handsTable.bindSelectionListeners(mainPanel);
        refreshData();
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public JComponent getComponent()
    {
        return scrollPane;
    }

    @Override
    public void applyFilter(FilterSet filterSet)
    {
        FutureTask<List<HandRecord>> task = HandQueries.getRecentHandSummaries(filterSet, tableType);
        // The method reference fits Function<List<HandRecord>,Void>, which is why updateHands
        // returns Void and always returns null.
        Function<List<HandRecord>,Void> callback = this::updateHands;
        new DatabaseTask<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    @Nullable
    private Void updateHands(List<HandRecord> rows)
    {
        handsTable.setHands(rows);
        return null;
    }

    public HandHistoryTable getTable()
    {
        return handsTable;
    }

    @Override
    public void refresh()
    {
        // Every refresh rebinds the shared hand actions to this table.
        TableActions.setTable(handsTable);
    }

    @Override
    public void setActive(boolean active)
    {
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyTheme(getComponent());
        // Themes the scroll pane and each of its direct children, whatever the active flag.
        Arrays.stream(getComponent().getComponents()).forEach(theme::applyTheme);
    }

    @Override
    public void refreshData()
    {
        // All three help steps highlight the scroll pane with the same centred bubble; only the
        // texts differ.
        List<JComponent> hlcs = new ArrayList<>();
        hlcs.add(getComponent());
        hlcs.add(getComponent());
        hlcs.add(getComponent());
        List<String> hlts = new ArrayList<>();

        String prefix = "onboarding.help.text.";
        if (TableType.RING_GAMES.equals(tableType)) {
            prefix = prefix + "ring.games.";
        }
        else {
            prefix = prefix + "tournaments.";
        }
        // For tournaments the prefix becomes "onboarding.help.text.tournaments.recent.hands". That
        // gives ".1", ".2" and a ".link" key ending ".ssd" when the authentication flag is set and
        // ".pcp" otherwise.
        prefix = prefix + "recent.hands";
        hlts.add(Messages.getMessage(prefix + ".1"));
        hlts.add(Messages.getMessage(prefix + ".2"));
        hlts.add(Messages.getMessage(prefix + ".link" +
                (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));

        List<HelpBubbleConfig> bubbles = new ArrayList<>();
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));

        OnboardingHelp.register(getKey(), hlcs, hlts, bubbles);
    }
}

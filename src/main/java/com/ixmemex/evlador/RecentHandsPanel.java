/*
 * Tab that lists recent hands in a table. Each applyFilter call queues a database query for the
 * filter and this tab's table type at medium priority. When the query completes, showHands gives
 * the result list to the table, replacing its rows. attaching the tab points the shared hand
 * actions in TableComponentGroup at this table.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.tables.RecentHandsTable;
import com.ixmemex.evlador.gui.tables.RecentHandsTableModel;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class RecentHandsPanel extends AbstractTabPanel {

    /**
     * Initializers run top to bottom: the table wraps this model and the scroll pane wraps the
     * table. These three declarations must keep this order, or the forward references will not
     * compile.
     */
    private final RecentHandsTableModel handsModel = new RecentHandsTableModel();
    private final RecentHandsTable handsTable = new RecentHandsTable(handsModel);
    private final JComponent panel = ComponentFactory.createScrollPane(handsTable);
    /**
     * Selects the scope of the recent-hands query and whether the onboarding texts use the
     * ring-games or tournaments keys.
     */
    private final TableType tableType;

    public RecentHandsPanel(MainWindow mainWindow, String sourceListItemName, TableType tableType) {
        super(sourceListItemName, Translations.get("sourcelist.summaries.recenthands"));
        this.tableType = tableType;
        // The table is set to scroll horizontally and is bound to the main window's status bar
        // before onboarding is shown.
        handsTable.setHorizontalScrollEnabled(true);
        handsTable.bindStatusBar(mainWindow);
        showOnboarding();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void onHide() {
    }

    @Override
    public JComponent getContent() {
        return panel;
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        // The query covers both the given filter set and the table type fixed at construction.
        FutureTask<List<HandRecord2>> query = AnalysisRepository.loadRecentHands(filterSet, tableType);
        Function<List<HandRecord2>, Void> onComplete = this::showHands;
        new DatabaseQueryRunner<>(query, onComplete).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Returns null only to fit the Function-with-Void callback shape that DatabaseQueryRunner
     * expects.
     */
    @Nullable
    private Void showHands(List<HandRecord2> hands) {
        handsTable.replaceHands(hands);
        return null;
    }

    public RecentHandsTable getHandsTable() {
        return handsTable;
    }

    @Override
    public void onAttach() {
        // Retargets every shared hand action in the group at this table. Whichever table was
        // attached last is the one those actions point to.
        TableComponentGroup.installOn(handsTable);
    }

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(getContent());
        for (final Component component : getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }

    @Override
    public void showOnboarding() {
        // All three bubbles anchor on the same scroll pane and use identical CENTER (0,0)
        // placement; only the texts differ.
        final List<JComponent> components = new ArrayList<JComponent>() {
            {
                add(getContent());
                add(getContent());
                add(getContent());
            }
        };

        final List<String> texts = new ArrayList<String>() {
            {
                // For example, a tournament table outside the SSD edition produces
                // "onboarding.help.text.tournaments.recent.hands.link.pcp" as the third key.
                String prefix = TableType.RING_GAMES.equals(tableType) ?
                        "onboarding.help.text.ring.games." : "onboarding.help.text.tournaments.";
                prefix += "recent.hands";
                add(Translations.get(prefix + ".1"));
                add(Translations.get(prefix + ".2"));
                add(Translations.get(prefix + ".link" + (AppConstants.SSD_EDITION ? ".ssd" : ".pcp")));
            }
        };

        final List<HelpBubble> helpBubbles = new ArrayList<HelpBubble>() {
            {
                add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
                add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
                add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
            }
        };

        HelpBubbles.show(getName(), components, texts, helpBubbles);

    }

}

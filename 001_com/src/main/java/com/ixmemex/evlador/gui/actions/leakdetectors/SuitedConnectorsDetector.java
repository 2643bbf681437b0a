package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.database.HandQueries;
import com.ixmemex.evlador.database.SamplingSize;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.gui.DatabaseTask;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.gui.tables.BarLabel;
import com.ixmemex.evlador.gui.tables.ProfitBarLabel;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.TableType;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SuitedConnectorsDetector extends LeakDetector {

    public SuitedConnectorsDetector(Integer sampleSize) {
        super(sampleSize, Messages2.getMessage("leakdetectors.suitedconnectors"), "");
    }

    @Override
    protected void populate(LeakDetectorPanel panel, TableType tableType) {
        // The detector's filter is narrowed to suited connectors before querying.
        FutureTask<List<HandTypeStatistics>> query = HandQueries.getHandTypeSummaries(getFilter().withFilter(new HandTypeCategoryFilter(HandTypeCategory.SUITED_CONNECTORS)), tableType, SamplingSize.ALL, getLimit());
        Function<List<HandTypeStatistics>, Void> resultSetSetter = list -> {
            // Four label-plus-bar groups separated by 60dlu gaps; the last bar is twice as wide to
            // fit the profit bar.
            FormLayout formLayout = new FormLayout("pref, 4dlu, 100px, 60dlu, pref, 4dlu, 100px, 60dlu, pref, 4dlu, 100px, 60dlu, pref, 4dlu, 200px",  // columns
            "pref");  // rows

            JPanel panel1 = new JPanel();
            DefaultFormBuilder builder = new DefaultFormBuilder(formLayout, panel1);
            panel1.setOpaque(false);

            // Each group is an empty cell and a title, so titles line up above the bars.
            builder.append("");
            builder.appendTitle(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());
            builder.append("");
            builder.appendTitle(HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getAbbreviation() + "/" + HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation());
            builder.append("");
            JLabel label = builder.appendTitle(HUDStatistic.PREFLOP_RAISED_PERCENTAGE.getText());
            // The tooltip repeats the full text in case the title is cut off.
            label.setToolTipText(label.getText());
            builder.append("");
            label = builder.appendTitle(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS.getText());
            label.setToolTipText(label.getText());

            // PocketPairsStats gives each hand type's rates over its hands and the range of their
            // average takes.
            PocketPairsStats handTypeRates = PocketPairsStats.fromStatistics(list);

            // An empty result gives a panel with only titles.
            if (!handTypeRates.getStatistics().isEmpty()) {
                // Zero is always kept inside the range so profit bars have a zero baseline.
                // Example: takes of 1.5 and 3.0 give a range of 0 to 3.0.
                double minAmount = handTypeRates.getMinAdvantage();
                double maxAmount = handTypeRates.getMaxAdvantage();
                NumberFormat twoDecimals = NumberFormats.twoDecimalFormat();
                for (PocketPairsStats.HandTypeStats playerRates : handTypeRates.getStatistics()) {
                    builder.append(playerRates.getHandType().toString());
                    builder.append(new BarLabel(playerRates.getVpipRate(), true));
                    builder.append(playerRates.getHandType().toString());
                    // A hand type with no VPIP gives 0/0, which is NaN.
                    double pfrPerVpip = playerRates.getPreflopRaiseRate() / playerRates.getVpipRate();
                    builder.append(new BarLabel(pfrPerVpip, false));
                    builder.append(playerRates.getHandType().toString());
                    builder.append(new BarLabel(playerRates.getCalledRaiseRate(), true));
                    builder.append(playerRates.getHandType().toString());
                    double averageTake = playerRates.getSampleRate();
                    builder.append(new ProfitBarLabel(minAmount, maxAmount, averageTake, twoDecimals.format(averageTake)));
                }
            }
            panel.setContent(builder.getPanel());
            return null;
        };
        new DatabaseTask<>(query, resultSetSetter).execute(DatabaseTaskPriority.MEDIUM);
    }

}

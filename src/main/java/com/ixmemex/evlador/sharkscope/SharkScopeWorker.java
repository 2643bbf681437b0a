/*
 * Fetches one player's SharkScope data off the Swing event thread and renders it into an info
 * panel. The background step queries SharkScopeService2 with a FilterKey built from the filter and
 * player. done then runs on the event thread, takes the result through get(), turns it into text
 * with describeResult and buildStatsHtml, and updates the panel's charts, URL and message.
 * Failures become error text, and credential or session failures also sign the user out.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.tournament.TournamentChartBuilder;
import com.ixmemex.evlador.gui.EvlaDorInfoPanel;
import com.ixmemex.evlador.gui.actions.SignOutAction;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ColorUtils;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.evlador.parser.model.Player;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.jfree.chart.JFreeChart;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class SharkScopeWorker extends SwingWorker {
    private final EvlaDorInfoPanel statsPanel;
    private final Player player;
    private final String filter;

    public SharkScopeWorker(EvlaDorInfoPanel statsPanel, Player player, String filter) {
        this.statsPanel = statsPanel;
        this.player = player;
        this.filter = filter;
    }

    /**
     * The filter and player given to the constructor form the query key, and a null filter is
     * passed to FilterKey as is.
     */
    protected SharkScopePlayerQueryResponse fetchResult() {
        return SharkScopeService2.getInstance().query(new FilterKey(filter, player));
    }

    @Override
    protected void done() {
        // Left null on every failure path, so the instanceof check below sends all failures to
        // showError with the text set in the catch blocks.
        SharkScopePlayerQueryResponse response = null;
        String infoText;

        try {
            // Since done runs after the background work has finished, get() returns without
            // waiting. An exception from the query arrives wrapped in ExecutionException.
            response = (SharkScopePlayerQueryResponse) get();
            infoText = describeResult(response);
        } catch (InterruptedException e) {
            infoText = "SharkScope query interrupted";
        } catch (ExecutionException e) {
            infoText = e.getMessage();

            // The innermost cause decides the handling. Credential, expired-session and API errors
            // sign the user out and keep the exception message. Unknown-host and refused
            // connections get a localized unreachable-site text.
            Throwable rootCause = Throwables.getRootCause(e);
            if (rootCause instanceof InvalidCredentialsException || rootCause instanceof ExpiredSessionException || rootCause instanceof SharkScopeApiException) {
                SignOutAction.signoutInvalidCredentials();
            } else if (rootCause instanceof UnknownHostException || rootCause instanceof ConnectException) {
                infoText = Messages2.getMessage("playersummary.sharkscope.sharkscopewebsiteunreachable");
            }
        } catch (Exception e) {
            infoText = e.getMessage();
        }

        // Only a success response touches the charts and URL; error responses and failures leave
        // them as they are.
        if (response instanceof SharkScopePlayerQuerySuccessResponse) {
            SharkScopePlayerInfo playerInfo = ((SharkScopePlayerQuerySuccessResponse) response).getPlayerInfo();
            ImmutableList<TournamentResult> tournaments = playerInfo.getTournaments();

            // An opted-out or unknown player clears both charts, while every other status,
            // including NOT_AVAILABLE, gets charts built.
            if (playerInfo.getStatus().equals(SharkScopePlayerStatus.NOT_FOUND_OR_OPTED_OUT)) {
                statsPanel.setSmallChart((JFreeChart) null);
                statsPanel.setLargeChart((JFreeChart) null);
            } else {
                statsPanel.setSmallChart(TournamentChartBuilder.createChart(tournaments));
                statsPanel.setLargeChart(ProfitCharts.createProfitChart(playerInfo));
            }
            statsPanel.setUrl(SharkScopeUtil.playerUrl(player));
            statsPanel.showInfo(infoText);
        } else {
            statsPanel.showError(infoText);
        }

        if (filter == null) {
            statsPanel.resetFilterLabel();
        }
    }

    /**
     * An error whose text starts with the HttpHostConnectException class name becomes the
     * localized unreachable text, and other errors keep their text. A success with one of the
     * three listed statuses gives that status's description. Other responses give their toString.
     */
    private String describeResult(SharkScopePlayerQueryResponse response) {
        if (response instanceof SharkScopePlayerQueryErrorResponse) {
            final String errorMessage = ((SharkScopePlayerQueryErrorResponse) response).getMessage();
            if (errorMessage.startsWith("org.apache.http.conn.HttpHostConnectException")) {
                return Messages2.getMessage("playersummary.sharkscope.sharkscopewebsiteunreachable");
            } else {
                return errorMessage;
            }
        } else if (response instanceof SharkScopePlayerQuerySuccessResponse) {
            SharkScopePlayerInfo playerInfo = ((SharkScopePlayerQuerySuccessResponse) response).getPlayerInfo();
            SharkScopePlayerStatus status = playerInfo.getStatus();
            if (status == SharkScopePlayerStatus.NOT_AVAILABLE || status == SharkScopePlayerStatus.MINIMUM_HANDS_NOT_REACHED || status == SharkScopePlayerStatus.NOT_FOUND_OR_OPTED_OUT) {
                return status.getDescription();
            } else {
                return buildStatsHtml(playerInfo);
            }
        } else {
            return response.toString();
        }
    }

    /**
     * Lays out an optional reset-date paragraph and a table with three label and value cell pairs
     * per row.
     */
    private String buildStatsHtml(SharkScopePlayerInfo playerInfo) {
        SharkScopeStatistics statistics = playerInfo.getStatistics();
        String currencyCode = statistics.getDisplayCurrency();
        ImmutableMap<String, String> m = statistics.getStatistics();

        // style sheet setting the font of body text, bold text and table cells
        final String fontSize = "13";
        final String fontName = Fonts.getDefaultFont().getName();
        String styleCss = "<style type=\"text/css\">" +
                "body { font: " + fontSize + "pt \"" + fontName + "\"; }" +
                "b { font: " + fontSize + "pt \"" + fontName + "\" }" +
                "td { font: " + fontSize + "pt \"" + fontName + "\" }" +
                "</style>";

        StringBuilder html = new StringBuilder("<html><head>" + styleCss + "</head><body>");
        if (playerInfo.hasResetTime()) {
            final DateTime time = playerInfo.getResetTime();
            final String formattedTime = DateTimeFormat.shortDate().print(time);
            final String translatedText = Messages2.getMessage("sharkscope.reseticon.tooltip", formattedTime);
            html.append("<p>").append(translatedText).append("</p>");
        }
        html.append("<table>");
        int i = 0;
        // Each key is looked up in SharkScopeService metadata for its display name and data type,
        // and the type formats the raw value with the display currency.
        for (String key : m.keySet()) {
            StatisticDefinition statistic = SharkScopeService.getInstance().getMetadata().getStatistic(key);
            SharkScopeStatisticType dataType = statistic.getDataType();
            String value = m.get(key);
            String result = dataType.format(currencyCode, value);

            if (i == 0) {
                //begin a row
                html.append("<tr>");
            }
            html.append("<td align=right valign=top>");
            String friendlyName = statistic.getDisplayName();
            // Only this display name is replaced, by the abbreviation PTLP.
            if (friendlyName.equals("PokerStars Tournament Leaderboard Points")) {
                friendlyName = "PTLP";
            }
            html.append("<span style='font-weight: bold;'>").append(friendlyName).append("</b>").append(":");
            html.append("</td>");
            html.append("<td>");
            // The sign is taken after BigDecimal.longValue truncates toward zero: "-12.50" gives
            // -12, while "-0.40" gives 0.
            if (dataType == SharkScopeStatisticType.CURRENCY && value != null) {
                long amount = new BigDecimal(value).longValue();
                html.append("<span style=\"color: " + ColorUtils.toHexString(ColorUtils.forSign(amount)) + "\">" + result + "</span>");
            } else {
                html.append(result);
            }
            html.append("</td>");

            // close the row after every third value
            if (i == 2) {
                html.append("</tr>");
                i = 0;
            } else {
                i++;
            }
        }
        if (i != 0) {
            html.append("</tr>");
        }
        html.append("</table>");
        return html.toString();
    }

    /**
     * The value returned here is what done receives from get().
     */
    @Override
    protected Object doInBackground() {
        return fetchResult();
    }
}

/*
 * Runs one SharkScope player query on a SwingWorker and turns the outcome into panel updates.
 * doInBackground calls query off the event thread. done then runs on the event thread, retrieves
 * the response and turns it into status text via describeResult. It then either sets the charts,
 * player link and status or shows an error. Failures are sorted by root cause into sign-outs or an
 * unreachable-site message. For lookups that return statistics, buildStatisticsHtml renders them
 * as an HTML table three pairs wide, styled for the theme captured at construction.
 */
package com.ixmemex.evlador.gui.sharkscopeui;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.PlayerChartPanel;
import com.ixmemex.evlador.gui.actions.SignOutAction;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.tournamentchart.TournamentChartFactory;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeHttp;
import com.ixmemex.evlador.sharkscope.SharkScopeLoggedOutException;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerQueryErrorResponse;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerQueryResponse;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerQuerySuccessResponse;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerStatus;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeStatisticType;
import com.ixmemex.evlador.sharkscope.SharkScopeStatistics;
import com.ixmemex.evlador.sharkscope.SharkScopeTournamentResult;
import com.ixmemex.evlador.sharkscope.StatisticDefinition;
import com.ixmemex.evlador.sharkscope.PlayerFilter;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NightViewColors;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.evlador.parser.model.Player;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.jfree.chart.JFreeChart;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class SharkScopeQueryWorker extends SwingWorker {
    private final PlayerChartPanel panel;
    private final Player player;
    private final String searchName;
    /**
     * Read once when the worker is created, so a theme switch during the query does not change the
     * HTML colours.
     */
    private final boolean darkTheme = ThemeManager.getInstance().isNightViewMode();

    /**
     * searchName and player both go into the PlayerFilter, and the player also builds the profile
     * link.
     */
    public SharkScopeQueryWorker(PlayerChartPanel panel, Player player, String searchName) {
        this.panel = panel;
        this.player = player;
        this.searchName = searchName;
    }

    protected SharkScopePlayerQueryResponse query() {
        return SharkScopeService.getInstance().query(new PlayerFilter(searchName, player));
    }

    @Override
    protected void done() {
        // Stays null when get fails, which sends the panel down the showError path below.
        SharkScopePlayerQueryResponse response = null;
        String status;
        try {
            response = (SharkScopePlayerQueryResponse) get();  // wait for query to finish so we can access its result
            status = describeResult(response);
        } catch (InterruptedException e) {
            status = "SharkScope query interrupted";
        } catch (ExecutionException e) {
            status = e.getMessage();

            Throwable rootCause = Throwables.getRootCause(e);
            if (SignOutAction.invalidatesStoredCredentials(rootCause)) {
                SignOutAction.signoutInvalidCredentials();
            } else if (rootCause instanceof SharkScopeLoggedOutException) {
                SignOutAction.signoutExpiredSession();
            } else if (rootCause instanceof UnknownHostException || rootCause instanceof ConnectException) {
                status = Translations.translate("playersummary.sharkscope.sharkscopewebsiteunreachable");
            }
        } catch (Exception e) {
            status = e.getMessage();
        }

        // Only a success response updates charts and status. Error responses and failures both end
        // in showError with the computed text.
        if (response instanceof SharkScopePlayerQuerySuccessResponse) {
            SharkScopePlayerInfo playerInfo = ((SharkScopePlayerQuerySuccessResponse)response).getInfo();

            ImmutableList<SharkScopeTournamentResult> tournaments = playerInfo.getTournamentResults();

            // A player who is not found or has opted out clears both charts. Every other status,
            // including not-available, still builds charts from the returned info.
            if (playerInfo.getStatus().equals(SharkScopePlayerStatus.NOT_FOUND_OR_OPTED_OUT)) {
                panel.setTournamentChart((JFreeChart) null);
                panel.setProfitChart((JFreeChart) null);
            } else {
                JFreeChart barChart = TournamentChartFactory.createTournamentChart(tournaments);
                panel.setTournamentChart(barChart);

                JFreeChart profitChart = ProfitChartFactory.createProfitChart(playerInfo);
                panel.setProfitChart(profitChart);
            }
            panel.setPlayerUrl(SharkScopeHttp.buildPlayerUrl(player));
            panel.showStatus(status);
        } else {
            panel.showError(status);
        }

        // no search name given: the player was refreshed manually
        if (searchName == null) {
            panel.refreshCompleted();
        }
    }

    /**
     * Error responses give their message, except that a connection exception from Apache
     * HttpClient is replaced by the translated unreachable text. Successes with a not-available,
     * too-few-hands or not-found status give that status's description, and any other success gets
     * the statistics HTML. Other response types use toString.
     */
    private String describeResult(SharkScopePlayerQueryResponse rawResult) {
        String result;
        if (rawResult instanceof SharkScopePlayerQueryErrorResponse) {
            String message = ((SharkScopePlayerQueryErrorResponse)rawResult).getMessage();
            if (message.startsWith("org.apache.http.conn.HttpHostConnectException")) {
                result = Translations.translate("playersummary.sharkscope.sharkscopewebsiteunreachable");
            } else {
                result = message;
            }
        } else if (rawResult instanceof SharkScopePlayerQuerySuccessResponse) {
            SharkScopePlayerInfo playerInfo = ((SharkScopePlayerQuerySuccessResponse) rawResult).getInfo();

            SharkScopePlayerStatus status = playerInfo.getStatus();
            if (status == SharkScopePlayerStatus.NOT_AVAILABLE || status == SharkScopePlayerStatus.MINIMUM_HANDS_NOT_REACHED || status == SharkScopePlayerStatus.NOT_FOUND_OR_OPTED_OUT) {
                result = status.getDescription();
            } else {
                result = buildStatisticsHtml(playerInfo);
            }
        } else {
            result = rawResult.toString();
        }
        return result;
    }

    /**
     * Builds an HTML fragment with an optional reset-date line and a table laid out as three
     * label/value pairs per row, in the map's key order.
     */
    private String buildStatisticsHtml(final SharkScopePlayerInfo playerInfo) {
        SharkScopeStatistics statistics = playerInfo.getStatistics();

        String currency = statistics.getDisplayCurrency();

        ImmutableMap<String, String> bag = statistics.getStatistics();
        Iterator<String> iterator = bag.keySet().iterator();

        String fontName = FontUtils.getNormalLabelFont().getName();

        String style = "<style type=\"text/css\">" +
                "body { font: 13pt \"" + fontName + "\"; }" +
                "b { font: 13pt \"" + fontName + "\" }" +
                "td { font: 13pt \"" + fontName + "\" }";

        style += "</style>";

        StringBuilder sb = new StringBuilder("<html><head>" + style + "</head><body>");

        // The reset date is printed in the default locale's short date format inside a translated
        // sentence.
        if (playerInfo.isResetKnown()) {
            DateTime resetTime = playerInfo.getResetTime();
            String date = DateTimeFormat.shortDate().print(resetTime);

            String resetTooltip = Translations.translate("sharkscope.reseticon.tooltip", date);
            sb.append("<p>").append(darkTheme ? "<span style='color: white;'>" : "<span>").append(resetTooltip).append("</span></p>");
        }


        sb.append("<table>");

        int remainder = 0;  // column index within the current row

        while (iterator.hasNext()) {
            String key = iterator.next();

            // Each key must have a definition in the controller's metadata. Its type formats the
            // raw value and decides the colouring below.
            StatisticDefinition definition = SharkScopeController.getInstance().getMetadata().getDefinition(key);
            SharkScopeStatisticType type = definition.getType();

            String rawValue = bag.get(key);

            String formatted = type.format(currency, rawValue);

            if (remainder == 0) {
                sb.append("<tr>");
            }

            // add cell
            sb.append("<td align=right valign=top>");
            String label = definition.getLabel();
            // Only this one long label is shortened, and only on an exact match.
            if (label.equals("PokerStars Tournament Leaderboard Points")) {
                // shorten PTLP label name
                label = "PTLP";
            }

            if (darkTheme) {
                sb.append("<span style='font-weight: bold;color: white;'>");
            } else {
                sb.append("<span style='font-weight: bold;'>");
            }

            sb.append(label).append("</b>").append(":</span>");
            sb.append("</td>");
            sb.append("<td>");
            if (type == SharkScopeStatisticType.CURRENCY) {
                // Currency cells take their colour from NightViewColors.colorForValue of the raw
                // value truncated to a long, so 12.7 is passed as 12. A non-numeric raw value
                // makes new BigDecimal throw NumberFormatException.
                sb.append("<span style=\"color: " + NightViewColors.toHexString(NightViewColors.colorForValue(new BigDecimal(rawValue).longValue())) + "\">" + formatted + "</span>");
            } else {
                // Other values are coloured white only in the dark theme.
                if (darkTheme) {
                    sb.append("<span style=\"color: white\">").append(formatted).append("</span>");
                } else {
                    sb.append("<span>").append(formatted).append("</span>");
                }
            }
            sb.append("</td>");

            // remainder cycles through 0, 1 and 2: a row opens at 0 and closes after 2. With seven
            // statistics the rows hold 3, 3 and 1 pairs, which leaves remainder at 1, so the check
            // after the loop closes the last row.
            if (remainder == 2) {
                sb.append("</tr>");
                remainder = 0;
            } else {
                remainder++;
            }
        }


        if (remainder != 0) {
            sb.append("</tr>");
        }

        sb.append("</table>");

        return sb.toString();
    }

    @Override
    protected Object doInBackground() {
        return query();
    }
}

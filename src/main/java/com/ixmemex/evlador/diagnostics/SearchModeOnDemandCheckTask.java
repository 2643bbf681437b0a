/*
 * Flags the case where the stored search-mode preference is set to on-demand search. runCheck does
 * nothing and always returns true. getStatus is overridden to read the preference on each call, so
 * the status follows the setting live and the task keeps no state. The sub-message and the details
 * read the same preference and pick one of three texts.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.model.SearchMode;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;

public class SearchModeOnDemandCheckTask extends DiagnosticTask {

    @Override
    public boolean runCheck() {
        // The return value doesn't depend on the preference; the outcome comes only from
        // getStatus.
        return true;
    }

    @Override
    public String getName() {
        return "SearchModeOnDemandCheckTask";
    }

    @Override
    public DiagnosticStatus getStatus() {
        // A missing preference counts as PASSED, and so does every value other than ON_DEMAND,
        // including TOURNAMENT_ONLY.
        Integer searchMode = Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE);
        if (searchMode != null && searchMode == SearchMode.ON_DEMAND.getValue()) {
            return DiagnosticStatus.FAILED;
        } else {
            return DiagnosticStatus.PASSED;
        }
    }

    @Override
    public String getDescription() {
        return Messages2.getMessage("sharkscope.search.mode");
    }

    @Override
    public String getSubMessage() {
        // Three-way choice between ON_DEMAND, TOURNAMENT_ONLY and everything else, which is shown
        // as all tables; the status label and the mode label are joined with no separator.
        int searchMode = Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE);
        if (searchMode == SearchMode.ON_DEMAND.getValue()) {
            return Messages2.getMessage("diagnostics.status") + Messages2.getMessage("preferences.sharkscope.on-demand.search.only");
        } else if (searchMode == SearchMode.TOURNAMENT_ONLY.getValue()) {
            return Messages2.getMessage("diagnostics.status") + Messages2.getMessage("sharkscope.search.mode.tournament-only");
        } else {
            return Messages2.getMessage("diagnostics.status") + Messages2.getMessage("sharkscope.search.mode.all.tables");
        }
    }

    @Override
    public String getDetailsHtml() {
        // Only the on-demand case adds a help-text row; the other two cases show just the mode and
        // a blank row.
        int searchMode = Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE);
        if (searchMode == SearchMode.ON_DEMAND.getValue()) {
            return "<table>" +
                    tableRow(Messages2.getMessage("preferences.sharkscope.search.mode") + ": ", "<b>" + Messages2.getMessage("preferences.sharkscope.on-demand.search.only") + "</b>") +
                    tableRow("", "") +
                    tableRow("", Messages2.getMessage("sharkscope.on-demand.search.only.helptext")) +
                    "</table>";
        } else if (searchMode == SearchMode.TOURNAMENT_ONLY.getValue()) {
            return "<table>" +
                    tableRow(Messages2.getMessage("preferences.sharkscope.search.mode") + ": ", "<b>" + Messages2.getMessage("sharkscope.search.mode.tournament-only") + "</b>") +
                    tableRow("", "") +
                    "</table>";
        } else {
            return "<table>" +
                    tableRow(Messages2.getMessage("preferences.sharkscope.search.mode") + ": ", "<b>" + Messages2.getMessage("sharkscope.search.mode.all.tables") + "</b>") +
                    tableRow("", "") +
                    "</table>";
        }
    }

    @Override
    public String getFailureMessage() {
        return Messages2.getMessage("preferences.sharkscope.on-demand.search.only");
    }
}

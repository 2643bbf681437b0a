/*
 * Result of one AI hand analysis: rating, per-step critiques, server request id, summary, game
 * type and the text returned by getOriginalResponse. All fields are final except summary, which
 * can be replaced after construction.
 */
package com.ixmemex.evlador.sharkscope;

import java.util.List;

public class SharkScopeAIAnalysis {
    private final String rating;
    private final List<SharkScopeAIAction> actionList;
    /**
     * -1 when the reply carried no RequestId, as set by requestAnalysis.
     */
    private final int requestId;
    private String summary;
    private final String originalAnalysisResponse;
    private final String gameType;

    public SharkScopeAIAnalysis(final String rating,
                                final List<SharkScopeAIAction> actionList,
                                final int requestId,
                                final String summary,
                                final String gametype,
                                final String originalAnalysisResponse) {
        this.rating = rating;
        // Stored as given, without a copy, so later changes by the caller show through getActions.
        this.actionList = actionList;
        this.requestId = requestId;
        // The parameter order puts summary before the game type and the original response last.
        this.summary = summary;
        this.gameType = gametype;
        this.originalAnalysisResponse = originalAnalysisResponse;
    }

    public String getRating() {
        return rating;
    }

    public List<SharkScopeAIAction> getActions() {
        return actionList;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getGameType() {
        return gameType;
    }

    /**
     * Returns whatever was passed last to the constructor; requestAnalysis passes the anonymized
     * hand text.
     */
    public String getOriginalResponse() {
        return originalAnalysisResponse;
    }

    @Override
    public String toString() {
        return "SharkScopeAIAnalysis{" +
                "rating=" + rating +
                ", actionList=" + actionList +
                ", requestId=" + requestId +
                ", summary='" + summary + '\'' +
                ", originalAnalysisResponse='" + originalAnalysisResponse + '\'' +
                ", gameType='" + gameType + '\'' +
                '}';
    }
}

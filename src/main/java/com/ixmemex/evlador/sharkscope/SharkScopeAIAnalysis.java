/*
 * Holds the result of one SharkScope AI analysis of a game: a rating, a list of SharkScopeAIAction
 * steps, a summary, the raw reply text and data identifying the request and the game. Rating,
 * request id, game type and raw reply are fixed at construction. The step list, summary and game
 * identifiers can be replaced through setters.
 */
package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.model.PokerNetwork;

import java.util.List;

import org.joda.time.DateTime;

public class SharkScopeAIAnalysis {


    private final String rating;
    private List<SharkScopeAIAction> actionList;
    private final int requestId;
    private String summary;
    private final String originalAnalysisResponse;
    private final String gameType;

    /**
     * Set by the ten-argument constructor or the setters; the shorter constructors leave gameId
     * and gameNumber at 0 and pokerNetwork null.
     */
    private long gameId;
    private PokerNetwork pokerNetwork;
    private long gameNumber;
    /**
     * Has no setter, so it keeps the time given to a constructor; the six-argument constructor
     * supplies the current time.
     */
    private DateTime created;

    /**
     * Full form, for an analysis already tied to a network and game; the list is stored as given,
     * so later changes to the caller's list show through getActionList.
     */
    public SharkScopeAIAnalysis(String rating, List<SharkScopeAIAction> actionList, PokerNetwork pokerNetwork, long gameId,
                                long gameNumber, int requestId, String summary, String gameType, String originalAnalysisResponse, DateTime created) {
        this.rating = rating;
        this.actionList = actionList;
        this.requestId = requestId;
        this.summary = summary;
        this.gameType = gameType;
        this.originalAnalysisResponse = originalAnalysisResponse;

        this.pokerNetwork = pokerNetwork;
        this.gameId = gameId;
        this.gameNumber = gameNumber;
        this.created = created;
    }

    /**
     * Leaves the game fields unset, for callers that fill them later with setGameId, setGameNumber
     * and setPokerNetwork.
     */
    public SharkScopeAIAnalysis(String rating, List<SharkScopeAIAction> actionList, int requestId, String summary,
                                String gameType, String originalAnalysisResponse, DateTime created) {
        this.rating = rating;
        this.actionList = actionList;
        this.requestId = requestId;
        this.summary = summary;
        this.gameType = gameType;
        this.originalAnalysisResponse = originalAnalysisResponse;
        this.created = created;
    }

    /** A new analysis, created now. */
    public SharkScopeAIAnalysis(String rating, List<SharkScopeAIAction> actionList, int requestId, String summary,
                                String gameType, String originalAnalysisResponse) {
        // Delegates to the seven-argument constructor with new DateTime(), the current instant in
        // the default time zone.
        this(rating, actionList, requestId, summary, gameType, originalAnalysisResponse, new DateTime());
    }

    public String getRating() {
        return rating;
    }

    public List<SharkScopeAIAction> getActionList() {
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

    public String getOriginalAnalysisResponse() {
        return originalAnalysisResponse;
    }

    public long getGameId() {

        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public void setPokerNetwork(PokerNetwork pokerNetwork) {
        this.pokerNetwork = pokerNetwork;
    }

    public long getGameNumber() {
        return gameNumber;
    }

    public void setGameNumber(long gameNumber) {
        this.gameNumber = gameNumber;
    }

    public void setActionList(List<SharkScopeAIAction> actionList) {
        this.actionList = actionList;
    }

    public DateTime getCreated() {
        return created;
    }

    @Override
    public String toString() {
        // Includes the whole raw reply text, so the output grows with the length of the response.
        return "SharkScopeAIAnalysis{" +
                "rating='" + rating + '\'' +
                ", actionList=" + actionList +
                ", requestId=" + requestId +
                ", summary='" + summary + '\'' +
                ", originalAnalysisResponse='" + originalAnalysisResponse + '\'' +
                ", gameType='" + gameType + '\'' +
                ", gameId=" + gameId +
                ", pokerNetwork=" + pokerNetwork +
                ", gameNumber=" + gameNumber +
                ", created=" + created +
                '}';
    }

}

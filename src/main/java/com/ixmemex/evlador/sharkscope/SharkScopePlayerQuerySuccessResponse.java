/*
 * Holds a successful player lookup together with a caller-supplied timestamp. Its status is not
 * fixed: it is read from the wrapped player info each time.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopePlayerQuerySuccessResponse extends SharkScopePlayerQueryResponse {

    private final SharkScopePlayerInfo playerInfo;
    private final long timestamp;

    public SharkScopePlayerQuerySuccessResponse(SharkScopePlayerInfo playerInfo, long timestamp) {
        this.playerInfo = playerInfo;
        this.timestamp = timestamp;
    }

    public SharkScopePlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    /**
     * Returns the same field as getPlayerInfo.
     */
    public SharkScopePlayerInfo getInfo() {
        return playerInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // The timestamp is left out of the text.
        return "SharkScopePlayerQuerySuccessResponse{" +
                "sharkScopePlayerInfo=" + playerInfo +
                '}';
    }

    @Override
    public SharkScopePlayerStatus getStatus() {
        // Delegates to the player info, so a null playerInfo throws NullPointerException here.
        return playerInfo.getStatus();
    }
}

/*
 * A successful player query response that pairs parsed player info with an update timestamp; its
 * status comes from the info, so it need not be FOUND.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopePlayerQuerySuccessResponse extends SharkScopePlayerQueryResponse {
    private final SharkScopePlayerInfo info;
    /**
     * lookupCached passes this to PlayerFilter.withLastUpdateTime when it schedules a background
     * refresh.
     */
    private final long updatedAt;

    public SharkScopePlayerQuerySuccessResponse(SharkScopePlayerInfo info, long updatedAt) {
        this.info = info;
        this.updatedAt = updatedAt;
    }

    public SharkScopePlayerInfo getInfo() {
        return info;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String toString() {
        return "SharkScopePlayerQuerySuccessResponse{" +
                "sharkScopePlayerInfo=" + info +
                '}';
    }

    @Override
    public SharkScopePlayerStatus getStatus() {
        // Requires info to be non-null, or this call throws NullPointerException.
        return info.getStatus();
    }
}

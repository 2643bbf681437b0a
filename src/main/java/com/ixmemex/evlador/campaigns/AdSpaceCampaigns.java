/*
 * On the first call, starts a one-time background fetch of the promotions and the dismissed ids,
 * then derives the banner from them. Every call returns whatever banner has been computed so far.
 */
package com.ixmemex.evlador.campaigns;

import com.ixmemex.evlador.util.ThreadFactories;

import java.util.List;

/**
 * The campaign shown in the navigation rail's ad space: the banner of the promotions that apply
 * now. The promotions are fetched once, in the background; until they have arrived there is none.
 */
public final class AdSpaceCampaigns {

    private static volatile Campaign banner;
    /**
     * Guarded by the class lock, so only the first caller starts the fetch; the onLoaded passed by
     * any later caller is never run.
     */
    private static boolean requested;

    private AdSpaceCampaigns() {
    }

    /**
     * The banner campaign, or null. The first call starts fetching the promotions and runs
     * {@code onLoaded} once they have arrived, on the fetching thread.
     */
    public static Campaign findAdSpace(final Runnable onLoaded) {
        synchronized (AdSpaceCampaigns.class) {
            if (!requested) {
                requested = true;
                ThreadFactories.named("Campaigns").newThread(() -> {
                    final List<Campaign> active = Promotions.loadPromotions();
                    banner = Campaigns.bannerFor(active, Promotions.loadDismissedIds());
                    onLoaded.run();
                }).start();
            }
        }
        // Read outside the lock. It is null until the fetch finishes, and volatile makes the
        // fetching thread's write visible to later callers.
        return banner;
    }
}

package com.ixmemex.evlador.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixmemex.evlador.StandInServices;
import com.ixmemex.evlador.util.AppConstants;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptorEntry;

import standin.ServicesStandIn;

import org.junit.jupiter.api.Test;

class UpdateCheckTest {

    @Test
    void updateCheckFindsAnUpdateOnlyWhenOneIsOffered() throws Exception {
        ServicesStandIn standIn = StandInServices.get();
        String feed = UpdateChannel.feedUrl(AppUpdater.buildBaseUrl(), UpdateChannel.RELEASE);
        assertNull(latest(feed));
        standIn.offerUpdate("99.0.0");
        try {
            assertEquals("99.0.0", latest(feed).getNewVersion());
        } finally {
            standIn.offerUpdate(null);
        }
    }

    private static UpdateDescriptorEntry latest(String feed) throws Exception {
        return UpdateSelector.selectEntry(UpdateChecker.getUpdateDescriptor(feed, ApplicationDisplayMode.UNATTENDED).getEntries(),
                AppConstants.currentVersion, Platform2.ofOther());
    }
}

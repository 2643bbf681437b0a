package com.ixmemex.evlador.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.ixmemex.evlador.StandInServices;

import org.junit.jupiter.api.Test;

/**
 * A key typed into the Register dialog passes none of the checks the dialog applies, and the
 * licence server refuses to sign it in.
 */
class LicenceRefusedTest {

    private static final String KEY = "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVphYmNkZWZnaGlqa2xtbm9wcXJzdHV2d3h5ejAxMjM0NTY3ODkrLw==";

    @Test
    void registrationWithAKeyIsRefused() throws Exception {
        StandInServices.get();
        String name = "someone@example.com";
        assertFalse(LicenseManager.isFullLicenseValid(name, KEY)
                || LicenseManager.isSmallStakesLicenseValid(name, KEY)
                || LicenseManager.isMicroStakesLicenseValid(name, KEY)
                || LicenseManager.isTrialLicenseValid(KEY));
        assertNotEquals(10000, LicenseClient.signIn(name, KEY).statusCode);
    }
}

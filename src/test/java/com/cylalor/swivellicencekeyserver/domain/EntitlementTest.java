/*
 * Tests ofSameLicence: two entitlements belong to the same licence only when they hold the same
 * LicenceKey object, and any null gives false.
 */
package com.cylalor.swivellicencekeyserver.domain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EntitlementTest {
    /**
     * Entitlements built here differ only in their key, so the result depends on the key alone.
     */
    private static Entitlement of(LicenceKey key) {
        return new Entitlement(new EntitlementType("Reports"), 1L, null, null, null, key);
    }

    @Test
    public void ofSameLicenceNeedsTheSameSiteAndKey() {
        LicenceKey key = new LicenceKey("site-1");
        assertTrue(of(key).ofSameLicence(of(key)));
        // A separate key with the same site id is not enough to match.
        assertFalse(of(key).ofSameLicence(of(new LicenceKey("site-1"))));
        assertFalse(of(key).ofSameLicence(null));
        assertFalse(of(key).ofSameLicence(of(null)));
        assertFalse(of(null).ofSameLicence(of(key)));
    }
}

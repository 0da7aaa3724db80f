/*
 * Tests for EntitlementContainer. They check that its XML round trip keeps the user count and each
 * entitlement's fields, and that parsing refuses XML that declares an entity. They also show how
 * the product checks behave: names must match exactly, an entitlement needs a start date, both
 * date bounds count as inside, and where entitlements overlap, the earlier one in the list
 * supplies the count.
 */
package com.cylalor.swivellicencekeyserver.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.JAXBException;

import org.junit.Test;

public class EntitlementContainerTest {
    /**
     * Each call builds a new format, and parsing gives local midnight, so two calls with the same
     * text give equal Dates.
     */
    private static Date day(String yyyyMMdd) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
    }

    @Test
    public void xmlKeepsUsersAndEachEntitlement() throws Exception {
        EntitlementContainer licence = new EntitlementContainer();
        licence.setUsers(7L);
        // The null last argument leaves the entitlement without a licence key, so only its type,
        // count, dates and duration take part in the round trip.
        licence.getEntitlementList().add(new Entitlement(new EntitlementType("Reports"), 3L, day("2026-01-01"), day("2026-12-31"), 30L, null));
        licence.getEntitlementList().add(new Entitlement(new EntitlementType("Export"), null, day("2026-02-01"), null, null, null));

        // Writes the container to XML and parses it back, as a licence does before it is
        // encrypted.
        EntitlementContainer read = EntitlementContainer.fromXML(licence.toXML());

        assertEquals(Long.valueOf(7), read.getUsers());
        assertEquals(2, read.getEntitlementList().size());
        Entitlement first = read.getEntitlementList().get(0);
        assertEquals("Reports", first.getType().getText());
        assertEquals(Long.valueOf(3), first.getCount());
        assertEquals(day("2026-01-01"), first.getStartDate());
        assertEquals(day("2026-12-31"), first.getEndDate());
        assertEquals(Long.valueOf(30), first.getDuration());
        // Compares the whole container as well, so any field lost in the XML round trip fails here
        // too.
        assertEquals(licence, read);
    }

    @Test
    public void xmlWithADeclaredEntityIsRefused() {
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE entitlementContainer [<!ENTITY users \"99\">]>"
                + "<entitlementContainer users=\"&users;\"/>";
        // If the entity were expanded, users would read as 99; the test instead expects fromXML to
        // throw JAXBException for the DOCTYPE.
        assertThrows(JAXBException.class, () -> EntitlementContainer.fromXML(xml));
    }

    @Test
    public void productMustMatchExactlyAndHaveAStartDate() throws Exception {
        EntitlementContainer licence = new EntitlementContainer();
        licence.getEntitlementList().add(new Entitlement(new EntitlementType("Reports"), 4L, day("2026-01-01"), null, null, null));
        licence.getEntitlementList().add(new Entitlement(new EntitlementType("Export"), 9L, null, null, null, null));

        // The start is 2026-01-01 and there is no end date, so any later date passes; here that is
        // 2030-06-01.
        assertTrue(licence.isEntitledToUseProductOnThisDate("Reports", day("2030-06-01")));
        // Lower-case "reports" fails, so product names are compared case-sensitively.
        assertFalse(licence.isEntitledToUseProductOnThisDate("reports", day("2030-06-01")));
        // The Export entitlement has a count of 9 but no start date, so it is never in effect and
        // its count reads 0.
        assertFalse(licence.isEntitledToUseProductOnThisDate("Export", day("2030-06-01")));
        assertEquals(0, licence.getCountForProductOnThisDate("Export", day("2030-06-01")));
    }

    @Test
    public void datesOnEitherBoundPassAndTheFirstMatchGivesTheCount() throws Exception {
        EntitlementContainer licence = new EntitlementContainer();
        // The two Reports ranges overlap from 2026-01-15 to 2026-01-31.
        licence.getEntitlementList().add(new Entitlement(new EntitlementType("Reports"), 5L, day("2026-01-01"), day("2026-01-31"), null, null));
        licence.getEntitlementList().add(new Entitlement(new EntitlementType("Reports"), 8L, day("2026-01-15"), day("2026-03-31"), null, null));

        assertFalse(licence.isEntitledToUseProductOnThisDate("Reports", day("2025-12-31")));
        assertTrue(licence.isEntitledToUseProductOnThisDate("Reports", day("2026-01-01")));
        // 2026-01-31 lies in both ranges; the count is 5 from the first entitlement, not 8 or 13,
        // and the end date itself counts as inside.
        assertEquals(5, licence.getCountForProductOnThisDate("Reports", day("2026-01-31")));
        // 2026-03-31 is inside only the second range, so its count of 8 is returned.
        assertEquals(8, licence.getCountForProductOnThisDate("Reports", day("2026-03-31")));
        assertFalse(licence.isEntitledToUseProductOnThisDate("Reports", day("2026-04-01")));
        // 2026-04-01 falls after both end dates, so the product is not entitled and its count is
        // 0.
        assertEquals(0, licence.getCountForProductOnThisDate("Reports", day("2026-04-01")));
    }
}

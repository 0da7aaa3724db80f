/*
 * Integration tests of the JPA mapping for sites, keys, entitlement types, entitlements, audits
 * and alerts. One factory is opened before the tests and closed after them. Each write runs in its
 * own transaction through inTransaction, and each read opens a fresh EntityManager, so the checks
 * see what the database holds after each commit. The tests cover the key-to-site link, cascading
 * removal from keys and type types, and the refusal of a second key for one site.
 */
package com.cylalor.swivellicencekeyserver.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against the MariaDB that scripts/test starts and names in the system property db.url.
 */
public class PersistenceTest {
    /**
     * Shared by every test and created once in open; each helper takes its own EntityManager from
     * it.
     */
    private static EntityManagerFactory factory;

    @BeforeClass
    public static void open() {
        String url = System.getProperty("db.url");
        // The test fails at once with this message when the property is not set.
        assertNotNull("db.url names the test database: run scripts/test", url);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("javax.persistence.jdbc.url", url);
        properties.put("javax.persistence.jdbc.user", System.getProperty("db.user"));
        properties.put("javax.persistence.jdbc.password", System.getProperty("db.password"));
        // The map overrides the connection settings of the "swivellicencekeyserver" persistence
        // unit.
        factory = Persistence.createEntityManagerFactory("swivellicencekeyserver", properties);
    }

    @AfterClass
    public static void close() {
        // The factory stays null if open failed, so close must not call it then.
        if (factory != null) {
            factory.close();
        }
    }

    /**
     * Commits when the work succeeds. If the work or the commit throws, the transaction is still
     * active, so finally rolls it back before closing and lets the exception propagate to the
     * test.
     */
    private static void inTransaction(Consumer<EntityManager> work) {
        EntityManager em = factory.createEntityManager();
        try {
            em.getTransaction().begin();
            work.accept(em);
            em.getTransaction().commit();
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /**
     * A new EntityManager starts with an empty persistence context, so a removed row is found as
     * null instead of being served from an earlier manager.
     */
    private static <T> T find(Class<T> type, Object id) {
        EntityManager em = factory.createEntityManager();
        try {
            return em.find(type, id);
        } finally {
            em.close();
        }
    }

    private static LicenceKey newKey(String siteId) {
        LicenceKey key = new LicenceKey(siteId);
        // Keys are given their update time before persisting; the audit and alert below get theirs
        // the same way.
        key.setUpdatedToNow();
        return key;
    }

    @Test
    public void storesALicenceAndReadsItsSite() {
        Site site = new Site();
        site.setSiteID("site-a");
        site.setClient("Client A");
        LicenceKey key = newKey("site-a");
        LicenceKey keyWithoutSite = newKey("site-without-row");
        inTransaction(em -> {
            em.persist(site);
            em.persist(key);
            em.persist(keyWithoutSite);
        });

        // The licence key text is expected to be 36 characters once the key has been persisted.
        assertEquals(36, key.getLicenceKey().length());
        EntityManager em = factory.createEntityManager();
        try {
            LicenceKey read = em.find(LicenceKey.class, key.getId());
            assertEquals(key, read);
            assertEquals("Client A", read.getSite().getClient());
            // A key whose site id has no Site row still persists, and its site reads as null.
            assertNull(em.find(LicenceKey.class, keyWithoutSite.getId()).getSite());
        } finally {
            em.close();
        }
    }

    @Test
    public void removalCascadesFromKeysAndTypeTypes() {
        EntitlementTypeType typeType = new EntitlementTypeType("Modules");
        EntitlementType type = new EntitlementType("Reports", typeType);
        LicenceKey key = newKey("site-b");
        LicenceKey otherKey = newKey("site-c");
        Entitlement entitlement = new Entitlement(type, 5L, new Date(), null, null, key);
        Entitlement otherEntitlement = new Entitlement(type, 2L, new Date(), null, null, otherKey);
        Audit audit = new Audit(key, "127.0.0.1");
        audit.setUpdatedToNow();
        Alert alert = new Alert(entitlement, "too many users");
        alert.setUpdatedToNow();
        inTransaction(em -> {
            // Items are persisted parents first: the type type, then the type, the keys, the
            // entitlements, and the audit and alert that point at them.
            for (Object o : new Object[] {typeType, type, key, otherKey, entitlement, otherEntitlement, audit, alert}) {
                em.persist(o);
            }
        });

        // Removing a key is expected to remove its entitlement, its audit, and the alert on that
        // entitlement, while the other key's entitlement stays.
        inTransaction(em -> em.remove(em.find(LicenceKey.class, key.getId())));
        assertNull(find(Entitlement.class, entitlement.getId()));
        assertNull(find(Audit.class, audit.getId()));
        assertNull(find(Alert.class, alert.getId()));
        assertNotNull(find(Entitlement.class, otherEntitlement.getId()));

        // Removing the type type removes its type and, through the type, the remaining
        // entitlement, but the other key is kept, so removal does not spread back up to keys.
        inTransaction(em -> em.remove(em.find(EntitlementTypeType.class, typeType.getId())));
        assertNull(find(EntitlementType.class, type.getId()));
        assertNull(find(Entitlement.class, otherEntitlement.getId()));
        assertNotNull(find(LicenceKey.class, otherKey.getId()));
    }

    @Test
    public void aSecondKeyForTheSameSiteIsRefused() {
        inTransaction(em -> em.persist(newKey("site-d")));
        // The second persist for the same site id is expected to fail as a PersistenceException
        // from inTransaction, and that transaction is rolled back.
        assertThrows(PersistenceException.class, () -> inTransaction(em -> em.persist(newKey("site-d"))));
    }
}

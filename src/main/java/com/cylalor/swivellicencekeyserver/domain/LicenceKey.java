/*
 * Pairs a site id with a generated licence key, both unique, plus a base user count and an update
 * timestamp. The site association reads the same siteId column but cannot write it. It is fetched
 * lazily, and a missing Site row yields null instead of an error. Entitlements and audits belong
 * to a key and are deleted with it. Equality and hash code rest on the siteId and key pair.
 */
package com.cylalor.swivellicencekeyserver.domain;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity
@Table(name = "licence_keys")
public class LicenceKey {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

    /**
     * Insertable and updatable are false, so the column is written only through the siteId string
     * field. This field only reads the matching Site.
     */
    @JoinColumn(name="siteId", insertable=false, updatable=false)
    @NotFound(action=NotFoundAction.IGNORE)
    @ManyToOne(targetEntity = Site.class, fetch=FetchType.LAZY)
    private Site site;

	/**
	 * Unique, so a site can hold at most one licence key.
	 */
	@Column(unique=true, nullable=false)
	private String siteId;

	@Column(unique=true, nullable=false)
    private String licenceKey;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(columnDefinition="DATETIME(3)", nullable=false)
    private Date updated;

    /**
     * Removing the key removes its entitlements and, through them, their alerts.
     */
    @OneToMany(mappedBy="licence", cascade={CascadeType.REMOVE})
    private Set<Entitlement> entitlements = new LinkedHashSet<Entitlement>();

    @OneToMany(mappedBy="licence", cascade={CascadeType.REMOVE})
    private Set<Audit> audits = new LinkedHashSet<Audit>();

    /**
     * New keys start with zero base users, and the column never stores null.
     */
    @Column(nullable=false)
    private Long baseUsers = 0L;

    public LicenceKey() {

    }

    /**
     * Generates the key at construction. Updated stays null until setUpdatedToNow, and site stays
     * null until the entity is loaded.
     */
    public LicenceKey(String siteId) {
        this.siteId = siteId;
        this.licenceKey = generateLicenceKey();
    }

    public Long getId() {
        return id;
    }

    public String getSiteId() {
       return siteId;
    }
    
    public Site getSite() {
    	return site;
    }

    public String getLicenceKey() {
        return licenceKey;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdatedToNow() {
        this.updated = new Date();
    }

    public Long getBaseUsers() {
        return baseUsers;
    }

    public void setBaseUsers(Long baseUsers) {
        this.baseUsers = baseUsers;
    }

    /**
     * A random UUID string, 36 characters in the 8-4-4-4-12 hex pattern.
     */
    private String generateLicenceKey() {
        return UUID
            .randomUUID()
            .toString();
    }

    @Override
    public String toString() {
        // Leaves out site, so printing does not touch the lazy association.
        return String.format("LicenceKey [id=%s, siteId=%s, licenceKey=%s, baseUsers=%s]", id, siteId, licenceKey, baseUsers);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(3, 31)
            .append(siteId)
            .append(licenceKey)
            .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LicenceKey)) {
            return false;
        }
        LicenceKey rhs = (LicenceKey) obj;
        return new EqualsBuilder()
                      .append(siteId, rhs.siteId)
                      .append(licenceKey, rhs.licenceKey)
                      .isEquals();
    }

}

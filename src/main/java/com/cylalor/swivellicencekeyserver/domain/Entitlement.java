/*
 * Binds an entitlement type to a licence key, with an optional count, start and end dates and
 * duration. It is also a JAXB element with access type NONE, so only the annotated type, count,
 * dates and duration reach XML. The id, licence and alerts are left out of XML.
 * EntitlementContainer holds lists of these and tests them by type text and date. Equality covers
 * every field except id and alerts. ofSameLicence compares more loosely, by the licence's site id
 * and key strings.
 */
package com.cylalor.swivellicencekeyserver.domain;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name = "entitlements")
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class Entitlement {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @ManyToOne
    @JoinColumn(nullable=false)
    @XmlElement
    private EntitlementType type;

    @Column(nullable=true)
    @XmlAttribute
    private Long count;

    /**
     * TemporalType.DATE keeps only the calendar date in the column. A null start makes
     * EntitlementContainer treat the entitlement as never valid.
     */
    @Temporal(TemporalType.DATE)
    @Column(nullable = true)
    @XmlAttribute
    private Date startDate;

    /**
     * A null end leaves the entitlement open-ended in EntitlementContainer's date test.
     */
    @Temporal(TemporalType.DATE)
    @Column(nullable = true)
    @XmlAttribute
    private Date endDate;

    @Column(nullable=true)
    @XmlAttribute
    private Long duration;

    /**
     * Not bound to XML and not part of equality. Removing the entitlement cascades to these
     * alerts.
     */
    @OneToMany(mappedBy="entitlement", cascade={CascadeType.REMOVE})
    private Set<Alert> alerts = new LinkedHashSet<Alert>();

    /**
     * Not bound to XML, so an entitlement read back from XML has a null licence, and ofSameLicence
     * then returns false for it.
     */
    @ManyToOne
    @JoinColumn(nullable=false)
    private LicenceKey licence;

    public Entitlement() {

    }

    public Entitlement(Long id, EntitlementType type, Long count,
            Date startDate, Date endDate, Long duration, LicenceKey key) {
        this.id = id;
        this.type = type;
        this.count = count;
        this.startDate = startDate;
        this.endDate = endDate;
        this.duration = duration;
        this.licence = key;
    }

    /**
     * Passes a null id so the persistence provider generates one.
     */
    public Entitlement(EntitlementType type, Long count,
                     Date startDate, Date endDate, Long duration, LicenceKey key) {
        this(null, type, count, startDate, endDate, duration, key);
    }

    public Long getId() {
        return id;
    }

    public EntitlementType getType() {
        return type;
    }

    public Long getCount() {
        return count;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getDuration() {
        return duration;
    }

    public LicenceKey getLicence() {
        return licence;
    }

    @Override
    public String toString() {
        return "Entitlement [id=" + id + ", type=" + type + ", count=" + count
                  + ", startDate=" + startDate + ", endDate=" + endDate + ", duration=" + duration
                  + ", licence=" + licence + "]";
    }

    @Override
    public int hashCode() {
        // Includes licence, whose hash is built from its siteId and licenceKey, so hashing stays
        // stable while the lazy site association is untouched.
        return new HashCodeBuilder(1, 31)
            .append(type)
            .append(count)
            .append(startDate)
            .append(endDate)
            .append(duration)
            .append(licence)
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
        if (!(obj instanceof Entitlement)) {
            return false;
        }
        Entitlement rhs = (Entitlement) obj;
        return new EqualsBuilder()
                      .append(type, rhs.type)
                      .append(count, rhs.count)
                      .append(startDate, rhs.startDate)
                      .append(endDate, rhs.endDate)
                      .append(duration, rhs.duration)
                      .append(licence, rhs.licence)
                      .isEquals();
    }

    /* Returns true if these two entitlements belong to the same site and key */
    public boolean ofSameLicence(Entitlement e) {
        // A null argument, or a missing licence on either side, gives false. A null siteId or
        // licenceKey on this side also gives false, even when the other side is null too, whereas
        // LicenceKey.equals would call two null pairs equal. For example, keys with site "A" and
        // the same key string match even if counts and dates differ.
        if (e == null) {
            return false;
        }
        if (e.licence == null || licence == null) {
            return false;
        }
        String siteId = licence.getSiteId();
        if (siteId == null || !siteId.equals(e.licence.getSiteId())) {
            return false;
        }
        String licenceKey = licence.getLicenceKey();
        return licenceKey != null && licenceKey.equals(e.licence.getLicenceKey());
    }

}

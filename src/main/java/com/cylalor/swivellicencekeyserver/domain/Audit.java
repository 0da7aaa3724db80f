/*
 * Records one access against a licence key, with an optional IP string and a timestamp kept to
 * milliseconds, in the audit table. As with alerts, updated is non-null but is set only by
 * setUpdatedToNow, which must be called before persisting. Equality and hash code depend on
 * licence and IP alone, so repeated accesses from one address compare equal.
 */
package com.cylalor.swivellicencekeyserver.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name = "audit")
public class Audit {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    /**
     * Required join. LicenceKey maps its audits with cascade remove, so deleting a key deletes its
     * audit rows.
     */
    @ManyToOne
    @JoinColumn(nullable=false)
    private LicenceKey licence;

    @Column(nullable=true)
    private String ip;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(columnDefinition="DATETIME(3)", nullable=false)
    private Date updated;

    public Audit() {

    }

    /**
     * Sets only licence and IP; id comes from generation and updated stays null.
     */
    public Audit(LicenceKey lKey, String ip) {
        this.licence = lKey;
        this.ip = ip;
    }

    public Long getId() {
        return id;
    }

    public LicenceKey getLicence() {
        return licence;
    }

    public String getIp() {
        return ip;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdatedToNow() {
        this.updated = new Date();
    }

    @Override
    public String toString() {
        // Leaves out updated, unlike the other fields.
        return "Audit [id=" + id + ", licence=" + licence + ", ip=" + ip + "]";
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1, 31)
            .append(licence)
            .append(ip)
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
        if (!(obj instanceof Audit)) {
            return false;
        }
        Audit rhs = (Audit) obj;
        return new EqualsBuilder()
                      .append(licence, rhs.licence)
                      .append(ip, rhs.ip)
                      .isEquals();
    }

}

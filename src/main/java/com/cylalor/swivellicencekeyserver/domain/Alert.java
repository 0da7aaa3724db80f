/*
 * Stores a breach text against an optional entitlement in the alerts table, with a timestamp kept
 * to milliseconds. The updated column is non-null, but no constructor sets it, so callers must
 * call setUpdatedToNow before the alert is persisted. Equality and hash code use only the
 * entitlement and the breach text. Two alerts with the same pair therefore compare equal whatever
 * their id or time.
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
@Table(name = "alerts")
public class Alert {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @ManyToOne
    @JoinColumn(nullable=true)
    private Entitlement entitlement;

    @Column(nullable=true)
    private String breach;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(columnDefinition="DATETIME(3)", nullable=false)
    private Date updated;

    public Alert() {

    }

    /**
     * Leaves id for the provider to generate and updated as null.
     */
    public Alert(Entitlement e, String breach) {
        this.entitlement = e;
        this.breach = breach;
    }

    public Long getId() {
        return id;
    }

    public Entitlement getEntitlement() {
        return entitlement;
    }

    public String getBreach() {
        return breach;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdatedToNow() {
        this.updated = new Date();
    }

    @Override
    public String toString() {
        return "Alert [id=" + id + ", entitlement=" + entitlement + ", breach=" + breach + ", updated=" + updated + "]";
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping the equals and hashCode contract. The
        // entitlement's own hash takes in its licence.
        return new HashCodeBuilder(1, 31)
            .append(entitlement)
            .append(breach)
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
        if (!(obj instanceof Alert)) {
            return false;
        }
        Alert rhs = (Alert) obj;
        return new EqualsBuilder()
                      .append(entitlement, rhs.entitlement)
                      .append(breach, rhs.breach)
                      .isEquals();
    }

}

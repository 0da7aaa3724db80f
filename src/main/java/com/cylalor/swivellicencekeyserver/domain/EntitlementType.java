/*
 * Names a product or feature by unique text and places it in an EntitlementTypeType category. It
 * is a JAXB element with access type NONE, so only id and text appear in XML; the category and the
 * entitlement set are not bound. EntitlementContainer matches entitlements to a product by
 * comparing this text with the requested name. Deleting a type cascades to its entitlements.
 */
package com.cylalor.swivellicencekeyserver.domain;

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
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name = "entitlement_types")
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class EntitlementType {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @XmlAttribute
    private Long id;

    /**
     * The lookup key for product checks, so renaming a type changes which product names match its
     * entitlements.
     */
    @Column(unique=true, nullable=false)
    @XmlAttribute
    private String text;

    /**
     * Non-null in the database, but the one-argument constructor leaves it null, so setType must
     * be called before persisting.
     */
    @ManyToOne
    @JoinColumn(nullable=false)
    private EntitlementTypeType type;

    /**
     * Removing the type removes these entitlements, and through them their alerts.
     */
    @OneToMany(mappedBy="type", cascade={CascadeType.REMOVE})
    private Set<Entitlement> entitlements = new LinkedHashSet<Entitlement>();

    public EntitlementType() {

    }

    public EntitlementType(String text) {
        this(text, null);
    }

    public EntitlementType(String text, EntitlementTypeType entTypeType) {
        this(null, text, entTypeType);
    }

    public EntitlementType(Long id, String text, EntitlementTypeType entTypeType) {
        this.id = id;
        this.text = text;
        this.type = entTypeType;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public EntitlementTypeType getType() {
        return type;
    }

    public void setType(EntitlementTypeType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "EntitlementType [id=" + id + ", text=" + text + ", type=" + type + "]";
    }

    @Override
    public int hashCode() {
        // Combines text and category, not id, so an unsaved copy equals its stored counterpart.
        return new HashCodeBuilder(3, 31)
            .append(text)
            .append(type)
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
        if (!(obj instanceof EntitlementType)) {
            return false;
        }
        EntitlementType rhs = (EntitlementType) obj;
        return new EqualsBuilder()
                      .append(text, rhs.text)
                      .append(type, rhs.type)
                      .isEquals();
    }
}

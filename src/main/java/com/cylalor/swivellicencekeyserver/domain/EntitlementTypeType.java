/*
 * Groups entitlement types into categories, each with a unique text and two flags, numberNecessary
 * and baseUserNecessary. Both flags default to true, in the field initialisers and in the column
 * definitions. Constructors chain from the text-only form to the full form, supplying true for any
 * omitted flag. Deleting a category cascades to its EntitlementType rows, and through them to
 * their entitlements and alerts. Equality and hash code combine text with both flags and leave out
 * id.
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
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity
@Table(name = "entitlement_type_types")
public class EntitlementTypeType {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    @Column(unique=true, nullable=false)
    private String text;

    /**
     * Stored as 0 or 1. The database default of 1 covers rows inserted without this column, and
     * the initialiser covers the no-argument constructor.
     */
    @Column(
        columnDefinition="TINYINT(1) DEFAULT 1", nullable=false
    )
    private boolean numberNecessary = true;

    @Column(
        columnDefinition="TINYINT(1) DEFAULT 1", nullable=false
    )
    private boolean baseUserNecessary = true;

    /**
     * Removing the category removes these types along with everything their own cascades reach.
     */
    @OneToMany(mappedBy="type", cascade={CascadeType.REMOVE})
    private Set<EntitlementType> entitlementTypes = new LinkedHashSet<EntitlementType>();

    public EntitlementTypeType() {

    }

    public EntitlementTypeType(Long id, String text, boolean numberNecessary, boolean baseUserNecessary) {
        super();
        this.id = id;
        this.text = text;
        this.numberNecessary = numberNecessary;
        this.baseUserNecessary = baseUserNecessary;
    }

    public EntitlementTypeType(String text, boolean numberNecessary, boolean baseUserNecessary) {
        this(null, text, numberNecessary, baseUserNecessary);
    }

    /**
     * Both flags default to true here.
     */
    public EntitlementTypeType(String text) {
        this(text, true, true);
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isNumberNecessary() {
        return numberNecessary;
    }

    public boolean isBaseUserNecessary() {
        return baseUserNecessary;
    }

    @Override
    public String toString() {
        return String.format("EntitlementTypeType [id=%s, text=%s, numberNecessary=%s, baseUserNecessary=%s]",
                                id, text, numberNecessary, baseUserNecessary);
    }

    @Override
    public int hashCode() {
        // Two categories with the same text but different flags are unequal, although the unique
        // text column keeps only one in the table.
        return new HashCodeBuilder(3, 31)
            .append(text)
            .append(numberNecessary)
            .append(baseUserNecessary)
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
        if (!(obj instanceof EntitlementTypeType)) {
            return false;
        }
        EntitlementTypeType rhs = (EntitlementTypeType) obj;
        return new EqualsBuilder()
                      .append(text, rhs.text)
                      .append(numberNecessary, rhs.numberNecessary)
                      .append(baseUserNecessary, rhs.baseUserNecessary)
                      .isEquals();
    }

}

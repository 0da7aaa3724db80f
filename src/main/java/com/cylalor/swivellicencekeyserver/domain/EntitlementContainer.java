/*
 * Carries a user count and a list of entitlements to and from XML through XMLConverter.
 * isEntitledToUseProductOnThisDate and getCountForProductOnThisDate both scan the list in order
 * with one shared test. That test requires the entitlement's type text to equal the product name
 * and the date to fall within start and end. Equality and hash code consider only the list, so
 * containers that differ only in users compare equal.
 */
package com.cylalor.swivellicencekeyserver.domain;

import com.cylalor.swivellicencekeyserver.export.XMLConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class EntitlementContainer {
    @XmlAttribute
    private Long users;

    /**
     * The wrapper element takes the field name, and each child is written as an entitlement
     * element.
     */
    @XmlElementWrapper
    @XmlElement(name="entitlement")
    private List<Entitlement> entitlementList = new ArrayList<Entitlement>();

    public Long getUsers() {
        return users;
    }

    public void setUsers(Long users) {
        this.users = users;
    }

    public List<Entitlement> getEntitlementList() {
        return entitlementList;
    }

    public void setEntitlementList(List<Entitlement> entitlementList) {
        this.entitlementList = entitlementList;
    }

    /**
     * Each call builds a new converter for this class.
     */
    public String toXML() throws JAXBException {
        XMLConverter<EntitlementContainer> xmlEntContainer = new XMLConverter<EntitlementContainer>(EntitlementContainer.class);
        return xmlEntContainer.toXML(this);
    }

    public static EntitlementContainer fromXML(String xml) throws JAXBException {
        XMLConverter<EntitlementContainer> xmlEntContainer = new XMLConverter<EntitlementContainer>(EntitlementContainer.class);
        return xmlEntContainer.fromXML(xml);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(3, 31)
            .append(entitlementList)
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
        if (!(obj instanceof EntitlementContainer)) {
            return false;
        }
        EntitlementContainer rhs = (EntitlementContainer) obj;
        return new EqualsBuilder()
                      .append(entitlementList, rhs.entitlementList)
                      .isEquals();
    }

    /**
     * Returns null when conversion fails, after printing the stack trace.
     */
    @Override
    public String toString() {
        String output = null;
        try {
            output = this.toXML();
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Stops at the first valid entitlement. An empty list gives false.
     */
    public boolean isEntitledToUseProductOnThisDate(String productName, Date date) {
        boolean found = false;
        for (Entitlement entitlement : entitlementList) {
            if (isProductValidOnThisDate(entitlement, productName, date)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the count of the first valid entitlement in list order, so a later match for the
     * same product is ignored. A match must have a non-null count, because it is unboxed to long.
     * Zero is returned both when nothing matches and when a match has count zero.
     */
    public long getCountForProductOnThisDate(String productName, Date date) {
        for (Entitlement entitlement : entitlementList) {
            if (isProductValidOnThisDate(entitlement, productName, date)) {
                return entitlement.getCount();
            }
        }
        return 0;
    }

    /**
     * Name matching is exact and case-sensitive. Both bounds are inclusive: a date equal to the
     * start is not before it. Full timestamps are compared, so with an end of 31 Dec at midnight,
     * a date of 31 Dec at noon is after it and fails.
     */
    private boolean isProductValidOnThisDate(Entitlement entitlement, String productName, Date date) {
        String entitlementProduct = entitlement.getType().getText();
        if (!entitlementProduct.equals(productName)) {
            return false;
        }
        Date startDate = entitlement.getStartDate();
        if (startDate == null) {
            return false;
        }
        if (date.before(startDate)) {
            return false;
        }
        Date endDate = entitlement.getEndDate();
        if (endDate != null &&
            date.after(endDate)) {
            return false;
        }

        return true;
    }


}

/*
 * Plain mutable holder for one contact's id, display name, list of phone numbers and organization
 * string. The loader sets the id, name, numbers and organization, and the getters return them as
 * stored. toString prints id, name, recent image and numbers, but not the organization.
 */
package com.torlelor.uconnectmobile.contacts;

import java.util.List;

/**
 * Contact with its phone numbers and organization, filled by ContactLoader.
 */
public class Contact {
    private String id;
    private String name;
    private String RecentImage; // recent
    private List<PhoneNumber> telephoneNumbers;
    private String organization;


    public String getRecentImage() {
        return RecentImage;
    }

    public void setTelephoneNumbers(List<PhoneNumber> telephoneNumbers) {
        this.telephoneNumbers = telephoneNumbers;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * The loader stores an empty string here when the contact has no organization row, so callers
     * see empty text rather than null.
     */
    public String getOrganization() {
        return organization;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list reference as it was passed in, or null if setTelephoneNumbers was never
     * called.
     */
    public List<PhoneNumber> getTelephoneNumbers() {
        return telephoneNumbers;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", RecentImage='" + RecentImage + '\'' +
                ", telephoneNumbers=" + telephoneNumbers +
                '}';
    }
}

package com.torlelor.uconnectmobile.contacts;

import java.util.List;

/**
 * Contact with its phone numbers and organization, filled by ContactLoader. The id is held in the
 * field recentImage, which setId, getId and toString use.
 */
public class Contact {
    private String recentImage;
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

    public String getOrganization() {
        return organization;
    }

    /**
     * Stores the id in recentImage, the field toString prints as id.
     */
    public void setId(String recentImage) {
        this.recentImage = recentImage;
    }

    public String getId() {
        return recentImage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<PhoneNumber> getTelephoneNumbers() {
        return telephoneNumbers;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "id=" + recentImage +
                ", name='" + name + '\'' +
                ", RecentImage='" + RecentImage + '\'' +
                ", telephoneNumbers=" + telephoneNumbers +
                '}';
    }
}

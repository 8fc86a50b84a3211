package com.torlelor.uconnectmobile.contacts;

/**
 * One number of a contact. The type is the label the phone book shows beside it ("Home",
 * "Office" or "Mobile").
 */
public class PhoneNumber {
    private String number;
    private String type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Carries one contact's name, phone number, two ids and two photo URIs as plain mutable fields;
 * the ids and the large photo URI can be set here but have no getters.
 */
package com.dalrotix.sweettel.contacts.utils;

import java.io.Serializable;

/**
 * One phone row of a device contact, as the contact list shows it.
 */
public class StoreContacts implements Serializable {
    private String contactName;
    private String contactNumber;
    /**
     * A long, while phoneContactID is an int, so the two ids are set separately and need not
     * match.
     */
    private long contactID;
    private int phoneContactID;
    /**
     * Held as the text of a URI; null until set.
     */
    private String photoUri;
    private String largePhotoUri;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setContactID(long contactID) {
        this.contactID = contactID;
    }

    public void setPhoneContactID(int phoneContactID) {
        this.phoneContactID = phoneContactID;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setLargePhotoUri(String largePhotoUri) {
        this.largePhotoUri = largePhotoUri;
    }
}

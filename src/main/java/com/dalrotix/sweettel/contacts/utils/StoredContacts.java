/*
 * Holds one looked-up contact's display name and photo URI.
 */
package com.dalrotix.sweettel.contacts.utils;

public class StoredContacts {
    public String name;
    public String photoUri;
}

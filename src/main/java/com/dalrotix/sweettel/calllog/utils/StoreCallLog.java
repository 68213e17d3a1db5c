/*
 * Holds one call-log record as plain mutable fields with getters and setters; being Serializable,
 * it can be passed whole, and AppJobsTest builds such records, stores them through
 * DBHandlerCallLog and reads them back.
 */
package com.dalrotix.sweettel.calllog.utils;

import java.io.Serializable;

/**
 * One row of the call-log table.
 */
public class StoreCallLog implements Serializable {
    /**
     * Left at 0 until set; the test's entry helper never sets it before adding a record.
     */
    private int id;
    private String name;
    private String number;
    private String imageUri;
    /**
     * Date and time are kept as text, not a timestamp.
     */
    private String datetime;
    /**
     * Free text; the test stores "Dialed call", "Missed call" and "Incoming call".
     */
    private String callType;
    /**
     * Colon-separated text, such as "00:00:03" in the test.
     */
    private String duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}

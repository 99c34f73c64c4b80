package com.selnerio.iapps.imessenger.item;

import io.realm.RealmObject;

/**
 * One cached message. type is the provider's message type (1 received, 2 sent, 5 failed) and
 * typeMMS the media type of an MMS, "" for an SMS.
 */
public class ItemRealm extends RealmObject {
    private String body;
    private long date;
    private long id;
    private long threadId;
    private int type;
    private String typeMMS;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeMMS() {
        return typeMMS;
    }

    public void setTypeMMS(String typeMMS) {
        this.typeMMS = typeMMS;
    }
}

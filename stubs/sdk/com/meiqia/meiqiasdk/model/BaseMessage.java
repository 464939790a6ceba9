// Stand-in for the customer-service chat SDK, which no registry serves: own plain message of the chat stand-in.
package com.meiqia.meiqiasdk.model;

public class BaseMessage {

    /** The value of from for a message written by the user of this app (the service agent's are "agent"). */
    public static final String FROM_CLIENT = "client";

    private final long id;
    private final String from;
    private final String content;

    public BaseMessage(long id, String from, String content) {
        this.id = id;
        this.from = from;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getContent() {
        return content;
    }
}

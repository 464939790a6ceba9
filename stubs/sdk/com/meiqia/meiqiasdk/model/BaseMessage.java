// Stand-in for the customer-service chat SDK, which no registry serves: own plain message of the chat stand-in.
package com.meiqia.meiqiasdk.model;

public class BaseMessage {

    /** Values of from: written by the user of this app, or by the service agent. */
    public static final String FROM_CLIENT = "client";
    public static final String FROM_AGENT = "agent";

    private final long id;
    private final String from;
    private final String content;
    private final long createdAt;

    public BaseMessage(long id, String from, String content, long createdAt) {
        this.id = id;
        this.from = from;
        this.content = content;
        this.createdAt = createdAt;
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

    /** Milliseconds since the epoch. */
    public long getCreatedAt() {
        return createdAt;
    }
}

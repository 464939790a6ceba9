/*
 * One page of messages plus the total page count, so a caller can tell whether more pages remain.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 消息列表
 */
public class MessageListModel {
    private List<MessageModel> messages;// array 消息
    private int total_page;// Number 总页数

    public List<MessageModel> getMessages() {
        return messages;
    }

    public int getTotal_page() {
        return total_page;
    }
}

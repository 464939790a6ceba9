package cn.alvirex.fenqi.model;

/**
 * 消息对象
 */
public class MessageModel {
    private int id;// Number 消息ID
    private int type;// Number 消息类型
    private String title;// String 标题
    private String content;// String 内容
    private long created_at;// Number 创建时间，毫秒

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreated_at() {
        return created_at;
    }
}

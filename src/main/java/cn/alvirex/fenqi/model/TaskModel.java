/*
 * One row of a task list. A row is either a group title or a task with its points value and link.
 * Every field has a setter, so rows can also be built in code.
 */
package cn.alvirex.fenqi.model;

/**
 * 任务对象
 */
public class TaskModel {
    /**
     * A list that mixes titles and tasks has to check type first: 0 is a title row and 1 is a
     * task.
     */
    private int type;// Number 0为分组标题，1为任务
    private String name;// String 任务名称
    private int value;// Number 积分
    private String url;// String 链接

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

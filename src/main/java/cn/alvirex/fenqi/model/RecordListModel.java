/*
 * Wraps a list of RecordModel entries, reachable both as the public field and through its getter
 * and setter.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * 分期记录
 */
public class RecordListModel {
    public List<RecordModel> list;

    public List<RecordModel> getList() {
        return this.list;
    }

    public void setList(List<RecordModel> list) {
        this.list = list;
    }
}

/*
 * Wraps a public list of ContactsModel entries, with no accessors or logic.
 */
package cn.alvirex.fenqi.model;

import java.util.List;

/**
 * http服务器返回的联系人列表数据，其中包含联系人集合
 */

public class ContactsListModel {
    public List<ContactsModel> list; // 联系人集合
}

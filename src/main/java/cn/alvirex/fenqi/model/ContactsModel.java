package cn.alvirex.fenqi.model;

/**
 * 已导入到服务器的联系人信息
 */

public class ContactsModel {
    /**
     * Both fields are public and null until assigned.
     */
    public String name; // 联系人名字
    public String tel; // 联系人电话
}

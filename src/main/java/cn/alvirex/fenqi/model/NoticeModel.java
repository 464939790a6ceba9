/*
 * Carries an optional notice. Check exist before using notice, and compare expires_at, in
 * milliseconds, with the current time to tell whether the notice has lapsed.
 */
package cn.alvirex.fenqi.model;

/**
 * 通知对象
 */
public class NoticeModel {
    private boolean exist;// boolean 是否有通知
    private String notice;// String 通知内容
    private long expires_at;// Number 过期时间，毫秒

    public boolean isExist() {
        return exist;
    }

    public String getNotice() {
        return notice;
    }

    public long getExpires_at() {
        return expires_at;
    }
}

/*
 * Carries the result of an update check: whether a newer build exists, its download link, its
 * version number, whether updating is forced, and a summary. Values are stored and returned as
 * given.
 */
package cn.alvirex.fenqi.model;

/**
 * 升级对象
 */

public class UpdateModel {
    private boolean newer; // boolean 是否存在新版本
    private String download_url; // String 下载路径
    private int newest_version; // Number 最新版本
    /**
     * Not linked to newer in this class; nothing stops force_update being true while newer is
     * false, so check both.
     */
    private boolean force_update; // boolean 是否强制更新
    private String summary; // String 更新摘要

    public boolean isNewer() {
        return newer;
    }

    public void setNewer(boolean newer) {
        this.newer = newer;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public int getNewest_version() {
        return newest_version;
    }

    public void setNewest_version(int newest_version) {
        this.newest_version = newest_version;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}

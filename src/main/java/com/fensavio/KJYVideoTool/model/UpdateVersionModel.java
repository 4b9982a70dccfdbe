/*
 * Describes an offered update: the title, version and description lines for the prompt, plus the
 * package name and download address used to fetch the apk.
 */
package com.fensavio.KJYVideoTool.model;

import java.util.List;

/**
 * The newer version the update check returns; updateType 1 is forced, 2 optional.
 */
public class UpdateVersionModel {
    private String title;
    private String version;
    /**
     * One entry per line of the change list.
     */
    private List<String> describes;
    private int updateType;
    private String packageName;
    private String androidDownloadUrl;

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getDescribes() {
        return describes;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAndroidDownloadUrl() {
        return androidDownloadUrl;
    }
}

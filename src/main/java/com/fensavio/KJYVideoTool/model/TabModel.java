package com.fensavio.KJYVideoTool.model;

/**
 * One template category, shown as a tab.
 */
public class TabModel {
    private String id;
    private String classificationName;

    public String getId() {
        return id;
    }

    public String getClassificationName() {
        return classificationName;
    }
}

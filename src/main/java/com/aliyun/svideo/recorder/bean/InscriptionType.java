/*
 * Two modes of the inscription settings, font and region, whose toString returns a lowercase tag.
 */
package com.aliyun.svideo.recorder.bean;

public enum  InscriptionType {
    FONT("font"), REGION("region");

    private String type;

    InscriptionType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}

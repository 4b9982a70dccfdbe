/*
 * Enumerates two dialog kinds, confirm and delete, each constructed with an integer code.
 */
package com.aliyun.svideo.common.config;

public enum DialogType {
    CONFIRM(1), DELETE(2);

    private int type;

    DialogType(int type) {
        this.type = type;
    }
}

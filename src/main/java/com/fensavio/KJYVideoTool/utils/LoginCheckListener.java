/*
 * Receives the boolean result of a login check through checkSuccess.
 */
package com.fensavio.KJYVideoTool.utils;

public interface LoginCheckListener {

    void checkSuccess(boolean isSuccess);
}

/*
 * Callback interface with one method, doLogin, taking no arguments.
 */
package com.fensavio.KJYVideoTool.view;

public interface LoginListener {
    void doLogin();
}

/*
 * Data holder for the login response; its single tku string has a getter and setter.
 */
package com.fensavio.KJYVideoTool.model;

public class LoginModal {
    private String tku;

    public String getTku() {
        return tku;
    }

    public void setTku(String tku) {
        this.tku = tku;
    }
}

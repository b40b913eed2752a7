/*
 * Result of LoginModel.login; only username is read from the JSON.
 */
package com.pelnerel.suyuan.bean;

public class LoginBean {

    private String username;

    public String getUsername() {
        return username;
    }
}

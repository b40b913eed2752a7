/*
 * Result of CenterModel.centerPerson; only username is read from the JSON.
 */
package com.pelnerel.suyuan.bean;

public class CenterBean {

    private String username;

    public String getUsername() {
        return username;
    }
}

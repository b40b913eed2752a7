/*
 * Immutable pair of the vid and cid fields that end the marking string, both kept as text.
 */
package com.priberio.decode.code.model;

/**
 * 码的客户编号 vid 和码编号 cid.
 */
public class Code {
    private String vid;
    private String cid;

    public Code(String vid, String cid) {
        this.vid = vid;
        this.cid = cid;
    }

    public String getVid() {
        return vid;
    }

    public String getCid() {
        return cid;
    }
}

/*
 * Read-only view of a server result: payload, message, status and ret code.
 */
package com.pelnerel.suyuan.network;

public interface IResult {
    Object getData();
    String getMsg();
    int getStatus();
    int getRet();

}

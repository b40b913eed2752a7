/*
 * Integer ids that ApiClient attaches to its update-check and order-trace tasks.
 */
package com.pelnerel.suyuan.network;

public class TaskId {

    /**
     * 版本更新
     */
    public static final int CHECK_UPDATE = 10001;

    /**
     * 根据订单号，查询物流跟踪
     */
    public static final int QUERY_ORDER_TRACE = 10002;

}

package com.pelnerel.suyuan.bean;

/**
 * The data of an order trace query: the product and the order.
 */
public class QueryOrderInfo {

    private ProdInfo prodInfo;
    private OrderInfo orderInfo;

    public ProdInfo getProdInfo() {
        return prodInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public static class ProdInfo {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class OrderInfo {
        private String originalOrderId;

        public String getOriginalOrderId() {
            return originalOrderId;
        }
    }
}

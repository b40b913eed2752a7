/*
 * Stores the order id, the product name and a ctime value for the history; equality and hashing
 * use orderId only.
 */
package com.pelnerel.suyuan.bean;

/**
 * One entry of the order query history; two records of the same order are equal.
 */
public class QueryRecord {

    private String orderId;
    private String prodName;
    private long ctime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QueryRecord)) {
            return false;
        }
        String other = ((QueryRecord) o).orderId;
        // Null-safe: two records without an order id are equal, and a null id never equals a set
        // one.
        return orderId == null ? other == null : orderId.equals(other);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals, since equals treats null ids as equal.
        return orderId == null ? 0 : orderId.hashCode();
    }
}

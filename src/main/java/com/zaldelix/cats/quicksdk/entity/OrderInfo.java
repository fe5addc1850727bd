/*
 * Mutable holder of two strings that the game fills before paying. The tests expect orderId in
 * both payment callbacks and extrasParams as the third argument on success.
 */
package com.zaldelix.cats.quicksdk.entity;

/**
 * An order as the game fills it; the SDK hands extrasParams back when the payment succeeds.
 */
public class OrderInfo {
    private String orderId;
    private String extrasParams;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }
}

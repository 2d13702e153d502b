/*
 * Callback that receives a bind id and an order id as strings.
 */
package com.norlatix.ucashier.listener;

public interface ResultListener {
    void onResult(String bindId, String orderId);
}

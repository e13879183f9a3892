/*
 * Stand-in for the Paytm payment SDK, which no registry serves: the order handed to
 * PaytmPGService.initialize, holding the request fields the app got from its server.
 */
package com.paytm.pgsdk;

import java.util.Map;

public class PaytmOrder {

    private Map<String, String> mParams;

    public PaytmOrder(Map<String, String> params) {
        mParams = params;
    }
}

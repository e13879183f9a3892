/*
 * Returns the Paytm payment gateway service set for the production environment.
 */
package app.api;

import com.paytm.pgsdk.PaytmPGService;

public class PaytmServer {

    //live
    public static PaytmPGService getPaytmService() {
        return PaytmPGService.getProductionService();
    }
}

/*
 * Read-only payment-order values: order id, customer contact, merchant and channel codes, amount,
 * callback URL and a checksum hash. Field names are upper case and match their getters, as in
 * getORDER_ID.
 */
package app.model.payment_and_reciepts;

public class OrderResponse {
    /**
     * The checksum hash is an opaque string, and no verification happens in this class.
     */
    private String CHECKSUMHASH;

    private String ORDER_ID;

    private String payt_STATUS;

    private String  CALLBACK_URL;

    private String CUST_ID;

    private String EMAIL;

    private String MOBILE_NO;

    private String  MID;

    private String  CHANNEL_ID;

    private String INDUSTRY_TYPE_ID;

    private String WEBSITE;

    /**
     * The amount is a string, not a number, so its text is kept exactly as received.
     */
    private String TXN_AMOUNT;

    private String   REQUEST_TYPE;

    private String    MERC_UNQ_REF;


    public String getCALLBACK_URL() {
        return CALLBACK_URL;
    }

    public String getCHANNEL_ID() {
        return CHANNEL_ID;
    }

    public String getCHECKSUMHASH() {
        return CHECKSUMHASH;
    }

    public String getCUST_ID() {
        return CUST_ID;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public String getMID() {
        return MID;
    }

    public String getINDUSTRY_TYPE_ID() {
        return INDUSTRY_TYPE_ID;
    }

    public String getMOBILE_NO() {
        return MOBILE_NO;
    }

    public String getORDER_ID() {
        return ORDER_ID;
    }

    public String getTXN_AMOUNT() {
        return TXN_AMOUNT;
    }

    public String getWEBSITE() {
        return WEBSITE;
    }

    public String getMERC_UNQ_REF() {
        return MERC_UNQ_REF;
    }
}

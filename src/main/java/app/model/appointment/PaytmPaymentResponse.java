/*
 * Read-only set of payment gateway parameters, all strings: callback address, channel, checksum,
 * customer id, email, industry type, mobile number, order id, amount and website, along with the
 * MID value.
 */
package app.model.appointment;

public class PaytmPaymentResponse {

    /**
     * The getter names copy these upper-case field names exactly, as in getTXN_AMOUNT.
     */
    private  String CALLBACK_URL;
    private String CHANNEL_ID;

    private String CHECKSUMHASH;

    private String  CUST_ID;

    private String EMAIL;

    private String INDUSTRY_TYPE_ID;

    private String MID;

    private String MOBILE_NO;
    private String ORDER_ID;

    /**
     * The amount is a string, so any numeric check or formatting must happen outside this class.
     */
    private String TXN_AMOUNT;

    private String WEBSITE;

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

    public String getINDUSTRY_TYPE_ID() {
        return INDUSTRY_TYPE_ID;
    }

    public String getMID() {
        return MID;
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
}

/*
 * Stand-in for the Paytm payment SDK, which no registry serves: the merchant's checksum
 * generate and validate URLs. The app only constructs it; nothing reads it back.
 */
package com.paytm.pgsdk;

public class PaytmMerchant {

    private String mChecksumGenerationUrl;
    private String mChecksumValidationUrl;

    public PaytmMerchant(String checksumGenerationUrl, String checksumValidationUrl) {
        mChecksumGenerationUrl = checksumGenerationUrl;
        mChecksumValidationUrl = checksumValidationUrl;
    }
}

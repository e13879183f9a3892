/*
 * Empty class with no fields or methods, so it carries no data.
 */
package app.model;

public class PaymentVerifyResponse {
}

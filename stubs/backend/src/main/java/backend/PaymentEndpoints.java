/*
 * Backend stand-in (see BackendServer): payments and receipts (issue 12).
 */
package backend;

final class PaymentEndpoints {

    private PaymentEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

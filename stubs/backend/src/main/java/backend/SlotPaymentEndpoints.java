/*
 * Backend stand-in (see BackendServer): booking, second half: problem and files, slots, payment, confirmation, instant and vaccination (issue 9).
 */
package backend;

final class SlotPaymentEndpoints {

    private SlotPaymentEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

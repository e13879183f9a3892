/*
 * Backend stand-in (see BackendServer): booking, first half: e-mail check, sign-up, OTP, patient choice, consult type (issue 8).
 */
package backend;

final class BookingEndpoints {

    private BookingEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

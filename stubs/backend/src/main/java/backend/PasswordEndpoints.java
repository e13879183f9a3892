/*
 * Backend stand-in (see BackendServer): passwords, OTPs, patient ID activation and retrieval, contact-number change (issue 7).
 */
package backend;

final class PasswordEndpoints {

    private PasswordEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

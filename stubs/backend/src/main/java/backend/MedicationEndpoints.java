/*
 * Backend stand-in (see BackendServer): medication orders (issue 14).
 */
package backend;

final class MedicationEndpoints {

    private MedicationEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

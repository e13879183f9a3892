/*
 * Backend stand-in (see BackendServer): family members: list, add, switch, unlink, contact details, photo (issue 13).
 */
package backend;

final class FamilyEndpoints {

    private FamilyEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

/*
 * Backend stand-in (see BackendServer): signed-out doctor search, ailments and the drawer (issue 6).
 */
package backend;

final class SearchEndpoints {

    private SearchEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

/*
 * Backend stand-in (see BackendServer): the signed-in dashboard: updates feed, drawer, profile switch, meet a doctor, reports, settings (issue 10).
 */
package backend;

final class DashboardEndpoints {

    private DashboardEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

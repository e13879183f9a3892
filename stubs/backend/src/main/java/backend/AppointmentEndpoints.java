/*
 * Backend stand-in (see BackendServer): my appointments: list, detail, cancel, reschedule, files, notes and chat, video (issue 11).
 */
package backend;

final class AppointmentEndpoints {

    private AppointmentEndpoints() {
    }

    static void register(BackendServer server) {
    }
}

/*
 * Outgoing chat message for an appointment. The constructor sets the appointment id and text,
 * while switchedId stays null until setSwitchId is called.
 */
package app.model.my_appointment_detail;

public class ChatQuery {
    private String appointmentId;

    private String queryOrReply;

    private String switchedId;

    public ChatQuery(String appointmentId, String queryOrReply) {
        this.appointmentId = appointmentId;
        this.queryOrReply = queryOrReply;
    }

    public void setSwitchId(String switchedId) {
        this.switchedId = switchedId;
    }

    public String getSwitchedId() {
        return switchedId;
    }
}

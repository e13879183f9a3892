/*
 * Read-only row for one payment: ids, doctor name, prefix and image, amount, dates, a paid flag
 * and an attached bill or receipt. It reuses DoctorImage from the appointment models and takes
 * ConsultType from user_updates, not the patient_condition_post class of the same name.
 */
package app.model.payment_and_reciepts;

import app.model.my_appointments.DoctorImage;
import app.model.user_updates.ConsultType;

public class PaymentItem {
    private int appointmentId;
    private String doctorLastName;
    private String doctorFirstName;
    private String paidDate;
    private String billingDate;
    private boolean facilitatorGlobalLevelViewOpdNotes;
    private int bookedById;
    private DoctorImage doctorImage;
    /**
     * The amount is a whole int, 0 when absent.
     */
    private int amount;
    private ConsultType consultationType;
    private int patientId;
    /**
     * Null when no bill or receipt object was supplied, so check it before reading its fields.
     */
    private BillCumRecipt billcumReciept;
    private String doctorPrefix;
    private boolean paid;

    public int getAppointmentId() {
        return appointmentId;
    }

    public String getDoctorLastName() {
        return doctorLastName;
    }

    public String getDoctorFirstName() {
        return doctorFirstName;
    }

    public String getPaidDate() {
        return paidDate;
    }

    public String getBillingDate() {
        return billingDate;
    }
    public ConsultType getConsultationType() {
        return consultationType;
    }

    public DoctorImage getDoctorImage() {
        return doctorImage;
    }

    public int getAmount() {
        return amount;
    }

    public int getBookedById() {
        return bookedById;
    }

    public int getPatientId() {
        return patientId;
    }
    public BillCumRecipt getBillcumReciept() {
        return billcumReciept;
    }

    public boolean isFacilitatorGlobalLevelViewOpdNotes() {
        return facilitatorGlobalLevelViewOpdNotes;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getPrefix() {
        return doctorPrefix;
    }
}

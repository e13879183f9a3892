/*
 * Mutable, serializable description of a slot booking: clinic code, doctor, facility, consultation
 * type, schedule, overbooking flag and origin status. Every field has a getter and a setter, so a
 * caller fills it step by step and reads it back later.
 */
package app.model.appointment;

import app.model.patient_condition_post.ConsultType;

import java.io.Serializable;

/**
 * Java serialization also needs the nested DoctorId, ConsultType and ScheduleForAppointment to be
 * serializable; if any of them is set and is not, writing the object throws.
 */
public class AppointmentScheduleModel implements Serializable {

    private String clinicCode;

    private DoctorId doctor;
    private String facilityId;

    private ConsultType consultationType;

    /**
     * Primitive boolean, so it is false until set; its accessors are isOverbooking and
     * setOverbooking.
     */
    private boolean isOverbooking;

    private String originStatus;

    private ScheduleForAppointment schedule;

    public ScheduleForAppointment getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleForAppointment schedule) {
        this.schedule = schedule;
    }

    public DoctorId getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorId doctor) {
        this.doctor = doctor;
    }

    public ConsultType getConsultationType() {
        return consultationType;
    }

    public void setConsultationType(ConsultType consultationType) {
        this.consultationType = consultationType;
    }

    public boolean isOverbooking() {
        return isOverbooking;
    }

    /**
     * The parameter name differs from the field, so plain assignment needs no this qualifier.
     */
    public void setOverbooking(boolean overbooking) {
        isOverbooking = overbooking;
    }

    public String getClinicCode() {
        return clinicCode;
    }

    public void setClinicCode(String clinicCode) {
        this.clinicCode = clinicCode;
    }


    public String getOriginStatus() {
        return originStatus;
    }

    public void setOriginStatus(String originStatus) {
        this.originStatus = originStatus;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }
}

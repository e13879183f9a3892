/*
 * Replacement for the WeekViewEvent class of the served android-week-view 1.2.6 library, whose
 * own class lacks the slot fields the app keeps on each event (clinic code, facility id,
 * prepayment and refund flags). The build drops the served WeekViewEvent.class and uses this one.
 * It has the members the app calls plus those the library's WeekView calls (the two
 * constructors, getId, getName, getLocation, getStartTime, getEndTime, getColor, setColor).
 */
package com.alamkanak.weekview;

import java.util.Calendar;

public class WeekViewEvent {

    private long mId;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private String mName;
    private String mLocation;
    private int mColor;
    private String mClinicCode;
    private String mFacilityId;
    private String mIsPaymentForSlotMendatory;
    private String mRefundApplicable;

    public WeekViewEvent(long id, String name, String location, Calendar startTime, Calendar endTime) {
        mId = id;
        mName = name;
        mLocation = location;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this(id, name, null, startTime, endTime);
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLocation() {
        return mLocation;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public String getClinicCode() {
        return mClinicCode;
    }

    public void setClinicCode(String clinicCode) {
        mClinicCode = clinicCode;
    }

    public String getFacilityId() {
        return mFacilityId;
    }

    public void setFacilityId(String facilityId) {
        mFacilityId = facilityId;
    }

    public String getmIsPaymentForSlotMendatory() {
        return mIsPaymentForSlotMendatory;
    }

    public void setmIsPaymentForSlotMendatory(String isPaymentForSlotMendatory) {
        mIsPaymentForSlotMendatory = isPaymentForSlotMendatory;
    }

    public String getRefundApplicable() {
        return mRefundApplicable;
    }

    public void setRefundApplicable(String refundApplicable) {
        mRefundApplicable = refundApplicable;
    }
}

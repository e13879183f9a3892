/*
 * Read-only doctor profile made of personal details, an Image, typed qualification and
 * specialization lists, and several untyped lists and objects. Every field is private and is read
 * only through getters. No constructor or setter assigns them, so values must be filled by
 * reflection; otherwise references stay null, id reads 0 and both flags read false. The class
 * declares Serializable, as does its SpecializationsItem element type.
 */
package app.model.instant_booking;

import java.io.Serializable;
import java.util.List;

public class Doctor implements Serializable {
	private Image image;

	private String firstName;

	private String email;

	/**
	 * userName and password are typed Object, so callers must cast or inspect whatever value
	 * arrives.
	 */
	private Object userName;

	private String middleName;

	private String lastName;

	private Object password;

	private boolean firstLogin;

	private List<Object> treatments;

	private int id;

	private String aliasName;

	private Object category;

	/**
	 * clinicCode is a list here, unlike the single String clinicCode in Consultations and
	 * InstantBookingResponse.
	 */
	private List<Object> clinicCode;

	private List<Object> locations;

	private Object doctorTreatmentRankingDto;

	private String gender;

	private List<Object> seniorDoctor;

	private String prefix;

	private List<QualificationsItem> qualifications;

	private List<SpecializationsItem> specializations;

	/**
	 * isJuniorDoctor is a String rather than a boolean, so callers compare its text instead of
	 * testing a flag.
	 */
	private String isJuniorDoctor;

	private List<Object> ailments;

	private Object doctorRankingDto;

	private boolean termsAccepted;

	/**
	 * experience is text, not a number, so any arithmetic on it needs parsing first.
	 */
	private String experience;

	private List<Object> juniorDoctors;

	public String getLastName() {
		return lastName;
	}

	public String getGender() {
		return gender;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public String getPrefix() {
		return prefix;
	}

	public List<Object> getJuniorDoctors() {
		return juniorDoctors;
	}

	public List<Object> getSeniorDoctor() {
		return seniorDoctor;
	}

	public String getExperience() {
		return experience;
	}

	/**
	 * Like the other list getters, returns the stored list itself, not a copy, so edits made
	 * through it change this doctor.
	 */
	public List<Object> getTreatments() {
		return treatments;
	}

	public List<QualificationsItem> getQualifications() {
		return qualifications;
	}

	public Object getPassword() {
		return password;
	}

	public int getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public Image getImage() {
		return image;
	}

	public String getAliasName() {
		return aliasName;
	}

	public String getIsJuniorDoctor() {
		return isJuniorDoctor;
	}

	public List<SpecializationsItem> getSpecializations() {
		return specializations;
	}

	public List<Object> getAilments() {
		return ailments;
	}

	public Object getUserName() {
		return userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public Object getDoctorRankingDto() {
		return doctorRankingDto;
	}

	public boolean isTermsAccepted() {
		return termsAccepted;
	}

	public Object getDoctorTreatmentRankingDto() {
		return doctorTreatmentRankingDto;
	}

	public String getMiddleName() {
		return middleName;
	}

	public List<Object> getLocations() {
		return locations;
	}

	public List<Object> getClinicCode() {
		return clinicCode;
	}

	public Object getCategory() {
		return category;
	}
}

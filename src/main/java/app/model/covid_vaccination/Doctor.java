/*
 * Read-only doctor profile: names, prefix, contact, gender, experience, category, image,
 * qualifications and specializations, plus account flags such as disabled, first login and terms
 * accepted. Typed nested data lives in Image, QualificationsItem and SpecializationsItem. Many
 * collections and ranking fields are held only as Object or List<Object>, so their contents carry
 * no type and must be checked before casting. The class has only getters, so no field is assigned
 * by its own code.
 */
package app.model.covid_vaccination;

import java.util.List;

public class Doctor{
	private List<Object> ailments;
	private String aliasName;
	private String category;
	/**
	 * This is a list of untyped elements, while Consultation keeps clinicCode as a single String.
	 */
	private List<Object> clinicCode;
	private boolean disabled;
	private Object discountedBillingGroup;
	private Object doctorRankingDto;
	private Object doctorTreatmentRankingDto;
	private String email;
	private String experience;
	private boolean firstLogin;
	private String firstName;
	private String gender;
	private int id;
	private Image image;
	/**
	 * Held as a String rather than a boolean, so callers compare text instead of testing a flag.
	 */
	private String isJuniorDoctor;
	private List<Object> juniorDoctors;
	private String lastName;
	private List<Object> locations;
	private String middleName;
	private Object password;
	private String prefix;
	private List<QualificationsItem> qualifications;
	private List<Object> seniorDoctor;
	private List<SpecializationsItem> specializations;
	private boolean termsAccepted;
	private List<Object> treatments;
	private String userName;

	public String getLastName(){
		return lastName;
	}

	public String getGender(){
		return gender;
	}

	public boolean isFirstLogin(){
		return firstLogin;
	}

	public String getPrefix(){
		return prefix;
	}

	/**
	 * Like every list getter here, this returns the field's own list reference and not a copy, so
	 * changes made through it show up in later calls. It returns null when the list was never set.
	 */
	public List<Object> getJuniorDoctors(){
		return juniorDoctors;
	}

	public List<Object> getSeniorDoctor(){
		return seniorDoctor;
	}

	public String getExperience(){
		return experience;
	}

	public List<Object> getTreatments(){
		return treatments;
	}

	public List<QualificationsItem> getQualifications(){
		return qualifications;
	}

	public Object getPassword(){
		return password;
	}

	public boolean isDisabled(){
		return disabled;
	}

	public int getId(){
		return id;
	}

	public String getEmail(){
		return email;
	}

	public Object getDiscountedBillingGroup(){
		return discountedBillingGroup;
	}

	/**
	 * Returns the nested Image, or null when none was set.
	 */
	public Image getImage(){
		return image;
	}

	public String getAliasName(){
		return aliasName;
	}

	public String getIsJuniorDoctor(){
		return isJuniorDoctor;
	}

	public List<SpecializationsItem> getSpecializations(){
		return specializations;
	}

	public List<Object> getAilments(){
		return ailments;
	}

	public String getUserName(){
		return userName;
	}

	public String getFirstName(){
		return firstName;
	}

	public Object getDoctorRankingDto(){
		return doctorRankingDto;
	}

	public boolean isTermsAccepted(){
		return termsAccepted;
	}

	public Object getDoctorTreatmentRankingDto(){
		return doctorTreatmentRankingDto;
	}

	public String getMiddleName(){
		return middleName;
	}

	public List<Object> getLocations(){
		return locations;
	}

	public List<Object> getClinicCode(){
		return clinicCode;
	}

	public String getCategory(){
		return category;
	}
}

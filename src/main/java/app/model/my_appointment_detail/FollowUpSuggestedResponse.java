/*
 * Holds the list of FollowUpUploads for a suggested follow-up and returns it as stored.
 */
package app.model.my_appointment_detail;

import java.util.List;

public class FollowUpSuggestedResponse {
	private List<FollowUpUploads> followupUploads;

	public List<FollowUpUploads> getFollowupUploads(){
		return followupUploads;
	}
}

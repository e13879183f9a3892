/*
 * Drives the second step of a phone-number login. The user types a four-digit code into four
 * single-character boxes, the server checks it, and the account is resolved before the user is
 * sent to the dashboard. Each successful callback starts the next call in a fixed order: verify,
 * fetch the patient list, log in, fetch the profile, register the device, push user attributes,
 * then start the dashboard and finish the host activity. Login runs only when exactly one patient
 * with an id comes back; otherwise control passes to a list screen. The boxes, the phone number
 * and mProfile are shared across these callbacks.
 */
package app.ui.new_user.otp_login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.FireBaseAnalyticsHandler;
import app.api.APIHandler;
import app.listeners.APIListener;
import app.listeners.CompleteListeners;
import app.listeners.IOnBackPressed;
import app.model.DeviceToken;
import app.model.Login;
import app.model.Patient;
import app.model.Profile;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.utils.SnackBarHandler;
import app.utils.TermsAndConditionDialog;

import co.acoustic.mobile.push.sdk.api.MceSdk;
import co.acoustic.mobile.push.sdk.api.attribute.Attribute;
import co.acoustic.mobile.push.sdk.api.attribute.StringAttribute;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mds.medanta.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Lives inside the host's R.id.container; all navigation out of it replaces the container's
 * content instead of popping a back stack.
 */
public class VerifyOtp extends Fragment implements IOnBackPressed {
	/**
	 * Host activity, captured in onAttach. Every callback uses it for strings, prefs and system
	 * services, so it must be set before any view or network work starts.
	 */
	private Activity mActivity;
	private String countryCode;
	private String contactNumber;
	private EditText otpText1;
	private EditText otpText2;
	private EditText otpText3;
	private EditText otpText4;

	private TextView resendOtp;
	private TextView message;
	private RelativeLayout verifyOTP;
	private RelativeLayout back;
	private TermsAndConditionDialog mTermsAndConditionDialog;
	/**
	 * Filled by the profile call and read later by updateAcousticData. It stays null until that
	 * call returns 200, so updateAcousticData must only run after it.
	 */
	Profile mProfile;

	public VerifyOtp() {
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * Attaches the caller's bundle as arguments. onCreateView reads countryCode and contactNumber
	 * from it, and gotToPatientList later extends this same bundle and forwards it.
	 */
	public static Fragment getInstance(Bundle bundle) {
		Fragment fragment = new VerifyOtp();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_verify_otp, null);
		message = (TextView) view.findViewById(R.id.message);
		resendOtp = (TextView) view.findViewById(R.id.resend_otp);
		verifyOTP = (RelativeLayout) view.findViewById(R.id.verifyOTP);
		back = (RelativeLayout) view.findViewById(R.id.back);

		otpText1 = view.findViewById(R.id.otpText1);
		otpText2 = view.findViewById(R.id.otpText2);
		otpText3 = view.findViewById(R.id.otpText3);
		otpText4 = view.findViewById(R.id.otpText4);

		// Chains the boxes so that typing one character moves focus forward. Only the last box
		// gets a completion listener, which hides the keyboard and submits as soon as its
		// character is entered.
		otpText1.addTextChangedListener(new OtpTextWatcher(otpText1, otpText2));
		otpText2.addTextChangedListener(new OtpTextWatcher(otpText2, otpText3));
		otpText3.addTextChangedListener(new OtpTextWatcher(otpText3, otpText4));
		otpText4.addTextChangedListener(new OtpTextWatcher(otpText4, null, new CompleteListeners() {
			@Override
			public void onComplete() {
				hideKeyboard();
				callVerifyOTP();
			}
		}));

		// Without arguments, contactNumber stays null and the message keeps its layout text; every
		// API call below then receives a null number.
		if(getArguments()!=null)
		{
			countryCode = getArguments().getString("countryCode");
			contactNumber = getArguments().getString("contactNumber");
			message.setText(mActivity.getResources().getString(R.string.please_enter_OTP_we_have_sent_on));
			// Country code and number are joined with no separator on a new line, so +91 and
			// 9876543210 show as +919876543210.
			message.append("\n" + countryCode + contactNumber);
		}
		// Starts the 30-second resend lockout as soon as the screen is built.
		setTimer();

		resendOtp.setOnClickListener(v -> {
			callResendOTP();
		});

		verifyOTP.setOnClickListener(v -> {
			hideKeyboard();
			callVerifyOTP();
		});

		back.setOnClickListener(v -> changeFragment(new Generate_Otp()));


		return view;
	}



	/**
	 * getCurrentFocus can return null when nothing has focus. The catch swallows that and any
	 * other failure, so hiding the keyboard is best effort and never blocks submission.
	 */
	private void hideKeyboard() {
		try {
			((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Disables resend and counts down 30 seconds in one-second ticks. Each call starts a new timer
	 * without cancelling one that is already running.
	 */
	private void setTimer() {
		resendOtp.setTextColor(getResources().getColor(R.color.black));
		resendOtp.setEnabled(false);
		new CountDownTimer(30000, 1000) {
			public void onTick(long millisUntilFinished) {
				// Seconds are not zero-padded: 29999 ms left reads 00:29s, and 9500 ms left reads
				// 00:9s.
				resendOtp.setText("00:" + millisUntilFinished / 1000 + "s");
			}

			public void onFinish() {
				// The timer can finish after the fragment is detached, and getResources then
				// throws; the catch drops that, so the finish is simply ignored.
				try {
					resendOtp.setTextColor(getResources().getColor(R.color.theme_color));
					resendOtp.setEnabled(true);
					resendOtp.setText(getResources().getString(R.string.resend_password));
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Asks the server for a new code. Only HTTP 200 restarts the lockout; other codes show a
	 * generic error. Failures that are not IOExceptions show nothing.
	 */
	public void callResendOTP() {
		new APIHandler<ResponseBody>().callResendOTP(mActivity, contactNumber, new APIListener<ResponseBody>() {
			@Override
			public void onSuccess(ResponseBody obj, int code) {
				switch (code) {
					case 200:
						setTimer();
						break;
					default:
						SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getString(R.string.something_went_wrong), mActivity.getString(R.string.ok));
						break;
				}
			}

			@Override
			public void onFailed(Throwable e) {
				if (e instanceof IOException) {
					SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
				}
			}
		});
	}

	/**
	 * Reached only after the code is verified. Rebuilds the code from the boxes and sends it with
	 * the number to fetch the linked patients, handing a 200 result to gotToPatientList.
	 */
	public void getPatientList() {
		// Concatenates the boxes in order, so boxes holding 1, 2, 3, 4 give 1234.
		String otp = otpText1.getText().toString() + otpText2.getText().toString() + otpText3.getText().toString() + otpText4.getText().toString();
		new APIHandler<List<Patient>>().getPatientList(mActivity, contactNumber, otp , new APIListener<List<Patient>>() {
			@Override
			public void onSuccess(List<Patient> obj, int code) {
				SnackBarHandler bar = SnackBarHandler.getSnackBar();
				switch (code) {
					case 200:
							gotToPatientList(obj);
						break;
					default:
						bar.raiseSnackBar(mActivity.getString(R.string.something_went_wrong), mActivity.getString(R.string.ok));
						break;
				}
			}

			@Override
			public void onFailed(Throwable e) {
				if (e instanceof IOException) {
					SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
				}
			}
		});
	}

	/**
	 * A single patient with an id goes straight to otpLogin. Zero patients, several patients, or
	 * one patient with a null id all go to the list screen.
	 */
	private void gotToPatientList(List<Patient> obj)
	{
		if(obj.size()==1 && obj.get(0).getId()!=null )
		{
			otpLogin(obj.get(0).getId().toString());
		}
		else {
			String otp = otpText1.getText().toString() + otpText2.getText().toString() + otpText3.getText().toString() + otpText4.getText().toString();
			// Reuses this fragment's own arguments, so the list screen also keeps countryCode
			// alongside the list, the code and the number.
			Bundle bundle = getArguments();
			Gson gson = new Gson();
			// The list travels as a Gson JSON string, so the receiving screen must parse it back
			// with a matching type.
			String json = gson.toJson(obj);
			bundle.putString("patient_list", json);
			bundle.putString("otp", otp);
			bundle.putString("contactNumber", contactNumber);
			changeFragment(PatientList.newInstance(bundle));
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled; its only button returns to Generate_Otp, so the
	 * user cannot stay on this screen after dismissing it.
	 */
	void nonExistUser() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.error));

// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.non_exist_contact_number));

		alertDialog.setCancelable(false);

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				changeFragment(new Generate_Otp());
			}
		});


		alertDialog.show();
	}

	/**
	 * Entry point for both the verify button and the last box. It validates locally before any
	 * request. All boxes empty gives the enter-code toast. Fewer than four characters in total
	 * gives the invalid-code toast; for example, 1, 2, empty and 4 gives 124.
	 */
	public void callVerifyOTP() {
		String otp = otpText1.getText().toString() + otpText2.getText().toString() + otpText3.getText().toString() + otpText4.getText().toString();
		if (otp.isEmpty()) {
			Toast.makeText(mActivity, getResources().getString(R.string.please_enter_OTP), Toast.LENGTH_SHORT).show();
			return;
		} else if (otp.length() < 4) {
			Toast.makeText(mActivity, getResources().getString(R.string.please_enter_valid_OTP), Toast.LENGTH_SHORT).show();
			return;
		}
		// A 200 moves on to the patient list, a 400 is reported as a wrong code, and any other
		// code as a generic error.
		new APIHandler<ResponseBody>().callVerifyOTP(mActivity, contactNumber, otp, new APIListener<ResponseBody>() {
			@Override
			public void onSuccess(ResponseBody obj, int code) {
				SnackBarHandler bar = SnackBarHandler.getSnackBar();
				switch (code) {
					case 200:
						getPatientList();
						break;
					case 400:
						bar.raiseSnackBar(mActivity.getString(R.string.invalid_otp), mActivity.getString(R.string.ok));
						break;
					default:
						bar.raiseSnackBar(mActivity.getString(R.string.something_went_wrong), mActivity.getString(R.string.ok));
						break;
				}
			}

			@Override
			public void onFailed(Throwable e) {
				if (e instanceof IOException) {
					SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
				}
			}
		});
	}


	/**
	 * Logs in as the chosen patient id. On 200 it logs an analytics event, stores the user name
	 * and token, and marks first login and terms accepted. It then continues in
	 * updateAndNavigateToDashboard.
	 */
	public void otpLogin(String id) {
		APIHandler<Login> apiHandler = new APIHandler<>();
		apiHandler.otpLogin(mActivity, contactNumber, otpText1.getText().toString() + otpText2.getText().toString() + otpText3.getText().toString() + otpText4.getText().toString(), id, new APIListener<Login>() {
			@Override
			public void onSuccess(Login response, int code) {
				SnackBarHandler bar = SnackBarHandler.getSnackBar();
				switch (code) {
					case 200:
						FireBaseAnalyticsHandler.logCustomEvent("login_success", "login_success");
						Prefs.setUserNameId(mActivity, response.getUserName());
						Prefs.setToken(mActivity, response.getToken());
						Prefs.setIsUserFirstLogin(mActivity, true);
						Prefs.setIsTermsAccepted(mActivity,true);
						updateAndNavigateToDashboard(response);
						break;
					default:
						bar.raiseSnackBar(mActivity.getString(R.string.something_went_wrong), mActivity.getString(R.string.ok));
						break;
				}
			}

			@Override
			public void onFailed(Throwable t) {
				if (t instanceof IOException) {
					SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
				}
			}
		});
	}



	@Override
	public boolean onBackPressed() {
		System.out.println("Back Pressed from VerifyOTP");
		changeFragment(new Generate_Otp());
		return false;
	}
	/**
	 * Replaces the container's content without adding to the back stack. commitAllowingStateLoss
	 * lets the swap run from network callbacks even after the host has saved its state; the change
	 * can then be lost on restore.
	 */
	public void changeFragment(Fragment targetFragment) {
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, targetFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Takes the first role as the user's role, so the response must carry at least one role. Only
	 * ROLE_PATIENT continues to the profile call. Any other role stores its prefs and stops here,
	 * with no navigation.
	 */
	public void updateAndNavigateToDashboard(Login getToken) {
		String token = getToken.getToken();
		String role = getToken.getRoles().get(0);
		String username = getToken.getUserName();
		Prefs.setUserName(mActivity, username);
		Prefs.setUserNameInfo(mActivity, getToken.getFirstName() + " " + getToken.getLastName());
		Prefs.setRole(mActivity, role);
		if (role.equals("ROLE_PATIENT"))
		{	Prefs.setToken(mActivity.getApplicationContext(), token);
			callGetProfileAPI(token);
		}
	}

	/**
	 * Loads the profile with the new token and keeps it in mProfile. It stores the birth date,
	 * gender and numeric user id, then registers this device's Firebase token for push with
	 * platform ANDROID. Codes other than 200 end the chain silently.
	 */
	public void callGetProfileAPI(String token)
	{
		APIHandler<Profile> apiHandler = new APIHandler<>();
		apiHandler.callGetProfileAPI(mActivity, token, new APIListener<Profile>() {
			@Override
			public void onSuccess(Profile obj, int code) {
				switch (code) {
					case 200:
						mProfile = obj;
						if(obj.getBirthDate()!=null)
						    Prefs.setPatientDOB(mActivity,obj.getBirthDate());
						else
							Prefs.setPatientDOB(mActivity,null);
						if (obj.getGender()!=null)
							Prefs.setPatientGender(mActivity,obj.getGender());
						else
							Prefs.setPatientGender(mActivity,null);
						// The profile id arrives as a string and is parsed to int; a non-numeric
						// id would throw NumberFormatException here.
						Prefs.setUserId(mActivity,Integer.parseInt(obj.getId()));
						String firebaseToken = FirebaseInstanceId.getInstance().getToken();
						Prefs.setFirebaseToken(mActivity, firebaseToken);
						DeviceToken deviceToken = new DeviceToken(firebaseToken, token, "ANDROID");
						// If the host is already finishing, the chain stops before device
						// registration, so no dashboard is started.
						if (mActivity.isFinishing()) {
							return;
						}
						callDeviceRegister(deviceToken);
						break;
					default:
						break;
				}
			}

			@Override
			public void onFailed(Throwable e) {
				if (e instanceof IOException) {
					SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
				}
			}
		});
	}

	/**
	 * Registers the device with the register action. Only 200 continues to updateAcousticData, so
	 * any other code leaves the user on this screen.
	 */
	private void callDeviceRegister(DeviceToken token) {

		new APIHandler<ResponseBody>().callDeviceRegisterAndUnregister(mActivity, "register", token, new APIListener<ResponseBody>() {
			@Override
			public void onSuccess(ResponseBody obj, int code) {
				switch (code) {
					case 200:
						updateAcousticData();
						break;
					default:
						break;
				}
			}

			@Override
			public void onFailed(Throwable e) {
				if (e instanceof IOException) {
					SnackBarHandler.getSnackBar().raiseSnackBar(mActivity.getResources().getString(R.string.no_internet_connection), mActivity.getString(R.string.ok));
				}
			}
		});
	}

	/**
	 * Queues two user attributes from mProfile with the push SDK. It then opens the dashboard with
	 * the profile id and finishes the host, so back does not return to the login flow. An
	 * attribute failure is only logged, and navigation still happens.
	 */
	private void updateAcousticData()
	{
		List<Attribute> attributes = new LinkedList<>();
		attributes.add(new StringAttribute("medantaId", mProfile.getMedantaId()));
		attributes.add(new StringAttribute("userName", mProfile.getUserName()));
		try {
			MceSdk.getQueuedAttributesClient().updateUserAttributes(getActivity(), attributes);
		} catch (JSONException e) {
			Log.d("Attribute Error", e.toString());
		}
		Intent in =new Intent(mActivity, MedantaDashboardActivity.class);
		in.putExtra("selected_profile", Integer.parseInt(mProfile.getId()));
		startActivity(in);
		mActivity.finish();
	}

	/**
	 * Moves focus between the four boxes as characters are typed or deleted. It fires the
	 * completion listener when the box with no successor gets a character.
	 */
	private class OtpTextWatcher implements TextWatcher {

		private EditText currentEditText;
		private EditText nextEditText;
		private CompleteListeners listener;

		public OtpTextWatcher(EditText currentEditText, EditText nextEditText) {
			this.currentEditText = currentEditText;
			this.nextEditText = nextEditText;
		}

		public OtpTextWatcher(EditText currentEditText, EditText nextEditText, CompleteListeners listener) {
			this.currentEditText = currentEditText;
			this.nextEditText = nextEditText;
			this.listener = listener;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Length 1 means a single character was entered. A paste that leaves more than one
			// character matches neither branch, so focus does not move.
			if (s.length() == 1) {
				if (nextEditText != null) {
					nextEditText.requestFocus();
				} else {
					// Only the last box was built with a listener, so only it submits.
					if (listener != null) {
						listener.onComplete();
					}
				}
			} else if (s.length() == 0) {
				// Emptying any box except the first moves focus back one box; for example,
				// clearing box 3 focuses box 2. The first box has nowhere to go back to.
				if (currentEditText != otpText1) {
					currentEditText.clearFocus();
					EditText previousEditText = getPreviousEditText(currentEditText);
					if (previousEditText != null) {
						previousEditText.requestFocus();
					}
				}
			}
		}

		/**
		 * Maps a box to the one before it by identity. The first box, or any other view, gives
		 * null.
		 */
		private EditText getPreviousEditText(EditText current) {
			if (current == otpText2) {
				return otpText1;
			} else if (current == otpText3) {
				return otpText2;
			} else if (current == otpText4) {
				return otpText3;
			}
			return null;
		}
	}
}

/*
 * Wraps a Retrofit service interface with one method per server request; each builds a Call,
 * enqueues it and reports back to an APIListener through onSuccess with the HTTP status, or
 * through onFailed with a Throwable. getRetrofitClient lazily builds one Retrofit instance on one
 * OkHttp client. That client's interceptor adds the stored session token to every request. On an
 * HTTP 401 from any path other than the login, OTP and password-change ones, it cancels pending
 * calls, drops both cached objects and restarts the app at the login screen. Many request methods
 * open a blocking spinner with showProgressDialog and close it with dismissDialog in both
 * callbacks; those two share the mProgressDialog and mContext fields. For many endpoints a non-200
 * reply has its JSON "message" copied into a fresh model object and delivered through onSuccess,
 * so callers must check the status code, not only which callback fired.
 */
package app.api;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import app.listeners.APIListener;
import app.model.BlankBody;
import app.model.CitiesFoOneMg;
import app.model.DeviceToken;
import app.model.FindMedantaIdResponse;
import app.model.ForceUpdate;
import app.model.Login;
import app.model.Logout;
import app.model.MPHRXToken;
import app.model.Profile;
import app.model.RefreshToken;
import app.model.VerifyOTP;
import app.model.ailment.Disease;
import app.model.appointment.AppliedCoupenCode;
import app.model.appointment.Appointment;
import app.model.appointment.AppointmentAccess;
import app.model.appointment.AppointmentFollowUpModel;
import app.model.appointment.AppointmentScheduleModel;
import app.model.appointment.BlockSlotModel;
import app.model.appointment.DoctorSlotsModel;
import app.model.appointment.FileUpload;
import app.model.appointment.HelpToDoctorResponse;
import app.model.appointment.LocationForSignUp;
import app.model.appointment.MedantaPost;
import app.model.appointment.MedantaUserResponse;
import app.model.appointment.PaymentRequestQueryModel;
import app.model.appointment.PaymentRequestResponse;
import app.model.appointment.QuestionnaireForAppointment;
import app.model.covid_vaccination.CovidLocation;
import app.model.covid_vaccination.CovidVaccinationResponse;
import app.model.doctor.DashboardUpdateCount;
import app.model.doctor.DoctorConsultation;
import app.model.doctor.DoctorConsultionQueriesResposne;
import app.model.doctor.MyAppointmentForDoctorResponse;
import app.model.doctor.PendingDocumentResponse;
import app.model.family_members.AddFamilyMember;
import app.model.family_members.AddFamilyMemberResponse;
import app.model.family_members.Cities;
import app.model.family_members.EditAddress;
import app.model.family_members.Family;
import app.model.family_members.LinkFamilyMembers;
import app.model.family_members.ReasonType;
import app.model.family_members.Unlink;
import app.model.family_members.UnlinkMemberResponse;
import app.model.family_members.UserImageUploadResponse;
import app.model.forgot_and_change_password.ChangePassword;
import app.model.forgot_and_change_password.ChangePasswordData;
import app.model.forgot_and_change_password.ChangePasswordForMedantaId;
import app.model.forgot_and_change_password.ChangePasswordResponse;
import app.model.forgot_and_change_password.ChangePhoneNumber;
import app.model.forgot_and_change_password.ChangePhoneResponse;
import app.model.forgot_and_change_password.ForgotPassword;
import app.model.forgot_and_change_password.ForgotPasswordResponse;
import app.model.instant_booking.InstantBookingResponse;
import app.model.medication.MedicationOrderDetailResponse;
import app.model.medication.MyMedicationListResponse;
import app.model.mphrx.ActivateMedanta;
import app.model.mphrx.ResetPasswordMedanta;
import app.model.mphrx.RetrieveMedantaId;
import app.model.my_appointment_detail.AllUpdoadedBody;
import app.model.my_appointment_detail.ChatQuery;
import app.model.my_appointment_detail.ChatResponse;
import app.model.my_appointment_detail.ConsultionQueries;
import app.model.my_appointment_detail.MyAppointmentDetailResponse;
import app.model.my_appointment_detail.RescheduleAndCancelPost;
import app.model.my_appointments.MyAppointmentResponse;
import app.model.one_mg.FileUploadForOneMg;
import app.model.one_mg.PlaceNewOrderBody;
import app.model.patient_condition_post.PatientQueryPost;
import app.model.payment_and_reciepts.OrderResponse;
import app.model.payment_and_reciepts.PaymentReciptResponse;
import app.model.payment_and_reciepts.PreviousPaymentResponse;
import app.model.search_doctor.DoctorSearchLocationItem;
import app.model.search_doctor.SearchedDoctors;
import app.model.search_doctor.SignUp;
import app.model.user_updates.Count;
import app.model.user_updates.DeleteUser;
import app.model.user_updates.SelfLinkResponse;
import app.model.user_updates.UnlinkResponse;
import app.model.user_updates.UserUpdatesResponse;
import app.prefs.Prefs;
import app.ui.medanta_user.medanta_user_dashboard.MedantaDashboardActivity;
import app.ui.new_user.home.MainActivity;
import app.ui.new_user.home.MedantaApp;
import app.zoom_sdk.model.ConferenceData;
import app.zoom_sdk.model.ZoomAPIResponse;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mds.medanta.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.QueryMap;

/**
 * The type parameter T only types the listeners passed in. All other state is per instance:
 * callers that share one handler share its cached client, its cached service and its single
 * spinner slot. Callers that create their own handlers each build a separate OkHttp client with
 * its own connection pool and dispatcher.
 */
public class APIHandler<T> {

    /**
     * The tag is taken from the service interface's class name, not this class's, so log lines
     * from these callbacks show up under the interface's name when filtering logcat.
     */
    private final static String TAG = APIInterface.class.getName();

    /**
     * The Retrofit instance from the last build in getRetrofitClient. It is kept only as a field;
     * requests go through apiInterface, which was created from it.
     */
    private Retrofit retrofit;
    /**
     * The cached service proxy. While it is null, the next getRetrofitClient call builds a new
     * Retrofit instance. The 401 interceptor sets it back to null, and setApiInterface can replace
     * it, so it never outlives a session reset.
     */
    public APIInterface apiInterface;
    /**
     * The shared OkHttp client. getOkHttpClient and getOkHttpClientForDebug reuse it while it is
     * non-null, and the 401 interceptor clears it. getRetrofitClientForZoomSDK also assigns it, so
     * which client this field holds depends on the order of those calls.
     */
    private OkHttpClient client;
    /**
     * Only the most recently shown spinner is held here. showProgressDialog dismisses whatever
     * dialog it still points to before replacing it, and dismissDialog closes only this one.
     */
    private Dialog mProgressDialog;
    /**
     * The context passed to the latest showProgressDialog call. dismissDialog uses it to decide
     * whether the owning activity is still alive, and the Toast calls in some error branches show
     * their text with it. It is assigned even when showProgressDialog then returns early for a
     * finishing activity.
     */
    private Context mContext;

    /**
     * Returns the cached service, building it on first use or after a 401 reset. The token is read
     * from prefs on every call, but it only matters when the client is built: the interceptor
     * captures it then. A later token saved in prefs therefore reaches requests only once
     * apiInterface and client have been cleared and rebuilt.
     */
    public APIInterface getRetrofitClient(){
        Context context = MedantaApp.getAppContext();
        String token = Prefs.getToken(context);
        if (apiInterface == null) {

            Gson gson = new GsonBuilder()
                    .create();
            // Retrofit asks converter factories in the order they were added. The scalars
            // converter therefore handles String and primitive bodies first, and Gson handles
            // every model type. Swapping the order would let Gson try to parse plain text replies.
            retrofit = new Retrofit.Builder()
                    .baseUrl(ApiConstants.BASEURL)
                    .client(getClient(context,token))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            apiInterface = retrofit.create(APIInterface.class);
        }
        return apiInterface;
    }


    /**
     * Installs a ready-made service object. getRetrofitClient returns it untouched while it is
     * non-null, so no Retrofit, client or interceptor is built behind it.
     */
    public void setApiInterface(APIInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    /**
     * Returns the cached service without building one, so it can return null before the first
     * getRetrofitClient call or right after a 401 reset.
     */
    public APIInterface getApiInterface() {
        return apiInterface;
    }

    /**
     * Delegates directly to getOkHttpClient, so the client used by getRetrofitClient is always the
     * one carrying the session-reset interceptor, unless the shared field already holds another
     * client.
     */
    private OkHttpClient getClient(final Context context,final String token) {
        return getOkHttpClient(context, token);
    }

    /**
     * Builds the shared client once, with connect, read and write timeouts of two minutes each.
     * The context and token are final parameters captured by the anonymous interceptor. Every
     * request sent through this client therefore carries the token value read at build time, not
     * the value in prefs at send time.
     */
    private OkHttpClient getOkHttpClient(final Context context,final String token) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2,TimeUnit.MINUTES)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // The interceptor runs on an OkHttp worker thread for each request,
                            // including every retry or redirect OkHttp makes through this chain.
                            Request request = chain
                                    .request();

                            Request.Builder builder = null;
                            Request newRequest = null;
                            // With no token the request is rebuilt unchanged. With a token, method
                            // and body are copied over so that only the header differs from the
                            // request the service produced.
                            if (token != null) {
                                // header() replaces any X-AuthToken value already on the request
                                // rather than adding a second one. The captured token therefore
                                // wins over a header the service method may have set.
                                builder = request
                                        .newBuilder()
                                        .header("X-AuthToken", token).method(
                                                request.method(),
                                                request.body());
                                newRequest = builder.build();
                            } else {
                                builder = request.newBuilder().method(
                                        request.method(), request.body());
                                newRequest = builder.build();
                            }

                            // The response is returned unchanged in every case, including a 401.
                            // The caller's Retrofit onResponse still runs with code 401 after the
                            // reset below has started.
                            Response response = chain.proceed(newRequest);
                            if (response.code() == 401) {
                                // Session expired: reset the client and send the user back to login, keeping saved credentials
                                String path = response.request().url().url().getPath();
                                // Each of the four substrings exempts a path from the reset, so a
                                // bad password or OTP is reported to the screen that sent it. For
                                // example, a path ending in "/api/login" contains "/login" and
                                // skips the reset. A path such as "/api/appointments" contains
                                // none of them and triggers it.
                                if(!path.contains("/eopd/login") && !path.contains("/login") && !path.contains("/rest/api/verifyotp") && !path.contains("password/change")) {
                                    // cancelAll stops every queued and running call on this
                                    // client. Retrofit then delivers those calls to their
                                    // onFailure callbacks, so their listeners see a cancellation
                                    // rather than silence.
                                    if (client != null && client.dispatcher() != null) {
                                        client.dispatcher().cancelAll();
                                    }
                                    // Clearing both caches forces the next getRetrofitClient to
                                    // build a fresh Retrofit and OkHttp client and to read the
                                    // token from prefs again. Clearing only one of them would
                                    // leave a service bound to the old client, or a client
                                    // carrying the old token.
                                    apiInterface = null;
                                    client = null;
                                    // The user name and password are read before clearPrefs wipes
                                    // everything, then written back. They are the only stored
                                    // values carried over the reset, and they also travel to the
                                    // login screen as extras.
                                    String uname = Prefs.getUserNameID(context);
                                    String pword = Prefs.getUserPassword(context);
                                    Prefs.clearPrefs(context);
                                    Prefs.setUserNameId(context, uname);
                                    Prefs.setUserPassword(context, pword);
                                    // The context here is the application context and this code
                                    // runs off the main thread. Starting an activity from a
                                    // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                                    // Together with CLEAR_TASK, that flag empties the existing
                                    // task, so Back cannot return to screens of the expired
                                    // session.
                                    Intent intent = new Intent(context, MainActivity.class);
                                    intent.putExtra("is_navigate_to_login",true);
                                    intent.putExtra("username", uname);
                                    intent.putExtra("password", pword);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intent);
                                }
                            }
                            return response;
                        }

                    }).build();
        }
        return client;
    }

    /**
     * Builds the same client, interceptor and timeouts as getOkHttpClient, also only while the
     * shared client field is null. Its parameter is named mContext and hides the field of that
     * name, so the interceptor's reset uses the context passed in, not the one stored by
     * showProgressDialog.
     */
    private OkHttpClient getOkHttpClientForDebug(final Context mContext,final String token) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2,TimeUnit.MINUTES)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain
                                    .request();

                            Request.Builder builder = null;
                            Request newRequest = null;
                            if (token != null) {
                                builder = request
                                        .newBuilder()
                                        .header("X-AuthToken", token).method(
                                                request.method(),
                                                request.body());
                                newRequest = builder.build();
                            } else {
                                builder = request.newBuilder().method(
                                        request.method(), request.body());
                                newRequest = builder.build();
                            }

                            Response response = chain.proceed(newRequest);
                            if (response.code() == 401) {
                                String path = response.request().url().url().getPath();
                                if(!path.contains("/eopd/login") && !path.contains("/login") && !path.contains("/rest/api/verifyotp") && !path.contains("password/change")) {
                                    if (client != null && client.dispatcher() != null) {
                                        client.dispatcher().cancelAll();
                                    }
                                    apiInterface = null;
                                    client = null;
                                    String uname = Prefs.getUserNameID(mContext);
                                    String pword = Prefs.getUserPassword(mContext);
                                    Prefs.clearPrefs(mContext);
                                    Prefs.setUserNameId(mContext, uname);
                                    Prefs.setUserPassword(mContext, pword);
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra("is_navigate_to_login",true);
                                    intent.putExtra("username", uname);
                                    intent.putExtra("password", pword);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    mContext.startActivity(intent);
                                }
                            }
                            return response;
                        }

                    }).build();
        }
        return client;
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call against the video-meeting
     * service's base URL, and caches neither. Only the connect timeout is set, to one minute; read
     * and write use OkHttp's defaults. The interceptor sends each request as it is. On a 401 it
     * cancels calls, clears the stored token and opens MainActivity with NEW_TASK alone, so the
     * activities already in the task stay under it. Unlike the main client, no path is exempt from
     * this reset.
     */
    public APIInterface getRetrofitClientForZoomSDK(){
        final Context context = MedantaApp.getAppContext();
        Gson gson = new GsonBuilder()
                .create();
        client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        // Sent as it is: the app's session token is for its own server only,
                        // never the meeting provider's.
                        Response response = chain.proceed(chain.request());
                        if (response.code() == 401) {
                            client.dispatcher().cancelAll();
                            Prefs.setToken(context, null);
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        return response;
                    }
                }).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.zoom.us/")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        APIInterface retroService = retrofit.create(APIInterface.class);
        return retroService;
    }

    /**
     * Runs the paged doctor search under a spinner and returns the Call so the caller can cancel
     * it, for example when the user types a new query. location must not be null, because isEmpty
     * is called on it. An empty location ("") selects the search without a location; a value such
     * as "Delhi" is passed first to the location variant. The fixed 10 goes in the slot between
     * hospital and keyword for both endpoints, and pageNumber is passed through unchanged.
     */
    public Call<SearchedDoctors> callSearchDoctorAPI(Context mContext,String pate,String doctor,String disease,String hospital,String keyword,String location,final int pageNumber, final APIListener<T> apiListener) {
        showProgressDialog(mContext);
        Call<SearchedDoctors> searchDoctorsCall ;
        if (location.isEmpty()) {
            searchDoctorsCall = getRetrofitClient().searchDoctor(pate, doctor, disease, hospital, 10 , keyword , pageNumber);
        }else{
            searchDoctorsCall = getRetrofitClient().searchDoctorWithLocation(location, pate, doctor, disease, hospital, 10 , keyword , pageNumber);
        }
        searchDoctorsCall.enqueue(new Callback<SearchedDoctors>() {
            @Override
            public void onResponse(Call<SearchedDoctors> call, retrofit2.Response<SearchedDoctors> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<SearchedDoctors> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
        return searchDoctorsCall;
    }

    /**
     * Runs a doctor search for filter choices with no spinner, so it can run behind a screen that
     * is already showing results. It always calls the negative-weightage endpoint with the fixed
     * 5000 and true arguments, and location sits in a later slot here than in callSearchDoctorAPI.
     * The Call is returned so the caller can cancel it.
     */
    public Call<SearchedDoctors> callSearchDoctorForFilterAPI(Context mContext,String pate,String doctor,String disease,String hospital,String location, final APIListener<T> apiListener) {
        Call<SearchedDoctors> searchDoctorsCall = null;
        searchDoctorsCall = getRetrofitClient().searchDoctorWithNegativeWeightage(pate, doctor, disease, hospital, 5000 , location , true);
        searchDoctorsCall.enqueue(new Callback<SearchedDoctors>() {
            @Override
            public void onResponse(Call<SearchedDoctors> call, retrofit2.Response<SearchedDoctors> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<SearchedDoctors> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);

            }
        });
        return searchDoctorsCall;
    }

    /**
     * Fetches the see-all list for the given doctor names under a spinner. An empty hospital
     * string selects the endpoint without a location; otherwise hospital becomes the location
     * variant's first argument. hospital must be non-null for the isEmpty check. Nothing is
     * returned, so the caller cannot cancel this request.
     */
    public void callSearchDoctorForSeeAllAPI(Context mContext,List<String> doctorsList,String pate,String doctor,String disease,String hospital,final APIListener<T> apiListener) {
        showProgressDialog(mContext);
        Call<SearchedDoctors> searchDoctorsCall = null;
        if (hospital.isEmpty()) {
            searchDoctorsCall = getRetrofitClient().searchDoctorForSeeAll(doctorsList, pate, doctor, disease, 5000);
        }else {
            searchDoctorsCall = getRetrofitClient().searchDoctorForSeeAllWithLocation(hospital, doctorsList, pate, doctor, disease, 5000);
        }
        searchDoctorsCall.enqueue(new Callback<SearchedDoctors>() {
            @Override
            public void onResponse(Call<SearchedDoctors> call, retrofit2.Response<SearchedDoctors> response) {
                dismissDialog();
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<SearchedDoctors> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Checks an email address and passes the raw body and status through. The listener runs before
     * dismissDialog here, so the listener must not open another spinner on this same handler: the
     * dismissDialog right after would close it.
     */
    public void checkEmailAPI(Context mContext,final String emailId, final APIListener<T> apiListener) {
        showProgressDialog(mContext);
        Call<ResponseBody> checkEmailCall = getRetrofitClient().checkEmail(emailId);
        checkEmailCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                Integer responseCode = response.code();
                apiListener.onSuccess(response.body(),responseCode);
                dismissDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Logs in with the app version string from getAppVersion and the runtime's user-agent string,
     * plus the credentials. The login path contains "/login", so a 401 here is passed on to the
     * listener instead of resetting the session. The listener again runs before the spinner is
     * closed.
     */
    public void callLoginApi(Context context,String userName, String password, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String deviceInformation = getDeviceInformation(context);
        String appVersion = getAppVersion(context);
        Call<Login> loginCall = getRetrofitClient().callLoginApi(appVersion,deviceInformation,userName, password);
        loginCall.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, retrofit2.Response<Login> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
                dismissDialog();
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Fetches the profile with an explicitly passed token, which may differ from the one the
     * interceptor already adds. For any non-2xx reply Retrofit leaves body() null, so the listener
     * gets null with the status code.
     */
    public void callGetProfileAPI(Context context,String token, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<Profile> profileCall = getRetrofitClient().callProfile(token);
        profileCall.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, retrofit2.Response<Profile> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
                dismissDialog();
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Signs up a new user. A 200 delivers the parsed SignUp; any other status has its error body
     * parsed as JSON and its "message" copied into a new SignUp that is also delivered through
     * onSuccess. For example, a 409 whose error body is {"message":"Email already used"} reaches
     * the listener as a SignUp whose message is that text, with code 409.
     */
    public void callSignUpAPI(Context context,SignUp signUpBody,String langKey, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<SignUp> signUpCall = getRetrofitClient().callSignUpAPI(signUpBody,langKey);
        signUpCall.enqueue(new Callback<SignUp>() {
            @Override
            public void onResponse(Call<SignUp> call, retrofit2.Response<SignUp> response) {
                dismissDialog();
                if (response.code() == 200){
                    Log.d(TAG, String.valueOf(response.code()));
                    apiListener.onSuccess(response.body(),response.code());}
                else{
                    try {
                        // Retrofit keeps a non-2xx reply in errorBody(), not body(), and the
                        // string() call reads it. The error body can be read only once.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        SignUp signUp = new SignUp();
                        signUp.setMessage(msg);
                        apiListener.onSuccess(signUp,response.code());               } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<SignUp> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Verifies an OTP and passes the raw ResponseBody through. For a 2xx reply the listener owns
     * that body and must read or close it. For other codes body() is null and the server's text
     * stays in errorBody, which this method does not read.
     */
    public void callVerifyOtpAPI(Context context,VerifyOTP verifyOTPRequest, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ResponseBody> callVerifyOtp = getRetrofitClient().callOtpAPI(verifyOTPRequest);
        callVerifyOtp.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }
    /**
     * Verifies an OTP that links a family member, sending the stored token, the member id and the
     * OTP id. The listener gets the raw body and the status, as in callVerifyOtpAPI.
     */
    public void callOtpAPIForLinkFamilymember(Context context,int MemberId,String otpId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callVerifyOtp = getRetrofitClient().callOtpAPIForLinkFamilymember(token,MemberId,otpId);
        callVerifyOtp.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });            }

    /**
     * Verifies the OTP sent for a forgotten password. No token is sent because the user is not
     * logged in at this point, and the status code alone tells the listener whether the OTP was
     * accepted.
     */
    public void callVerifyOtpForForgotPasswordAPI(Context context,VerifyOTP verifyOTP, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ResponseBody> callVerifyOtp = getRetrofitClient().callVerifyOtpForForgotPasswordId(verifyOTP);
        callVerifyOtp.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Verifies an OTP for the ID flow. A 200 forwards the body. Any other status shows the
     * server's "message" as a long Toast and then still calls onSuccess, with a null body and the
     * real code. For example, a 400 with {"message":"Invalid OTP"} shows that text and delivers
     * (null, 400).
     */
    public void callVerifyOtpForMedantaAPI(Context context,VerifyOTP verifyOTP, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ResponseBody> callVerifyMedantaOtp = getRetrofitClient().callVerifyOtpForMedantaId(verifyOTP);
        callVerifyMedantaOtp.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        // The Toast uses mContext, the context from the latest showProgressDialog
                        // call, not this method's context parameter. If another request on this
                        // handler opened a spinner in the meantime, the Toast uses that request's
                        // context.
                        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
                        apiListener.onSuccess(response.body(),response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Asks the server to resend an OTP for the given token and forwards the raw body and status.
     */
    public void callResendOTPAPI(Context context,String token, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ResponseBody> callResendOtpCall = getRetrofitClient().callResendOTPAPI(token);
        callResendOtpCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Loads the family member list for the given token. A non-2xx reply arrives as a null list
     * with its status code.
     */
    public void callGetFamilyMembers(Context context,String token, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<List<Family>> familyMemberCall = getRetrofitClient().getFamilyMembersAPI(token);
        familyMemberCall.enqueue(new Callback<List<Family>>() {
            @Override
            public void onResponse(Call<List<Family>> call, retrofit2.Response<List<Family>> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<List<Family>> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Books an appointment from the patient's query, sending the app version, the user-agent
     * string and the stored token with it. A 200 delivers the parsed Appointment. Any other status
     * delivers a new Appointment carrying only the server's "message", with that status.
     */
    public void callAppointmentAPI(Context context,final PatientQueryPost patientQueryPost, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        String deviceInformation = getDeviceInformation(context);
        String appVersion = getAppVersion(context);
        Call<Appointment> appointmentCall = getRetrofitClient().callAppointmentAPI(appVersion,deviceInformation,token,patientQueryPost);
        appointmentCall.enqueue(new Callback<Appointment>() {
            @Override
            public void onResponse(Call<Appointment> call, retrofit2.Response<Appointment> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() != 200){

                    try{
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        Appointment appointment = new Appointment();
                        appointment.setMessage(msg);
                        apiListener.onSuccess(appointment,response.code());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    apiListener.onSuccess(response.body(),response.code());
                }
            }

            @Override
            public void onFailure(Call<Appointment> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Returns the runtime's "http.agent" system property, which on Android is the default HTTP
     * user-agent string describing the VM and device. It can be null if the property is not set.
     * The context parameter is not read.
     */
    private String getDeviceInformation(Context context) {
        return System.getProperty("http.agent");
    }

    /**
     * Builds the app version label from the installed package, for example versionName "4.1.0"
     * gives "Android 4.1.0". If the package lookup fails, the stack trace is printed and the empty
     * string is returned, so the request still goes out with an empty version.
     */
    private String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = "Android " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
     }

    /**
     * Books a self-scheduled appointment. It works like callAppointmentAPI but also passes the
     * isCardiology flag through to the endpoint unchanged. Errors again arrive through onSuccess
     * as an Appointment holding only the server message.
     */
    public void callAppointmentForSelfScheduleAPI(Context context,final boolean isCardiology,final PatientQueryPost patientQueryPost, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        String deviceInformation = getDeviceInformation(context);
        String appVersion = getAppVersion(context);
        Call<Appointment> appointmentForSelfScheduleCall = getRetrofitClient().callAppointmentForSelfScheduleAPI(appVersion,deviceInformation,token,isCardiology,patientQueryPost);
        appointmentForSelfScheduleCall.enqueue(new Callback<Appointment>() {
            @Override
            public void onResponse(Call<Appointment> call, retrofit2.Response<Appointment> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() != 200){

                    try{
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        Appointment appointment = new Appointment();
                        appointment.setMessage(msg);
                        apiListener.onSuccess(appointment,response.code());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else{
                    apiListener.onSuccess(response.body(),response.code());
                }
            }

            @Override
            public void onFailure(Call<Appointment> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Registers the user on the hospital record side with the stored token. A 200 delivers the
     * parsed response; other statuses deliver a new response object carrying only the server's
     * "message".
     */
    public void callRegisterMedantaUser(Context context, MedantaPost medantaPost, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MedantaUserResponse> medantaPostCall = getRetrofitClient().callRegisterMedantaUser(token,medantaPost);
        medantaPostCall.enqueue(new Callback<MedantaUserResponse>() {
            @Override
            public void onResponse(Call<MedantaUserResponse> call, retrofit2.Response<MedantaUserResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200) {
                    apiListener.onSuccess(response.body(), response.code());
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        MedantaUserResponse medantaUserResponse = new MedantaUserResponse();
                        medantaUserResponse.setMessage(msg);
                        apiListener.onSuccess(medantaUserResponse, response.code());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<MedantaUserResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });

    }

    /**
     * Sends the questionnaire answers for the given appointment id with the stored token. A 200
     * delivers the parsed reply; other statuses deliver a new HelpToDoctorResponse holding only
     * the message, with the real code.
     */
    public void callHelpToDoctors(Context context, String appointmentId, QuestionnaireForAppointment questionnaireForAppointment, final APIListener<T> apiListener ) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<HelpToDoctorResponse> helpToDoctorResponseCall = getRetrofitClient().helpToDoctorsAPI(token,appointmentId,questionnaireForAppointment);
        helpToDoctorResponseCall.enqueue(new Callback<HelpToDoctorResponse>() {
            @Override
            public void onResponse(Call<HelpToDoctorResponse> call, retrofit2.Response<HelpToDoctorResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        HelpToDoctorResponse helpToDoctorResponse = new HelpToDoctorResponse();
                        helpToDoctorResponse.setMessage(msg);
                        apiListener.onSuccess(helpToDoctorResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<HelpToDoctorResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Uploads one multipart file part built by the caller, with the stored token and no spinner,
     * so the caller must show its own progress. The Call is returned so the caller can cancel an
     * upload, for example when the user removes the file before it finishes.
     */
    public Call<List<FileUpload>> fileUploadAPI(Context context,MultipartBody.Part file, final APIListener<T> apiListener ) {
        String token = Prefs.getToken(context);
        Call<List<FileUpload>> fileUploadCall = getRetrofitClient().callFileUploadAPI(token,file);
        fileUploadCall.enqueue(new Callback<List<FileUpload>>() {
            @Override
            public void onResponse(Call<List<FileUpload>> call, retrofit2.Response<List<FileUpload>> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<List<FileUpload>> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);

            }
        });

        return fileUploadCall;
    }

    /**
     * Uploads one multipart part to the other upload endpoint. Like fileUploadAPI it shows no
     * spinner, returns the Call for cancelling and forwards the parsed body or null with the
     * status.
     */
    public Call<FileUploadForOneMg> fileUploadAPIForOneMg(Context context,MultipartBody.Part file, final APIListener<T> apiListener ) {
        String token = Prefs.getToken(context);
        Call<FileUploadForOneMg> fileUploadCall = getRetrofitClient().callFileUploadAPIForOneMg(token,file);
        fileUploadCall.enqueue(new Callback<FileUploadForOneMg>() {
            @Override
            public void onResponse(Call<FileUploadForOneMg> call, retrofit2.Response<FileUploadForOneMg> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<FileUploadForOneMg> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);

            }
        });

        return fileUploadCall;
    }

    /**
     * Starts the forgotten-password flow without a token. A 200 delivers the parsed response;
     * other statuses deliver a ForgotPasswordResponse carrying only the server's "message". On a
     * network failure the listener runs before the spinner is closed.
     */
    public void callForgotPasswordAPI(Context context,ForgotPassword forgotPassword, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ForgotPasswordResponse> forgotPasswordResponseCall = getRetrofitClient().callForgotPasswordAPI(forgotPassword);
        forgotPasswordResponseCall.enqueue(new Callback<ForgotPasswordResponse>() {
            @Override
            public void onResponse(Call<ForgotPasswordResponse> call, retrofit2.Response<ForgotPasswordResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200) {
                    apiListener.onSuccess(response.body(), response.code());
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        ForgotPasswordResponse forgotPasswordResponse = new ForgotPasswordResponse();
                        forgotPasswordResponse.setMessage(msg);
                        apiListener.onSuccess(forgotPasswordResponse, response.code());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Loads diseases filtered by type, speciality and disease name. No token is passed by this
     * method, so only the interceptor's header authenticates the request.
     */
    public void callGetDiseaseList(Context context,String type,String speciality,String disease, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<Disease> diseaseCall = getRetrofitClient().callGetDiseaseAPI(type,speciality,disease);
        diseaseCall.enqueue(new Callback<Disease>() {
            @Override
            public void onResponse(Call<Disease> call, retrofit2.Response<Disease> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<Disease> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });

    }

    /**
     * Sets a new password after the forgot-password OTP step, with no token. Non-200 replies
     * arrive as a ResetPasswordMedanta holding only the server's message, together with the real
     * code.
     */
    public void callChangePassword(Context context, ChangePassword resetPasswordAfterForgot, final APIListener<T> apiListener ) {
        showProgressDialog(context);
        Call<ResetPasswordMedanta> resetPasswordAfterForgotCall = getRetrofitClient().callChangePasswordAfterForgotAPI(resetPasswordAfterForgot);
        resetPasswordAfterForgotCall.enqueue(new Callback<ResetPasswordMedanta>() {
            @Override
            public void onResponse(Call<ResetPasswordMedanta> call, retrofit2.Response<ResetPasswordMedanta> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200) {
                    apiListener.onSuccess(response.body(), response.code());
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        ResetPasswordMedanta resetPasswordResponse = new ResetPasswordMedanta();
                        resetPasswordResponse.setMessage(msg);
                        apiListener.onSuccess(resetPasswordResponse, response.code());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordMedanta> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }
    /**
     * Sets a new password for the hospital ID flow. It works exactly like callChangePassword, with
     * a different body type and endpoint, and the same message-only object for non-200 replies.
     */
    public void callChangePasswordForMedantaId(Context context, ChangePasswordForMedantaId resetPasswordAfterForgot, final APIListener<T> apiListener ) {
        showProgressDialog(context);
        Call<ResetPasswordMedanta> resetPasswordAfterForgotCall = getRetrofitClient().callChangePasswordForMedantaAPI(resetPasswordAfterForgot);
        resetPasswordAfterForgotCall.enqueue(new Callback<ResetPasswordMedanta>() {
            @Override
            public void onResponse(Call<ResetPasswordMedanta> call, retrofit2.Response<ResetPasswordMedanta> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200) {
                    apiListener.onSuccess(response.body(), response.code());
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        ResetPasswordMedanta resetPasswordResponse = new ResetPasswordMedanta();
                        resetPasswordResponse.setMessage(msg);
                        apiListener.onSuccess(resetPasswordResponse, response.code());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordMedanta> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Changes the logged-in user's password with the stored token. A 200 forwards the parsed
     * response; other codes forward a ChangePasswordResponse holding only the server's message.
     */
    public void callChangePasswordAPi(Context context,ChangePasswordData changePassword,final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ChangePasswordResponse> changePasswordResponseCall = getRetrofitClient().callChangePasswordAPI(token,changePassword);
        changePasswordResponseCall.enqueue(new Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<ChangePasswordResponse> call, retrofit2.Response<ChangePasswordResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() ==200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        ChangePasswordResponse changePasswordResponse = new ChangePasswordResponse();
                        changePasswordResponse.setMessage(msg);
                        apiListener.onSuccess(changePasswordResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

   /**
    * Loads one page of the user's updates. isSwitchCalled selects the endpoint that also takes
    * switchId; otherwise switchId is not sent. The same fixed ordering string goes to both
    * endpoints. isProgressBarShowing gates both opening and closing the spinner, so a silent
    * refresh never closes a spinner another request opened on this handler.
    */
   public void callingUserUpdatesAPI(Context context,int id, int pageNumber, int switchId, boolean isSwitchCalled,final boolean isProgressBarShowing,final APIListener<T> apiListener) {
        if (isProgressBarShowing)
            showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<UserUpdatesResponse> userUpdatesCall;
       if (isSwitchCalled){
           userUpdatesCall = getRetrofitClient().callUserSwitchProfileAPI(token,switchId,id,pageNumber,"createdDate,desc");
       }else{
             userUpdatesCall = getRetrofitClient().callUserUpdatesAPI(token,id,pageNumber,"createdDate,desc");
       }
        userUpdatesCall.enqueue(new Callback<UserUpdatesResponse>() {
            @Override
            public void onResponse(Call<UserUpdatesResponse> call, retrofit2.Response<UserUpdatesResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                if (isProgressBarShowing)
                    dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<UserUpdatesResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                if (isProgressBarShowing)
                    dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Loads the patient's appointments with the caller's query options passed through as a map.
     * Like callingUserUpdatesAPI, the flag controls both opening and closing the spinner, so
     * background reloads leave other spinners alone.
     */
    public void callMyAppointmentsForPatientAPI(Context context,@QueryMap Map<String, String> options,final boolean isProgressBarShowing, final APIListener<T> apiListener) {
        if (isProgressBarShowing)
            showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MyAppointmentResponse> myUpcomingAppointmentsForPatientCall = getRetrofitClient().callMyUpcomingAppointmentsForPatientAPI(token,options);

        myUpcomingAppointmentsForPatientCall.enqueue(new Callback<MyAppointmentResponse>() {
            @Override
            public void onResponse(Call<MyAppointmentResponse> call, retrofit2.Response<MyAppointmentResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                if (isProgressBarShowing)
                    dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<MyAppointmentResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                if (isProgressBarShowing)
                    dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Reloads the appointment list with refine options supplied as a map, always under a spinner,
     * and forwards the parsed list or null with the status.
     */
    public void callRefineAppoinmentAPI(Context context, Map<String, String> options, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MyAppointmentResponse> refineAppoinmentResponseCall = getRetrofitClient().callRefineAppointmentsAPI(token,options);
        refineAppoinmentResponseCall.enqueue(new Callback<MyAppointmentResponse>() {
            @Override
            public void onResponse(Call<MyAppointmentResponse> call, retrofit2.Response<MyAppointmentResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<MyAppointmentResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Marks the appointment with the given id as read. The flag gates the spinner on both ends, so
     * this call can run silently while a list is scrolling.
     */
    public void callReadAppointmentAPI(Context context,String id,final boolean isProgressBarShwoing, APIListener<T> apiListener) {
        if (isProgressBarShwoing)
            showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> readAppointmentCall = getRetrofitClient().callReadAppointmentAPI(token,id);
        readAppointmentCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                if (isProgressBarShwoing)
                    dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                if (isProgressBarShwoing)
                    dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads one appointment's details. A switchId of -1 selects the endpoint for the logged-in
     * user's own appointment; any other value, such as 7, selects the variant that sends that id
     * as the acting family member.
     */
    public void callMyAppointmentDetailAPI(Context context,int id, int switchId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MyAppointmentDetailResponse> myAppointmentDetailResponseCall;
        if (switchId == -1) {
            myAppointmentDetailResponseCall = getRetrofitClient().callMyAppointmentDetailAPI(token, id);
        }else {
            myAppointmentDetailResponseCall = getRetrofitClient().callMyAppointmentDetailAPIForSwitchId(token, id, switchId);
        }

        myAppointmentDetailResponseCall.enqueue(new Callback<MyAppointmentDetailResponse>() {
            @Override
            public void onResponse(Call<MyAppointmentDetailResponse> call, retrofit2.Response<MyAppointmentDetailResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<MyAppointmentDetailResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Posts a chat message about a consultation. A null switched id on the ChatQuery selects the
     * user's own endpoint. A non-null one, including an empty string, selects the family-member
     * endpoint and is passed as the switch id.
     */
    public void callConsultionQueryAPI(Context context, ChatQuery chatQuery, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ChatResponse> chatResponseCall;
        String switchId = chatQuery.getSwitchedId();
        if (switchId != null){
            chatResponseCall = getRetrofitClient().callConsultionQueryForFamilyMemberAPI(token,switchId,chatQuery);
        }else {
            chatResponseCall = getRetrofitClient().callConsultionQueryAPI(token,chatQuery);
        }

        chatResponseCall.enqueue(new Callback<ChatResponse>() {
            @Override
            public void onResponse(Call<ChatResponse> call, retrofit2.Response<ChatResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ChatResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Loads consultation messages for appointment id, page by page. switchId is sent only when
     * isFamilyMemberLogin is true; otherwise it is ignored. The page number travels as a string.
     */
    public void callConsultationQueriesAPI(Context context,int id, String switchId, boolean isFamilyMemberLogin,String page, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ConsultionQueries> getConsultationQueriesCall;
        if (isFamilyMemberLogin){
            getConsultationQueriesCall = getRetrofitClient().callConsultionQueriesForFamilyMemberAPI(token,id,switchId,page);
        }else {
            getConsultationQueriesCall = getRetrofitClient().callConsultionQueriesAPI(token,id,page);
        }
        getConsultationQueriesCall.enqueue(new Callback<ConsultionQueries>() {
            @Override
            public void onResponse(Call<ConsultionQueries> call, retrofit2.Response<ConsultionQueries> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ConsultionQueries> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Sends a cancellation request with a reason. switchId -1 means the user's own appointment;
     * any other value goes as its decimal string, so 12 becomes "12" for the switch variant.
     */
    public void callCancelRequestAPI(Context context,int id,int switchId, String reason, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MyAppointmentDetailResponse> cancelRequestResponseCall;
        if (switchId == -1) {
            cancelRequestResponseCall = getRetrofitClient().callCancelRequestAPI(token, id, reason);
        }else {
            cancelRequestResponseCall = getRetrofitClient().callCancelRequestForSwitchIdAPI(token, id, String.valueOf(switchId), reason);
        }
        cancelRequestResponseCall.enqueue(new Callback<MyAppointmentDetailResponse>() {
            @Override
            public void onResponse(Call<MyAppointmentDetailResponse> call, retrofit2.Response<MyAppointmentDetailResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<MyAppointmentDetailResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Reschedules an appointment from the given post body. switchId -1 picks the user's own
     * endpoint; any other id is converted to its decimal string for the switch variant. The raw
     * body and status are forwarded.
     */
    public void callRescheduleAPI(Context context, RescheduleAndCancelPost rescheduleAndCancelPost,int switchId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callRescheduleResponse;
        if (switchId == -1) {
            callRescheduleResponse = getRetrofitClient().callRescheduleAppointmentAPI(token, rescheduleAndCancelPost);
        }else {
            callRescheduleResponse = getRetrofitClient().callRescheduleAppointmentForSwitchAPI(token, rescheduleAndCancelPost, String.valueOf(switchId));
        }
        callRescheduleResponse.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Fetches the update counter for user id. The spinner flag gates both the show and the
     * dismiss, as in the other background-refresh calls.
     */
    public void callCountAPIForUpdates(Context context,int id, final boolean isProgressBarShowing, final APIListener<T> apiListener) {
        if (isProgressBarShowing)
            showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<Count> countCall = getRetrofitClient().callCountAPIForUpdates(token,id);
        countCall.enqueue(new Callback<Count>() {
            @Override
            public void onResponse(Call<Count> call, retrofit2.Response<Count> response) {
                Log.d(TAG, String.valueOf(response.code()));
                if (isProgressBarShowing)
                    dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<Count> call, Throwable t) {
                Log.e(TAG, t.toString());
                if (isProgressBarShowing)
                    dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Links family members from the given body with the stored token and forwards the raw body and
     * status. A non-2xx reply arrives as a null body.
     */
    public void callLinkFamilyMembers(Context context,LinkFamilyMembers linkFamilyMembers, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> linkFamilyMemberCall= getRetrofitClient().callLinkAMemberAPI(token,linkFamilyMembers);
        linkFamilyMemberCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });

    }

    /**
     * Saves the edited address for the member with the given id and forwards the raw body and the
     * status.
     */
    public void callEditProfileAPI(Context context,int memberId,EditAddress editAddress, final APIListener<T> apiListener ) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> editProfileCall = getRetrofitClient().callEditProfileAPI(token,memberId,editAddress);
        editProfileCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads payment receipts using the given map, passed to the service alongside the stored
     * token.
     */
    public void callPaymentRecieptAPI(Context context, Map<String, String> paymentReceipt, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<PaymentReciptResponse> paymentReciptResponseCall = getRetrofitClient().callPaymentRecieptAPI(token,paymentReceipt);
        paymentReciptResponseCall.enqueue(new Callback<PaymentReciptResponse>() {
            @Override
            public void onResponse(Call<PaymentReciptResponse> call, retrofit2.Response<PaymentReciptResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<PaymentReciptResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads the order for the given appointment and switched id, with a fixed true as the last
     * argument.
     */
    public void getOrderResponse(Context context, int appointmentId, String switchedId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<OrderResponse> orderResponseCall = getRetrofitClient().getOrderResponse(token,appointmentId,switchedId,true);
        orderResponseCall.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, retrofit2.Response<OrderResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Sends the order fields in the map to get a checksum and forwards the raw body, which the
     * listener must read, with its status.
     */
    public void callCheckSumAPI(Context context,Map<String, String> order, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> checkSumRespopnseCall = getRetrofitClient().getCheckSUMAPI(token, order);
        checkSumRespopnseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Removes the uploaded file with the given file id from the given appointment, and forwards
     * the raw reply and status.
     */
    public void callCancelUploadAPI(Context context, int appointmentId, int fileId,final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> cancelUploadCall = getRetrofitClient().callCancelUploadAPI(token,appointmentId,fileId);
        cancelUploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Sends an appointment id and a file id string to the document upload endpoint. Unlike
     * callCancelUploadAPI, the file id here is a String.
     */
    public void callDocumentUploadAPI(Context context, int appointmentId, String fileId,final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> cancelUploadCall = getRetrofitClient().callUploadDocumentAPI(token,appointmentId,fileId);
        cancelUploadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

   /**
    * Loads the doctor's appointments with the given query options and forwards the parsed response
    * or null with the status.
    */
   public void callMyAppointmentsForDoctorAPI(Context context,@QueryMap Map<String, String> options, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MyAppointmentForDoctorResponse> myAppointmentsForDoctors =getRetrofitClient().callMyAppointmentsForDoctorsAPI(token,options);
        myAppointmentsForDoctors.enqueue(new Callback<MyAppointmentForDoctorResponse>() {
            @Override
            public void onResponse(Call<MyAppointmentForDoctorResponse> call, retrofit2.Response<MyAppointmentForDoctorResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<MyAppointmentForDoctorResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads the doctor-side consultation queries with the given options, under a spinner.
     */
    public void callDoctorConsultionQueriesAPI(Context context, Map<String, String> options, final APIListener<T> apiListener ) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<DoctorConsultionQueriesResposne> doctorConsultionQueriesApiCall = getRetrofitClient().callDoctorConsultionQueriesAPI(token,options);
        doctorConsultionQueriesApiCall.enqueue(new Callback<DoctorConsultionQueriesResposne>() {
            @Override
            public void onResponse(Call<DoctorConsultionQueriesResposne> call, retrofit2.Response<DoctorConsultionQueriesResposne> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<DoctorConsultionQueriesResposne> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads the pending documents list with the given options, under a spinner.
     */
    public void callPendingDocumentAPI(Context context, Map<String, String> options, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<PendingDocumentResponse> pendingDocumentResponseCall = getRetrofitClient().callPendingDocumentResponseAPI(token,options);
        pendingDocumentResponseCall.enqueue(new Callback<PendingDocumentResponse>() {
            @Override
            public void onResponse(Call<PendingDocumentResponse> call, retrofit2.Response<PendingDocumentResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<PendingDocumentResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Fetches a list of strings for the patient search filter, with no spinner, so it can run on
     * each keystroke without blocking the screen.
     */
    public void callSearchPatientAPI(Context context,String Appointments,String Id, final APIListener<T> apiListener) {
        String token = Prefs.getToken(context);
        Call<List<String>> callListSearchPatient = getRetrofitClient().callSearchPatientForFilter(token,Appointments,Id);
        callListSearchPatient.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, retrofit2.Response<List<String>> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads the dashboard update counts for the given user id, under a spinner.
     */
    public void calldashboardUpdateCountAPI(Context context, String userId, final APIListener<T> apiListener){
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<DashboardUpdateCount> callDashUpdateCount = getRetrofitClient().callDashboardUpdateCount(token,userId);
        callDashUpdateCount.enqueue(new Callback<DashboardUpdateCount>() {
            @Override
            public void onResponse(Call<DashboardUpdateCount> call, retrofit2.Response<DashboardUpdateCount> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<DashboardUpdateCount> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Notifies the coordinator with an empty BlankBody. A 200 forwards the raw body. Any other
     * status forwards the server's "message" as a plain String, not a model object, so the
     * listener must handle two different result types.
     */
    public void callNotifyCordinaterAPI(Context context, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> notifyCordinaterCall= getRetrofitClient().callNotifyCordinaterAPI(token,new BlankBody());
        notifyCordinaterCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        apiListener.onSuccess(msg,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });

    }

    /**
     * Activates the hospital ID from patient id, date of birth and contact number, with no token.
     * A 200 forwards the parsed result; other statuses forward a new ActivateMedanta carrying only
     * the server's message.
     */
    public void callActivateMedantaId(Context context, String PATIENT_ID, String DOB, String CONTACT_NUMBER, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ActivateMedanta> activateMedantaIdCall =getRetrofitClient().callActivateMedantaId(PATIENT_ID,DOB,CONTACT_NUMBER);
        activateMedantaIdCall.enqueue(new Callback<ActivateMedanta>() {
            @Override
            public void onResponse(Call<ActivateMedanta> call, retrofit2.Response<ActivateMedanta> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        ActivateMedanta activateMedanta = new ActivateMedanta();
                        activateMedanta.setMessage(msg);
                        apiListener.onSuccess(activateMedanta,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivateMedanta> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Same activation as the method above, with a contact email also sent. Error handling is
     * identical, with a message-only object and the real status code.
     */
    public void callActivateMedantaIdWithEmail(Context context, String PATIENT_ID, String DOB, String CONTACT_NUMBER,String contactEmail, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ActivateMedanta> activateMedantaIdCall =getRetrofitClient().callActivateMedantaIdWithEmail(PATIENT_ID,DOB,CONTACT_NUMBER,contactEmail);
        activateMedantaIdCall.enqueue(new Callback<ActivateMedanta>() {
            @Override
            public void onResponse(Call<ActivateMedanta> call, retrofit2.Response<ActivateMedanta> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        ActivateMedanta activateMedanta = new ActivateMedanta();
                        activateMedanta.setMessage(msg);
                        apiListener.onSuccess(activateMedanta,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivateMedanta> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Fetches the record-service token for the stored session token, under a spinner, and forwards
     * the parsed token or null with the status.
     */
    public void callGetRetrieveTokenAPI(Context context, APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MPHRXToken> getRetrieveTokenCall = getRetrofitClient().callGetRetrieveTokenAPI(token);
        getRetrieveTokenCall.enqueue(new Callback<MPHRXToken>() {
            @Override
            public void onResponse(Call<MPHRXToken> call, retrofit2.Response<MPHRXToken> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(), response.code());
            }

            @Override
            public void onFailure(Call<MPHRXToken> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Looks up the hospital ID from the map body, with no token. Non-200 replies arrive as a
     * RetrieveMedantaId holding only the message.
     */
    public void callRetriveMedantaId(Context context, Map<String, String> body,APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<RetrieveMedantaId> retrieveMedantaIdCall = getRetrofitClient().callRetrieveMedanataId(body);
        retrieveMedantaIdCall.enqueue(new Callback<RetrieveMedantaId>() {
            @Override
            public void onResponse(Call<RetrieveMedantaId> call, retrofit2.Response<RetrieveMedantaId> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code()==200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        RetrieveMedantaId retrieveMedantaId = new RetrieveMedantaId();
                        retrieveMedantaId.setMessage(msg);
                        apiListener.onSuccess(retrieveMedantaId,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<RetrieveMedantaId> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Changes the phone number. A null stored token selects the endpoint that takes no token;
     * otherwise the token variant is used. On 200 the reply body is not read: the listener gets a
     * new, empty ChangePhoneResponse and can rely only on the code.
     */
    public void callChangePhoneNumberAPI(Context context, ChangePhoneNumber changePhoneNumber, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ChangePhoneResponse> callChangePhoneNumberCall;
        if (token == null){
            callChangePhoneNumberCall = getRetrofitClient().callChangePhoneNumberAPI(changePhoneNumber);

        }else{
            callChangePhoneNumberCall = getRetrofitClient().callChangePhoneNumberAPIWithToken(token,changePhoneNumber);
        }

        callChangePhoneNumberCall.enqueue(new Callback<ChangePhoneResponse>() {
            @Override
            public void onResponse(Call<ChangePhoneResponse> call, retrofit2.Response<ChangePhoneResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200) {

                    ChangePhoneResponse changePhoneResponse = new ChangePhoneResponse();
                    apiListener.onSuccess(changePhoneResponse, response.code());
                } else {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        ChangePhoneResponse changePhoneResponse = new ChangePhoneResponse();
                        changePhoneResponse.setMessage(msg);
                        apiListener.onSuccess(changePhoneResponse, response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ChangePhoneResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads consultation options for the doctor with the given id and forwards the list or null
     * with the status.
     */
    public void callDoctorConsultationAPI(Context context, int doctorId, final APIListener<T> apiListener ) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<List<DoctorConsultation>> doctorConsultationCall = getRetrofitClient().callConsultationAPI(token,doctorId);
        doctorConsultationCall.enqueue(new Callback<List<DoctorConsultation>>() {
            @Override
            public void onResponse(Call<List<DoctorConsultation>> call, retrofit2.Response<List<DoctorConsultation>> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<List<DoctorConsultation>> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Downloads a file's raw body. The call passes s3Key before moduleId, the reverse of this
     * method's parameter order, so callers must keep their arguments in this method's order. The
     * listener must consume the body.
     */
    public void downloadFile(Context context,String moduleId,String s3Key,final APIListener<T> apiListener){
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callDownloadFile = getRetrofitClient().callDownLoadFile(token,s3Key,moduleId);
        callDownloadFile.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Looks up the hospital ID by mobile number with the stored token. A 200 delivers the parsed
     * result; other statuses deliver a new FindMedantaIdResponse holding only the server's
     * message.
     */
    public void findMedantaIdResponse(Context context,String mobile,final APIListener<T> apiListener){
        showProgressDialog(context);
        String auth = Prefs.getToken(context);
        Call<FindMedantaIdResponse> getFindMedantaIdResponseCall = getRetrofitClient().callFindMedanatIDDataAPI(auth,mobile);
        getFindMedantaIdResponseCall.enqueue(new Callback<FindMedantaIdResponse>() {
            @Override
            public void onResponse(Call<FindMedantaIdResponse> call, retrofit2.Response<FindMedantaIdResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        FindMedantaIdResponse findMedantaIdResponse = new FindMedantaIdResponse();
                        findMedantaIdResponse.setMessage(msg);
                        apiListener.onSuccess(findMedantaIdResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<FindMedantaIdResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });

    }

    /**
     * Loads the list of reasons for the given reason type. Unlike its neighbours, this method
     * writes no status log line before closing the spinner.
     */
    public void getReasonTypeAPI(Context context,String reasonType, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<List<ReasonType>> reasonTypeCall = getRetrofitClient().callReasonTypeAPI(token,reasonType);
        reasonTypeCall.enqueue(new Callback<List<ReasonType>>() {
            @Override
            public void onResponse(Call<List<ReasonType>> call, retrofit2.Response<List<ReasonType>> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<List<ReasonType>> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Adds a family member with the stored token. A 200 forwards the parsed response; other
     * statuses forward an AddFamilyMemberResponse holding only the server's message.
     */
    public void callAddFamilyMemberResponse(Context context, AddFamilyMember addFamilyMember, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<AddFamilyMemberResponse> familyMemberResponseCall = getRetrofitClient().callAddFamilyMemberResponse(token,addFamilyMember);
        familyMemberResponseCall.enqueue(new Callback<AddFamilyMemberResponse>() {
            @Override
            public void onResponse(Call<AddFamilyMemberResponse> call, retrofit2.Response<AddFamilyMemberResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        AddFamilyMemberResponse addFamilyMemberResponse = new AddFamilyMemberResponse();
                        addFamilyMemberResponse.setMessage(msg);
                        apiListener.onSuccess(addFamilyMemberResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<AddFamilyMemberResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Logs out with the stored token and the given Logout body, and forwards the raw reply and
     * status.
     */
    public void callLogoutAPI(Context context, Logout logout, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callLogoutCall = getRetrofitClient().callLogoutAPI(token,logout);
        callLogoutCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Fetches the terms and conditions as a raw body under a spinner.
     */
    public void callTermsAndConditionsAPI(Context context, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callTermsAndConditionsAPI = getRetrofitClient().calltermsAndConditionAPI(token);
        callTermsAndConditionsAPI.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Deletes the user with the given id, with no token. A 200 forwards a DeleteUser. Any other
     * status forwards an AddFamilyMemberResponse holding the server's message, so the listener
     * must accept that type for errors.
     */
    public void callDeleteUserAPI(Context context,String userId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<DeleteUser> callDeleteUserAPICall = getRetrofitClient().callDeleteUserAPI(userId);
        callDeleteUserAPICall.enqueue(new Callback<DeleteUser>() {
            @Override
            public void onResponse(Call<DeleteUser> call, retrofit2.Response<DeleteUser> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code()== 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        AddFamilyMemberResponse addFamilyMemberResponse = new AddFamilyMemberResponse();
                        addFamilyMemberResponse.setMessage(msg);
                        apiListener.onSuccess(addFamilyMemberResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DeleteUser> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });

    }

    /**
     * Unlinks a family member. A 200 forwards the parsed reply; other statuses forward a new
     * UnlinkMemberResponse holding only the message.
     */
    public void callUnlinkFamilyMember(Context context,Unlink unlink,final APIListener<T> apiListener){
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<UnlinkMemberResponse> unlinkFamilyMemberCall = getRetrofitClient().callUnlinkFamilyMemberAPI(token,unlink);
        unlinkFamilyMemberCall.enqueue(new Callback<UnlinkMemberResponse>() {
            @Override
            public void onResponse(Call<UnlinkMemberResponse> call, retrofit2.Response<UnlinkMemberResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() ==200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        UnlinkMemberResponse unlinkMemberResponse = new UnlinkMemberResponse();
                        unlinkMemberResponse.setMessage(msg);
                        apiListener.onSuccess(unlinkMemberResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<UnlinkMemberResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Fetches the meeting-service user profile through getRetrofitClientForZoomSDK, so the session
     * token is not attached. Only a 200 reaches onSuccess. Any other status just closes the
     * spinner and calls neither listener method.
     */
    public void callGetUserProfileForZoom(Context context, Map<String,String> map,final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ZoomAPIResponse> jwtTokenCall = getRetrofitClientForZoomSDK().callGetUserProfileForZoom(map);
        jwtTokenCall.enqueue(new Callback<ZoomAPIResponse>() {
            @Override
            public void onResponse(Call<ZoomAPIResponse> call, retrofit2.Response<ZoomAPIResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200)
                    apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ZoomAPIResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads meeting data for uid. isSwitched selects the variant that also sends switchId; when it
     * is false, switchId is ignored. Non-200 replies deliver a ConferenceData holding only the
     * server's message.
     */
    public void callGetConferneceData(Context context,String uid,int switchId,boolean isSwitched,final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ConferenceData> conferenceCall;
        if (isSwitched){
            conferenceCall = getRetrofitClient().callGetConferneceDataForSwitchId(token,uid,switchId);
        }else
            conferenceCall = getRetrofitClient().callGetConferneceData(token,uid);
        conferenceCall.enqueue(new Callback<ConferenceData>() {
            @Override
            public void onResponse(Call<ConferenceData> call, retrofit2.Response<ConferenceData> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        ConferenceData conferenceData = new ConferenceData();
                        conferenceData.setMessage(msg);
                        apiListener.onSuccess(conferenceData,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ConferenceData> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Registers or unregisters the device's push token, sending the switch header value as given.
     * Both directions use the same endpoint, so the DeviceToken body decides which one happens.
     */
    public void callDeviceRegisterAndUnregister(Context context,String switchHeader,DeviceToken deviceToken,final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> deviceTokenResponseCall = getRetrofitClient().callDeviceRegister(token,switchHeader,deviceToken);
        deviceTokenResponseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Sends the uploaded-files body for appointment id. switchId -1 selects the user's own
     * endpoint; other ids go as their decimal string to the switch variant. The reply is parsed as
     * appointment details.
     */
    public void callAllUploadedFileAPI(Context context, int id, AllUpdoadedBody allUpdoadedBody, int switchId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MyAppointmentDetailResponse> allFileUploadCall;
        if (switchId == -1) {
            allFileUploadCall = getRetrofitClient().callAllUploadedFileAPI(token, id, allUpdoadedBody);
        }else {
            allFileUploadCall = getRetrofitClient().callAllUploadedFileForSwitchIdAPI(token, id, allUpdoadedBody, String.valueOf(switchId));
        }

        allFileUploadCall.enqueue(new Callback<MyAppointmentDetailResponse>() {
            @Override
            public void onResponse(Call<MyAppointmentDetailResponse> call, retrofit2.Response<MyAppointmentDetailResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<MyAppointmentDetailResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });

    }

    /**
     * Requests access to appointments with a switched id, the patient's email and date of birth. A
     * 200 delivers the parsed access object; other statuses deliver one carrying only the server's
     * message. This method writes no status log line.
     */
    public void callAppointmentAccessAPI(Context context, String switchedId, String PatientEmail, String dob, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<AppointmentAccess> appointmentAccessCall = getRetrofitClient().callAppointmentAccessAPI(token, switchedId, PatientEmail, dob);
        appointmentAccessCall.enqueue(new Callback<AppointmentAccess>() {
            @Override
            public void onResponse(Call<AppointmentAccess> call, retrofit2.Response<AppointmentAccess> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        AppointmentAccess appointmentAccess = new AppointmentAccess();
                        appointmentAccess.setMessage(msg);
                        apiListener.onSuccess(appointmentAccess,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppointmentAccess> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Calls the image endpoint with the family member id only; no file part is sent from here.
     * Non-200 replies arrive as a UserImageUploadResponse holding only the message.
     */
    public void callUserImageUpload(Context context, int familyMemberId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<UserImageUploadResponse> userUploadResponseCall = getRetrofitClient().callUploadUserImage(token, familyMemberId);
        userUploadResponseCall.enqueue(new Callback<UserImageUploadResponse>() {
            @Override
            public void onResponse(Call<UserImageUploadResponse> call, retrofit2.Response<UserImageUploadResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        UserImageUploadResponse userImageUploadResponse = new UserImageUploadResponse();
                        userImageUploadResponse.setMessage(msg);
                        apiListener.onSuccess(userImageUploadResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<UserImageUploadResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads the self-link list for the stored token and forwards the list or null with its status.
     */
    public void callSelfLinkAPI(Context context,final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<List<SelfLinkResponse>> callSelfLinkResponse = getRetrofitClient().callSelfLinkAPI(token);
        callSelfLinkResponse.enqueue(new Callback<List<SelfLinkResponse>>() {
            @Override
            public void onResponse(Call<List<SelfLinkResponse>> call, retrofit2.Response<List<SelfLinkResponse>> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<List<SelfLinkResponse>> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Unlinks the user's own record with the given body. A 200 forwards the parsed reply; other
     * statuses forward a new UnlinkResponse holding the server's message.
     */
    public void callSelfUnLinkAPI(Context context,Unlink unlinkPost, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<UnlinkResponse> unlinkResponseCall = getRetrofitClient().callUnlinkSelfAPI(token,unlinkPost);
        unlinkResponseCall.enqueue(new Callback<UnlinkResponse>() {
            @Override
            public void onResponse(Call<UnlinkResponse> call, retrofit2.Response<UnlinkResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        UnlinkResponse unlinkResponse = new UnlinkResponse();
                        unlinkResponse.setMessage(msg);
                        apiListener.onSuccess(unlinkResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<UnlinkResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Changes contact details, passing the caller's header map through with the stored token and
     * the profile body. Non-200 replies arrive as a Profile holding only the message.
     */
    public void callChangeContactDetailAPI(Context context, Profile profile, Map<String, String> headers, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<Profile> changeContactDetailAPICall = getRetrofitClient().callChangeContactDetailAPI(token,headers,profile);
        changeContactDetailAPICall.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, retrofit2.Response<Profile> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        Profile profileResponse = new Profile();
                        profileResponse.setMessage(msg);
                        apiListener.onSuccess(profileResponse,response.code());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads one page of cities with no spinner, so it can run while a picker is already open.
     */
    public void callGetCitiesAPI(Context context,String page,final APIListener<T> apiListener) {
        String token = Prefs.getToken(context);
        Call<List<Cities>> callGetCities = getRetrofitClient().callGetCitiesAPI(token,page);
        callGetCities.enqueue(new Callback<List<Cities>>() {
            @Override
            public void onResponse(Call<List<Cities>> call, retrofit2.Response<List<Cities>> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<List<Cities>> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
            }
        });
    }
    /**
     * Loads one page of cities from the second cities endpoint, also without a spinner, and
     * forwards the list or null with the status.
     */
    public void callGetCitiesAPIForOneMg(Context context,String page,final APIListener<T> apiListener) {
        String token = Prefs.getToken(context);
        Call<List<CitiesFoOneMg>> callGetCities = getRetrofitClient().callGetCitiesAPIForOneMg(token,page);
        callGetCities.enqueue(new Callback<List<CitiesFoOneMg>>() {
            @Override
            public void onResponse(Call<List<CitiesFoOneMg>> call, retrofit2.Response<List<CitiesFoOneMg>> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<List<CitiesFoOneMg>> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Refreshes the session token with no spinner. Only a 200 calls onSuccess. Other statuses
     * reach no listener method unless the interceptor's 401 reset applies to this path.
     */
    public void callRefreshTokenAPI(Context context, final APIListener<T> apiListener) {
        String token = Prefs.getToken(context);
        Call<RefreshToken> callRefreshTokenResponse = getRetrofitClient().callRefreshTokenAPI(token);
        callRefreshTokenResponse.enqueue(new Callback<RefreshToken>() {
            @Override
            public void onResponse(Call<RefreshToken> call, retrofit2.Response<RefreshToken> response) {
                Log.d(TAG, String.valueOf(response.code()));
                if (response.code() == 200)
                    apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<RefreshToken> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads earlier payments for an appointment. isSwitched selects the variant that also sends
     * switchId. A 200 forwards the parsed reply and a 400 forwards a PreviousPaymentResponse
     * holding the server's message. Other statuses only close the spinner.
     */
    public void callPreviousPaymentAPI(Context context, int appointmentId, int switchId, boolean isSwitched, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token= Prefs.getToken(context);
        Call<PreviousPaymentResponse> previousPaymentResponseCall;
        if (isSwitched){
            previousPaymentResponseCall = getRetrofitClient().callPreviousPaymentAPIForSwitchedId(token,appointmentId, switchId);
        }else
            previousPaymentResponseCall = getRetrofitClient().callPreviousPaymentAPI(token,appointmentId);

            previousPaymentResponseCall.enqueue(new Callback<PreviousPaymentResponse>() {
                @Override
                public void onResponse(Call<PreviousPaymentResponse> call, retrofit2.Response<PreviousPaymentResponse> response) {
                    dismissDialog();
                    if (response.code() == 200)
                        apiListener.onSuccess(response.body(), response.code());
                    else if (response.code() == 400) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String msg = jObjError.getString("message");
                            PreviousPaymentResponse previousPaymentResponse = new PreviousPaymentResponse();
                            previousPaymentResponse.setMessage(msg);
                            apiListener.onSuccess(previousPaymentResponse, response.code());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<PreviousPaymentResponse> call, Throwable t) {
                    Log.e(TAG, t.toString());
                    dismissDialog();
                    apiListener.onFailed(t);
                }
        });
    }

    /**
     * Updates date of birth, gender and the other given fields. Unlike most methods here, a
     * non-200 reply goes to onFailed, wrapped in a Throwable whose message is the server's
     * "message". For example, a 400 with {"message":"Invalid date"} gives a Throwable with that
     * message. If the error body cannot be parsed, the message is null.
     */
    public void callUpdateDobAndGenderAPI(Context context, String medantaId, String dateOfBirth, String gender, String contactNumber, String email, String acceptedTncTerms, LocationForSignUp locationForSignUp, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<Profile> updateDobAndGenderCall = getRetrofitClient().callUpdateDobAndGenderAPI(token,medantaId,dateOfBirth,gender,contactNumber,email,acceptedTncTerms,locationForSignUp);
        updateDobAndGenderCall.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, retrofit2.Response<Profile> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else {
                    // Any other status is a failure, with the server's message where it gives one.
                    String msg = null;
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        msg = jObjError.getString("message");
                        System.out.println(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    apiListener.onFailed(new Throwable(msg));
                }

            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Downloads a report file by uid and its number, with no token and no spinner. The listener
     * gets the raw body to stream and must consume it.
     */
    public void downloadMenervaFile(Context context,String uid,String OBX_no,final APIListener<T> apiListener) {
        Call<ResponseBody> callDownloadMyReportsFileCall = getRetrofitClient().callDownloadMyReportsFile(uid,OBX_no);
        callDownloadMyReportsFileCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Same report download as downloadMenervaFile, with the extra sid value sent to the variant
     * that takes it.
     */
    public void downloadMenervaFileWithBodyExist(Context context,String uid, String OBX_no, String sid, final APIListener<T> apiListener) {
        Call<ResponseBody> callDownloadMyReportsOBXFilesWithBodyCall = getRetrofitClient().callDownloadMyReportsFileWithBody(uid,OBX_no,sid);
        callDownloadMyReportsOBXFilesWithBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Asks whether the given device type and current version must update, with no token and no
     * spinner. The status is not checked, so a non-2xx reply delivers a null body with its code.
     */
    public void callCheckForForceUpdateAPI(Context context,String device, String currentVersion,final APIListener<T> apiListener) {
        Call<ForceUpdate> checkForForceUpdateAPICall = getRetrofitClient().callCheckForForceUpdateAPI(device,currentVersion);
        checkForForceUpdateAPICall.enqueue(new Callback<ForceUpdate>() {
            @Override
            public void onResponse(Call<ForceUpdate> call, retrofit2.Response<ForceUpdate> response) {
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ForceUpdate> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads the doctor's slot availability for the options in the map, under a spinner.
     */
    public void callDoctorSlotsAvaiablityAPI(Context context, Map<String, String> map, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<DoctorSlotsModel> doctorSlotsAvaiablityCall = getRetrofitClient().getDoctorSlotsAPI(token,map);
        doctorSlotsAvaiablityCall.enqueue(new Callback<DoctorSlotsModel>() {
            @Override
            public void onResponse(Call<DoctorSlotsModel> call, retrofit2.Response<DoctorSlotsModel> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<DoctorSlotsModel> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Confirms a contact-number change with the OTP and the body map, and forwards the raw reply
     * and its status.
     */
    public void callChangeContactNumberByOTP(Context context,String otp, Map<String, String> body, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callChangeContactAPI = getRetrofitClient().callChangeContactAPI(token, otp, body);
        callChangeContactAPI.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Asks for a new OTP for the contact-number change, sending the body map with the stored
     * token.
     */
    public void callResendRequestOTP(Context context,Map<String, String> body, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callResendRequestOTP = getRetrofitClient().callResendOtpForChangeNumberAPI(token,body);
        callResendRequestOTP.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Schedules the given appointment. A 200 forwards the raw body. A 400 shows the server's
     * message as a Toast on mContext and then calls onSuccess with a null body and code 400. Other
     * statuses only close the spinner.
     */
    public void callAppointmentScheduleAPI(Context context,int appoinmentId,AppointmentScheduleModel appointmentScheduleModel, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callAppointmentScheduleAPI = getRetrofitClient().callScheduleAppointmentAPI(token,appoinmentId,appointmentScheduleModel);
        callAppointmentScheduleAPI.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else if (response.code() == 400){
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
                        apiListener.onSuccess(response.body(),response.code());
                        System.out.print(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Blocks slots for the given options. A 400 has its message written straight into the msg
     * field of a new BlockSlotModel, which is delivered through onSuccess with code 400. Statuses
     * other than 200 and 400 only close the spinner.
     */
    public void callBlockSlotsAPI(Context context, Map<String,String> options, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<BlockSlotModel> callGetBlockSlots = getRetrofitClient().callBlockSlotAPI(token, options);
        callGetBlockSlots.enqueue(new Callback<BlockSlotModel>() {
            @Override
            public void onResponse(Call<BlockSlotModel> call, retrofit2.Response<BlockSlotModel> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else if (response.code() == 400){
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        BlockSlotModel model = new BlockSlotModel();
                        model.msg = msg;
                        apiListener.onSuccess(model,response.code());
                        System.out.print(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<BlockSlotModel> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Creates a follow-up from the body map. Non-200 replies arrive as an AppointmentFollowUpModel
     * holding only the message. On a network failure the listener runs before the spinner is
     * closed.
     */
    public void callAppointmentFollowUp(Context context,Map<String,String> body, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<AppointmentFollowUpModel> appointmentFollowUpCall = getRetrofitClient().callAppointmentFollowUpAPI(token,body);
        appointmentFollowUpCall.enqueue(new Callback<AppointmentFollowUpModel>() {
            @Override
            public void onResponse(Call<AppointmentFollowUpModel> call, retrofit2.Response<AppointmentFollowUpModel> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        AppointmentFollowUpModel model = new AppointmentFollowUpModel();
                        model.setMessage(msg);
                        apiListener.onSuccess(model,response.code());
                        System.out.print(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppointmentFollowUpModel> call, Throwable t) {
                apiListener.onFailed(t);
                Log.e(TAG, t.toString());
                dismissDialog();
            }
        });
    }

    /**
     * Applies a coupon and delivers only the resulting fee as a String. For example, a fee of 450
     * arrives as "450" with code 200. Any other status delivers an empty string, so the listener
     * tells the cases apart by the code.
     */
    public void callApplyCoupenCodeAPI(Context context,Map<String, String> body, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<AppliedCoupenCode> appliedCoupenCodeCall = getRetrofitClient().callApplyCoupenCodeAPI(token,body);
        appliedCoupenCodeCall.enqueue(new Callback<AppliedCoupenCode>() {
            @Override
            public void onResponse(Call<AppliedCoupenCode> call, retrofit2.Response<AppliedCoupenCode> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(String.valueOf(response.body().getAppointmentFees()),response.code());
                }else{
                     apiListener.onSuccess("",response.code());
                }
            }

            @Override
            public void onFailure(Call<AppliedCoupenCode> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Creates a payment request, sending the version and user-agent strings, the stored token, the
     * query body and a fixed true. Non-200 replies arrive as a PaymentRequestResponse holding only
     * the server's message.
     */
    public void callPaymentRequestAPI(Context context, PaymentRequestQueryModel paymentRequestQueryModel, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        String deviceInformation = getDeviceInformation(context);
        String appVersion = getAppVersion(context);
        Call<PaymentRequestResponse> paymentRequestResponseCall = getRetrofitClient().callPaymentRequestAPI(appVersion,deviceInformation,token,paymentRequestQueryModel,true);
        paymentRequestResponseCall.enqueue(new Callback<PaymentRequestResponse>() {
            @Override
            public void onResponse(Call<PaymentRequestResponse> call, retrofit2.Response<PaymentRequestResponse> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else{
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        PaymentRequestResponse paymentRequestResponse = new PaymentRequestResponse();
                        paymentRequestResponse.setMessage(msg);
                        apiListener.onSuccess(paymentRequestResponse,response.code());
                        System.out.print(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<PaymentRequestResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);

            }
        });
    }

    /**
     * Unblocks a slot, passing the two string values in the order given, and forwards the raw
     * reply and status.
     */
    public void callUnblockSlotAPI(Context context, String s, String s1, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callUnblockSlots = getRetrofitClient().callUnblockSlot(token, s, s1);
        callUnblockSlots.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Sends the transaction result options and delivers the URL of the last request that reached
     * the network, as a String. Because OkHttp follows redirects, networkResponse().request() is
     * the final hop: if the server redirects to a result page, the listener gets that page's URL.
     * A missing network response leads to onFailed with a Throwable that has no message.
     */
    public void callTransactionResponseAPI(Context context, Map<String,String> options, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callTransactionResponse = getRetrofitClient().callTransactionResponseAPI(token,options);
        callTransactionResponse.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();

                if (response.code()==200){
                    // This branch assumes networkResponse() is non-null, which holds when the
                    // reply came from the network rather than only from a cache.
                    String s = response.raw().networkResponse().request().url().url().toString();
                    apiListener.onSuccess(s, response.code());
                } else{
                    // For non-200 codes the URL is still delivered through onSuccess, with that
                    // code, whenever the network response and its request URL are present.
                    if(response != null && response.raw() != null) {
                        Response raw = response.raw();
                            if (raw != null) {
                                okhttp3.Response networkResponse = raw.networkResponse();
                                if (networkResponse != null && networkResponse.request() != null && networkResponse.request().url() != null && networkResponse.request().url().url() != null) {
                                    String s = networkResponse.request().url().url().toString();
                                    apiListener.onSuccess(s, response.code());
                                } else {
                                    apiListener.onFailed(new Throwable());
                                }
                            } else {
                                apiListener.onFailed(new Throwable());
                            }
                    }else{
                        apiListener.onFailed(new Throwable());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Updates the coupon code from the given HashMap and forwards the raw reply and status.
     */
    public void callUpdateCoupnCode(Context context, HashMap<String, String> map, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callUpdateCouponCode = getRetrofitClient().callUpdateCouponCode(token,map);
        callUpdateCouponCode.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads the medication list with the given options, under a spinner.
     */
    public void callMyMedicationListAPI(Context context, Map<String, String> options, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MyMedicationListResponse> callMyMedicationListAPIResponse = getRetrofitClient().callMyMedicationListAPI(token,options);
        callMyMedicationListAPIResponse.enqueue(new Callback<MyMedicationListResponse>() {
            @Override
            public void onResponse(Call<MyMedicationListResponse> call, retrofit2.Response<MyMedicationListResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<MyMedicationListResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Places a new medicine order. A 200 forwards the raw body. A 400 reads the server's message
     * only to print it and calls onSuccess with a null body and code 400. Other statuses only
     * close the spinner.
     */
    public void callPlaceNewOrderAPI(Context context, PlaceNewOrderBody placeNewOrderBody, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<ResponseBody> callPlaceNewOrderAPIResponse = getRetrofitClient().callPlaceNewOrderAPI(token,placeNewOrderBody);
        callPlaceNewOrderAPIResponse.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else if (response.code() == 400){
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        apiListener.onSuccess(response.body(),response.code());
                        System.out.print(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads one medication order's details by the given id string, under a spinner.
     */
    public void callMedicationOrderDetail(Context context, String s, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<MedicationOrderDetailResponse> callCallGetOrderDetailAPIResponse = getRetrofitClient().callGetOrderDetailAPI(token,s);
        callCallGetOrderDetailAPIResponse.enqueue(new Callback<MedicationOrderDetailResponse>() {
            @Override
            public void onResponse(Call<MedicationOrderDetailResponse> call, retrofit2.Response<MedicationOrderDetailResponse> response) {
                Log.d(TAG, String.valueOf(response.code()));
                dismissDialog();
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<MedicationOrderDetailResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Downloads a prescription by the given string, with no context, spinner or token, so it can
     * run from code that has no activity. The listener must consume the raw body.
     */
    public void downloadPrescription(String ss, final APIListener<T> apiListener) {
        Call<ResponseBody> call = getRetrofitClient().callDownloadPrescription(ss);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                apiListener.onSuccess(response.body(),response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Makes an instant booking from the map. A 200 forwards the parsed reply; a 400 forwards an
     * InstantBookingResponse holding the server's message. Other statuses only close the spinner.
     */
    public void callInstantBooking(Context context, Map<String, String> map, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<InstantBookingResponse> callInstantBookingCall = getRetrofitClient().callInstantBooking(token,map);
        callInstantBookingCall.enqueue(new Callback<InstantBookingResponse>() {
            @Override
            public void onResponse(Call<InstantBookingResponse> call, retrofit2.Response<InstantBookingResponse> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else if (response.code() == 400){
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        InstantBookingResponse instantBookingResponse = new InstantBookingResponse();
                        instantBookingResponse.setMessage(msg);
                        apiListener.onSuccess(instantBookingResponse,response.code());
                        System.out.print(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<InstantBookingResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Books a vaccination slot at the location with the given id. A 400 delivers a
     * CovidVaccinationResponse holding the server's message; statuses other than 200 and 400 only
     * close the spinner.
     */
    public void bookCovidVaccinationAppointment(Context context, int locationId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        String token = Prefs.getToken(context);
        Call<CovidVaccinationResponse> covidVaccinationResponseCall = getRetrofitClient().bookCovidVaccinationAppointment(token,locationId);
        covidVaccinationResponseCall.enqueue(new Callback<CovidVaccinationResponse>() {
            @Override
            public void onResponse(Call<CovidVaccinationResponse> call, retrofit2.Response<CovidVaccinationResponse> response) {
                dismissDialog();
                if (response.code() == 200){
                    apiListener.onSuccess(response.body(),response.code());
                }else if (response.code() == 400){
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String msg = jObjError.getString("message");
                        CovidVaccinationResponse covidVaccinationResponse = new CovidVaccinationResponse();
                        covidVaccinationResponse.setMessage(msg);
                        apiListener.onSuccess(covidVaccinationResponse,response.code());
                        System.out.print(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<CovidVaccinationResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Asks whether the instant-booking button should be offered. A non-200 reply goes to onFailed
     * with a Throwable that has no message, so the listener cannot tell it apart from a network
     * error by its message.
     */
    public void checkInstantButtonAPI(Context context, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ResponseBody> callCheckInstantButtonAPI = getRetrofitClient().callCheckInstantButtonAPI();
        callCheckInstantButtonAPI.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                if (response.code() == 200){
                    Integer apiResponseCode = response.code();
                    apiListener.onSuccess(response.body(),apiResponseCode);
                }
                else {
                    apiListener.onFailed(new Throwable());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Same check for the vaccine button, with no spinner, so it can run while a screen is being
     * built. Non-200 replies go to onFailed with a message-less Throwable.
     */
    public void checkVaccineButtonAPI(Context context, final APIListener<T> apiListener) {
        Call<ResponseBody> callCheckVaccineButtonAPI = getRetrofitClient().callCheckVaccineButtonAPI();
        callCheckVaccineButtonAPI.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.code() == 200){
                    Integer aPIResponseCode = response.code();
                    apiListener.onSuccess(response.body(),aPIResponseCode);
                }
                else {
                    apiListener.onFailed(new Throwable());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Loads the locations for doctor search under a spinner. Non-200 replies go to onFailed, and
     * on a network failure the listener runs before the spinner is closed.
     */
    public void callDoctorSearchLocationAPI(Context context, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<List<DoctorSearchLocationItem>> callLocationFetchAPI = getRetrofitClient().callDoctorSearchLocationAPI();
        callLocationFetchAPI.enqueue(new Callback<List<DoctorSearchLocationItem>>() {
            @Override
            public void onResponse(Call<List<DoctorSearchLocationItem>> call, retrofit2.Response<List<DoctorSearchLocationItem>> response) {
                dismissDialog();
                if (response.code() == 200){
                    Integer aPIResponseCode = response.code();
                    apiListener.onSuccess(response.body(),aPIResponseCode);
                }
                else {
                    apiListener.onFailed(new Throwable());
                }
            }

            @Override
            public void onFailure(Call<List<DoctorSearchLocationItem>> call, Throwable t) {
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Loads the vaccination locations. It works like callDoctorSearchLocationAPI, with non-200
     * replies sent to onFailed.
     */
    public void getCovidLocations(Context context, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<List<CovidLocation>> getCovidLocationsCall = getRetrofitClient().getCovidLocations();
        getCovidLocationsCall.enqueue(new Callback<List<CovidLocation>>() {
            @Override
            public void onResponse(Call<List<CovidLocation>> call, retrofit2.Response<List<CovidLocation>> response) {
                dismissDialog();
                if (response.code() == 200){
                    Integer aPIResponseCode = response.code();
                    apiListener.onSuccess(response.body(),aPIResponseCode);
                }
                else {
                    apiListener.onFailed(new Throwable());
                }
            }

            @Override
            public void onFailure(Call<List<CovidLocation>> call, Throwable t) {
                apiListener.onFailed(t);
                dismissDialog();

            }
        });
    }

    /**
     * Requests an OTP for the given body and forwards the parsed reply or null with its status.
     */
    public void callGenerateOTP(Context context, app.model.GenerateOTP generateOTP, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<app.model.GetOTP> call = getRetrofitClient().callGenerateOTP(generateOTP);
        call.enqueue(new Callback<app.model.GetOTP>() {
            @Override
            public void onResponse(Call<app.model.GetOTP> call, retrofit2.Response<app.model.GetOTP> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(), response.code());
            }

            @Override
            public void onFailure(Call<app.model.GetOTP> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Asks for the OTP for the contact number to be sent again, and forwards the raw body and
     * status.
     */
    public void callResendOTP(Context context, String contactNumber, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ResponseBody> call = getRetrofitClient().callResendOTP(contactNumber);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(), response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Checks an OTP for the contact number and forwards the raw body and status. The listener
     * decides from the code whether the OTP passed.
     */
    public void callVerifyOTP(Context context, String contactNumber, String otp, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<ResponseBody> call = getRetrofitClient().callVerifyOTP(contactNumber, otp);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(), response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Lists the patients tied to a contact number, sending the OTP with it, and forwards the list
     * or null with its status.
     */
    public void getPatientList(Context context, String contactNumber, String otp, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<List<app.model.Patient>> call = getRetrofitClient().getPatientList(contactNumber, otp);
        call.enqueue(new Callback<List<app.model.Patient>>() {
            @Override
            public void onResponse(Call<List<app.model.Patient>> call, retrofit2.Response<List<app.model.Patient>> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(), response.code());
            }

            @Override
            public void onFailure(Call<List<app.model.Patient>> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Logs in as the chosen patient with contact number, OTP and patient id. The listener gets the
     * parsed Login or null, together with the status.
     */
    public void otpLogin(Context context, String contactNumber, String otp, String patientId, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<Login> call = getRetrofitClient().otpLogin(contactNumber, otp, patientId);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, retrofit2.Response<Login> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(), response.code());
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Registers a new patient from a raw Gson JsonObject, which Gson serialises as it is, and
     * forwards the parsed NewPatient or null with the status.
     */
    public void registerPatient(Context context, com.google.gson.JsonObject patient, final APIListener<T> apiListener) {
        showProgressDialog(context);
        Call<app.model.NewPatient> call = getRetrofitClient().registerPatient(patient);
        call.enqueue(new Callback<app.model.NewPatient>() {
            @Override
            public void onResponse(Call<app.model.NewPatient> call, retrofit2.Response<app.model.NewPatient> response) {
                dismissDialog();
                apiListener.onSuccess(response.body(), response.code());
            }

            @Override
            public void onFailure(Call<app.model.NewPatient> call, Throwable t) {
                Log.e(TAG, t.toString());
                dismissDialog();
                apiListener.onFailed(t);
            }
        });
    }

    /**
     * Records the context in mContext first, so dismissDialog can later check the same activity.
     * For the two known activity types, showing is skipped while the activity is finishing. Any
     * earlier spinner is then dismissed and a new one is built. The dialog is not cancelable, so
     * Back cannot close it and it stays up until a callback calls dismissDialog.
     */
    public void showProgressDialog(Context context) {
        mContext = context;
        if(context instanceof MedantaDashboardActivity) {
            MedantaDashboardActivity activity = (MedantaDashboardActivity) context;
            if (activity != null && activity.isFinishing()) {
                return;
            }
        }
        else if(context instanceof MainActivity){
            MainActivity activity = (MainActivity) context;
            if (activity != null && activity.isFinishing()) {
                return;
            }
        }

        // A dialog still shown for an earlier request of this handler goes before its reference does.
        dismissDialog();
        // The dialog is bound to the given context, which should be an activity: a dialog window
        // needs an activity's window token.
        mProgressDialog = new Dialog(context);

        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progress_dialog, null);
        ImageView gifViewSpinner = v.findViewById(R.id.gif_spinner);

        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(gifViewSpinner);
        // Glide loads the animated spinner with the application context, so the load is not tied
        // to the activity's lifecycle and is not cleared when that activity stops.
        Glide.with(context.getApplicationContext()).load(R.raw.spinner).into(imageViewTarget);

        mProgressDialog.setContentView(v);
        mProgressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Removing the dim flag leaves the screen behind at full brightness; together with the
        // transparent background, only the spinner itself is visible.
        mProgressDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Closes the current spinner if it is showing. Retrofit delivers callbacks on the Android main
     * thread, so this window work runs on the thread that owns the dialog. When the stored
     * activity is finishing or destroyed, the method returns without touching the dialog, so no
     * window operation runs for an activity that is going away.
     */
    public void dismissDialog() {
        if(mContext instanceof MedantaDashboardActivity) {
            MedantaDashboardActivity activity = (MedantaDashboardActivity) mContext;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        else if(mContext instanceof MainActivity){
            MainActivity activity = (MainActivity) mContext;
            if (activity != null && activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        // Only the dialog held in mProgressDialog is closed. If two requests on one handler
        // overlap, the first reply closes the second request's spinner, because the first spinner
        // was already dismissed when the second one opened.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }
}

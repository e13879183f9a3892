/*
 * Defines the HTTP calls a patient and doctor app makes to its backend as a Retrofit service
 * interface. The calls cover sign-in by password or one-time code, profiles and family members,
 * doctor search, appointment booking and changes, payments, chat queries, documents, medication
 * orders and video-consultation data. Retrofit turns each abstract method into a request built
 * from its annotations. Every method returns a Call that sends nothing until the caller executes
 * or enqueues it. No state lives here: authenticated calls take the session token as an argument
 * every time, and several methods share one endpoint, differing only in extra parameters such as a
 * switched member id.
 */
package app.api;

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
import app.zoom_sdk.model.ConferenceData;
import app.zoom_sdk.model.ZoomAPIResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface APIInterface {
    /*****************************************Login****************************************************/
    @FormUrlEncoded
    @POST("login")
    Call<Login> callLoginApi(@Header("AppVersion") String appVersion,
                             @Header("User-Agent") String agent,
                             @Field("username")String username,
                             @Field("password")String password);

    /*****************************************Refresh Token****************************************************/
    @GET("rest/api/refresh")
    Call<RefreshToken> callRefreshTokenAPI(@Header("X-AuthToken") String token);

    /*****************************************OTP Verify API****************************************************/
    @POST("rest/api/verifyotp")
    Call<ResponseBody> callOtpAPI(@Body VerifyOTP verifyOTP);

    /*****************************************OTP Verify API****************************************************/
    @POST("rest/api/verifyotp")
    Call<ResponseBody> callVerifyOtpForMedantaId(@Body VerifyOTP verifyOTP);
    /*-------------------------------------------Link Family Member Verify OTP-------------------------------------*/

    @PUT("rest/api/family/member/verifyotp")
    Call<ResponseBody> callOtpAPIForLinkFamilymember(@Header("X-AuthToken") String token, @Query("familyMember") int memberId, @Query("otp") String otp);


    /*********************************************OTP Resend API************************************************/

    @GET("rest/api/resendotp")
    Call<ResponseBody> callResendOTPAPI(@Query("email") String email);

    /*-------------------------------------------Resend otp for chnage phone number-------------------------------------*/

    @GET("rest/api/pendingChangeContact/resendotp")
    Call<ResponseBody> callResendOtpForChangeNumberAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> optionalParams);

    /**
     * Sends the address as the only query parameter and carries no token, so it can run before any
     * session exists. Retrofit URL-encodes the value, so an address containing a plus sign reaches
     * the server with the plus escaped rather than read as a space. The reply comes back as a raw
     * ResponseBody, which leaves the caller to judge the result from the HTTP status and content.
     * The caller must also close that body once it has been read.
     */
    @GET("rest/api/checkemail")
    Call<ResponseBody> checkEmail(@Query("email") String email);


    /*********************************** Download File API*********************************/

    @GET("rest/api/getUploadedFileFromApi/{document_type}/{name}")
    Call<ResponseBody> callDownLoadFile(@Header("X-AuthToken") String token, @Path(value = "document_type", encoded = false) String doc,
                                        @Path(value = "name", encoded = false) String name);


    /*************************************************Reason Type API *****************************************/
    @GET("rest/api/user/dropdown")
    Call<List<ReasonType>> callReasonTypeAPI(@Header("X-AuthToken") String token, @Query("type") String forCancellationOrReschedule);
    /*****************************************Search City **************************************************/
    @GET("rest/api/citystate")
    Call<List<Cities>> callGetCitiesAPI(@Header("X-AuthToken") String token, @Query("term") String module );

    /*****************************************Search Disease **************************************/
    @GET("rest/api/{path}")
    Call<Disease>callGetDiseaseAPI(@Path("path") String path, @Query("term") String module, @Query("property") String property );
    /*****************************************SignUp2 **************************************/
    @POST("rest/api/signup")
    Call<SignUp> callSignUpAPI(@Body SignUp signUp, @Query("createMphrx") String value);

    /*****************************************Update Gender And DOB**************************************/
    @PUT("rest/api/user/update/genderanddob/{patient_id}")
    Call<Profile> callUpdateDobAndGenderAPI (@Header("X-AuthToken") String token,@Path("patient_id") String patientId, @Query("dob") String dob,
                                             @Query("gender") String gender, @Query("city") String city, @Query("state") String state, @Query("country") String country,@Query("Location") LocationForSignUp myLoctaion);

    /*****************************************Upload Document API**************************************/
    @Multipart
    @POST("rest/api/fileupload/documents")
    Call<List<FileUpload>> callFileUploadAPI(@Header("X-AuthToken") String token, @Part MultipartBody.Part file);


    /*****************************************Appointment API **************************************/
    @POST("rest/api/user/appointment")
    Call<Appointment> callAppointmentAPI(@Header("AppVersion") String appVersion, @Header("User-Agent") String agent,@Header("X-AuthToken") String token, @Body PatientQueryPost queryPost);

    /*****************************************Appointment API For Self Schedule **************************************/
    @POST("rest/api/user/appointment")
    Call<Appointment> callAppointmentForSelfScheduleAPI(@Header("AppVersion") String appVersion, @Header("User-Agent") String agent,@Header("X-AuthToken") String token, @Query("selfSchedule") boolean selfSchedule, @Body PatientQueryPost queryPost);

    /*****************************************Questionnaire For Appointment **************************************/
    @PUT("rest/api/appointment/{id}")
    Call<HelpToDoctorResponse> helpToDoctorsAPI(@Header("X-AuthToken") String token, @Path("id") String id, @Body QuestionnaireForAppointment questionnaire);

    /*********Device Register**************/
    @POST("rest/api/{register}/device")
    Call<ResponseBody> callDeviceRegister(@Header("X-AuthToken") String token, @Path("register") String register, @Body DeviceToken device);
    /*****************************************FOrce Update API **************************************/
    @GET("rest/api/forcedUpdate/verify")
    Call<ForceUpdate> callCheckForForceUpdateAPI(@Query("deviceName") String deviceName , @Query("versionNum") String versionCode);

    /*********************************** Logout API*********************************/
    @POST("logout")
    Call<ResponseBody> callLogoutAPI(@Header("X-AuthToken") String token, @Body Logout logout);

    /*********************************** MY Appointment Detail API*********************************/
    @GET("rest/api/appointment/{id}")
    Call<MyAppointmentDetailResponse> callMyAppointmentDetailAPI(@Header("X-AuthToken") String token, @Path("id") int id);

    /*------------- This Api for Executive to get self appointment detail.------------*/
    @GET("rest/api/appointment/{id}")
    Call<MyAppointmentDetailResponse> callMyAppointmentDetailAPIForSwitchId(@Header("X-AuthToken") String token, @Path("id") int id, @Query("switchedId") int switchedId);
    /*********************************** Consultation API*********************************/
    @GET("rest/api/consultations/{doctor_id}")
    Call<List<DoctorConsultation>> callConsultationAPI(@Header("X-AuthToken") String token, @Path("doctor_id") int id);

    /*********************************** Forgot Password*********************************/
    @POST("rest/api/password/forgot")
    Call<ForgotPasswordResponse> callForgotPasswordAPI(@Body ForgotPassword forgotPassword);

    /*********************************** Change Password*********************************/
    @PUT("rest/api/password/update")
    Call<ChangePasswordResponse> callChangePasswordAPI(@Header("X-AuthToken") String token, @Body ChangePasswordData changePasswordData);

    /*********************************** Change Password After Forgot Password*********************************/
    @POST("rest/api/password/change")
    Call<ResetPasswordMedanta> callChangePasswordAfterForgotAPI(@Body ChangePassword changePassword);
    /*----------Change Password after retrieve Medanta Id---------------*/
    @POST("rest/api/password/change")
    Call<ResetPasswordMedanta> callChangePasswordForMedantaAPI(@Body ChangePasswordForMedantaId changePasswordForMedantaId);


    /*********************************** VerifyOTP  After Forgot Password*********************************/
    @POST("rest/api/password/forgot/verifyotp")
    Call<ResponseBody> callVerifyOtpForForgotPasswordId(@Body VerifyOTP verifyOTP);

    /*********************************** Terms and Condition API*********************************/
    @PUT("rest/api/user/accept/terms")
    Call<ResponseBody> calltermsAndConditionAPI(@Header("X-AuthToken") String token);

    /*********************************** Read Appointment API*********************************/
    @PUT("rest/api/readupdate")
    Call<ResponseBody> callReadAppointmentAPI(@Header("X-AuthToken") String token, @Query("updateids") String appointmentId);

    /*********************************** Notify Coordinater API*********************************/
    @POST("rest/api/coordinator/notify")
    Call<ResponseBody> callNotifyCordinaterAPI(@Header("X-AuthToken") String token, @Body BlankBody blankBody);

    /*********************************** Profile  API*********************************/

    @GET("rest/api/user/profile")
    Call<Profile> callProfile(@Header("X-AuthToken") String token);

    /*********************************** Delete User API*********************************/

    @DELETE("rest/api/user/delete")
    Call<DeleteUser> callDeleteUserAPI(@Query("email") String email);

    /*********************************** Edit Profile API*********************************/

    @PUT("rest/api/patient/address")
    Call<ResponseBody> callEditProfileAPI(@Header("X-AuthToken") String token, @Query("switchedId") int id, @Body EditAddress editAddress);

    /*********************************** Doctor Slots API*********************************/
    @GET("rest/api/user/patient/availablity")
    Call<DoctorSlotsModel> getDoctorSlotsAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> options);

    /*********************************** Upload API*********************************/
    @PUT("rest/api/user/appointment/reply/awaiting/{awaiting_detail_id}")
    Call<MyAppointmentDetailResponse> callAllUploadedFileAPI(@Header("X-AuthToken") String token, @Path("awaiting_detail_id") int awaiting_detail_id, @Body AllUpdoadedBody allUpdoadedBody);

    /*-------------- This Api for Executive to upload self docs on the behalf of familymember--------------*/

    @PUT("rest/api/user/appointment/reply/awaiting/{awaiting_detail_id}")
    Call<MyAppointmentDetailResponse> callAllUploadedFileForSwitchIdAPI(@Header("X-AuthToken") String token, @Path("awaiting_detail_id") int awaiting_detail_id, @Body AllUpdoadedBody allUpdoadedBody, @Query("switchedId") String id);

    /*********************************** Search Doctor API*********************************/
    @GET("rest/api/doctors/rank")
    Call<SearchedDoctors> searchDoctor(@Query("term") String term, @Query("property") String property, @Query("gender") String gender, @Query("doctorType") String doctorType, @Query("size") int size, @Query("sort") String sort, @Query("page") int page);

    /**
     * Hits the same ranked-search endpoint as searchDoctor and adds a location filter as its first
     * parameter. Retrofit appends query pairs in parameter order, so that filter leads the query
     * string. Because size and page are primitives, every request carries them: with size 10 and
     * page 2 the query ends in size=10&sort=…&page=2. A null term, property, gender, doctorType or
     * sort is dropped rather than sent empty.
     */
    @GET("rest/api/doctors/rank")
    Call<SearchedDoctors> searchDoctorWithLocation(@Query("medantaLocationId") String location, @Query("term") String term, @Query("property") String property, @Query("gender") String gender, @Query("doctorType") String doctorType, @Query("size") int size, @Query("sort") String sort, @Query("page") int page);

    /**
     * Unlike the other rank searches, this one sends no page parameter at all. The
     * showNegativeWeightage flag is a primitive boolean, so it goes out as true or false on every
     * call and is never omitted. Choosing between this method and searchDoctor therefore decides
     * whether the flag appears in the request at all. The return type is the same SearchedDoctors
     * model as the other searches, so the caller can handle the reply the same way.
     */
    @GET("rest/api/doctors/rank")
    Call<SearchedDoctors> searchDoctorWithNegativeWeightage(@Query("term") String term, @Query("property") String property, @Query("gender") String gender, @Query("doctorType") String doctorType, @Query("size") int size, @Query("sort") String sort, @Query("showNegativeWeightage") boolean showNegativeWeightage);
    /*********************************** See All Doctor API*********************************/
    @GET("rest/api/doctors/rank")
    Call<SearchedDoctors> searchDoctorForSeeAll(@Query("term") List<String> doctorName, @Query("property") String property, @Query("gender") String gender, @Query("doctorType") String doctorType, @Query("size") int size);

    /**
     * The term parameter is a List, which Retrofit expands into one repeated query pair per
     * element. Names ["A", "B"] produce term=A&term=B. An empty or null list adds no term pair at
     * all, and any null element inside the list is skipped. The location filter and size otherwise
     * match searchDoctorWithLocation. No page or sort parameter is sent, so the request covers
     * only what the size allows.
     */
    @GET("rest/api/doctors/rank")
    Call<SearchedDoctors> searchDoctorForSeeAllWithLocation(@Query("medantaLocationId") String location, @Query("term") List<String> doctorName, @Query("property") String property, @Query("gender") String gender, @Query("doctorType") String doctorType, @Query("size") int size);

    /*********************************** Cancel Upload API*********************************/
    @POST("rest/api/remove/{file_id}/appointment/{appointment_id}")
    Call<ResponseBody> callCancelUploadAPI(@Header("X-AuthToken") String token, @Path("file_id") int fId, @Path("appointment_id") int appId);

    /*********************************** Cancel Request API*********************************/
    @POST("rest/api/userDirectCancel/appointment/cancel/{appointment_id}")
    Call<MyAppointmentDetailResponse> callCancelRequestAPI(@Header("X-AuthToken") String token, @Path("appointment_id") int appId, @Query("reasonCode") String type);

    /*-------------------This Api for Executive to send cancellation request on behalf of family member------------*/

    @POST("rest/api/userDirectCancel/appointment/cancel/{appointment_id}")
    Call<MyAppointmentDetailResponse> callCancelRequestForSwitchIdAPI(@Header("X-AuthToken") String token, @Path("appointment_id") int appId, @Query("switchedId") String swithciId, @Query("reasonCode") String type);

    /*********************************** Reschedule Request API*********************************/
    @POST("rest/api/user/appointment/request/reschedule")
    Call<ResponseBody> callRescheduleAppointmentAPI(@Header("X-AuthToken") String token, @Body RescheduleAndCancelPost rescheduleAndCancelPost);

    /*-------------------------This Api for Executive to send Reschedule request on behalf of family member----------------------------*/

    @POST("rest/api/user/appointment/request/reschedule")
    Call<ResponseBody> callRescheduleAppointmentForSwitchAPI(@Header("X-AuthToken") String token, @Body RescheduleAndCancelPost rescheduleAndCancelPost, @Query("switchedId")String id);

    /*********************************** Payment Reciept API*********************************/
    @GET("rest/api/patient/payment")
    Call<PaymentReciptResponse> callPaymentRecieptAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> options);
    /*********** Order Response****************/
    @GET("rest/api/transaction/checksum/generate")
    Call<OrderResponse> getOrderResponse(@Header("X-AuthToken") String token, @Query ("appointmentid") int id, @Query("redirectUrl") String url , @Query("mobileApp") boolean type);

    /*********** Payment Request ****************/
    @POST("/rest/api/prepayment/paymentRequest")
    Call<PaymentRequestResponse> callPaymentRequestAPI(@Header("AppVersion") String appVersion, @Header("User-Agent") String agent, @Header("X-AuthToken") String token, @Body PaymentRequestQueryModel model, @Query("mobileApp") boolean mobileApp);

    /*********** Transaction Response ****************/
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("rest/api/transaction/response")
    Call<ResponseBody> callTransactionResponseAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> options);

    /*********** Checksum ****************/

    @POST("rest/api//transaction/mobile/checksum/generate")
    Call<ResponseBody> getCheckSUMAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> options);

    /*********** CovidVaccination ***************/
    @GET("rest/api/consult/vaccine")
    Call<CovidVaccinationResponse> bookCovidVaccinationAppointment(@Header("X-AuthToken") String token, @Query("locationId") int locationType);

    /**
     * Needs neither a token nor any parameters, so the list can be fetched before sign-in. The
     * JSON array in the reply maps straight onto a List of CovidLocation. A parse failure or
     * non-success status surfaces through the Call's callback or response rather than as a thrown
     * exception from this method.
     */
    @GET("rest/api/consult/vaccine/location")
    Call<List<CovidLocation>> getCovidLocations();

    /*********************************** PreviousPayment API*********************************/

    @GET("rest/api/payment/previous")
    Call<PreviousPaymentResponse> callPreviousPaymentAPI(@Header("X-AuthToken") String token, @Query("appointmentid") int appointmentId);

    /*------ this Api to fetch Previous payment API for family members account-------*/

    @GET("rest/api/payment/previous")
    Call<PreviousPaymentResponse> callPreviousPaymentAPIForSwitchedId(@Header("X-AuthToken") String token, @Query("appointmentid") int appointmentId,@Query("switchedId") int switchedId);

    /*********************************** Refine Appointment***************************************************/

    @GET("rest/api/patientappointments")
    Call<MyAppointmentResponse> callRefineAppointmentsAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> options);

    /*********************************** Past and Upcoming Appointments***************************************************/

    @GET("rest/api/patientappointments")
    Call<MyAppointmentResponse> callMyPastAppointmentsForPatientAPI(@Header("X-AuthToken") String token, @Query("switchedId") int switchedId, @Query("appointmentDateTo") String appointmentDateTo, @Query("sort") String sort);

    /**
     * Targets the same patientappointments endpoint as the refine and past-appointment calls, but
     * takes every filter through a QueryMap, so the caller decides which keys go out. Retrofit
     * rejects a null key or null value in that map with an IllegalArgumentException when the
     * request is built. Absent filters must therefore be left out of the map rather than put in as
     * null. Map entries are URL-encoded, since the map is not marked as pre-encoded.
     */
    @GET("rest/api/patientappointments")
    Call<MyAppointmentResponse> callMyUpcomingAppointmentsForPatientAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> options);

    /*********************************** Updates Count***************************************************/

    @GET("rest/api/user/updates/count")
    Call<Count> callCountAPIForUpdates(@Header("X-AuthToken") String token, @Query("id") int id);

    /*********************************** Notifications ***************************************************/

    @GET("rest/api/appointment/updates")
    Call<UserUpdatesResponse> callUserUpdatesAPI(@Header("X-AuthToken") String token, @Query("page") int pageNumber, @Query("size") int pageSize, @Query("sort") String sortValue);

    /*-------------This Api to fetch userUpdates for linkMember accounts-------------------*/
    @GET("rest/api/appointment/updates")
    Call<UserUpdatesResponse> callUserSwitchProfileAPI(@Header("X-AuthToken") String token, @Query("switchedId") int member_id, @Query("page") int pageNumber, @Query("size") int pageSize, @Query("sort") String sortValue);

    /*********************************** ChatApi ***************************************************/

    @GET("rest/api/appointment/{id}/consultationQueries")
    Call<ConsultionQueries> callConsultionQueriesAPI(@Header("X-AuthToken") String token, @Path("id") int appId, @Query("sort") String name);

    /*-----------------this Api to call Consultion Queries for familyMembers account-------------*/

    @GET("rest/api/appointment/{id}/consultationQueries")
    Call<ConsultionQueries> callConsultionQueriesForFamilyMemberAPI(@Header("X-AuthToken") String token, @Path("id") int appId,@Query("switchedId") String id, @Query("sort") String name);


    /**
     * Posts the message as a request body that Retrofit's converter serializes from ChatQuery. The
     * request carries only the session token and no switched id.
     * callConsultionQueryForFamilyMemberAPI reaches the same path and adds a switchedId query
     * parameter to send the query for a linked member. Both return the typed ChatResponse model
     * rather than a raw body.
     */
    @POST("rest/api/appointment/consultationQuery")
    Call<ChatResponse> callConsultionQueryAPI(@Header("X-AuthToken") String token, @Body ChatQuery chatQuery);

    /*-------------This Api to send chatQuery behalf of familyMember-------------*/

    @POST("rest/api/appointment/consultationQuery")
    Call<ChatResponse> callConsultionQueryForFamilyMemberAPI(@Header("X-AuthToken") String token, @Query("switchedId") String userId, @Body ChatQuery chatQuery);

    /*------------Select Document-----------------*/
    @PUT("rest/api/appointment/{appointment_id}/updateDocuments")
    Call<ResponseBody> callUploadDocumentAPI(@Header("X-AuthToken") String token, @Path("appointment_id") int appId, @Query("uploadDocumentId") String docId);

    /*******************OneMg Apis*****************/
    /*************************************Place New Order****************************************************/
    @POST("rest/api/medication/order/create")
    Call<ResponseBody> callPlaceNewOrderAPI(@Header("X-AuthToken") String token, @Body PlaceNewOrderBody orderBody);

    @Multipart
    @POST("rest/api/medication/prescription")
    Call<FileUploadForOneMg> callFileUploadAPIForOneMg(@Header("X-AuthToken") String token, @Part MultipartBody.Part file);
    /*********************************** Search City All ***************************************************/
    @GET("rest/api/medication/citystate")
    Call<List<CitiesFoOneMg>> callGetCitiesAPIForOneMg(@Header("X-AuthToken") String token, @Query("term") String term);
    /*****************************************My Medication List***************************************************/
    @GET("/rest/api/medication/order")
    Call<MyMedicationListResponse> callMyMedicationListAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> options);
    /*****************************************Order Details List***************************************************/
    @GET("/rest/api/medication/order/{orderId}")
    Call<MedicationOrderDetailResponse> callGetOrderDetailAPI(@Header("X-AuthToken") String token, @Path("orderId") String orderId);
    /*****************************************Download Prescription API***************************************************/
    @GET
    @Headers("Content-Type: application/json")
    Call<ResponseBody> callDownloadPrescription(@Url String url);

    /*****************************************Download MYFile***************************************************/
    @Headers("Content-Type: application/json")
    @POST
    Call<ResponseBody> callDownloadMyReportsFileWithBody(@Header("x-auth-token") String s, @Url String url, @Body String body);

    @POST
    Call<ResponseBody> callDownloadMyReportsFile(@Header("x-auth-token") String s, @Url String url);
    /*****************************************ZOOM Calls *************************************************/
    @GET("rest/api/conference/getmeetingid/{app_id}")
    Call<ConferenceData> callGetConferneceData(@Header("X-AuthToken") String token, @Path("app_id") String appId);

    /*-----------------------This Api to call zoom details on behalf of family member------------------------*/
    @GET("rest/api/conference/getmeetingid/{app_id}")
    Call<ConferenceData> callGetConferneceDataForSwitchId(@Header("X-AuthToken") String token, @Path("app_id") String appId, @Query("switchedId") int switchedId);

    /**
     * Uses a v1 path rather than the rest/api prefix of the other calls, so it resolves to a
     * different tree under whatever base URL the creating Retrofit instance has. It carries no
     * token header and posts no body. Every value travels in the query map, and each key and value
     * goes out URL-encoded in the query string. A null key or value in that map makes Retrofit
     * throw instead of sending.
     */
    @POST("v1/user/getbyemail")
    Call<ZoomAPIResponse> callGetUserProfileForZoom(@QueryMap Map<String, String> options);

    /*****************************************Retrieve Token API***************************************************/
    @GET("rest/api/medanta/retrievetoken")
    Call<MPHRXToken> callGetRetrieveTokenAPI(@Header("X-AuthToken") String token);
    /*****************************************Retrieve Medanta Id API for MPHRX***************************************************/
    @GET("rest/api/medanta/retrieve")
    Call<RetrieveMedantaId> callRetrieveMedanataId(@QueryMap Map<String, String> option);
    /*****************************************Activate Medana ID API***************************************************/
    @PUT("rest/api/medanta/activate")
    Call<ActivateMedanta> callActivateMedantaId(@Query("contact") String contact, @Query("isdcode") String isdcode,@Query("medanta") String medanta);
    /*****************************************Activate Medana ID API with Enterd Email ***************************************************/

    @PUT("rest/api/medanta/activate")
    Call<ActivateMedanta> callActivateMedantaIdWithEmail(@Query("contact") String contact, @Query("isdcode") String isdcode,@Query("medanta") String medanta, @Query("email") String email);
    /*****************************************Register Medanta User API***************************************************/

    @POST("rest/api/medantauser")
    Call<MedantaUserResponse> callRegisterMedantaUser(@Header("X-AuthToken") String token, @Body MedantaPost medantaPost);

    /*************Apply Coupen Code **************/
    @GET("/rest/api/coupons")
    Call<AppliedCoupenCode> callApplyCoupenCodeAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> option);

    /*************Update Coupen Code ********************/
    @PUT("rest/api/appointment/updateCouponAndFees")
    Call<ResponseBody> callUpdateCouponCode(@Header("X-AuthToken") String token, @QueryMap Map<String, String> option);

    /*************Appointment Slot Schedule*******************/

    @PUT("rest/api/appointment/{appointment_id}/schedule")
    Call<ResponseBody> callScheduleAppointmentAPI(@Header("X-AuthToken") String token, @Path("appointment_id") int appointment_id, @Body AppointmentScheduleModel model);
    /***************************Instant Booking*******************************/
    @POST("rest/api/consult/instant")
    Call<InstantBookingResponse> callInstantBooking(@Header("X-AuthToken") String token, @QueryMap Map<String, String> option);

    /************Change Phone Number ***************/
    @POST("rest/api/changecontact/request")
    Call<ChangePhoneResponse> callChangePhoneNumberAPI(@Body ChangePhoneNumber changePhoneNumber);

    /**
     * Shares its endpoint with callChangePhoneNumberAPI and callChangeContactDetailAPI. This
     * variant attaches the session token while sending the same ChangePhoneNumber body, so one
     * variant runs without a session and this one with it. Passing a null token omits the header,
     * which makes the request identical to the tokenless variant.
     */
    @POST("rest/api/changecontact/request")
    Call<ChangePhoneResponse> callChangePhoneNumberAPIWithToken(@Header("X-AuthToken") String token, @Body ChangePhoneNumber changePhoneNumber);

    /************Instant and Vaccine Button Check ***************/

    @GET("rest/api/medanta/constant?type=INSTANT_CONSULTATION_DOCTOR")
    Call<ResponseBody> callCheckInstantButtonAPI();

    @GET("rest/api/medanta/constant?type=VACCINE_CONSULTATION_APP")
    Call<ResponseBody> callCheckVaccineButtonAPI();

    /*****************Pending Documents ************/
    @GET("rest/api/doctor/pending/documents")
    Call<PendingDocumentResponse> callPendingDocumentResponseAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> options);

    /*****************Doctor APIs*****************/
    /****************My Appointments API ***************/
    @GET("rest/api/doctor/appointments")
    Call<MyAppointmentForDoctorResponse> callMyAppointmentsForDoctorsAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> optional);

    /****************Search for Consultation  ***************/
    @GET("rest/api/doctor/consultationQueries")
    Call<DoctorConsultionQueriesResposne> callDoctorConsultionQueriesAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> optional);
    /******************Dashboard Update Count**************/
    @GET("rest/api/doctor/dashboard/counts")
    Call<DashboardUpdateCount> callDashboardUpdateCount(@Header("X-AuthToken") String token , @Query("date") String date);

    /*********************************** Link Family member of other Account**************************************/

    @POST("rest/api/family/member")
    Call<ResponseBody> callLinkAMemberAPI(@Header("X-AuthToken") String token, @Body LinkFamilyMembers linkFamilyMembers);

    /************************************All Link Family Members *************************************/
    @GET("rest/api/family/members")
    Call<List<Family>> getFamilyMembersAPI(@Header("X-AuthToken") String token);

    /*********************************** Add Family Member**************************************/
    @POST("rest/api/family/member")
    Call<AddFamilyMemberResponse> callAddFamilyMemberResponse(@Header("X-AuthToken") String token, @Body AddFamilyMember member);

    /*************************************Profile image Upload**************************************/
    @PUT("rest/api/user/image")
    Call<UserImageUploadResponse> callUploadUserImage(@Header("X-AuthToken") String token, @Query("image") int id);

    /**************************************Unlink Self********************************************/
    @POST("rest/api/family/member/unlink")
    Call<UnlinkResponse> callUnlinkSelfAPI(@Header("X-AuthToken") String token, @Body Unlink unlink);

    /**************************************Self Link Self********************************************/
    @POST("rest/api/self/links")
    Call<List<SelfLinkResponse>> callSelfLinkAPI(@Header("X-AuthToken") String token);

    /**************************************Unlink Family Member********************************************/
    @POST("rest/api/family/member/unlink")
    Call<UnlinkMemberResponse> callUnlinkFamilyMemberAPI(@Header("X-AuthToken") String token, @Body Unlink unlink);
    /************************************Approve Change Contact By OTP************************************************/
    @PUT("rest/api/changecontact/approveByOTP/{profile_id}")
    Call<ResponseBody> callChangeContactAPI(@Header("X-AuthToken") String token, @Path("profile_id") String id, @QueryMap Map<String, String> optional);

    /************************************Change Contact Request************************************************/
    @POST("rest/api/changecontact/request")
    Call<Profile> callChangeContactDetailAPI(@Header("X-AuthToken") String token, @QueryMap Map<String, String> option, @Body Profile profile);

    /**************************************Search For Doctor Location*********************************************/
    @GET("rest/api/allMappedMedantaLocations")
    Call<List<DoctorSearchLocationItem>> callDoctorSearchLocationAPI();

    /**************************************Search Patient For Filter*********************************************/
    @GET("rest/api/doctor/patients/namelocation")
    Call<List<String>> callSearchPatientForFilter(@Header("X-AuthToken") String token,@Query("property") String property,@Query("term") String term);

    /**************************************Check Medanta Id For Particular User Id*********************************************/

    @GET("rest/api/minerva/patient/search")
    Call<FindMedantaIdResponse> callFindMedanatIDDataAPI(@Header("X-AuthToken") String token,@Query("medantaId") String medantaId);

    /*--------------Appointment Access-----------*/
    @GET("rest/api/appointment/booking/access")
    Call<AppointmentAccess> callAppointmentAccessAPI(@Header("X-AuthToken") String token,@Query("consultationType") String consultationType,@Query("isBookedByFacilitator") String isBookedByFacilitator,@Query("familyMember") String familyMember);


    /*-----------Book in Block Slot---------*/
    @POST("rest/api/user/appointment/blockslot")
    Call<BlockSlotModel> callBlockSlotAPI(@Header("X-AuthToken") String token,@QueryMap  Map<String, String> options);

    /*-----------Un Block Slot---------*/
    @PUT("rest/api/user/appointment/unblockslot")
    Call<ResponseBody> callUnblockSlot(@Header("X-AuthToken") String token,@Query ("blockedRefId") String blockId,@Query ("facilityId") String facilityId);

    /**
     * The leading slash makes this path resolve from the host root, dropping any path segments in
     * the base URL, unlike the relative paths around it. The POST has no body, and every input
     * travels in the query map. That map must contain no null keys or values, because Retrofit
     * rejects them when it builds the request. The typed AppointmentFollowUpModel reply is parsed
     * by the configured converter.
     */
    @POST("/rest/api/consultations/his/check/followup")
    Call<AppointmentFollowUpModel> callAppointmentFollowUpAPI(@Header("X-AuthToken") String token,@QueryMap Map<String, String> options);

    /*********************************** OTP sign-in *********************************/
    @POST("rest/api/otp/generate")
    Call<app.model.GetOTP> callGenerateOTP(@Body app.model.GenerateOTP generateOTP);

    /**
     * Resends a one-time code to the given number and carries no token. It belongs with
     * callGenerateOTP, which posts a GenerateOTP body and returns a GetOTP, in the code-based
     * sign-in calls that follow. The result comes back raw, so success has to be read from the
     * HTTP status of the response. The caller must also close the body.
     */
    @GET("rest/api/otp/resend")
    Call<ResponseBody> callResendOTP(@Query("contactNumber") String contactNumber);

    /**
     * Checks a code by GET, so the contact number and the code both travel in the URL query string
     * rather than in a request body. getPatientList and otpLogin take the same number and code
     * pair. Nothing in this interface keeps that pair between calls, so the caller must hold it
     * and pass it again to each later step.
     */
    @GET("rest/api/otp/verify")
    Call<ResponseBody> callVerifyOTP(@Query("contactNumber") String contactNumber, @Query("otp") String otp);

    /**
     * Lists the patient records for a number and code, mapped from a JSON array into a List of
     * Patient. Like callVerifyOTP, it sends the code in the query string. otpLogin takes a
     * patientId alongside the same number and code, and that patientId is a String field like the
     * ones this list returns.
     */
    @GET("rest/api/otp/patients")
    Call<List<app.model.Patient>> getPatientList(@Query("contactNumber") String contactNumber, @Query("otp") String otp);

    @FormUrlEncoded
    @POST("rest/api/otp/login")
    Call<Login> otpLogin(@Field("contactNumber") String contactNumber, @Field("otp") String otp, @Field("patientId") String patientId);

    /**
     * Takes a Gson JsonObject instead of a typed model, so the request body holds whatever members
     * the caller adds, serialized by the configured converter. No field names or types are checked
     * at compile time, and a misspelled key reaches the server unchanged. The reply is parsed into
     * a NewPatient.
     */
    @POST("rest/api/otp/patient")
    Call<app.model.NewPatient> registerPatient(@Body com.google.gson.JsonObject patient);
}

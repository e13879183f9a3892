package app.model;

/**
 * Body of the device register and unregister calls. deviceType is "ANDROID" at every caller.
 */
public class DeviceToken {
    private String deviceToken;
    private String authToken;
    private String deviceType;

    public DeviceToken(String deviceToken, String authToken, String deviceType) {
        this.deviceToken = deviceToken;
        this.authToken = authToken;
        this.deviceType = deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}

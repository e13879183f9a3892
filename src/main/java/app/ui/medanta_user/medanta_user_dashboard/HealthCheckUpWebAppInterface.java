package app.ui.medanta_user.medanta_user_dashboard;

import android.app.Fragment;
import android.webkit.JavascriptInterface;

/**
 * Object exposed to the health checkup web page.
 */
public class HealthCheckUpWebAppInterface {
    private Fragment mContext;
    private HealthCheckup healthCheckup;
    /**
     * Callable from the web page; currently does nothing.
     */
    @JavascriptInterface
    public void showToast(String toast) {
    }
    HealthCheckUpWebAppInterface(Fragment context) {
        mContext = context;
        healthCheckup = (HealthCheckup) context;

    }
}

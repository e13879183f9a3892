package app.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.api.APIHandler;
import app.listeners.APIListener;
import app.model.RefreshToken;
import app.prefs.Prefs;

/**
 * Renews the signed-in user's session token in the background: GET rest/api/refresh with the
 * stored token, then stores the token the server returns. The service stops itself once the call
 * has finished (a non-200 answer is not reported by APIHandler, so it then stays until the system
 * stops it).
 */
public class RefreshTokenService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new APIHandler<RefreshToken>().callRefreshTokenAPI(getApplicationContext(), new APIListener<RefreshToken>() {
            @Override
            public void onSuccess(RefreshToken refreshToken, int statusCode) {
                if (refreshToken != null && refreshToken.getToken() != null) {
                    Prefs.setToken(getApplicationContext(), refreshToken.getToken());
                }
                stopSelf();
            }

            @Override
            public void onFailed(Throwable t) {
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Tracks device connectivity from connectivity broadcasts and keeps the latest result in three
 * fields that other code reads through the getters. Each onReceive call first clears the online
 * flag and then classifies the active network as Wi-Fi, mobile or not reachable. It switches the
 * QueueService log level to match, records the network's subtype or type name, and asks EOCore to
 * refresh its display. Until the first broadcast arrives, the fields hold their defaults.
 */
package com.ibm.eo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ibm.eo.EOCore;
import com.ibm.eo.model.ReachabilityType;
import com.ibm.eo.service.QueueService;

import java.util.Locale;

/**
 * This is the broadcast receiver that listens for network changes and handles
 * the network connectivity changes.
 * 
 */
public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Stays null until a broadcast arrives with an active network; after that it keeps the last
     * seen name even when connectivity is lost.
     */
    private String connectionType;
    private Boolean _isOnline = false;
    /**
     * Stays Unknown until the first broadcast is handled.
     */
    private ReachabilityType networkReachability = ReachabilityType.Unknown;

    /**
     * Returns true if application is connected to internet
     * and false if not
     * @return boolean
     */
    public final Boolean isOnline() {

        return _isOnline;

    }

    /**
     * Returns the application internet connectivity
     * status as an ENUM, wifi, if connected via wifi,
     * wwan if connected via cell carrier or not_reachable,
     * if no connectivity to internet
     * @return ReachabilityType
     */
    public final ReachabilityType getNetworkReachability() {
        return this.networkReachability;
    }

    /**
     * Returns the connection type that is currently being
     * used to connect to the internet (ex. 3G, 4G, HSPDA, EDGE, wifi, etc...)
     * @return Connection type
     */
    public final String getConnectionType() {
        return this.connectionType;
    }

    /**
     * Registers the broadcast event and is
     * called when the network changes (lose connectivity or gain connectivity)
     * We only handle the action "CONNECTIVITY_CHANGE"
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();
        // Cleared first so that every path which does not reach the online branch reports offline.
        _isOnline = false;

        // Any action other than a connectivity change is treated as a loss of connectivity, not
        // ignored.
        if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            setNoConnectivity();
            return;
        }
        final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        // The no-connectivity extra and a missing active network both count as offline; a null
        // connectivity manager also ends up here.
        if (noConnectivity || activeNetInfo == null) {
            setNoConnectivity();
        } else {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                this.networkReachability = ReachabilityType.ReachableViaWIFI;
                QueueService.setCurrentLogLevel(true, true, false);
            } else {
                // A network that is neither Wi-Fi nor has a type name containing "mobile" (for
                // example Ethernet) is treated like Wi-Fi for reachability and log level.
                if (activeNetInfo.getTypeName().toLowerCase(Locale.getDefault()).contains("mobile")) {
                    this.networkReachability = ReachabilityType.ReachableViaWWAN;
                    QueueService.setCurrentLogLevel(true, false, true);
                } else {
                    this.networkReachability = ReachabilityType.ReachableViaWIFI;
                    QueueService.setCurrentLogLevel(true, true, false);
                }
            }
            _isOnline = true;
        }

        // Runs on the offline path too, so a network flagged by the extra still updates
        // connectionType; a null or empty subtype name falls back to the type name.
        if (activeNetInfo != null) {
            this.connectionType = activeNetInfo.getSubtypeName();
            if (this.connectionType == null || "".equals(this.connectionType)) {
                this.connectionType = activeNetInfo.getTypeName();
            }
        }

        LogInternal.log("Network changed: " + ((activeNetInfo != null) ? activeNetInfo.getTypeName() : ""));

        // Update the display after the connectivity change
        EOCore.displayUpdate();

    }

    /**
     * Shared offline path: marks the network NotReachable, clears the online flag and sets all
     * three QueueService log flags to false.
     */
    private void setNoConnectivity() {
        this.networkReachability = ReachabilityType.NotReachable;
        _isOnline = false;
        QueueService.setCurrentLogLevel(false, false, false);
    }

}

/*
 * Stand-in for the Acoustic push SDK, which no registry serves: the details of a push message a
 * receiver callback names; the app reads nothing from them.
 */
package co.acoustic.mobile.push.sdk.api.notification;

public class NotificationDetails {
}

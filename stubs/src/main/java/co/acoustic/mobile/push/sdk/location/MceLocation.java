/*
 * Stand-in for the Acoustic push SDK, which no registry serves: a location a receiver callback
 * names; the app reads nothing from it.
 */
package co.acoustic.mobile.push.sdk.location;

public class MceLocation {
}

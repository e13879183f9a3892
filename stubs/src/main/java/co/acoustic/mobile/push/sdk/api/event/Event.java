/*
 * Stand-in for the Acoustic push SDK, which no registry serves: an event a receiver callback names;
 * the app reads nothing from it.
 */
package co.acoustic.mobile.push.sdk.api.event;

public class Event {
}

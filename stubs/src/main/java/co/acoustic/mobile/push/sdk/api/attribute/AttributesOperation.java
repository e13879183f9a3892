/*
 * Stand-in for the Acoustic push SDK, which no registry serves: the attribute operation a receiver
 * callback names; the app reads nothing from it.
 */
package co.acoustic.mobile.push.sdk.api.attribute;

public class AttributesOperation {
}

/*
 * Stand-in for the Acoustic push SDK, which no registry serves: a named user attribute.
 */
package co.acoustic.mobile.push.sdk.api.attribute;

public abstract class Attribute {

    private String mName;

    protected Attribute(String name) {
        mName = name;
    }
}

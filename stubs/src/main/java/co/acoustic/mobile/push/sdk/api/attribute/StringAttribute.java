/*
 * Stand-in for the Acoustic push SDK, which no registry serves: a user attribute with a text value.
 */
package co.acoustic.mobile.push.sdk.api.attribute;

public class StringAttribute extends Attribute {

    private String mValue;

    public StringAttribute(String name, String value) {
        super(name);
        mValue = value;
    }
}

/*
 * An empty class with nothing to hold; it declares no members.
 */
package app.model.family_members;

public class EditAddress {
}

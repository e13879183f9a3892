/*
 * Empty Serializable class with no fields, so serialising it writes no field data.
 */
package app.model.family_members;

import java.io.Serializable;

public class PatientImage implements Serializable {
}

/*
 * An empty class with no fields or methods, so instances carry no data.
 */
package app.model.appointment;

public class Appointed_Doctors {
}

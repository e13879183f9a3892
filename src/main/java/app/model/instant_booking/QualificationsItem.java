/*
 * Empty Serializable type with no fields or methods of its own.
 */
package app.model.instant_booking;

import java.io.Serializable;

public class QualificationsItem implements Serializable {
}

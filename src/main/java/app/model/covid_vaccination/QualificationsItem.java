/*
 * An empty class that declares no fields or methods.
 */
package app.model.covid_vaccination;

public class QualificationsItem {
}

/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package app.model.user_updates;

public class PostedByResponse {
}

/*
 * The booking user as id, first and last name and an Image, all read through getters only.
 */
package app.model;

import app.model.search_doctor.Image;

public class BookedByUser {
    private int id;
    private String firstName;
    private String lastName;
    private Image image;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Image getImage() {
        return image;
    }
}

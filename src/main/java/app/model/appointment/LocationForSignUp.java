/*
 * Location fixed at construction: state, city and country, each paired with its code, with no
 * getters to read them back.
 */
package app.model.appointment;

public class LocationForSignUp {

    private String state;

    private  String stateCode;

    private String city;
    private String cityCode;
    private String country;
    private String countryCode;

    /**
     * All six arguments are strings taken by position, so swapping two of them still compiles.
     */
    public LocationForSignUp(String state, String stateCode, String city, String cityCode, String country, String countryCode) {

        this.state=state;
        this.stateCode=stateCode;
        this.city=city;
        this.cityCode=cityCode;
        this.country=country;
        this.countryCode=countryCode;
    }
}

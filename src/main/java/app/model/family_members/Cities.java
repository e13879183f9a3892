/*
 * One place as name and code pairs for city, state and country, all read-only through getters.
 */
package app.model.family_members;

public class Cities {
    private String city;
    /**
     * Each name field has a matching code field, and nothing here checks that the two agree.
     */
    private String cityCode;
    private String state;
    private String stateCode;
    private String country;
    private String countryCode;

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getState() {
        return state;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}

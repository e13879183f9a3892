/*
 * Gson maps the JSON key city_state to cityState; @Expose matters only with
 * excludeFieldsWithoutExposeAnnotation.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CitiesFoOneMg {
    @SerializedName("city_state")
    @Expose
    private String cityState;

    public String getCityState() {
        return cityState;
    }
}

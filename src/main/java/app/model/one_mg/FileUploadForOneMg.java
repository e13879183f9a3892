/*
 * Carries a prescription id and URL under snake_case field names, read through matching getters.
 */
package app.model.one_mg;

public class FileUploadForOneMg {
    private String prescription_id;
    private String prescription_url;

    public String getPrescription_id() {
        return prescription_id;
    }

    public String getPrescription_url() {
        return prescription_url;
    }

}

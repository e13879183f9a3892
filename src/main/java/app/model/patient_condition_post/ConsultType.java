/*
 * Serializable holder for a consultation type id only, which is zero when built empty.
 */
package app.model.patient_condition_post;

import java.io.Serializable;

public class ConsultType implements Serializable {
    private int id;

    public ConsultType() {
    }

    public ConsultType(int id) {
        this.id = id;
    }
}

/*
 * Wraps an answers array given at construction and keeps that same array reference without copying
 * it.
 */
package app.model.appointment;

public class QuestionnaireForAppointment {

    private String[] answers;

    public QuestionnaireForAppointment(String[] answers) {

        this.answers=answers;
    }
}

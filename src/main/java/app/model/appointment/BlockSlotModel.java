/*
 * Response envelope for blocking a slot: the nested data plus status and message strings, each a
 * public field with a getter.
 */
package app.model.appointment;

public class BlockSlotModel {

    public BlockSlotData data;

    public String status;

    public String msg;

    public BlockSlotData getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}

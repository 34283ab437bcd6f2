/*
 * Holds one string identifier, ID, with a plain getter and setter.
 */
package json.LuminairePicDelete;

public class ResultData {
    private String ID;

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }
}

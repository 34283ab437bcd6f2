/*
 * Holds three strings for a picture record: its ID, the luminaire it belongs to, and the picture
 * itself, each with a plain getter and setter.
 */
package json.LuminairePicGet;

public class ResultData {
    /**
     * Under Gson's default naming, these capitalized field names would be the exact JSON keys.
     */
    private String ID;
    private String LuminaireId;
    private String Picture;

    public String getLuminaireId() {
        return LuminaireId;
    }

    public void setLuminaireId(String luminaireId) {
        LuminaireId = luminaireId;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }
}

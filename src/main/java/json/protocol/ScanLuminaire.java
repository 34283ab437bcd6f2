/*
 * Holds the values reported for one luminaire found in a scan, as plain fields with getters and
 * setters; unset numbers are 0 and unset strings are null.
 */
package json.protocol;

public class ScanLuminaire
{
    int Ch;
    int PanId;
    int RSSI;
    int Height;
    int LQI;
    int Id;
    String MAC;
    String Prod;
    String Model;

    @Override
    public String toString()
    {
        // Formats as Id, a dash, then product with model in parentheses, e.g. Id 12, Prod "X",
        // Model "Y" gives "12 - X(Y)"; a null string prints as "null".
        return  String.format("%d - %s(%s)",Id, Prod, Model);
    }

    public int getCh() {
        return Ch;
    }

    public void setCh(int ch) {
        Ch = ch;
    }

    public int getPanId() {
        return PanId;
    }

    public void setPanId(int panId) {
        PanId = panId;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public int getLQI() {
        return LQI;
    }

    public void setLQI(int LQI) {
        this.LQI = LQI;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getMAC() {
        return MAC;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public String getProd() {
        return Prod;
    }

    public void setProd(String prod) {
        Prod = prod;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

}

/*
 * Header fields shared by every packet type, with constants for the control type and status code.
 * Fields are package-private so subclasses set them directly, as the CommandPacket constructor
 * does. Left unassigned, SC is 0, which equals STATUS_NOTSET, and CT is 0, which matches neither
 * type constant.
 */
package json.protocol;

// general format of a json packet
public class JsonPacket {
    public static final int TYPE_FLOWCONTROL = 1;
    public static final int TYPE_TRANSACTION = 2;

    public static final int STATUS_NOTSET = 0;
    public static final int STATUS_OK = 1;
    /**
     * Both failure codes are negative, so SC < 0 covers either a warning or an error.
     */
    public static final int STATUS_WARNING = -2;
    public static final int STATUS_ERROR = -1;

    boolean Bc;
    int PV; // protocol version
    int SC; // status code
    String SM; //status message
    String PT ; //packet type
    int CT;   // control type

    public boolean isBc() {
        return Bc;
    }

    public void setBc(boolean bc) {
        Bc = bc;
    }


    public int getPV() {
        return PV;
    }

    public void setPV(int PV) {
        this.PV = PV;
    }

    public String getSM() {
        return SM;
    }

    public void setSM(String SM) {
        this.SM = SM;
    }


    public String getPT() {
        return PT;
    }

    public void setPT(String PT) {
        this.PT = PT;
    }

    public int getSC() {
        return SC;
    }

    public void setSC(int SC) {
        this.SC = SC;
    }

    public int getCT()
    {
        return CT;
    }

    public void setCT(int ct)
    {
        this.CT = ct;
    }

}

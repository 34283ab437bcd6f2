/*
 * Holds a single string named CalibData, with a plain getter and setter.
 */
package json.CalibData;

public class ResultData {
    private String CalibData;

    public String getCalibData() {
        return CalibData;
    }

    public void setCalibData(String calibData) {
        CalibData = calibData;
    }
}

package json.CalibData;

/**
 * Answer of GET /luminaire/LuminaireCalibDataGet: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class CalibData {
    private int errCode;
    private String errMsg;
    /**
     * Gson fills these private fields by name, so renaming one breaks parsing.
     */
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }
}

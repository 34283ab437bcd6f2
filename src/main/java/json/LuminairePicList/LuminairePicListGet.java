package json.LuminairePicList;

/**
 * Answer of GET /pic/get: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class LuminairePicListGet {
    private int errCode;
    private String errMsg;
    /**
     * Gson fills these fields by their names; errCode and errMsg have no getter here.
     */
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }
}

package json.LuminairePicGet;

/**
 * Answer of GET /pic/getpic: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class LuminairePicGet {
    private int errCode;
    private String errMsg;
    /**
     * Gson leaves resultData null when the answer has none, so callers check it.
     */
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }
}

package json.data;

/**
 * Answer of GET /data/Data: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class Data {
    private int errCode;
    private String errMsg;
    /**
     * Gson fills these fields by their names; resultData is null when it is absent.
     */
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }
}

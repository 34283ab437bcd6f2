package json.LuminairePicPost;

/**
 * Answer of POST /pic/send: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class LuminairePicPost {
    private int errCode;
    private String errMsg;
    /**
     * Gson maps these fields by name, so renaming one breaks parsing.
     */
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }
}

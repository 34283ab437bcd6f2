package json.LuminairePicDelete;

/**
 * Answer of DELETE /pic/delete (nothing read): the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class LuminairePicDelete {
    private int errCode;
    private String errMsg;
    /**
     * The field names must match the answer's keys for Gson to map them.
     */
    private ResultData resultData;
}

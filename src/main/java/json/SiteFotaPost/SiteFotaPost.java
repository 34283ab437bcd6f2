package json.SiteFotaPost;

/**
 * Answer of POST /site/SiteFota (nothing read): the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class SiteFotaPost {
    private int errCode;
    private String errMsg;
    /**
     * The fields mirror the answer's keys; renaming one breaks Gson's mapping.
     */
    private ResultData resultData;
}

package json.SiteStatusPost;

/**
 * Answer of POST /site/SiteDistributionStatus (nothing read): the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class SiteStatusPost {
    private int errCode;
    private String errMsg;
    /**
     * Kept only so Gson maps the envelope; the names must match the keys.
     */
    private ResultData resultData;
}

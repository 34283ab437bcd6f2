package json.site;

/**
 * Answer of the /site/* endpoints: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 * Create (PUT /site/Site) answers the new Site; the others answer any object, which nothing reads.
 */
public class Site {
    private int errCode;
    private String errMsg;
    /**
     * This is the data-package Site, not this envelope class. It carries a value only in a create
     * answer.
     */
    private json.data.Site resultData;

    public json.data.Site getResultData() {
        return resultData;
    }
}

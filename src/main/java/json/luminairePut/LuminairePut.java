package json.luminairePut;

/**
 * Answer of PUT /luminaire/Luminaire and DELETE /luminaire/RemoveFromSite: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class LuminairePut {
    private int errCode;
    private String errMsg;
    private ResultData resultData;

    /**
     * The stored luminaire sits one level down, in ResultData.
     */
    public ResultData getResultData() {
        return resultData;
    }
}

package json.NightDim;

/**
 * Answer of GET /luminaire/LuminaireHasDimSchedule: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class NightDim {
    private int errCode;
    private String errMsg;
    /**
     * resultData is null if the server omits it; FetcherDelegate reads errCode first.
     */
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }
}

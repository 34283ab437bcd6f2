package json.luminairePost;

/**
 * Answer of POST /luminaire/Luminaire: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class LuminairePost {
    private int errCode;
    private String errMsg;
    /**
     * Gson fills the fields by name; resultData is null when the server sends none.
     */
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }
}

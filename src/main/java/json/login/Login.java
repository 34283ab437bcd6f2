package json.login;

/**
 * Answer of GET /login/Login: the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class Login {
    private int errCode;
    private String errMsg;
    /**
     * Gson maps these fields by name; resultData is null if it is absent.
     */
    private ResultData resultData;

    public ResultData getResultData() {
        return resultData;
    }
}

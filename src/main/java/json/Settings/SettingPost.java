package json.Settings;

/**
 * Answer of POST /setting/Setting (nothing read): the errCode/errMsg/resultData envelope FetcherDelegate checks.
 */
public class SettingPost {
    private int errCode;
    private String errMsg;
    /**
     * Declared as Object, so Gson accepts any resultData shape here.
     */
    private Object resultData;
}

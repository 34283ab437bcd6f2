/*
 * Builds the request URLs for the app's JSON server API and starts each call through a
 * caller-supplied IDDataController. Every public method follows the same path: check the request
 * parameters for an HTTP mode with IDHelper, fill any path or query placeholders, then pass the
 * URL, the parameters, a label, the mode, the callback handler and the endpoint's parser wrapped
 * by IDHelper.getCustomStreamParser to fetchJsonAndGetBoolean. The class holds no mutable state,
 * so its methods can be called in any order. The only shared value is the API base URL, which is
 * built once from the configured server address.
 */
package json;

import android.net.Uri;

import dk.torvino.configapp.Config;

import velrolor.datafetch.IDAsyncDataFetcherContent;
import velrolor.datafetch.IDDataController;
import velrolor.datafetch.IDDownloadDelegateI;
import velrolor.datafetch.IDHelper;

import json.CalibData.CalibDataParser;
import json.CalibData.CalibDataRequestParams;
import json.LuminairePicDelete.LuminairePicDeleteParser;
import json.LuminairePicDelete.LuminairePicDeleteRequestParams;
import json.LuminairePicGet.LuminairePicGetParser;
import json.LuminairePicGet.LuminairePicGetRequestParams;
import json.LuminairePicList.LuminairePicListGetParser;
import json.LuminairePicList.LuminairePicListGetRequestParams;
import json.LuminairePicPost.LuminairePicPostParser;
import json.LuminairePicPost.LuminairePicPostRequestParams;
import json.NightDim.NightDimParser;
import json.NightDim.NightDimRequestParams;
import json.Settings.SettingPostParser;
import json.Settings.SettingPostRequestParams;
import json.SiteFotaPost.SiteFotaParser;
import json.SiteFotaPost.SiteFotaPostRequestParams;
import json.SiteStatusPost.SiteStatusPostParser;
import json.SiteStatusPost.SiteStatusPostRequestParams;
import json.data.DataParser;
import json.data.DataRequestParams;
import json.login.LoginParser;
import json.login.LoginRequestParams;
import json.luminaireDelete.LuminaireDeleteParser;
import json.luminaireDelete.LuminaireDeleteRequestParams;
import json.luminairePost.LuminairePostParser;
import json.luminairePost.LuminairePostRequestParams;
import json.luminairePut.LuminairePutParser;
import json.luminairePut.LuminairePutRequestParams;
import json.rssiTest.RssiTestPutParser;
import json.rssiTest.RssiTestRequestParams;
import json.site.SiteParser;
import json.site.SiteRequestParams;
import json.sitePost.SitePostRequestParams;

/**
 * Stateless static helpers, one per server endpoint. Each returns the boolean that
 * fetchJsonAndGetBoolean gives back, or false when validation rejects the parameters and no
 * request is started. The parsed result reaches the caller through the handler, not through the
 * return value.
 */
public class DataFetcher {
    /**
     * The base is joined to "api" with no separator, so Config.SERVER_URL must end in a slash. For
     * a base "X/", LoginFetch builds "X/api/login/Login?login=...". Without the trailing slash the
     * result would be "Xapi/...".
     */
    private static final String Url = Config.SERVER_URL + "api";

    /**
     * Sends a GET to login/Login with the login value in the query string. The parser receives the
     * response stream through IDHelper's custom stream adapter.
     */
    public static boolean LoginFetch(LoginRequestParams requestParams,
                              LoginParser parser,
                              IDDataController controller,
                              IDDownloadDelegateI handler)
    {
        // Stays false if validation fails, so the controller is never called in that case.
        boolean ok = false;
        // Validation is done for GET, the same mode used for the request below.
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET))
        {
            // "$login" is a placeholder token that the lines below replace with the real value.
            String url = Url + "/login/Login?login=$login";
            url = url.replace("$url", Url);
            // String.valueOf turns a missing login param into the text "null" instead of throwing,
            // so the server then receives login=null. The value is URL encoded.
            url = url.replace("$login", Uri.encode(String.valueOf(requestParams.getParam("login"))));
            // The third argument is always an empty string in this class. The fourth is a label
            // that differs per endpoint, here "login".
            ok = controller.fetchJsonAndGetBoolean(url,
                                                   requestParams,
                                                   "",
                                                   "login",
                                                   IDDataController.IDDataControllerDataType.JSON,
                                                   IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                                                   handler,
                                                   IDHelper.getCustomStreamParser(parser));
        }
        // True or false comes straight from the controller when validation passed.
        return ok;
    }

    /**
     * GET to data/Data keyed by the login value, built in the same way as LoginFetch. The
     * controller receives the label "data".
     */
    public static boolean DataFetch(DataRequestParams requestParams,
                                        DataParser parser,
                                        IDDataController controller,
                                        IDDownloadDelegateI handler)
    {
        boolean ok = false;
        // A failed GET validation returns false without building a URL.
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET))
        {
            String url = Url + "/data/Data?login=$login";
            url = url.replace("$url", Url);
            // Same login substitution as LoginFetch. A missing login becomes the literal text
            // "null", and the value is URL encoded.
            url = url.replace("$login", Uri.encode(String.valueOf(requestParams.getParam("login"))));
            // Uses the same controller call shape as LoginFetch. Only the path and the label
            // differ, so the parser decides how the response is read.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "data",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * Sends the site request as PUT to site/Site. The URL has no query string, so any site data
     * travels through requestParams, which the controller receives directly.
     */
    public static boolean SiteFetch(SiteRequestParams requestParams,
                                    SiteParser parser,
                                    IDDataController controller,
                                    IDDownloadDelegateI handler)
    {
        boolean ok = false;
        // Checked against PUT rules, matching the PUT mode passed to the controller below.
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT))
        {
            String url = Url + "/site/Site";
            url = url.replace("$url", Url);
            // The label "site" is shared by every site method in this class, even those that use
            // different parser types.
            ok = controller.fetchJsonAndGetBoolean(url,
                                                   requestParams,
                                                   "",
                                                   "site",
                                                   IDDataController.IDDataControllerDataType.JSON,
                                                   IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT,
                                                   handler,
                                                   IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * Uses the same site/Site path and "site" label as SiteFetch, but takes SitePostRequestParams
     * and sends the request in POST mode.
     */
    public static boolean SitePostFetch(SitePostRequestParams requestParams,
                                    SiteParser parser,
                                    IDDataController controller,
                                    IDDownloadDelegateI handler) {
        boolean ok = false;
        // The parameters are checked against the PUT rules before the POST request is built.
        if (IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT)) {
            String url = Url + "/site/Site";
            url = url.replace("$url", Url);
            // The mode passed here is POST, so the same path receives a different HTTP request
            // than SiteFetch sends.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "site",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * POST to site/Name. There is no validation step, so the controller is always called and its
     * boolean is returned directly, with no false default.
     */
    public static boolean SitePostName(SitePostRequestParams requestParams,
                                        SiteParser parser,
                                        IDDataController controller,
                                        IDDownloadDelegateI handler) {
            String url = Url + "/site/Name";
            url = url.replace("$url", Url);
            // Passing a null requestParams here is not stopped by any check in this method, so the
            // controller receives it as is.
            return controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "site",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
    }

    /**
     * Deletes a site by sending a POST to site/DeleteSite rather than using DELETE mode.
     * Validation uses POST to match.
     */
    public static boolean SiteDelete(SiteRequestParams requestParams,
                                    SiteParser parser,
                                    IDDataController controller,
                                    IDDownloadDelegateI handler) {
        boolean ok = false;
        if (IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            String url = Url + "/site/DeleteSite";
            url = url.replace("$url", Url);
            // The "site" label is reused, so the endpoint is told apart by its URL and parser, not
            // by the label.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "site",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * POST to site/SiteFota. The parameters are validated for POST, and the request and the "site"
     * label match the other site posts.
     */
    public static boolean SiteFotaPost(SiteFotaPostRequestParams requestParams,
                                       SiteFotaParser parser,
                                       IDDataController controller,
                                       IDDownloadDelegateI handler) {
        boolean ok = false;
        if (IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            String url = Url + "/site/SiteFota";
            url = url.replace("$url", Url);
            // Parsed by SiteFotaParser, even though it shares the "site" label with SiteParser
            // endpoints.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "site",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * POST to site/SiteDistributionStatus, parsed by SiteStatusPostParser. Validation and mode are
     * both POST.
     */
    public static boolean SiteStatusPost(SiteStatusPostRequestParams requestParams,
                                       SiteStatusPostParser parser,
                                       IDDataController controller,
                                       IDDownloadDelegateI handler) {
        boolean ok = false;
        if (IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            String url = Url + "/site/SiteDistributionStatus";
            url = url.replace("$url", Url);
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "site",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * PUT to luminaire/Luminaire. This is the same path as LuminairePostFetch; the two differ in
     * HTTP mode and in the label "luminairePut".
     */
    public static boolean LuminairePutFetch(LuminairePutRequestParams requestParams,
                                            LuminairePutParser parser,
                                            IDDataController controller,
                                            IDDownloadDelegateI handler)
    {
        boolean ok = false;
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT))
        {
            String url = Url + "/luminaire/Luminaire";
            url = url.replace("$url", Url);
            // All request data goes through requestParams because the URL carries no query.
            ok = controller.fetchJsonAndGetBoolean(url,
                                                   requestParams,
                                                   "",
                                                   "luminairePut",
                                                   IDDataController.IDDataControllerDataType.JSON,
                                                   IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT,
                                                   handler,
                                                   IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * POST to the same luminaire/Luminaire path that LuminairePutFetch uses with PUT. Here the
     * label is "luminairePost".
     */
    public static boolean LuminairePostFetch(LuminairePostRequestParams requestParams,
                                            LuminairePostParser parser,
                                            IDDataController controller,
                                            IDDownloadDelegateI handler)
    {
        boolean ok = false;
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST))
        {
            String url = Url + "/luminaire/Luminaire";
            url = url.replace("$url", Url);
            // Validation and request mode are both POST.
            ok = controller.fetchJsonAndGetBoolean(url,
                                                   requestParams,
                                                   "",
                                                   "luminairePost",
                                                   IDDataController.IDDataControllerDataType.JSON,
                                                   IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                                                   handler,
                                                   IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * Removes a luminaire from a site by sending a DELETE with three identifiers in the query
     * string. The parameters are validated under the PUT rules.
     */
    public static boolean LuminaireDeleteFetch(LuminaireDeleteRequestParams requestParams,
                                              LuminaireDeleteParser parser,
                                              IDDataController controller,
                                              IDDownloadDelegateI handler)
    {
        boolean ok = false;
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT))
        {
            // Each "$Name" token below is replaced in turn. The tokens share no prefix, so
            // replacing one never changes another.
            String url = Url + "/luminaire/RemoveFromSite?LuminaireId=$LuminaireId&MacAddress=$MacAddress&SiteId=$SiteId";
            url = url.replace("$url", Url);
            // The cast throws ClassCastException if the stored value is not a String, and
            // String.replace throws NullPointerException if it is null. In either case no request
            // is sent.
            url = url.replace("$LuminaireId", (String)requestParams.getParam("LuminaireId"));
            // Unlike the login value, these values are inserted without Uri.encode, so any
            // reserved URL characters in them pass through unchanged.
            url = url.replace("$MacAddress", (String)requestParams.getParam("MacAddress"));
            // Because SiteId is replaced last, an earlier value that contains the text "$SiteId"
            // would also be overwritten here.
            url = url.replace("$SiteId", (String)requestParams.getParam("SiteId"));
            // The mode passed is DELETE, which differs from the PUT mode used for validation
            // above.
            ok = controller.fetchJsonAndGetBoolean(url,
                                                   requestParams,
                                                   "",
                                                    "luminaireDelete",
                                                   IDDataController.IDDataControllerDataType.JSON,
                                                   IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE,
                                                   handler,
                                                   IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * PUT to luminaire/RssiTest, with the label "rssiTest". Both validation and the request use
     * PUT.
     */
    public static boolean RssiTestPutFetch(RssiTestRequestParams requestParams,
                                             RssiTestPutParser parser,
                                             IDDataController controller,
                                             IDDownloadDelegateI handler)
    {
        boolean ok = false;
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT))
        {
            String url = Url + "/luminaire/RssiTest";
            url = url.replace("$url", Url);
            // The response goes to RssiTestPutParser through the custom stream adapter. The
            // outcome reaches the caller through the handler.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "rssiTest",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.PUT,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * POST to setting/Setting. The label "Settings" starts with a capital letter, unlike most
     * labels here, so any code that matches on it must use the same spelling.
     */
    public static boolean SettingPostFetch(SettingPostRequestParams requestParams,
                                           SettingPostParser parser,
                                           IDDataController controller,
                                           IDDownloadDelegateI handler)
    {
        boolean ok = false;
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST))
        {
            String url = Url + "/setting/Setting";
            url = url.replace("$url", Url);
            // Validated and sent as POST, with all settings data carried in requestParams.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "Settings",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * GET to luminaire/LuminaireHasDimSchedule. No query string is built, so any luminaire
     * identifier must come from requestParams as handled by the controller.
     */
    public static boolean NightDimFetch(NightDimRequestParams requestParams,
                                         NightDimParser parser,
                                         IDDataController controller,
                                         IDDownloadDelegateI handler)
    {
        boolean ok = false;
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET))
        {
            String url = Url + "/luminaire/LuminaireHasDimSchedule";
            url = url.replace("$url", Url);
            // The label is "NightDim", and the result is parsed by NightDimParser.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "NightDim",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * GET to luminaire/LuminaireCalibDataGet with the label "CalibData". Like NightDimFetch, it
     * adds nothing to the URL.
     */
    public static boolean CalibDataFetch(CalibDataRequestParams requestParams,
                                         CalibDataParser parser,
                                         IDDataController controller,
                                         IDDownloadDelegateI handler)
    {
        boolean ok = false;
        if(IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET))
        {
            String url = Url + "/luminaire/LuminaireCalibDataGet";
            url = url.replace("$url", Url);
            // GET in both validation and request. A false result means validation failed or the
            // controller declined to start the request.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "CalibData",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }


    /**
     * POST to pic/send, labelled "luminairePicPost". Any picture data must be in requestParams
     * because the URL is fixed.
     */
    public static boolean LuminairePicPostFetch(LuminairePicPostRequestParams requestParams,
                                                LuminairePicPostParser parser,
                                                IDDataController controller,
                                                IDDownloadDelegateI handler) {
        boolean ok = false;
        if (IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST)) {
            String url = Url + "/pic/send";
            url = url.replace("$url", Url);
            // The parser is LuminairePicPostParser, and the validation mode matches the POST
            // request mode.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "luminairePicPost",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.POST,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * GET to pic/get for the picture list. The path differs from the single-picture path
     * pic/getpic used below.
     */
    public static boolean LuminairePicListGetFetch(LuminairePicListGetRequestParams requestParams,
                                                LuminairePicListGetParser parser,
                                                IDDataController controller,
                                                IDDownloadDelegateI handler) {
        boolean ok = false;
        if (IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            String url = Url + "/pic/get";
            url = url.replace("$url", Url);
            // Labelled "luminairePicListGet". Results go to the handler after
            // LuminairePicListGetParser reads the stream.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "luminairePicListGet",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * GET to pic/getpic for a single picture, labelled "luminairePicGet". Selection data comes
     * only from requestParams.
     */
    public static boolean LuminairePicGetFetch(LuminairePicGetRequestParams requestParams,
                                                   LuminairePicGetParser parser,
                                                   IDDataController controller,
                                                   IDDownloadDelegateI handler) {
        boolean ok = false;
        if (IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET)) {
            String url = Url + "/pic/getpic";
            url = url.replace("$url", Url);
            // Uses the same GET validation and request mode as the list call; only the path, label
            // and parser differ.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "luminairePicGet",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.GET,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

    /**
     * Deletes a picture with a DELETE to pic/delete. It is the only method here that validates in
     * DELETE mode before sending a DELETE.
     */
    public static boolean LuminairePicDeleteFetch(LuminairePicDeleteRequestParams requestParams,
                                              LuminairePicDeleteParser parser,
                                              IDDataController controller,
                                              IDDownloadDelegateI handler) {
        boolean ok = false;
        if (IDHelper.validateRequestParams(requestParams, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE)) {
            String url = Url + "/pic/delete";
            url = url.replace("$url", Url);
            // The label is "luminairePicDelete". The return value is false when validation fails,
            // and otherwise whatever the controller reports.
            ok = controller.fetchJsonAndGetBoolean(url,
                    requestParams,
                    "",
                    "luminairePicDelete",
                    IDDataController.IDDataControllerDataType.JSON,
                    IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode.DELETE,
                    handler,
                    IDHelper.getCustomStreamParser(parser));
        }
        return ok;
    }

}

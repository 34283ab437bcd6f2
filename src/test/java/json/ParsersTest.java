/*
 * These tests feed each endpoint's JSON answer through IDHelper's stream parser into its parser.
 * They then let a FetcherDelegate judge the filled parser, and outcome records the verdict as "ok"
 * or as "code message". The first test checks that success bodies reach onResponse with the
 * members callers read. Along the way it loads one data answer into DataHandler and checks its
 * lookups. The second test maps a nonzero errCode, a missing resultData and a non-JSON body to
 * onError codes. Bodies are written with single quotes so they fit in Java strings.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import dk.torvino.commands.TorvinoCommand.CommandKey;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import json.CalibData.CalibDataParser;
import json.LuminairePicDelete.LuminairePicDeleteParser;
import json.LuminairePicGet.LuminairePicGetParser;
import json.LuminairePicList.LuminairePicListGetParser;
import json.LuminairePicPost.LuminairePicPostParser;
import json.NightDim.NightDimParser;
import json.Settings.SettingPostParser;
import json.SiteFotaPost.SiteFotaParser;
import json.SiteStatusPost.SiteStatusPostParser;
import json.data.DataParser;
import json.data.Luminaires;
import json.login.LoginParser;
import json.luminaireDelete.LuminaireDeleteParser;
import json.luminairePost.LuminairePostParser;
import json.luminairePut.LuminairePutParser;
import json.rssiTest.RssiTestPutParser;
import json.site.SiteParser;
import velrolor.datafetch.IDDataParser;
import velrolor.datafetch.IDHelper;

/** Each endpoint's answer, streamed into its parser and judged by FetcherDelegate as DataFetcher joins them. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Reset before each judgement, so a delegate that calls neither callback leaves null and the
     * assertion fails.
     */
    private String outcome;

    private <T extends IDDataParser> T answer(T parser, String json) throws IOException {
        // Every single quote becomes a double quote, so no test body can hold an apostrophe inside
        // its text.
        IDHelper.getCustomStreamParser(parser).Parse(new ByteArrayInputStream(json.replace('\'', '"').getBytes("UTF-8")), null);
        outcome = null;
        // The delegate wraps the already-filled parser; OnSucces then decides which callback runs.
        new FetcherDelegate<T>(parser) {
            @Override
            protected void onError(int errorCode, String errorMsg) {
                outcome = errorCode + " " + errorMsg;
            }

            @Override
            protected void onResponse(T result) {
                outcome = "ok";
            }
        }.OnSucces(null);
        return parser;
    }

    private <T extends IDDataParser> T ok(T parser, String resultData) throws IOException {
        // Wraps resultData in a success envelope with errCode 0.
        answer(parser, "{'errCode':0,'errMsg':'','id':'','lastModified':0,'resultData':" + resultData + "}");
        // The parser's class name is the failure message, so a failure names the endpoint.
        assertEquals(parser.getClass().getSimpleName(), "ok", outcome);
        return parser;
    }

    @Test
    public void everyAnswerReachesOnResponseWithTheMembersCallersRead() throws IOException {
        json.login.ResultData login = ok(new LoginParser(), "{'Id':'u7','Username':'anna','Fla':100}").getLogin().getResultData();
        assertEquals("u7", login.getId());
        assertEquals("anna", login.getUsername());
        assertEquals(100, login.getFla());

        // DataHandler keeps this data statically, and the lookups below read it.
        DataHandler.setData(ok(new DataParser(), "{'Site':[{'Id':'s1','Description':'Harbour','ProjectId':'p1','Link':'AA:01/AA:02',"
                + "'FotaFwVer':'esl-2-1-0','FotaHwVer':'2-1','Luminaires':[{'Id':'l1','MacAddress':'AA:01','UnitId':1,'status':1,"
                + "'FwVer':{'configuration':'esl','major':2,'minor':0,'patch':0,'fwVer':'esl-2-0-0','isValid':true},"
                + "'settings':[{'SettingId':'st1','Value':'50'}]}]}],"
                + "'Setting':[{'Id':'st1','Name':'LInt','SettingType':'Int'},{'Id':'st2','Name':'LIndi','SettingType':'Bool'}],"
                + "'NonPresetSetting':[{'Id':'st3','Name':'MTim','SettingType':'Float'}],"
                + "'Preset':[{'Name':'Eco','PresetSetting':[{'SettingId':'st1','Value':'30'}]}],"
                + "'Manufacturer':[{'ManufacturerId':'m1','Description':'Maker'}],'ValidLuminaires':[{'Id':'l2','MacAddress':'AA:02'}],"
                + "'Projects':[{'Id':'p1','Project':'North'}],'Gateways':[{'Id':'g1','LuminaireId':'l1'}]}").getData().getResultData());
        DataHandler.setSelectedSite("s1");
        assertEquals("Harbour", DataHandler.getSelectedSite().getDescription());
        assertEquals("p1", DataHandler.getSelectedSite().getProjectId());
        assertEquals("AA:01/AA:02", DataHandler.getSelectedSite().getLink());
        assertEquals("esl-2-1-0", DataHandler.getSelectedSite().getFotaFwVer());
        assertEquals("2-1", DataHandler.getSelectedSite().getFotaHwVer());
        // Lower-case "aa:01" finds the unit stored as "AA:01".
        Luminaires unit = DataHandler.getLuminaire("aa:01");
        assertEquals("esl-2-0-0", unit.getFwVer().toString());
        // The setting named LInt has id st1, and the unit's setting with that id holds "50".
        assertEquals("50", DataHandler.getLuminaireSetting(unit, DataHandler.getSetting(CommandKey.LInt).getId()).getValue());
        assertEquals("Float", DataHandler.getSetting(CommandKey.MTim).getSettingType());
        assertEquals(1, DataHandler.getValidPresetSettings().size());
        assertEquals("30", DataHandler.getData().getPreset().get(0).getPresetSetting().get(0).getValue());
        assertEquals("Maker", DataHandler.getManufacturer("m1"));
        // True because the Gateways list names luminaire l1.
        assertTrue(DataHandler.isGateway(unit));
        assertEquals(unit, DataHandler.getLuminaireFromAllSites("AA:01"));
        assertEquals("l2", DataHandler.getValidLuminaire("AA:02").getId());

        assertEquals("s9", ok(new SiteParser(), "{'Id':'s9','Description':'New','ProjectId':'p1'}").getSite().getResultData().getId());
        // An empty resultData object still counts as success.
        ok(new SiteParser(), "{}");
        Gson gson = new Gson();
        // Writing the answer to JSON and reading it back with Gson maps the put answer's luminaire
        // onto Luminaires by JSON name; MacAddress and PanId must survive.
        Luminaires added = gson.fromJson(gson.toJson(ok(new LuminairePutParser(),
                "{'luminaire':{'Id':'l5','SiteId':'s1','MacAddress':'AA:05','UnitId':5,'PanId':7,'Channel':11}}")
                .getLuminairePut().getResultData().getLuminaire()), Luminaires.class);
        assertEquals("AA:05", added.getMacAddress());
        assertEquals(7, added.getPanId());
        assertEquals("AA:05", ok(new LuminairePostParser(), "{'luminaire':{'Id':'l5','MacAddress':'AA:05','Height':600}}")
                .getLuminairePost().getResultData().getLuminaire().getMacAddress());
        ok(new LuminaireDeleteParser(), "{}");
        ok(new RssiTestPutParser(), "{'rssiTest':{'LuminaireId':'l1','attempts':10,'successes':9}}");
        ok(new SettingPostParser(), "{}");
        ok(new SiteFotaParser(), "{'siteFota':{'SiteId':'s1','FotaFwVer':'esl-2-1-0','FotaHwVer':'2-1'}}");
        ok(new SiteStatusPostParser(), "{'siteStatus':{'SiteId':'s1','Status':1}}");
        // The calibration string comes back exactly as sent.
        assertEquals("0=1.20,10=3.50,", ok(new CalibDataParser(), "{'CalibData':'0=1.20,10=3.50,'}")
                .getCalibData().getResultData().getCalibData());
        assertTrue(ok(new NightDimParser(), "{'luminaireHasDimSchedule':true}").getNightDim().getResultData().isLuminaireHasDimSchedule());
        json.LuminairePicPost.ResultData posted = ok(new LuminairePicPostParser(), "{'ID':'17','LocalPictureId':'JPEG_1.jpg'}")
                .getLuminairePicPost().getResultData();
        assertEquals("17", posted.getID());
        assertEquals("JPEG_1.jpg", posted.getLocalPictureId());
        assertEquals("18", ok(new LuminairePicListGetParser(), "{'Pictures':[{'ID':'17','LuminaireId':'l1'},{'ID':'18','LuminaireId':'l1'}]}")
                .getLuminairePicListGet().getResultData().getPictures().get(1).getID());
        assertEquals("/9j/", ok(new LuminairePicGetParser(), "{'ID':'17','LuminaireId':'l1','Picture':'/9j/'}")
                .getLuminairePicGet().getResultData().getPicture());
        ok(new LuminairePicDeleteParser(), "{'ID':'17'}");
    }

    @Test
    public void errCodeMissingResultDataAndBrokenBodyReachOnError() throws IOException {
        // All fifteen parsers share the same error handling, checked one by one.
        IDDataParser[] parsers = {new LoginParser(), new DataParser(), new SiteParser(), new LuminairePutParser(),
                new LuminairePostParser(), new LuminaireDeleteParser(), new SettingPostParser(), new SiteFotaParser(),
                new SiteStatusPostParser(), new CalibDataParser(), new NightDimParser(), new LuminairePicPostParser(),
                new LuminairePicListGetParser(), new LuminairePicGetParser(), new LuminairePicDeleteParser()};
        for (IDDataParser parser : parsers) {
            // errCode 4 leads to onError even though resultData is present.
            answer(parser, "{'errCode':4,'errMsg':'Unknown key','resultData':{}}");
            assertEquals(parser.getClass().getSimpleName(), "4 Unknown key", outcome);
        }
        // A success code without resultData gives -2.
        answer(new LoginParser(), "{'errCode':0,'errMsg':''}");
        assertEquals("-2 No resultdata", outcome);
        // A body that is not JSON gives -3.
        answer(new LoginParser(), "<html>Bad gateway</html>");
        assertEquals("-3 Parser error", outcome);
    }
}

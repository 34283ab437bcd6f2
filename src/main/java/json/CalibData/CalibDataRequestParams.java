/*
 * Describes the request for calibration data. The constructor registers LuminaireId and LoginId as
 * string GET parameters, and getValidParams marks the same two keys as valid.
 */
package json.CalibData;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class CalibDataRequestParams extends IDRequestParams {
    public CalibDataRequestParams(String LuminaireId, String LoginId){
        super();
        // These key strings must match those in the accessors and in getValidParams exactly,
        // because each lookup is by name.
        this.addParam("LuminaireId", LuminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        this.addParam("LoginId", LoginId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    private String getLuminaireId(){
        // The cast holds because the constructor and the setter store only Strings under this key.
        return (String) this.getParam("LuminaireId");
    }

    private void setLuminaireId(String LuminaireId){
        this.setParam("LuminaireId", LuminaireId);
    }

    private String getLoginId(){
        return (String) this.getParam("LoginId");
    }

    private void setLoginId(String LoginId){
        this.setParam("LoginId", LoginId);
    }

    @Override
    public void getValidParams() {
        // A fresh map replaces any earlier one on each call, so the valid set is exactly these two
        // keys.
        this.validParams = new HashMap<String, Boolean>();

        this.validParams.put("LuminaireId", true);
        this.validParams.put("LoginId", true);
    }
}

/*
 * Describes the request that fetches a luminaire picture. The constructor registers ID,
 * LuminaireId and LoginId as string GET parameters, and getValidParams marks each of those three
 * keys as valid.
 */
package json.LuminairePicGet;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class LuminairePicGetRequestParams extends IDRequestParams {
    public LuminairePicGetRequestParams(String id, String luminaireId, String loginId){
        super();
        // Each key registered here must match the key used in its accessor pair and in
        // getValidParams, since parameters are looked up by name.
        this.addParam("ID", id, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        this.addParam("LuminaireId", luminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        this.addParam("LoginId", loginId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    private String getID(){
        // The cast holds because only String values are ever stored under this key by this class.
        return (String) this.getParam("ID");
    }

    private void setID(String id){
        this.setParam("ID", id);
    }

    private String getLuminaireId(){
        return (String) this.getParam("LuminaireId");
    }

    private void setLuminaireId(String luminaireId){
        this.setParam("LuminaireId", luminaireId);
    }

    private String getLoginId(){
        return (String) this.getParam("LoginId");
    }

    private void setLoginId(String loginId){
        this.setParam("LoginId", loginId);
    }

    @Override
    public void getValidParams() {
        // A new map replaces any earlier one on every call, so the valid set is exactly these
        // three keys.
        this.validParams = new HashMap<String, Boolean>();

        this.validParams.put("ID", true);
        this.validParams.put("LuminaireId", true);
        this.validParams.put("LoginId", true);
    }
}

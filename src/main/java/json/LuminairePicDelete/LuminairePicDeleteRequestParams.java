/*
 * Describes the request that deletes a luminaire picture. It registers picId and LoginId as string
 * GET parameters and marks both as valid in getValidParams.
 */
package json.LuminairePicDelete;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class LuminairePicDeleteRequestParams extends IDRequestParams {
    public LuminairePicDeleteRequestParams(String id, String luminaireId, String loginId){
        super();
        // The key is spelled picId with a lower-case p, so the accessors and the valid-params
        // entry must use that exact spelling.
        this.addParam("picId", id, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        this.addParam("LoginId", loginId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    private String getPicId(){
        return (String) this.getParam("picId");
    }

    private void setPicId(String id){
        this.setParam("picId", id);
    }

    private String getLoginId(){
        return (String) this.getParam("LoginId");
    }

    private void setLoginId(String loginId){
        this.setParam("LoginId", loginId);
    }

    @Override
    public void getValidParams() {
        // Each call builds a new map, leaving exactly picId and LoginId as valid.
        this.validParams = new HashMap<String, Boolean>();

        this.validParams.put("picId", true);
        this.validParams.put("LoginId", true);
    }
}

/*
 * Request parameters that identify a luminaire to delete. MacAddress, LuminaireId and SiteId are
 * each added as STRING GET parameters, and getValidParams lists the same three keys as allowed.
 */
package json.luminaireDelete;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class LuminaireDeleteRequestParams extends IDRequestParams
{
    public LuminaireDeleteRequestParams(String macAddress, String luminaireId, String siteId)
    {
        // All three values are added exactly as passed, with the same STRING type and GET request
        // type.
        addParam("MacAddress", macAddress, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("LuminaireId", luminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
        addParam("SiteId", siteId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);

    }

    private String getLuminaireId(){
        return (String) getParam("LuminaireId");
    }
    private void setLuminaireId(String luminaireId){
        setParam("LuminaireId", luminaireId);
    }
    private String getMacAddress(){
        return (String) getParam("MacAddress");
    }
    private void setMacAddress(String macAddress){
        setParam("MacAddress", macAddress);
    }
    private String getSiteId(){
        return (String) getParam("SiteId");
    }
    private void setSiteId(String siteId){
        setParam("SiteId", siteId);
    }
    @Override
    public void getValidParams()
    {
        // These keys mirror the constructor's addParam names character for character, so renaming
        // one side without the other leaves them out of step.
        validParams = new HashMap<>();

        validParams.put("LuminaireId",  true);
        validParams.put("MacAddress",  true);
        validParams.put("SiteId",  true);

    }
}

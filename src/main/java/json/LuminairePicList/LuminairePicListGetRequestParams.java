/*
 * Builds the request parameters for fetching a luminaire's picture list: a luminaire id and a
 * login id, both sent as GET string parameters.
 */
package json.LuminairePicList;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class LuminairePicListGetRequestParams extends IDRequestParams 
{

	public LuminairePicListGetRequestParams(String luminaireId, String loginId)
	{
		// Registration order here is the order the two names are added to the inherited parameter
		// store.
		addParam("LuminaireId", luminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
		addParam("LoginId", loginId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
	}
	
	private String getLuminaireId()
	{
		return (String)this.getParam("LuminaireId");
	}	
	
	private void setLuminaireId(String luminaireId)
	{
		this.setParam("LuminaireId", luminaireId);
	}
	
	private String getLoginId()
	{
		return (String)this.getParam("LoginId");
	}
	
	private void setLoginId(String loginId)
	{
		this.setParam("LoginId", loginId);
	}
	
	@Override
	public void getValidParams()
	{
		// Each call replaces the map with a fresh one listing exactly these two names, each mapped
		// to true.
		this.validParams = new HashMap<String, Boolean>();
		validParams.put("LuminaireId", true);
		validParams.put("LoginId", true);
	}
}

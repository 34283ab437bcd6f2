/*
 * Builds the GET request parameters for a luminaire's night dimming data, a luminaire id and a
 * login id, and names them as the valid parameters.
 */
package json.NightDim;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class NightDimRequestParams extends IDRequestParams 
{
	public NightDimRequestParams(String luminaireId,String loginId)
	{
		// Both values are registered as GET string parameters under these exact names, which the
		// accessors and getValidParams reuse.
		addParam("LuminaireId", luminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
		addParam("LoginId", loginId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
	}
	
	private String getLuminaireId()
	{
		return (String)this.getParam("LuminaireId");
	}	
	
	private void setLuminaireId(String LuminaireId)
	{
		this.setParam("LuminaireId", LuminaireId);
	}
	
	private String getLoginId()
	{
		return (String)this.getParam("LoginId");
	}
	
	private void setLoginId(String LoginId)
	{
		this.setParam("LoginId", LoginId);
	}
	
	@Override
	public void getValidParams()
	{
		// Every call builds a new map containing only these two names, each set to true.
		this.validParams = new HashMap<String, Boolean>();
		validParams.put("LuminaireId", true);
		validParams.put("LoginId", true);
	}
}

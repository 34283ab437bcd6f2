/*
 * Builds the POST parameters for posting to a site: site id, description and link. getValidParams
 * rebuilds validParams, flagging only Description true and Link and SiteId false. The private
 * accessors read and write Description and SiteId through the base class.
 */
package json.sitePost;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class SitePostRequestParams extends IDRequestParams 
{

	public SitePostRequestParams(String link,String descr, String siteid) 
	{
		addParam("SiteId", siteid, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("Description", descr, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("Link", link, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}

	// Link
	// There is no getter

	// Description
	private String getDescription()
	{
		return (String)getParam("Description");
	}
	
	private void setDescription(String description)
	{
		this.setParam("Description", description);
	}

	// SiteId
	private String getSiteId()
	{
		return (String)getParam("SiteId");
	}
	
	private void setSiteId(String siteid)
	{
		this.setParam("SiteId", siteid);
	}
	
	@Override
	public void getValidParams() 
	{
		// A new map replaces any earlier validParams on each call.
		this.validParams = new HashMap<String, Boolean>();
		this.validParams.put("Link", false);
		this.validParams.put("Description", true);
		this.validParams.put("SiteId", false);
	}
	
}

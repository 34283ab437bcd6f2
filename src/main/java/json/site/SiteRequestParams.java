/*
 * Builds the POST parameters for a site request. The two-argument constructor adds the login id
 * and description, and each other constructor chains to it before adding a site id or, when asked,
 * a project id. getValidParams rebuilds validParams, flagging LoginId and Description true and
 * SiteId and ProjectId false. The private accessors read and write these same named entries
 * through the base class.
 */
package json.site;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class SiteRequestParams extends IDRequestParams 
{
	public SiteRequestParams(String id_login, String description) 
	{
		addParam("LoginId", id_login, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("Description", description, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}
	
	public SiteRequestParams(String id_login, String description, String id_site)
	{
		// Chaining here means LoginId and Description are always set before SiteId is added.
		this(id_login, description);
		addParam("SiteId", id_site, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}

	public SiteRequestParams(String id_login, String description, String id_project, boolean withProject)
	{
		// Only the login and description are added here; when withProject is false no id is sent at
		// all.
		this(id_login, description);
		if(withProject)
		{
			addParam("ProjectId", id_project, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		};
	}
	
	
	
	// Login ID
	private String getIdlogin()
	{
		// The cast holds because every constructor stores these entries as Strings.
		return (String)getParam("LoginId");
	}
	
	private void setIdlogin(String idlogin)
	{
		this.setParam("LoginId", idlogin);
	}
	
	// Description
	private String getDescription()
	{
		return (String)getParam("Description");
	}
	
	private void setDescription(String description)
	{
		this.setParam("Description", description);
	}
	
	// Site ID
	private String getSiteId()
	{
		return (String)getParam("SiteId");
	}
	
	private void setSiteId(String siteid)
	{
		this.setParam("SiteId", siteid);
	}

	// Project ID
	private String getProjectId()
	{
		return (String)getParam("ProjectId");
	}

	private void setProjectId(String projectid)
	{
		this.setParam("ProjectId", projectid);
	}

	@Override
	public void getValidParams() 
	{
		// A new map is built on each call, replacing any earlier validParams.
		this.validParams = new HashMap<String, Boolean>();
		this.validParams.put("LoginId", true);
		this.validParams.put("Description", true);
		this.validParams.put("SiteId", false);
		this.validParams.put("ProjectId", false);
	}
	
}

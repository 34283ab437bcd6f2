/*
 * Builds the four POST parameters SiteId, FotaFwVer, FotaHwVer and ChangedBy as strings through
 * the inherited addParam, all inside the constructor. getValidParams flags every one of them true,
 * unlike the settings request, where two names are flagged false.
 */
package json.SiteFotaPost;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class SiteFotaPostRequestParams extends IDRequestParams {

	public SiteFotaPostRequestParams(String siteId, String fotaFwVer, String fotaHwVer, String changedBy){
		addParam("SiteId", siteId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("FotaFwVer", fotaFwVer, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("FotaHwVer", fotaHwVer, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("ChangedBy", changedBy, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}
	
	/**
	 * Private accessors cast stored values back to String, matching the STRING type each was added
	 * with.
	 */
	private String getSiteId(){
		return (String)getParam("SiteId");
	}
	
	private void setSiteId(String siteId){
		setParam("SiteId", siteId);
	}
	
	private String getFotaFwVer(){
		return (String)getParam("FotaFwVer");
	}
	
	private void setFotaFwVer(String fotaFwVer){
		setParam("FotaFwVer", fotaFwVer);
	}
	
	private String getFotaHwVer(){
		return (String)getParam("FotaHwVer");
	}
	
	private void setFotaHwVer(String fotaHwVer){
		setParam("FotaHwVer", fotaHwVer);
	}
	
	private String getChangedBy(){
		return (String)getParam("ChangedBy");
	}
	
	private void setChangedBy(String changedBy){
		setParam("ChangedBy", changedBy);
	}
	@Override
	public void getValidParams() {
		// Each call replaces validParams with a new map holding exactly the four names the
		// constructor adds.
		validParams = new HashMap<String, Boolean>();
		validParams.put("SiteId", true);
		validParams.put("FotaFwVer", true);
		validParams.put("FotaHwVer", true);
		validParams.put("ChangedBy", true);
	}
}

/*
 * Builds POST parameters for a site status change: SiteId and ChangedBy as strings and Status as
 * an int, all added in the constructor and all flagged true by getValidParams.
 */
package json.SiteStatusPost;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class SiteStatusPostRequestParams extends IDRequestParams {

	public SiteStatusPostRequestParams(String siteId, int status, String changedBy){
		addParam("SiteId", siteId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("Status", status, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
		addParam("ChangedBy", changedBy, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}
	
	private String getSiteId(){
		return (String)getParam("SiteId");
	}
	
	private void setSiteId(String siteId){
		setParam("SiteId", siteId);
	}
	
	private int getStatus(){
		// The cast assumes Status is stored as an Integer, as the int constructor argument is; a
		// null value would throw on unboxing.
		return (Integer)getParam("Status");
	}
	
	private void setStatus(int status){
		setParam("Status", status);
	}
	
	private String getChangedBy(){
		return (String)getParam("ChangedBy");
	}
	
	private void setChangedBy(String changedBy){
		setParam("ChangedBy", changedBy);
	}
	@Override
	public void getValidParams() {
		validParams = new HashMap<String, Boolean>();
		validParams.put("SiteId", true);
		validParams.put("Status", true);
		validParams.put("ChangedBy", true);
	}
}

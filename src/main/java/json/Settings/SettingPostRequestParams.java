/*
 * Builds the POST parameters for changing one setting of a luminaire, registering each value with
 * its name and string type through the inherited addParam. The two constructors differ in how the
 * caller is identified, by SessionId or by ChangedBy, and each adds four parameters.
 * getValidParams lists all five names that either constructor can produce.
 */
package json.Settings;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class SettingPostRequestParams extends IDRequestParams {

	public SettingPostRequestParams(String luminaireId, String sessionId, String settingName, String value){
		addParam("LuminaireId", luminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("SessionId", sessionId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("SettingName", settingName, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("Value", value, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}
	
	/**
	 * The Boolean only makes this signature differ from the four-String constructor; whether it is
	 * true, false or null, ChangedBy is sent in place of SessionId.
	 */
	public SettingPostRequestParams(String luminaireId, String changedBy, String settingName, String value, Boolean isChangedBy){
		addParam("LuminaireId", luminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("ChangedBy", changedBy, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("SettingName", settingName, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("Value", value, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}
	
	/**
	 * Each private accessor casts the stored value back to String, matching the STRING type given
	 * when it was added.
	 */
	private String getLuminaireId(){
		return (String)getParam("LuminaireId");
	}
	
	private void setLuminaireId(String LuminaireId){
		setParam("LuminaireId", LuminaireId);
	}
	
	private String getSessionId(){
		return (String)getParam("SessionId");
	}
	
	private void setSessionId(String SessionId){
		setParam("SessionId", SessionId);
	}
	
	private String getChangedBy(){
		return (String)getParam("ChangedBy");
	}
	
	private void setChangedBy(String ChangedBy){
		setParam("ChangedBy", ChangedBy);
	}
	
	private String getSettingName(){
		return (String)getParam("SettingName");
	}
	
	private void setSettingName(String SettingName){
		setParam("SettingName", SettingName);
	}
	
	private String getValue(){
		return (String)getParam("Value");
	}
	
	private void setValue(String Value){
		setParam("Value", Value);
	}
	@Override
	public void getValidParams() {
		// A fresh map replaces any earlier one on each call; SessionId and ChangedBy are flagged
		// false, consistent with each constructor adding only one of them.
		validParams = new HashMap<String, Boolean>();
		 validParams.put("LuminaireId", true);
		 validParams.put("SessionId", false);
		 validParams.put("ChangedBy", false);
		 validParams.put("SettingName", true);
		 validParams.put("Value", true); 
	}
}

/*
 * Builds the four POST parameters for uploading a luminaire picture: luminaire id, picture, login
 * id and a local picture id. The constructor registers all four through the inherited addParam,
 * and getValidParams lists the same four names. The private accessors read and replace these
 * values by name through getParam and setParam, casting the stored value back to String.
 */
package json.LuminairePicPost;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class LuminairePicPostRequestParams extends IDRequestParams 
{

	public LuminairePicPostRequestParams(String luminaireId, String picture, String loginId, String localPictureId)
	{
		addParam("LuminaireId", luminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("Picture", picture, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("LoginId", loginId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		// LocalPictureId is sent with the upload, and ResultData in this package carries a
		// LocalPictureId field back in the response.
		addParam("LocalPictureId", localPictureId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
	}
	
	private String getLuminaireId()
	{
		// The cast assumes the value stored under this name is a String, as the constructor
		// registers it.
		return (String)this.getParam("LuminaireId");
	}	
	
	private void setLuminaireId(String luminaireId)
	{
		this.setParam("LuminaireId", luminaireId);
	}
	
	private String getPicture()
	{
		return (String)this.getParam("Picture");
	}	
	
	private void setPicture(String picture)
	{
		this.setParam("Picture", picture);
	}
	
	private String getLoginId()
	{
		return (String)this.getParam("LoginId");
	}
	
	private void setLoginId(String loginId)
	{
		this.setParam("LoginId", loginId);
	}
	
	private String getLocalPictureId()
	{
		return (String)this.getParam("LocalPictureId");
	}
	
	private void setLocalPictureId(String localPictureId)
	{
		this.setParam("LocalPictureId", localPictureId);
	}
	
	@Override
	public void getValidParams()
	{
		// A new map replaces any earlier one on every call and holds exactly the four names
		// registered in the constructor, each mapped to true.
		this.validParams = new HashMap<String, Boolean>();
		validParams.put("LuminaireId", true);
		validParams.put("Picture", true);
		validParams.put("LoginId", true);
		validParams.put("LocalPictureId", true);
	}
}

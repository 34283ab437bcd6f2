/*
 * Holds the upload response that Gson fills in: the ID assigned to the picture and the
 * LocalPictureId sent with it.
 */
package json.LuminairePicPost;

public class ResultData 
{
	private String ID;
	private String LocalPictureId;
	
	public String getID() 
	{
		return ID;
	}
	
	public void setID(String iD) 
	{
		ID = iD;
	}
	
	public String getLocalPictureId() 
	{
		return LocalPictureId;
	}
	
	public void setLocalPictureId(String localPictureId) 
	{
		LocalPictureId = localPictureId;
	}
	
}

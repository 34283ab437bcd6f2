/*
 * Holds one picture entry as Gson maps it from JSON: a record id, the owning luminaire id and the
 * picture value.
 */
package json.LuminairePicList;

public class Picture 
{
	/**
	 * Gson matches JSON keys to these field names exactly, so the keys must be "ID", "LuminaireId"
	 * and "Picture".
	 */
	private String ID;
	private String LuminaireId;
	private String Picture;
	public String getLuminaireId() 
	{
		return LuminaireId;
	}
	public void setLuminaireId(String luminaireId) 
	{
		this.LuminaireId = luminaireId;
	}
	public String getID()
	{
		return ID;
	}
	public void setID(String iD) 
	{
		ID = iD;
	}
	public String getPicture() 
	{
		return Picture;
	}
	public void setPicture(String picture) 
	{
		Picture = picture;
	}
	
}

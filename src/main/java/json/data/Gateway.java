/*
 * Plain data holder for a gateway record: three string fields, Id, LuminaireId and Iccid. Each
 * getter and setter returns or stores its field as is, with no checks.
 */
package json.data;

public class Gateway
{
    private String Id;
    private String LuminaireId;
    private String Iccid;

    public String getId()
    {
        return Id;
    }

    public void setId(String id)
    {
        Id = id;
    }

    public String getLuminaireId()
    {
        return LuminaireId;
    }

    public void setLuminaireId(String luminaireId)
    {
        LuminaireId = luminaireId;
    }

    public String getIccid()
    {
        return Iccid;
    }

    public void setIccid(String iccid)
    {
        Iccid = iccid;
    }
}

/*
 * Mutable record for one luminaire. It holds string identifiers; integer PanId, Channel, UnitId,
 * heights and status; longitude and latitude as doubles; a note; a list of PresetSetting entries;
 * a FwVersion; a hardware version string; and FotaPercent. Each getter and setter returns or
 * stores its field as is, with no checks, so nulls and any numeric value pass through unchanged.
 */
package json.data;

import dk.torvino.configapp.fota.FwVersion;

import java.util.ArrayList;

public class Luminaires
{
    private String Id;
    private String SiteId;
    private int PanId;
    private String ProjectId;
    private String Model;
    private String ManufacturerId;
    private String MacAddress;
    /**
     * Numeric fields that are never set read as 0, and Lon and Lat as 0.0, which cannot be told
     * apart from a real zero.
     */
    private double Lon;
    private double Lat;
    private int UnitId;
    private int Height;
    private int siteHeight;
    private int Channel;
    private int status;
    /**
     * Starts as an empty list, so getSettings returns non-null until setSettings replaces it, and
     * setSettings may store null.
     */
    private ArrayList<PresetSetting> settings = new ArrayList<PresetSetting>();
    private String note;
    /**
     * Holds a FwVersion object rather than a string, unlike HwVer, and stays null until setFwVer
     * is called.
     */
    private FwVersion FwVer;
    private String HwVer;
    private int FotaPercent;


    public int getUnitId()
    {
        return UnitId;
    }

    public void setUnitId(int unitId)
    {
        UnitId = unitId;
    }

    public String getSiteId()
    {
        return SiteId;
    }

    public void setSiteId(String siteId)
    {
        SiteId = siteId;
    }

    public int getPanId()
    {
        return PanId;
    }

    public void setPanId(int panId)
    {
        PanId = panId;
    }

    public String getProjectId()
    {
        return ProjectId;
    }

    public void setProjectId(String projectId)
    {
        ProjectId = projectId;
    }

    public String getModel()
    {
        return Model;
    }

    public void setModel(String model)
    {
        Model = model;
    }

    public String getManufacturerId()
    {
        return ManufacturerId;
    }

    public void setManufacturerId(String manufacturerId)
    {
        ManufacturerId = manufacturerId;
    }

    public String getMacAddress()
    {
        return MacAddress;
    }

    public void setMacAddress(String macAddress)
    {
        MacAddress = macAddress;
    }

    public double getLon()
    {
        return Lon;
    }

    public void setLon(double lon)
    {
        Lon = lon;
    }

    public double getLat()
    {
        return Lat;
    }

    public void setLat(double lat)
    {
        Lat = lat;
    }

    public String getId()
    {
        return Id;
    }

    public void setId(String id)
    {
        Id = id;
    }

    public int getHeight()
    {
        return Height;
    }

    public void setHeight(int height)
    {
        Height = height;
    }

    public int getSiteHeight()
    {
        return siteHeight;
    }

    public void setSiteHeight(int siteHeight)
    {
        this.siteHeight = siteHeight;
    }

    public int getChannel()
    {
        return Channel;
    }

    public void setChannel(int channel)
    {
        Channel = channel;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * luminaire's settings.
     */
    public ArrayList<PresetSetting> getSettings()
    {
        return settings;
    }

    /**
     * Replaces the list reference without copying entries, so later changes to the caller's list
     * show up here.
     */
    public void setSettings(ArrayList<PresetSetting> settings)
    {
        this.settings = settings;
    }

    public FwVersion getFwVer()
    {
        return FwVer;
    }

    public void setFwVer(FwVersion fwVer)
    {
        FwVer = fwVer;
    }

    public String getHwVer()
    {
        return HwVer;
    }

    public void setHwVer(String hwVer)
    {
        HwVer = hwVer;
    }

    public int getFotaPercent()
    {
        return FotaPercent;
    }

    public void setFotaPercent(int fotaPercent)
    {
        FotaPercent = fotaPercent;
    }
}

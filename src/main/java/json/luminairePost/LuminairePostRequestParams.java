/*
 * Builds the POST parameter set for a luminaire request identified by site and luminaire id. Each
 * constructor adds SiteId, LuminaireId and changedBy plus the keys for one kind of change, such as
 * position, status, note, full settings, height, software version or calibration data. Some
 * constructors delegate to a shorter one and then append a single key. getValidParams lists the
 * recognised keys and flags as true exactly the three that every constructor adds. The private
 * accessors read and write entries by key through the inherited getParam and setParam.
 */
package json.luminairePost;

import velrolor.datafetch.IDParam.IDParamRequestType;
import velrolor.datafetch.IDParam.IDParamType;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class LuminairePostRequestParams extends IDRequestParams {
	
	/**
	 * Base set of the three shared keys; the height, SwVer and CalibData constructors call this
	 * one and then add their own key.
	 */
	public LuminairePostRequestParams(String siteId, String luminaireId, String changedBy) {
		super();
		this.addParam("SiteId", siteId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("LuminaireId", luminaireId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("changedBy", changedBy, IDParamType.STRING, IDParamRequestType.POST);
	}
	
	public LuminairePostRequestParams(String siteId, String luminaireId,double lat, double lon , String changedBy) {
		super();
		this.addParam("SiteId", siteId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("LuminaireId", luminaireId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("Lat", lat, IDParamType.DOUBLE, IDParamRequestType.POST);
		this.addParam("Lon", lon, IDParamType.DOUBLE, IDParamRequestType.POST);
		this.addParam("changedBy", changedBy, IDParamType.STRING, IDParamRequestType.POST);
	}
	
	/**
	 * Delegates to the status constructor, so the keys go in as SiteId, LuminaireId, status,
	 * changedBy and then UnitId.
	 */
	public LuminairePostRequestParams(String siteId, String luminaireId, int unitId , int status, String changedBy) {
		this(siteId, luminaireId, status, changedBy);
		this.addParam("UnitId", unitId, IDParamType.INT, IDParamRequestType.POST);
	}
	
	/**
	 * Its four String parameters match the first four of the SwVer and CalibData constructors;
	 * only their fifth argument selects those instead of this one.
	 */
	public LuminairePostRequestParams(String siteId, String luminaireId,String note, String changedBy) {
		super();
		this.addParam("SiteId", siteId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("LuminaireId", luminaireId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("note", note, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("changedBy", changedBy, IDParamType.STRING, IDParamRequestType.POST);
	}
	
	public LuminairePostRequestParams(String siteId, String luminaireId,int status, String changedBy) {
		super();
		this.addParam("SiteId", siteId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("LuminaireId", luminaireId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("status", status, IDParamType.INT, IDParamRequestType.POST);
		this.addParam("changedBy", changedBy, IDParamType.STRING, IDParamRequestType.POST);
	}
	
	public LuminairePostRequestParams(String siteId, String luminaireId, String macAddress, double lat,  double lon,int height,  int channel, int panId, String changedBy) {
		
		super();
		this.addParam("SiteId", siteId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("LuminaireId", luminaireId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("MacAddress", macAddress, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("Lat", lat, IDParamType.DOUBLE, IDParamRequestType.POST);
		this.addParam("Lon", lon, IDParamType.DOUBLE, IDParamRequestType.POST);
		this.addParam("Height", height, IDParamType.INT, IDParamRequestType.POST);
		this.addParam("Channel", channel, IDParamType.INT, IDParamRequestType.POST);
		this.addParam("PanId", panId, IDParamType.INT, IDParamRequestType.POST);
		this.addParam("changedBy", changedBy, IDParamType.STRING, IDParamRequestType.POST);
	}
	
	
	/**
	 * isHeight is never read; it only sets this overload apart from the status constructor, which
	 * has the same first four parameter types.
	 */
	public LuminairePostRequestParams(String siteId, String luminaireId,int height,String changedBy, Boolean isHeight) {
		this(siteId, luminaireId, changedBy);
		this.addParam("Height", height, IDParamType.INT, IDParamRequestType.POST);
	}
	
	/**
	 * isSwVer is never read. A last argument of type Boolean picks this constructor and a String
	 * picks the CalibData one, so a bare null there is an ambiguous call in Java and needs a cast.
	 */
	public LuminairePostRequestParams(String siteId, String luminaireId,String swVer,String changedBy, Boolean isSwVer) {
		this(siteId, luminaireId, changedBy);
		this.addParam("SwVer", swVer, IDParamType.STRING, IDParamRequestType.POST);
	}
	
	/**
	 * dummy is never read; its String type only chooses this overload.
	 */
	public LuminairePostRequestParams(String siteId, String luminaireId,String calibData,String changedBy, String dummy) {
		this(siteId, luminaireId, changedBy);
		this.addParam("CalibData", calibData, IDParamType.STRING, IDParamRequestType.POST);
	}
	
	private String getSiteId() {
		return (String) this.getParam("SiteId");
	}
	
	private void setSiteId(String siteId) {
		this.setParam("SiteId", siteId);
	}
	
	private String getLuminaireId() {
		return (String) this.getParam("LuminaireId");
	}
	
	private void setLuminaireId(String luminaireId) {
		this.setParam("LuminaireId", luminaireId);
	}
	
	private double  getLat() {
		// The cast unboxes through Double, so the value stored under Lat must be a Double; an
		// Integer there throws ClassCastException.
		return (double) this.getParam("Lat");
	}

	private void setLat(double  lat) {
		this.setParam("Lat", lat);
	}

	private double  getLon() {
		return (double) this.getParam("Lon");
	}

	private void setLon(double  lon) {
		this.setParam("Lon", lon);
	}

	private int getStatus() {
		// The same unboxing rule applies with Integer: status must have been stored as an int.
		return (int) this.getParam("status");
	}

	private void setStatus(int  status) {
		this.setParam("status", status);
	}
	
	private int getHeight() {
		return (int) this.getParam("Height");
	}

	private void setHeight(int height) {
		this.setParam("Height", height);
	}
	
	private String  getSwVer() {
		return (String) this.getParam("SwVer");
	}
	
	private void setSwVer(String swVer) {
		this.setParam("SwVer", swVer);
	}
	
	private String getCalibData() {
		return (String) this.getParam("CalibData");
	}
	
	private void setCalibData(String calibData) {
		this.setParam("CalibData", calibData);
	}
	
	/**
	 * Replaces validParams with a new map on each call. Keys are case-sensitive and must match the
	 * addParam names exactly, including the lower-case note, status and changedBy.
	 */
	@Override
	public void getValidParams() {
		validParams = new HashMap<String,Boolean>();
		// true marks SiteId, LuminaireId and changedBy, the three keys every constructor adds;
		// each other key is false.
		validParams.put("SiteId", true);
		validParams.put("LuminaireId", true);
		validParams.put("Lat", false);
		validParams.put("Lon", false);
		validParams.put("MacAddress", false);
		validParams.put("Height", false);
		validParams.put("Channel", false);
		validParams.put("PanId", false);
		validParams.put("UnitId", false);
		validParams.put("note", false);
		validParams.put("status", false);
		validParams.put("changedBy", true);
		validParams.put("SwVer", false);
		validParams.put("CalibData", false);
	}
}

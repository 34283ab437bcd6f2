/*
 * Builds the POST parameter set for a luminaire request identified by site and MAC address instead
 * of luminaire id. One constructor adds only SiteId, MacAddress and changedBy. The other adds
 * those three together with position, height, channel, PanId and UnitId. getValidParams flags the
 * three shared keys as true and all the others as false. The private accessors read and write
 * single entries through the inherited getParam and setParam.
 */
package json.luminairePut;

import velrolor.datafetch.IDParam.IDParamRequestType;
import velrolor.datafetch.IDParam.IDParamType;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class LuminairePutRequestParams extends IDRequestParams {
	
	/**
	 * Minimal set: exactly the three keys that getValidParams marks true.
	 */
	public LuminairePutRequestParams(String siteId, String macAddress, String changedBy) {
		super();
		this.addParam("SiteId", siteId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("MacAddress", macAddress, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("changedBy", changedBy, IDParamType.STRING, IDParamRequestType.POST);
	}

	/**
	 * Adds nine keys in parameter order. Unlike the luminairePost request it takes UnitId here and
	 * has no status, note, SwVer or CalibData.
	 */
	public LuminairePutRequestParams(String siteId, String macAddress, double lat,  double lon, int height,  int channel, int panId, int unitId, String changedBy) {
		
		super();
		this.addParam("SiteId", siteId, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("MacAddress", macAddress, IDParamType.STRING, IDParamRequestType.POST);
		this.addParam("Lat", lat, IDParamType.DOUBLE, IDParamRequestType.POST);
		this.addParam("Lon", lon, IDParamType.DOUBLE, IDParamRequestType.POST);
		this.addParam("Height", height, IDParamType.INT, IDParamRequestType.POST);
		this.addParam("Channel", channel, IDParamType.INT, IDParamRequestType.POST);
		this.addParam("PanId", panId, IDParamType.INT, IDParamRequestType.POST);
		this.addParam("UnitId", unitId, IDParamType.INT, IDParamRequestType.POST);
		this.addParam("changedBy", changedBy, IDParamType.STRING, IDParamRequestType.POST);
	}
	
	private String getSiteId() {
		return (String) this.getParam("SiteId");
	}
	
	private void setSiteId(String siteId) {
		this.setParam("SiteId", siteId);
	}
	
	private String getMacAddress() {
		return (String) this.getParam("MacAddress");
	}
	
	private void setMacAddress(String macAddress) {
		this.setParam("MacAddress", macAddress);
	}
	
	private double  getLat() {
		// Casting the stored Object to double unboxes through Double, so Lat must hold a Double;
		// another type throws ClassCastException.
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

	private int getHeight() {
		// Likewise Height must have been stored as an Integer for this cast.
		return (int) this.getParam("Height");
	}

	private void setHeight(int height) {
		this.setParam("Height", height);
	}

	private int getChannel() {
		return (int) this.getParam("Channel");
	}

	private void setChannel(int channel) {
		this.setParam("Channel", channel);
	}

	private int getPanId() {
		return (int) this.getParam("PanId");
	}

	private void setPanId(int panId) {
		this.setParam("PanId", panId);
	}

	/**
	 * Replaces validParams with a fresh map on each call; keys must match the addParam names
	 * exactly, including the lower-case changedBy.
	 */
	@Override
	public void getValidParams() {
		validParams = new HashMap<String,Boolean>();
		// true marks SiteId, MacAddress and changedBy, which both constructors add; every other
		// key is false.
		validParams.put("SiteId", true);
		validParams.put("MacAddress", true);
		validParams.put("Lat", false);
		validParams.put("Lon", false);
		validParams.put("Height", false);
		validParams.put("Channel", false);
		validParams.put("PanId", false);
		validParams.put("UnitId", false);
		validParams.put("changedBy", true);
		
	}
}

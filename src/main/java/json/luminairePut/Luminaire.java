/*
 * Holds one luminaire record as fifteen private fields, each with a getter and setter that only
 * read or assign it. It has the same fields and types as the Luminaire class in the luminairePost
 * package.
 */
package json.luminairePut;

public class Luminaire {
	/**
	 * Until set, the ints and doubles read as 0 and 0.0 and the Strings as null, so a stored zero
	 * looks the same as a missing value.
	 */
	private int UnitId;
	private String SiteId;
	private int PanId;
	private String ProjectId;
	private String Model;
	private String ManufacturerId;
	private String MacAddress;
	private double Lon;
	private double Lat;
	private String Id;
	private int Height;
	/**
	 * siteHeight, status and note are the only lower-case field names; a mapping by field name
	 * would use these spellings as keys.
	 */
	private int siteHeight;
	private int Channel;
	private int status;
	private String note;
	
	public int getUnitId() {
		return UnitId;
	}
	public void setUnitId(int unitId) {
		// The parameter differs in case from UnitId, so the bare name refers to the field.
		UnitId = unitId;
	}
	public String getSiteId() {
		return SiteId;
	}
	public void setSiteId(String siteId) {
		SiteId = siteId;
	}
	public int getPanId() {
		return PanId;
	}
	public void setPanId(int panId) {
		PanId = panId;
	}
	public String getProjectId() {
		return ProjectId;
	}
	public void setProjectId(String projectId) {
		ProjectId = projectId;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}
	public String getManufacturerId() {
		return ManufacturerId;
	}
	public void setManufacturerId(String manufacturerId) {
		ManufacturerId = manufacturerId;
	}
	public String getMacAddress() {
		return MacAddress;
	}
	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}
	public double getLon() {
		return Lon;
	}
	public void setLon(double lon) {
		Lon = lon;
	}
	public double getLat() {
		return Lat;
	}
	public void setLat(double lat) {
		Lat = lat;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public int getHeight() {
		return Height;
	}
	public void setHeight(int height) {
		Height = height;
	}
	public int getSiteHeight() {
		return siteHeight;
	}
	public void setSiteHeight(int siteHeight) {
		// this. is needed because the parameter shadows the field of the same name; without it the
		// field would stay unchanged.
		this.siteHeight = siteHeight;
	}
	public int getChannel() {
		return Channel;
	}
	public void setChannel(int channel) {
		Channel = channel;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
}

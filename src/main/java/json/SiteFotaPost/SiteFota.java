/*
 * Holds three strings, SiteId, FotaFwVer and FotaHwVer, with plain accessors; a default Gson
 * instance matches JSON keys to these capitalized field names exactly, not to the accessor names.
 */
package json.SiteFotaPost;

public class SiteFota {
	
	private String SiteId;
	private String FotaFwVer;
	private String FotaHwVer;
	
	public String getSiteId() {
		return SiteId;
	}
	public void setSiteId(String siteId) {
		SiteId = siteId;
	}
	public String getFotaFwVer() {
		return FotaFwVer;
	}
	public void setFotaFwVer(String fotaFwVer) {
		FotaFwVer = fotaFwVer;
	}
	public String getFotaHwVer() {
		return FotaHwVer;
	}
	public void setFotaHwVer(String fotaHwVer) {
		FotaHwVer = fotaHwVer;
	}
	
}

/*
 * Wraps a single SiteFota value with plain get and set access.
 */
package json.SiteFotaPost;

public class ResultData {
	
	private SiteFota siteFota;

	public SiteFota getSiteFota() {
		return siteFota;
	}

	public void setSiteFota(SiteFota siteFota) {
		this.siteFota = siteFota;
	}

}

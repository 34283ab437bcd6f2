/*
 * Wraps one SiteStatus in a package-private field with public accessors.
 */
package json.SiteStatusPost;

public class ResultData {
	
	SiteStatus siteStatus;

	public SiteStatus getSiteStatus() {
		return siteStatus;
	}

	public void setSiteStatus(SiteStatus siteStatus) {
		this.siteStatus = siteStatus;
	}
}

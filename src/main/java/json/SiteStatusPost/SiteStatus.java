package json.SiteStatusPost;

/**
 * The site status the server stored; no member of it is read.
 */
public class SiteStatus {
}

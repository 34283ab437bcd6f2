package velrolor.location;

/**
 * Location helpers.
 */
public class MyLocation {

	/** Great-circle (haversine) distance between two coordinates in degrees, in kilometres. */
	public static double geoDistance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// 6371 km is the mean Earth radius. Points 1 degree of latitude apart come out at about
		// 111.2 km.
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

package json.rssiTest;

/**
 * Counts and signal statistics from an RSSI test of one luminaire.
 */
public class RssiTest {

	/**
	 * The capitalised field name must stay as written, because it matches the "LuminaireId" key
	 * used in the request parameters.
	 */
	private String LuminaireId;
	private int attempts;
	/**
	 * Nothing here enforces that successes stays at or below attempts.
	 */
	private int successes;
	/**
	 * The minimum, maximum and average are whole numbers; any rounding of the average happens
	 * before it is set.
	 */
	private int rssi_min;
	private int rssi_max;
	private int rssi_avg;

	/**
	 * @return the luminaireId
	 */
	public String getLuminaireId() {
		return LuminaireId;
	}

	/**
	 * @param luminaireId the luminaireId to set
	 */
	public void setLuminaireId(String luminaireId) {
		LuminaireId = luminaireId;
	}

	/**
	 * @return the attempts
	 */
	public int getAttempts() {
		return attempts;
	}
	/**
	 * @param attempts the attempts to set
	 */
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	/**
	 * @return the successes
	 */
	public int getSuccesses() {
		return successes;
	}
	/**
	 * @param successes the successes to set
	 */
	public void setSuccesses(int successes) {
		this.successes = successes;
	}
	/**
	 * @return the rssi_min
	 */
	public int getRssi_min() {
		return rssi_min;
	}
	/**
	 * @param rssi_min the rssi_min to set
	 */
	public void setRssi_min(int rssi_min) {
		this.rssi_min = rssi_min;
	}
	/**
	 * @return the rssi_max
	 */
	public int getRssi_max() {
		return rssi_max;
	}
	/**
	 * @param rssi_max the rssi_max to set
	 */
	public void setRssi_max(int rssi_max) {
		this.rssi_max = rssi_max;
	}
	/**
	 * @return the rssi_avg
	 */
	public int getRssi_avg() {
		return rssi_avg;
	}
	/**
	 * @param rssi_avg the rssi_avg to set
	 */
	public void setRssi_avg(int rssi_avg) {
		this.rssi_avg = rssi_avg;
	}


}

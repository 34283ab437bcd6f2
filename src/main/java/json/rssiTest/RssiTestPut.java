package json.rssiTest;

/**
 * Same fields as RssiTest plus resultData, so one class can read a response that nests its result.
 */
public class RssiTestPut {

	/**
	 * Field names match the JSON keys, so renaming a field changes what is read and written.
	 */
	private String LuminaireId;
	private int attempts;
	private int successes;
	private int rssi_min;
	private int rssi_max;
	private int rssi_avg;
	/**
	 * Has no getter or setter, so callers can only reach it through JSON mapping.
	 */
	private ResultData resultData;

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

/*
 * Packages one RSSI test result as six POST request parameters for the IDRequestParams base class,
 * under the same names as RssiTestPut's fields. The constructor registers every value, and
 * getValidParams lists the same six names as allowed keys. The private accessors read or replace a
 * registered value by name.
 */
package json.rssiTest;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class RssiTestRequestParams extends IDRequestParams{

	public RssiTestRequestParams(String luminaireId, int attempts, int successes,	int rssi_min, int rssi_max, int rssi_avg) {
		// The int arguments are autoboxed to Integer here, which the (int) casts in the getters
		// rely on.
		addParam("LuminaireId", luminaireId, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.POST);
		addParam("attempts", attempts, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
		addParam("successes", successes, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
		addParam("rssi_min", rssi_min, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
		addParam("rssi_max", rssi_max, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
		addParam("rssi_avg", rssi_avg, IDParam.IDParamType.INT, IDParam.IDParamRequestType.POST);
	}

	private String getLuminaireId(){
		return (String)getParam("LuminaireId");
	}

	private void setLuminaireId(String LuminaireId){
		setParam("LuminaireId", LuminaireId);
	}

	private int getSuccesses(){
		// Casting the stored Object to int unboxes it, so a value that is not an Integer throws
		// ClassCastException and a null one throws NullPointerException.
		return (int)getParam("successes");
	}

	private void setSuccesses(int successes){
		setParam("successes", successes);
	}

	private int getRssi_min(){
		return (int)getParam("rssi_min");
	}

	private void setRssi_min(int rssi_min){
		setParam("rssi_min", rssi_min);
	}

	private int getRssi_max(){
		return (int)getParam("rssi_max");
	}

	private void setRssi_max(int rssi_max){
		setParam("rssi_max", rssi_max);
	}

	private int getRssi_avg(){
		return (int)getParam("rssi_avg");
	}

	private void setRssi_avg(int rssi_avg){
		setParam("rssi_avg", rssi_avg);
	}

	/**
	 * Implementation of the method used to set the parameters for the request.
	 * This is needed here to make the hashmap of valid param values
	 */
	@Override
	public void getValidParams() {
		// Replaces the map on every call; each key must match its addParam name exactly, including
		// the capital L in "LuminaireId".
		validParams = new HashMap<String, Boolean>();
		validParams.put("LuminaireId",true);
		validParams.put("attempts", true);
		validParams.put("successes", true);
		validParams.put("rssi_min", true);
		validParams.put("rssi_max", true);
		validParams.put("rssi_avg", true);
	}

}

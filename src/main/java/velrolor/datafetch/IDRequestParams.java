/*
 * Collects the pieces of one request: parameters, headers, an optional post body and two timeouts.
 * Callers add or update parameters by name, and validateRequestParams checks them against a
 * name-to-required map that subclasses build in getValidParams, filled lazily on first validation.
 */
package velrolor.datafetch;

import android.util.Log;

import velrolor.helpers.Helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IDRequestParams {
    /**
     * Maps each allowed parameter name to whether its value is required; null until the first
     * validation.
     */
    protected Map<String, Boolean> validParams;
    private String postBody = "";
    private ArrayList<IDParam> headers = new ArrayList<IDParam>();
    private ArrayList<IDParam> params = new ArrayList<IDParam>();
    
  
    private int connectionTimeout, socketTimeout;
    
    public IDRequestParams() {
        postBody = "";
        connectionTimeout = 20000;
        socketTimeout = 20000;
    }
    
    public ArrayList<IDParam> getHeaders() {
        return headers;
    }
    
    /**
     * Builds a fresh map on each call; if two headers share a name, the later one in the list
     * wins.
     */
    public Map<String, String> getHeaderMap() {
        Map<String, String> h = new HashMap<String, String>();
        for( IDParam p : headers ) {
            h.put(p.getName(), p.getStringValue());
        }
        return h;
    }
    
    public void setHeaders(ArrayList<IDParam> headers) {
        this.headers = headers;
    }
    
    public ArrayList<IDParam> getParams() {
        return params;
    }
    
    public void setParams(ArrayList<IDParam> params) {
        this.params = params;
    }
    
    public String getPostBody() {
        return postBody;
    }
    
    public void setPostBody(String postBody) {
        this.postBody = postBody;
    }
    
    public int getConnectionTimeout() {
        return connectionTimeout;
    }
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
    public int getSocketTimeout() {
        return socketTimeout;
    }
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }
    
    public void addParam(String name, Object value, IDParam.IDParamType idParamType, IDParam.IDParamRequestType idParamRequestType) {
        params.add(new IDParam(name, value, idParamType, idParamRequestType));
    }
    
    /**
     * Returns the first match by name, or an empty string rather than null when none matches, so a
     * missing param looks the same as one set to "".
     */
    public Object getParam(String name) {
        for (IDParam param : params) {
            if (param.getName().equals(name)) {
                return param.getValue();
            }
        }
        return "";
    }
    
    /**
     * Changes only the first param with that name and adds nothing when the name is absent; use
     * addParam for new entries.
     */
    public void setParam(String name, Object value) {
        for (IDParam param : params) {
            if (param.getName().equals(name)) {
                param.setValue(value);
                break;
            }
        }
    }
    
    /**
     * Validates request parameters against a set of validation rules specified in the getValidParams() method.
     * @return - True if all provided parameters are valid
     */
    public boolean validateRequestParams() {
        if (validParams == null) {
            // Subclasses fill validParams in getValidParams(); the base version leaves it empty,
            // so any param is invalid.
            getValidParams();
        }
        // An empty params list returns true. With validParams {id=true}, a param named id with an
        // unset value fails, and one named page fails as unknown.
        for(IDParam param : getParams()) {
            if (!validParams.containsKey(param.getName())) {
                Log.e("IDDataFetcher", "Invalid parameter found: " + param.getName());
                return false;
            }

            if (validParams.get(param.getName()) && !Helpers.isSet(param.getStringValue())) {
                Log.e("IDDataFetcher", "Value must be set for parameter : " + param.getName());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Placeholder method for subclass implementation. A map of valid parameters should be returned to the validParams map for validation.
     */
    public void getValidParams() {
        // Overrides must assign validParams a map, since the validation loop reads it directly
        // after this call.
        validParams = new HashMap<String, Boolean>();
    }
}

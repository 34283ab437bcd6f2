/*
 * Builds the parameters for a data request: the constructor registers one STRING parameter named
 * login, sent as a GET parameter, and getValidParams names login as the only allowed key.
 */
package json.data;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class DataRequestParams extends IDRequestParams {
    public DataRequestParams (String login){
        addParam("login", login, IDParam.IDParamType.STRING, IDParam.IDParamRequestType.GET);
    }

    private String getLogin(){
        return (String) getParam("login");
    }
    private void setLogin(String login){
        setParam("login", login);
    }
       @Override
       public void getValidParams() {
        validParams = new HashMap<>();

        validParams.put("login",  true);

    }
}

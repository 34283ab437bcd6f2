/*
 * Request parameters for login: the constructor adds the login string as a STRING GET parameter,
 * and getValidParams rebuilds validParams with login as its single allowed key.
 */
package json.login;

import velrolor.datafetch.IDParam;
import velrolor.datafetch.IDRequestParams;

import java.util.HashMap;

public class LoginRequestParams extends IDRequestParams {

    public LoginRequestParams (String login){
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

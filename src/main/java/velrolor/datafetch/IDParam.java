/*
 * Holds one named request value together with a value type and a request type; getStringValue
 * turns the value into text, as IDRequestParams does when building its header map.
 */
package velrolor.datafetch;

public class IDParam {
    
    private String name;
    private Object value;
    private IDParamType idParamType;
    private IDParamRequestType idParamRequestType;
    public enum IDParamType
    {
        STRING,
        INT,
        FLOAT,
        BOOL,
        DOUBLE,
        JSON
    }
    public enum IDParamRequestType{
        GET,
        POST,
        BOTH,
        HEADER
    }
    
    public IDParam(String name, Object value, IDParamType idParamType, IDParamRequestType idParamRequestType){
        this.name = name;
        this.value = value;
        this.idParamType = idParamType;
        this.idParamRequestType = idParamRequestType;
    }
    /**
     * This form sets type STRING and leaves idParamRequestType null, so the value should be a
     * String.
     */
    public IDParam(String name, Object value){
        this.name = name;
        this.value = value;
        this.idParamType = IDParamType.STRING;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Object getValue() {
        return value;
    }
    
    public String getStringValue() {
        // STRING values are cast, so a non-String value here throws ClassCastException and a null
        // one returns null; other types use String.valueOf, so INT 5 gives "5" and a null value
        // gives "null".
        return (idParamType==IDParamType.STRING) ? (String) value : String.valueOf(value);
    }
    
    public void setValue(Object value) {
        this.value = value;
    }
    public IDParamType getIdParamType() {
        return idParamType;
    }
    public void setIdParamType(IDParamType idParamType) {
        this.idParamType = idParamType;
    }
    public IDParamRequestType getIdParamRequestType() {
        return idParamRequestType;
    }
    public void setIdParamRequestType(IDParamRequestType idParamRequestType) {
        this.idParamRequestType = idParamRequestType;
    }
    
    @Override
    public String toString() {
        return "Name: " + name + ", Value: " + value + ", idParamType: " + idParamType + ", idParamRequestType: " + idParamRequestType;
    }
}

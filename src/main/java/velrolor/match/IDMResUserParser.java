/*
 * Builds an IDMUserRes from the user response with org.json and keeps the raw text next to it, so
 * WriteToFile stores exactly what was parsed. The stream and file reads both turn the input into a
 * string and go through Parse(String).
 */
package velrolor.match;

import velrolor.datafetch.IDDataParser;
import velrolor.helpers.Helpers;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The IDDataParser an IDMatchController is given for the server's user response.
 */
public class IDMResUserParser implements IDDataParser {
    private IDMUserRes idMatchRes;
    /**
     * Set only after IDMUserRes has been built without throwing, so it always matches idMatchRes.
     */
    private String json;

    public IDMUserRes getIdMatchRes() {
        return idMatchRes;
    }

    @Override
    public boolean Parse(String jsonData) {
        try {
            idMatchRes = new IDMUserRes(new JSONObject(jsonData));
            json = jsonData;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean Parse(InputStream jsonStream) {
        try {
            return Parse(Helpers.inputStreamAsString(jsonStream));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean ReadFromFile(String fileLocation) {
        byte[] data = Helpers.readBytesFromFile(new File(fileLocation));
        // A null result from readBytesFromFile gives false without any attempt to parse.
        return data != null && Parse(new String(data));
    }

    @Override
    public boolean WriteToFile(String fileLocation) {
        try {
            FileWriter writer = new FileWriter(fileLocation);
            // Before any successful parse json is null, so write throws and the method returns
            // false.
            writer.write(json);
            writer.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

/*
 * Converts JSON into one LuminairePicGet object stored in a field, and converts that object back
 * to JSON. Each of the string, stream and file readers creates a Gson and overwrites the field
 * only once deserialization returns. Failures are printed and returned as false instead of being
 * thrown. ToJsonString and WriteToFile output whatever the field currently holds, whether it came
 * from a read or from the setter.
 */
package json.LuminairePicGet;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import velrolor.datafetch.IDDataParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LuminairePicGetParser implements IDDataParser {
    /**
     * Shared state for all read and write methods; it is null until a read or the setter fills it.
     */
    private LuminairePicGet luminairePicGet;

    public LuminairePicGetParser(){
    }

    public LuminairePicGet getLuminairePicGet() {
        return luminairePicGet;
    }

    public void setLuminairePicGet(LuminairePicGet luminairePicGet) {
        this.luminairePicGet = luminairePicGet;
    }

    @Override
    public boolean Parse(String jsonData){
        boolean success = false;

        try{
            Gson gson = new Gson();
            // If Gson throws, the assignment never runs, so the earlier value remains and false is
            // returned. A null input yields null, which empties the field while still reporting
            // true.
            this.luminairePicGet = gson.fromJson(jsonData, LuminairePicGet.class);

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public boolean Parse(InputStream jsonStream){
        boolean success = false;

        try {
            // No charset is specified, so the platform default decodes the bytes.
            InputStreamReader inputStreamReader = new InputStreamReader(jsonStream);
            JsonReader jsonReader = new JsonReader(inputStreamReader);

            Gson gson = new Gson();
            this.luminairePicGet = gson.fromJson(jsonReader, LuminairePicGet.class);

            // A successful parse closes the caller's stream.
            jsonStream.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    @Override
    public boolean ReadFromFile(String fileLocation){
        boolean success = false;

        try{
            // A nonexistent path leads straight to false, without reading and without output.
            if(!(new File(fileLocation)).exists()){
                return success;
            }

            FileReader fileReader = new FileReader(fileLocation);
            try {
                JsonReader jsonReader = new JsonReader(fileReader);

                Gson gson = new Gson();
                this.luminairePicGet = gson.fromJson(jsonReader, LuminairePicGet.class);
            } finally {
                // The reader is closed in finally even if parsing throws, and the outer catch then
                // yields false.
                fileReader.close();
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public String ToJsonString(){
        String jsonString = null;

        try{
            Gson gson = new Gson();
            // The result is null only on a Gson exception; a null field is written as the text
            // null.
            jsonString = gson.toJson(this.luminairePicGet);
        } catch (Exception e){
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public boolean WriteToFile(String fileLocation){
        boolean success = false;

        try {
            // The FileWriter empties or creates the target file as soon as it is opened.
            JsonWriter writer = new JsonWriter(new FileWriter(fileLocation));
            try {
                Gson gson = new Gson();
                gson.toJson(this.luminairePicGet, LuminairePicGet.class, writer);
            } finally {
                writer.close();
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }
}

/*
 * Converts JSON into one LuminairePicDelete object kept in a field, and converts that object back
 * to JSON. The string, stream and file read paths each deserialize with a new Gson and assign the
 * field only if Gson returns. Errors are printed and reported as false rather than thrown.
 * ToJsonString and WriteToFile serialize the current field, which a read or the setter may have
 * set.
 */
package json.LuminairePicDelete;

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

public class LuminairePicDeleteParser implements IDDataParser {
    /**
     * Target of every read and source of every write; it is null until a read succeeds or the
     * setter assigns it.
     */
    private LuminairePicDelete luminairePicDelete;

    public LuminairePicDeleteParser(){
    }

    public LuminairePicDelete getLuminairePicDelete() {
        return luminairePicDelete;
    }

    public void setLuminairePicDelete(LuminairePicDelete luminairePicDelete) {
        this.luminairePicDelete = luminairePicDelete;
    }

    @Override
    public boolean Parse(String jsonData){
        boolean success = false;

        try{
            Gson gson = new Gson();
            // A parse exception skips this assignment, so the old value is kept and false is
            // returned. A null input makes Gson return null, which clears the field and still
            // returns true.
            this.luminairePicDelete = gson.fromJson(jsonData, LuminairePicDelete.class);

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
            // Decoding uses the platform default charset because none is passed.
            InputStreamReader inputStreamReader = new InputStreamReader(jsonStream);
            JsonReader jsonReader = new JsonReader(inputStreamReader);

            Gson gson = new Gson();
            this.luminairePicDelete = gson.fromJson(jsonReader, LuminairePicDelete.class);

            // The stream passed in is closed after a successful parse, so the caller must not
            // reuse it.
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
            // When no file exists at the path, the method returns false quietly and leaves the
            // field unchanged.
            if(!(new File(fileLocation)).exists()){
                return success;
            }

            FileReader fileReader = new FileReader(fileLocation);
            try {
                JsonReader jsonReader = new JsonReader(fileReader);

                Gson gson = new Gson();
                this.luminairePicDelete = gson.fromJson(jsonReader, LuminairePicDelete.class);
            } finally {
                // The finally block closes the reader even if Gson throws; the outer catch then
                // turns the exception into false.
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
            // Null comes back only when Gson throws; a null field becomes the text null.
            jsonString = gson.toJson(this.luminairePicDelete);
        } catch (Exception e){
            e.printStackTrace();
        }

        return jsonString;
    }

    @Override
    public boolean WriteToFile(String fileLocation){
        boolean success = false;

        try {
            // Opening the FileWriter truncates or creates the file before anything is written.
            JsonWriter writer = new JsonWriter(new FileWriter(fileLocation));
            try {
                Gson gson = new Gson();
                gson.toJson(this.luminairePicDelete, LuminairePicDelete.class, writer);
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

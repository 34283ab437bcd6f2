/*
 * Converts JSON to and from a LuminairePut object using Gson. It reads from a string, a stream or
 * a file, and writes to a string or a file. Each Parse or ReadFromFile call replaces the single
 * held object, which ToJsonString and WriteToFile then serialise. A read must therefore come
 * before a write, or the output is just null. Read failures are printed and reported as false.
 */
package json.luminaireDelete;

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

import json.luminairePut.LuminairePut;

public class LuminaireDeleteParser implements IDDataParser
{

    private LuminairePut luminaireDelete;

    public LuminairePut getLuminaireDelete()
    {
        return luminaireDelete;
    }

    public void setLuminaireDelete(LuminairePut luminaireDelete)
    {
        this.luminaireDelete = luminaireDelete;
    }

    /**
     * Any exception, including malformed JSON, is printed and returns false, and the held object
     * keeps its previous value. An empty string makes Gson return null, and the method still
     * returns true.
     */
    @Override
    public boolean Parse(String jsonData) {
        try{
            Gson g = new Gson();
            luminaireDelete = g.fromJson(jsonData, LuminairePut.class);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean Parse(InputStream jsonStream) {
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(jsonStream);
            JsonReader jsonReader = new JsonReader(isr);
            Gson g = new Gson();
            luminaireDelete = g.fromJson(jsonReader, LuminairePut.class);
            jsonStream.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean ReadFromFile(String fileLocation) {
        FileReader fileReader;
        try {
            File input = new File(fileLocation);
            // A missing file returns false without printing anything, unlike a read or parse
            // error.
            if(!input.exists())
                return false;
            fileReader = new FileReader(fileLocation);
            try {
                JsonReader jsonReader = new JsonReader(fileReader);
                Gson g = new Gson();
                luminaireDelete = g.fromJson(jsonReader, LuminairePut.class);
            } finally {
                fileReader.close();
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null only if serialisation throws. If luminaireDelete is null, Gson returns the text
     * "null".
     */
    public String ToJsonString() {
        try{
            Gson g = new Gson();
            return g.toJson(luminaireDelete);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the file. Only IOException is caught; the writer is closed even if writing fails.
     */
    @Override
    public boolean WriteToFile(String fileLocation) {

        try {
            JsonWriter writer = new JsonWriter(new FileWriter(fileLocation));
            try {
                Gson g = new Gson();
                g.toJson(luminaireDelete,LuminairePut.class,writer);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e){
            e.printStackTrace();
        }
        return false;
    }
}

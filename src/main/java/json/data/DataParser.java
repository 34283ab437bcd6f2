/*
 * Turns the data answer's JSON into a Data object with Gson, from a string, a stream or a file,
 * and writes the held object back to a file. Each method returns true on success and false after
 * printing the stack trace of a caught exception; getData gives whatever the last successful read
 * produced, or null before one.
 */
package json.data;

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

/**
 * Holds the Data answer of GET /data/Data, read and written by Gson.
 */
public class DataParser implements IDDataParser
{
    private Data data;

    public Data getData()
    {
        return data;
    }

    @Override
    public boolean Parse(String jsonData) {
        try {
            // The field is assigned only when fromJson returns, so a failed parse keeps the
            // earlier data.
            data = new Gson().fromJson(jsonData, Data.class);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean Parse(InputStream jsonStream) {
        try {
            data = new Gson().fromJson(new JsonReader(new InputStreamReader(jsonStream)), Data.class);
            // The caller's stream is closed here once Gson has read it.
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
        try {
            // A missing file gives false before anything is opened, leaving data as it was.
            if (!new File(fileLocation).exists())
                return false;
            FileReader reader = new FileReader(fileLocation);
            try {
                data = new Gson().fromJson(new JsonReader(reader), Data.class);
            } finally {
                // The reader is closed even when Gson throws; that exception then reaches the
                // catch and gives false.
                reader.close();
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean WriteToFile(String fileLocation) {
        try {
            JsonWriter writer = new JsonWriter(new FileWriter(fileLocation));
            try {
                new Gson().toJson(data, Data.class, writer);
            } finally {
                // Closing the writer flushes the JSON to the file, and it is done even when
                // serializing fails.
                writer.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}

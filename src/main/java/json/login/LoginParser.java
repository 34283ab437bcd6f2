/*
 * Reads the login answer into a Login object with Gson, from a string, a stream or a file, and
 * saves the held object to a file. Every method returns a success flag: true when done, false
 * after a caught exception's stack trace is printed. getLogin returns the result of the last
 * successful read, or null when none has succeeded.
 */
package json.login;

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
 * Holds the Login answer of GET /login/Login, read and written by Gson.
 */
public class LoginParser implements IDDataParser
{
    private Login login;

    public Login getLogin()
    {
        return login;
    }

    @Override
    public boolean Parse(String jsonData) {
        try {
            // If Gson throws, login is never reassigned, so the earlier answer stays.
            login = new Gson().fromJson(jsonData, Login.class);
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
            login = new Gson().fromJson(new JsonReader(new InputStreamReader(jsonStream)), Login.class);
            // Gson has read the stream by now, and it is closed here on the caller's behalf.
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
            // When no file is at the path the method returns false without opening anything, and
            // login keeps its value.
            if (!new File(fileLocation).exists())
                return false;
            FileReader reader = new FileReader(fileLocation);
            try {
                login = new Gson().fromJson(new JsonReader(reader), Login.class);
            } finally {
                // finally closes the reader whatever Gson does; a thrown exception then gives
                // false through the catch.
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
                new Gson().toJson(login, Login.class, writer);
            } finally {
                // Closing flushes the written JSON and happens even when toJson throws.
                writer.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}

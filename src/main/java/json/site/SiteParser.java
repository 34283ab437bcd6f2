/*
 * Reads one Site answer with Gson into the site field, from a JSON string, a response stream or a
 * file, and writes it back to a file as JSON. getSite returns whatever the last successful read
 * stored. Each method catches its own exception, prints the stack trace and returns false, so
 * callers learn of failure only through the boolean.
 */
package json.site;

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
 * Holds the Site answer of the /site/* endpoints (create, links, rename, delete), read and written by Gson.
 */
public class SiteParser implements IDDataParser
{
    /**
     * Null until a read succeeds; a read that throws leaves the previous value in place, because
     * the assignment is never reached.
     */
    private Site site;

    public Site getSite()
    {
        return site;
    }

    @Override
    public boolean Parse(String jsonData) {
        try {
            site = new Gson().fromJson(jsonData, Site.class);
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
            site = new Gson().fromJson(new JsonReader(new InputStreamReader(jsonStream)), Site.class);
            // Closes the caller's stream after reading, since IDDataParser gives the parser
            // ownership of it.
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
            // A missing file returns false without printing a stack trace, unlike the other
            // failures.
            if (!new File(fileLocation).exists())
                return false;
            FileReader reader = new FileReader(fileLocation);
            try {
                site = new Gson().fromJson(new JsonReader(reader), Site.class);
            } finally {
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
                new Gson().toJson(site, Site.class, writer);
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}

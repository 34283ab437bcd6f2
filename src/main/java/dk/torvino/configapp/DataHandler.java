/*
 * Keeps the app's downloaded data, login result and currently selected site and project in static
 * fields, and answers lookups over them by linear search. Setting, luminaire and gateway queries
 * all read the shared ResultData, so setData must have run first, and luminaire lookups also need
 * a selected site. The instance part is a separate TCP client: connect opens the socket, then
 * sendPacket and readPacket exchange JSON messages each ended by a zero byte, until disconnect.
 * Volley access goes through one lazily created shared instance.
 */
package dk.torvino.configapp;

import android.content.Context;

import com.android.volley.InputStreamNetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import dk.torvino.commands.TorvinoCommand;

import velrolor.datafetch.IDAsyncDataFetcherContent;
import velrolor.datafetch.IDDataController;
import velrolor.datafetch.IDDataSource;
import velrolor.volley.IDVolley;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import json.data.Gateway;
import json.data.Luminaires;
import json.data.Manufacturer;
import json.data.PresetSetting;
import json.data.Project;
import json.data.ResultData;
import json.data.Setting;
import json.data.Site;
import json.protocol.CommandPacket;
import json.protocol.JsonPacket;

public class DataHandler {
	
	static ResultData data;
	static json.login.ResultData login;
	static Site selectedSite;
	static Project selectedProject;
	public static IDVolley mVolley;
	public static String unknown_manufacturer = "Unknown Manufacturer";
	public static String network_error = "Network error";
	
	/**
	 * Squared planar distance in degrees with no square root, enough for ranking which point is
	 * nearest; for example (1,1) and (4,5) give 9 + 16 = 25.
	 */
	public static double distanceSquared(double latA, double lonA, double latB, double lonB) {
		return (latA - latB) * (latA - latB) + (lonA - lonB) * (lonA - lonB);
	}
	
	/**
	 * Every callback is a no-op and getNewestVersionForDataSource always returns null, so fetches
	 * using this controller report nothing back here.
	 */
	private static IDDataController dataController = new IDDataController() {

		@Override
		public void OnDataLoadSuccesfull(IDAsyncDataFetcherContent content) {
		}

		@Override
		public void OnDataLoadSuccesfull(String dataSourceId) {
		}

		@Override
		public void OnDataLoadFail() {
		}

		@Override
		public void OnDataLoadProgressUpdate(int percentage, String viewTag) {
		}

		@Override
		public String getNewestVersionForDataSource(IDDataSource dataSource) {
			return null;
		}
	};

	public static IDDataController getDataController() {
		return dataController;
	}

	public static ResultData getData() {
		return data;
	}

	public static void setData(ResultData data) {
		DataHandler.data = data;
	}

	public static json.login.ResultData getLogin() {
		return login;
	}

	public static void setLogin(json.login.ResultData login) {
		DataHandler.login = login;
	}
	
	public static boolean addSite(String refId, String collectionId) {
		return true;
	}
	
	public static Site getSelectedSite() {
		return selectedSite;
	}
	
	/**
	 * Picks the first site whose id equals siteId; if none matches, the previous selection is
	 * kept. data must already be set.
	 */
	public static void setSelectedSite(String siteId) {
		for (Site s : data.getSite()) {
			if (s.getId().equals(siteId)) {
				selectedSite = s;
				break;
			}
		}
	}
	
	public static Project getSelectedProject() {
		return selectedProject;
	}
	
	public static void setSelectedProject(String projectId) {
		for (Project p : data.getProjects()) {
			if (p.getId().equals(projectId)) {
				selectedProject = p;
				break;
			}
		}
	}

	public static ArrayList<Site> getSites() {
		return data.getSite();
	}
	
	public static ArrayList<Project> getProjects() {
		return data.getProjects();
	}
	
	/**
	 * Copies the preset list so the shared one is untouched, then drops the LIndi setting; if that
	 * setting is not among the presets, nothing is removed.
	 */
	public static ArrayList<Setting> getValidPresetSettings() {
		ArrayList<Setting> ret = new ArrayList<Setting>(data.getSetting());
		ret.remove(getSetting(TorvinoCommand.CommandKey.LIndi));
		return ret;
	}
	
	/**
	 * Valid presets followed by every non-preset setting; a null non-preset list is treated as
	 * empty.
	 */
	public static ArrayList<Setting> getAllValidSettings() {
		ArrayList<Setting> ret = getValidPresetSettings();
		if (data.getNonPresetSetting() != null)
			ret.addAll(data.getNonPresetSetting());
		
		return ret;
	}
	
	/**
	 * Unlike getAllValidSettings this keeps LIndi; the result is a new list, so callers may add or
	 * remove entries without changing the shared data.
	 */
	public static ArrayList<Setting> getAllSettings() {
		ArrayList<Setting> ret = new ArrayList<Setting>(data.getSetting());
		if (data.getNonPresetSetting() != null)
			ret.addAll(data.getNonPresetSetting());
		
		return ret;
	}
	
	public static ArrayList<Gateway> getGateways() {
		return data.getGateways();
	}
	
	/**
	 * Converts a byte array to a lowercase hex string.
	 * @param data bytes to convert
	 */
	private static String convertToHex(byte[] data) {
	    // Each byte yields two characters, high nibble first; the loop body runs twice because
	    // two_halfs goes 0 then 1. For example 0x3F gives '3' then 'f'.
	    StringBuilder buf = new StringBuilder();
	    for (byte b : data) {
	        int halfbyte = (b >>> 4) & 0x0F;
	        int  two_halfs = 0;
	        do {
	            buf.append(((0 <= halfbyte) && (halfbyte <= 9)) ? (char) ('0' + halfbyte) :
	                                       (char) ('a' + (halfbyte - 10)));
	            halfbyte = b & 0x0F;
	        } while(two_halfs++ < 1);
	    }
	    return buf.toString();
	}

	/**
	 * Calculates the SHA-1 hash of the ISO-8859-1 encoded text as a hex string.
	 */
	public static String SHA1(String text) 
	    throws NoSuchAlgorithmException, UnsupportedEncodingException  {
	    MessageDigest md;
	    md = MessageDigest.getInstance("SHA-1");
	    // ISO-8859-1 maps each char to one byte, so text.length() equals the byte count here; the
	    // 20-byte digest becomes 40 hex characters.
	    md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    byte[] sha1hash = md.digest();
	    return convertToHex(sha1hash);
	}

	/**
	 * Mirror of the error fields in a server JSON reply, filled by Gson in getErrorText.
	 */
	class BaseResponse {
		int errCode;
		String errMsg;
		String id;
		int lastModified;
	}
	
	/**
	 * Linear scan; a code with no match, or an empty list, gives unknown_manufacturer.
	 */
	public static String getManufacturer(String code) {
		for (Manufacturer m : DataHandler.getData().getManufacturer())
			if (m.getManufacturerId().equals(code))
				return m.getDescription();
		return unknown_manufacturer;
	}
	
	
	/**
	 * Reads the error body only for stream responses: a nonzero errCode with a non-empty errMsg
	 * returns that message, otherwise the Volley message. Any failure while parsing, including an
	 * empty body or a null errMsg, falls back to network_error, as does a missing or non-stream
	 * response.
	 */
	public static String getErrorText(VolleyError error) {
		if (error.networkResponse != null && error.networkResponse instanceof InputStreamNetworkResponse) {
		BaseResponse br;
		
		try {
		br = new Gson().fromJson(
				new InputStreamReader(((InputStreamNetworkResponse)error.networkResponse).ins)
				, BaseResponse.class); 
		
		if (br.errCode != 0 && br.errMsg.length() > 0)
			return br.errMsg;
		
		return error.getMessage();
		}
		catch (Exception e) { }
		}
		
		return network_error;
	}
	
	
	/**
	 * Created on the first call and reused afterwards, so a Context passed on later calls is
	 * ignored.
	 */
	public static IDVolley getVolleyInstance(Context c) {
		if (mVolley == null)
			mVolley = IDVolley.getInstance(c);
		return mVolley;
	}

	Socket connectionSocket;

	/**
	 * Frame delimiter for the socket protocol; as char 0 it encodes to a single zero byte in
	 * UTF-8.
	 */
	char STRING_TERMINATER = 0;
	
	/**
	 * Reused for every incoming frame; readPacket rewinds it, so only the latest message's bytes
	 * are meaningful.
	 */
	ByteBuffer buffer = ByteBuffer.allocate(500 * 1024);

	Gson gson = new Gson();
	
	InputStream is;
	OutputStream os;

	/**
	 * Connect to the backend server. This will block until established
	 * @throws IOException
	 */
	public void connect() throws IOException {
		// Blocks until connected; is and os are null until this returns, so readPacket and
		// sendPacket must come after it.
		connectionSocket = new Socket();
		connectionSocket.setTcpNoDelay(true);
		
		connectionSocket.connect(new InetSocketAddress("config-backend.example", 30015));

		is = connectionSocket.getInputStream();
		os = connectionSocket.getOutputStream();
	}
	
	public void disconnect() throws IOException {
		connectionSocket.close();
	}

	/**
	 * Block until connection is closed, or a packet is received 
	 * @return Returns received packet, or null if connection closed
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public CommandPacket readPacket() throws IOException, InterruptedException {
		int i;
		
		// Resets position to zero so the new frame overwrites the previous one; position later
		// marks the frame length for decoding.
		buffer.rewind();
		
		while (true) {
			// read char:
			i = (is.read());
			
			// check illegal:
			if (i == -1) return null;

			// check end token:
			if (i == STRING_TERMINATER) break;

			//other:
			buffer.put((byte)i);
		}
		
		// decode string from buffer:
		String json = new String(buffer.array(), 0, buffer.position(), Charset.forName("UTF-8"));
		// Logged before parsing, so text that Gson then rejects still shows up in the log.
		Debug.jsonReceived(json);
		
		// construct JsonPacket from string:
		return gson.fromJson(json, CommandPacket.class);
	}
	
	/**
	 * Send packet and return when written complete
	 * @param packet
	 * @throws IOException
	 */
	public void sendPacket(JsonPacket packet) throws IOException {
		// encode json and termination:
		String json = gson.toJson(packet)+STRING_TERMINATER;
		
		// send:
		os.write(json.getBytes(Charset.forName("UTF-8")));
		// Logged only after the write returns; a write that throws skips the log.
		Debug.jsonSent(json);
	}
	
	/**
	 * Searches presets and non-presets by id and returns the first match or null.
	 */
	public static Setting getSetting(String id) {
		for (Setting setting : getAllSettings()) {
			if (setting.getId().equals(id))
				return setting;
		}
		return null;
	}


	/**
	 * Matches the setting's name against the enum constant's text, not its id.
	 */
	public static Setting getSetting(TorvinoCommand.CommandKey command) {
		for (Setting setting : getAllSettings()) {
			if (setting.getName().equals(command.toString())) {
				return setting;
			}
		}
		return null;
	}
	
	/** 
	 * Get a Luminaire from the currently selected site with matching mac address
	 * @param mac	mac address
	 * @return
	 */
	public static Luminaires getLuminaire(String mac) {
		// Requires a selected site; the MAC comparison ignores case, so "AA:BB" matches "aa:bb".
		for (Luminaires l : selectedSite.getLuminaires()) {
			if (l.getMacAddress().equalsIgnoreCase(mac)) {
				return l;
			}
		}
		return null;
	}
	
	public static Luminaires getLuminaire(int unitId) {
		for (Luminaires l : selectedSite.getLuminaires()) {
			if (l.getUnitId() == unitId) {
				return l;
			}
		}
		return null;
	}
	
	public static PresetSetting getLuminaireSetting(Luminaires lum, String key) {
		for (PresetSetting s : lum.getSettings()) {
			if (s.getSettingId().equals(key)) {
				return s;
			}
		}
		return null;
	}
	
	/**
	 * Updates the value in place when the luminaire already has this key, otherwise appends a new
	 * PresetSetting, so repeated calls keep one entry per key.
	 */
	public static void setLuminaireSetting(Luminaires lum, String key, String value) {
		PresetSetting existingSetting = getLuminaireSetting(lum, key);
		if (existingSetting != null) {
			existingSetting.setValue(value);
		}
		else {
			PresetSetting newSetting = new PresetSetting();
			newSetting.setSettingId(key);
			newSetting.setValue(value);
			lum.getSettings().add(newSetting);
		}
	}
	
	/**
	 * Returns false at the first unit with status 1 that is not a gateway and lacks a value for
	 * any valid preset setting; other units are skipped, and a site with none left yields true.
	 */
	public static boolean settingsFetched() {
		boolean fetched = true;

		for (Luminaires unit : getSelectedSite().getLuminaires()) {
			if (unit.getStatus() != 1 || isGateway(unit)) { continue; }
			for (Setting setting : getValidPresetSettings()) {
				if (getLuminaireSetting(unit, setting.getId()) == null
						|| getLuminaireSetting(unit, setting.getId()).getValue() == null) {
					return false;
				}
			}
		}
		return fetched;
	}
	
	/**
	 * True when any gateway's luminaire id equals the unit's id.
	 */
	public static boolean isGateway(Luminaires unit) {
		for (Gateway g : DataHandler.getGateways()) {
			if (g.getLuminaireId().equals(unit.getId())) {
				return true;
			}
		}
		return false;
	}
	
	public static Luminaires getValidLuminaire(String mac) {
		for (Luminaires l : DataHandler.getData().getValidLuminaires()) {
			if (l.getMacAddress().equalsIgnoreCase(mac)) {
				return l;
			}
		}
		return null;
	}
	
	/**
	 * Searches every site in order, ignoring the current selection; the first match wins.
	 */
	public static Luminaires getLuminaireFromAllSites(String mac) {
		for (Site site : DataHandler.getData().getSite()) {
			for (Luminaires unit : site.getLuminaires()) {
				if (unit.getMacAddress().equalsIgnoreCase(mac)) {
					return unit;
				}
			}
		}
		return null;
	}
}

/*
 * Builds JSON command packets for a dongle and the units behind it, sends them through
 * DongleService, and parses reply packets back into cached values and a scanned-device list. init
 * must run first: it loads validationMap, which writeX needs to name each value and getObject
 * needs to find cached values. The static unit selection (ids, selectAll) decides which ids
 * unaddressed commands get and whether a packet is sent as a broadcast. Replies are cached in
 * returnValues under "mac/command/field" for the current connectedMac, and each reply command is
 * also passed to the registered callback.
 */
package dk.torvino.commands;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.torvino.crc.crc;
import dk.torvino.service.DongleService;

import velrolor.helpers.Helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class TorvinoCommand {
	public static final String RETRY_PRESET_TICKET = "RetryPreset";
	public static final String RETRY_SETTING_TICKET = "RetrySetting";
	public static final String SETTING_TICKET = "Setting";
	public static final String PRESET_TICKET = "Preset";
	static boolean isDongleMode = true;
	static String connectedMac;
	static Gson gson = new Gson();
	static int connectedUnit;
	static int connectedPan;
	static int connectedChannel;
	static ArrayList<Device> scannedDevices = new ArrayList<Device>();
	static DongleService service;
	/**
	 * Maps each key to the ordered field names its values carry, as read from the asset file in
	 * init.
	 */
	static HashMap<CommandKey, ArrayList<String>> validationMap = new HashMap<CommandKey, ArrayList<String>>();
	/**
	 * Holds reply values for every unit seen, keyed "mac/command/field", so values for different
	 * MACs can coexist.
	 */
	static HashMap<String, Object> returnValues = new HashMap<String, Object>();
	static TorvinoCallback callback;
	private static ArrayList<Integer> ids = new ArrayList<Integer>();
	private static boolean selectAll;
	static final int MAX_COMMANDS = 20;

	public static DongleService getService() {
		return service;
	}

	public enum CommandKey {
		BFirm, BBoot, BHard, BDate, BMac, BProd, BMod, BNot, BOrder, BPoleH, BSite, BSet, BLon, BLat, BTimZ, BLUl, BLTAct,

		UCOnS, UCMot, UCAMi, UCAMx, UCAAv, UCPed, UCPCU, UCPCL, UCOnSL,

		UPOnS, UPMot, UPAMi, UPAMx, UPAAv, UPPed, UPPCU, UPPCL, UPOnSL,

		UTOnS, UTMot, UTAMi, UTAMx, UTAAv, UTPed, UTPCU, UTPCL, UTOnSL,

		LDimU, LDimD, LWat, LErTol, LPol, LEnFlt, LEnDali, LDrDel, LInt, LIntS, LClrFlt, LIndi, LIndiF, LIndiR, LMinDev, LChkTo,LChkPer,LCalTab,LCalSta,LErSec, LMM,
		LEnDODO,LDOnOsM,LDOffOsM,

		MInt,MTim,MRan,MDbou,MPoll,MCool,

		MDet,MEn,MEnS,

		MTAuto, TXAct, TXSM, TXSH, TXLI, TXHI,

		NMTRate, NRErrors, NRDelay, NEncrypt, NRTInt, NMJumps, NRTJump, NHbInt, NHbPkt,

		CStart, CClear, CSave, CEnd, CPanId, CGWId, CChan, CUnit, CUnits, CLink, CLinks, CSwap, CIsConf, CCrcInfo, CCrcUnits, CCrcLinks,CUnitId,

		NDSt, NDDone, NDTO,

		NQXId, NQXMin, NQXMax, NQXAvg, NQXNoRx, NQXLast, NQXRst,

		DDSt, DDStop, DDList, DScSt, DScLi, DDvInd, DDvIndR, DDvIndF, DDvCon, DDvDisc, DDTransTo, DDUnits,

		DBtV, DBtPr, DBtT,

		MVol, MCur, MPow,MAcFq,MPF,MDaV,MCtrlT,

		CMEn,
		CMGsmTO,
		CMMiwiTO,
		CMGsmRI,

		FOU,

		FODS,
		FOSCAD,
		FOFD,

		FOS,
		FOP,
		FOBL,
		FOR,
		FOFV
	}
	/**
	 * The ids are replaced before DDUnits is sent, and the dongle packet already carries id 0, so
	 * the selection is not applied to this command itself.
	 */
	public static void setMultiple(ArrayList<Integer> unitIds) {
		ids.clear();
		ids.addAll(unitIds);
		send(donglePacket(write(CommandKey.DDUnits, unitIds.size())));
		selectAll = false;
	}
	/**
	 * selectAll is set first, and ids are cleared, so later unit commands go out with no ids and
	 * Set commands are flagged as broadcast.
	 */
	public static void setAll(int size) {
		selectAll = true;
		ids.clear();
		 send(donglePacket(write(CommandKey.DDUnits, size)));
	}
	public static void setOne() {
		selectAll = false;
		ids.clear();
	}
	public static void setOne(int id) {
		selectAll = false;
		ids.clear();
		ids.add(id);
	}
	/**
	 * Each packet is limited to MAX_COMMANDS commands. For 45 commands, the first 20 are sent
	 * through send(p), the rest become p.Cmds, and the outer loop sends 20 more, leaving 5 to send
	 * here with the given broadcast flag. Earlier chunks get their own broadcast value from
	 * send(p). The CRC is computed from the JSON while CRC still holds its previous value (-1 on a
	 * new Packet), and then the packet is serialized again with the result.
	 */
	public static void send(Packet p,boolean broadcast) {
		//split commands if more than 20
		while (p.Cmds.size() > MAX_COMMANDS) {
			ArrayList<Command> extraCmd = new ArrayList<Command>();
			while (p.Cmds.size() > MAX_COMMANDS)
				extraCmd.add(p.Cmds.remove(MAX_COMMANDS));
			send(p);
			p.Cmds = extraCmd;
		}
		//Sets necessary id's
		for (Command cmd : p.Cmds)
			if (cmd.Ids.size() == 0)
				for(int id : ids)
					cmd.Ids.add(id);
		p.Bc = broadcast;
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		p.CRC=crc.calc_json_crc(gson.toJson(p));
		if (service != null)
			service.send(gson.toJson(p));
		
	}
	public static void send(Packet p) {
		// Only a Set whose first command is not a dongle ("D…") command can be broadcast, and only
		// while all units are selected.
		boolean broadcast = p.Cmds.get(0).Op.equalsIgnoreCase("Set")&&p.Cmds.get(0).Cmd.charAt(0)!='D';
		
		send(p,selectAll&&broadcast);
	}
	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one; delay is in milliseconds.
	 */
	public static void sendDelayed(int delay, final Packet p) {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			

			@Override
			public void run() {
				send(p);

			}
		}, delay);

	}

	public static Packet packet(Command... cmds) {
		Packet p = new Packet();
		p.User = "Torvino Server";
		p.Tck = "Test";
		p.SId = "1234";
		for (Command cmd : cmds)
			p.Cmds.add(cmd);
		return p;

	}

	public static Packet packet(String ticket, Command... cmds) {
		Packet p = packet(cmds);
		p.Tck = ticket;
		return p;

	}

	/**
	 * Id 0 is added to every command, so send never fills these commands with the selected unit
	 * ids.
	 */
	public static Packet donglePacket(Command... cmds) {
		Packet p = new Packet();
		p.User = "Dongle";
		p.Tck = "Dongle";
		p.SId = "1234";
		for (Command cmd : cmds) {
			cmd.Ids.add(0);
			p.Cmds.add(cmd);
		}
		return p;

	}

	public static Command deleteX(CommandKey key, int i) {
		// i is used as a single character, so only 0 to 9 give a digit; NQXMin with 3 becomes
		// "NQ3Min".
		return delete(key.name().replace('X', (char) ('0' + i)));

	}

	public static Command delete(String key) {
		Command c = new Command();
		c.Cmd = key;
		c.Op = "Del";
		return c;
	}

	public static Command readX(CommandKey key, int i) {
		return read(i < 0 ? key.name() : key.name().replace('X', (char) ('0' + i)));
	}

	public static Command read(String key) {

		Command c = new Command();
		c.Cmd = key;
		c.Op = "Get";
		return c;
	}

	public static Command read(CommandKey key) {
		// With i = -1 the name is sent as it is, so a key such as TXAct keeps its 'X'.
		return readX(key, -1);
	}

	/**
	 * Returns null when the key has no validation entry or the number of values differs from its
	 * field count. Values are put into one map in field order, so write(DDUnits, 3) yields Vals
	 * [{firstField: 3}]. An empty field list with no values gives a Set with empty Vals.
	 */
	public static Command writeX(CommandKey key, int i, Object... vals) {
		Command c = readX(key, i);
		c.Op = "Set";
		ArrayList<String> vali = validationMap.get(key);
		if (vali != null && vali.size() == vals.length) {
			if (vals.length > 0) {
				c.Vals.add(new HashMap<String, Object>());
				for (int j = 0; j < vals.length; j++) {
					c.Vals.get(0).put(vali.get(j), vals[j]);
				}
			}

		} else
			return null;

		return c;
	}

	public static Command write(CommandKey key, Object... vals) {
		return writeX(key, -1, vals);
	}

	public static void init(Context c) {
		InputStream is;
		try {
			is = c.getAssets().open("CommandValidation.txt");

			String result = Helpers.inputStreamAsString(is);
			// Each line is tab-separated: column 1 is the key name, column 0 is discarded, and the
			// remaining columns are field names. A name that is not a CommandKey makes valueOf
			// throw.
			String[] lines = result.split("\n");
			for (String line : lines) {
				if (line.length() < 2 || line.startsWith("//"))
					continue;
				String[] temp = line.split("\t");
				String key = temp[1];
				ArrayList<String> list = new ArrayList<String>(Arrays.asList(temp));
				list.remove(1);
				list.remove(0);
				validationMap.put(CommandKey.valueOf(key), list);
			}

		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	public static ArrayList<Device> getDevices() {
		return scannedDevices;
	}

	public static Packet handleReturn(String json) {

		// Gson reads untyped JSON numbers as Double, which is why values are cast to Double below
		// and in getObject callers.
		Packet p = gson.fromJson(json, Packet.class);
		for (Command cmd : p.Cmds) {
			if (cmd.Cmd.charAt(0) == 'D') {
				CommandKey key = CommandKey.valueOf(cmd.Cmd);
				switch (key) {
				case DScLi:
				case DDList:
					scannedDevices.clear();
					for (HashMap<String, Object> value : cmd.Vals) {
						// Each value map is turned back into JSON so Gson can fill Device fields
						// by name; entries without MAC are dropped.
						Device d = gson.fromJson(gson.toJson(value), Device.class);
						if (d != null && d.MAC != null) {
							scannedDevices.add(d);

						}
					}
					Collections.sort(scannedDevices, new Comparator<Device>() {

						@Override
						public int compare(Device lhs, Device rhs) {
							// Sorts by RSSI in descending order, so the strongest device comes
							// first.
							return rhs.RSSI - lhs.RSSI;
						}
					});
					break;
				case DDvCon:
					if (!"Ok".equalsIgnoreCase(cmd.Rsp)) {
						// A failed connect marks channel and unit as -1, which getCurrentDevice
						// then copies into a synthesized Device.
						connectedChannel = -1;
						connectedUnit = -1;
					}
					break;
				case DDTransTo:
					if ("Ok".equalsIgnoreCase(cmd.Rsp)) {
						DongleService.setReadTimeout(((Double) cmd.Vals.get(0)
								.get("DS")).intValue());

					}
					// DDTransTo falls into this group and ends at the same break.
					case DScSt:
					case DDSt:
					case DDStop:
					case DDvInd:
					case DDvIndR:
					case DDvIndF:
					case DBtT:
					case DBtPr:
					case DBtV:
					case DDvDisc:
					break;
				default:
					break;

				}

			} else {

				for (HashMap<String, Object> value : cmd.Vals) {
					for (String key : value.keySet()) {
						
						// Only successful replies are cached; each field is stored under the
						// current connectedMac.
						if(cmd.Rsp.equalsIgnoreCase("Ok")){
						returnValues.put(
								String.format("%s/%s/%s", connectedMac,
										cmd.Cmd, key), value.get(key));
						}

					}
				}
			}

			if (callback != null) {
				// Digits and '*' in the name become 'X' to find the key, so "NQ3Min" reports as
				// NQXMin.
				callback.callback(CommandKey.valueOf(
						cmd.Cmd.replaceAll("[*0-9]", "X")), cmd, p);
			}
		}

		return p;

	}

	public static void setCallback(TorvinoCallback callback) {
		TorvinoCommand.callback = callback;
	}

	public static interface TorvinoCallback {
		void callback(CommandKey key, Command commad, Packet p);
	}

	public static Object getObject(CommandKey cmd) {
		return getObject(cmd, -1);
	}
	public static Double getDouble(CommandKey cmd,int i)
	{
		Double v = (Double)getObject(cmd,i);
		return v!=null?v.doubleValue():0;
	}
	public static Double getDouble(CommandKey cmd)
	{
		Double v = (Double)getObject(cmd);
		return v!=null?v.doubleValue():0;
	}

	/**
	 * Only the first field name is looked up; the loop breaks after one pass. Unlike readX, i is
	 * inserted as text, so 12 gives "NQ12Min". A key with no validation entry leaves keys null and
	 * throws on the loop.
	 */
	public static Object getObject(CommandKey cmd, int i) {
		ArrayList<String> keys = validationMap.get(cmd);
		Object object = null;
		for (String key : keys) {
			object = returnValues.get(String.format("%s/%s/%s", connectedMac,
					i < 0 ? cmd.name() : cmd.name().replace("X", "" + i), key));
			break;

		}

		return object;

	}

	public static boolean isConnecting() {
		return false;
	}

	public static boolean isDongleMode() {

		return true;
	}

	public static Device getDevice(String mac) {
		for (Device d : scannedDevices)
			if (d.MAC.equals(mac))
				return d;

		return null;
	}

	public static void clearUnitData() {
		ArrayList<String> removeList = new ArrayList<String>();
		// Keys are collected first and removed afterwards, because removing while iterating the
		// key set would throw ConcurrentModificationException.
		for (String key : returnValues.keySet()) {
			// Matches the "mac/" prefix the values are stored under; if connectedMac is null,
			// the prefix is "null/", as String.format wrote it.
			if (key.startsWith(connectedMac + "/"))
				removeList.add(key);
		}

		for (String key : removeList)
			returnValues.remove(key);

	}

	public static void removeObject(String cmd) {

		// Uses the two-part "mac/cmd" key format, the same one getObject(String) reads.
		if (returnValues.containsKey(String.format("%s/%s", connectedMac, cmd)))
			returnValues.remove(String.format("%s/%s", connectedMac, cmd));

	}

	public static void removeObject(CommandKey cmd) {
		try {
			// Targets only the first field's value; any exception, such as a key with no
			// validation entry, is ignored.
			String key = validationMap.get(cmd).get(0);

			if (returnValues.containsKey(String.format("%s/%s/%s",
					connectedMac, cmd, key)))
				returnValues.remove(String.format("%s/%s/%s", connectedMac, cmd,
						key));
		} catch (Exception ex) {

		}

	}

	public static void setService(DongleService service) {
		TorvinoCommand.service = service;

	}

	public static Object getObject(String cmd) {

		return returnValues.get(String.format("%s/%s", connectedMac, cmd));

	}

	public static Boolean getBoolean(String cmd) {
		Object ob = getObject(cmd);
		if (ob == null)
			return false;
		if (ob instanceof Boolean)
			return (Boolean) ob;
		// A numeric reply counts as true when it is non-zero; types other than Boolean and Double
		// give false.
		if (ob instanceof Double)
			return ((Double) ob).doubleValue() != 0;

		return false;
	}

	/**
	 * A scanned entry is preferred; otherwise a Device is built from the stored connection fields
	 * with RSSI 0, or null when no MAC is set.
	 */
	public static Device getCurrentDevice() {

		for (Device d : scannedDevices)
			if (d.MAC.equals(connectedMac))
				return d;

		if (connectedMac != null) {
			Device d = new Device();
			d.MAC = connectedMac;
			d.Ch = connectedChannel;
			d.PanId = connectedPan;
			d.Id = connectedUnit;
			d.RSSI = 0;
			return d;
		}
		return null;
	}

	public static class Packet {

		public int CT = 2;
		public String PT = "CM";
		public int PV = 1;
		public String Tck;
		public String User;
		public String SId;
		public boolean Bc;
		public int SC = 0;
		public String SM = " ";
		public ArrayList<Command> Cmds = new ArrayList<TorvinoCommand.Command>();
		public int CRC =-1;
		
		/**
		 * Every command is checked, and a Rsp of "Timeout" in any letter case counts.
		 */
		public boolean containsTimeout() {
			boolean ret = false;
			for (Command cmd : Cmds)
				if (cmd.Rsp.equalsIgnoreCase("Timeout"))
					ret = true;
			return ret;

		}
	}

	public static class Command {
		public String Op;
		public ArrayList<Integer> Ids = new ArrayList<Integer>();
		public String Cmd;
		public ArrayList<HashMap<String, Object>> Vals = new ArrayList<HashMap<String, Object>>();
		/**
		 * Defaults to a space, so containsTimeout and handleReturn can call equalsIgnoreCase on
		 * commands that never received a reply.
		 */
		public String Rsp = " ";
	}

	public static class Device {
		public String MAC;
		public int Ch;
		public String Prod;
		public String Model;
		public int RSSI;
		public int Height;
		public int PanId;
		public int Id;
		public int LQI;

	}

	public static boolean isMultipleSelected() {
		// True for more than one chosen id or for select-all; a single id or none gives false.
		return ids.size()>1||selectAll;
	}
	public static boolean isAllSelected()
	{
		return selectAll;
	}
    public static String getKeyValue(CommandKey cmd)
    {
    	 
    	// Returns the first field name, or null when the key has an empty field list.
    	return validationMap.get(cmd).size()>0?validationMap.get(cmd).get(0):null;
    }
}

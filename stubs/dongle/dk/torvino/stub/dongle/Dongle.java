// Stand-in for the Bluetooth LE dongle and the street-light units behind it (devices this machine lacks).
// Under Robolectric's Bluetooth shadows it shows up in the LE scan, answers connectGatt with the dongle's
// service, takes the packets DongleService writes (JSON + '\n' in chunks), checks their CRC and answers by
// notifications, for itself (Ids [0]) and for a small mesh of units seeded from stubs/seed.json.
package dk.torvino.stub.dongle;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dk.torvino.commands.TorvinoCommand.Command;
import dk.torvino.commands.TorvinoCommand.Packet;
import dk.torvino.crc.crc;
import dk.torvino.service.DongleService;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class Dongle {
	static final String ADDRESS = "D0:0D:1E:00:00:01", NAME = "Dongle";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Pattern CRC = Pattern.compile("\"CRC\":(-?\\d+)}$");

	final Handler main = new Handler(Looper.getMainLooper());
	final Map<String, List<String>> fields = new HashMap<>(); // CommandValidation.txt: key -> field names
	final List<Unit> units = new ArrayList<>();
	final Unit self = new Unit(0, 0, 0, ADDRESS, 0, "esd-3-2-6", "esd-1-0");
	final List<Command> extra = new ArrayList<>(); // commands the current reply carries besides the answers
	final List<String> upload = new ArrayList<>(); // lines of the image being uploaded to the dongle
	final ByteArrayOutputStream in = new ByteArrayOutputStream();
	Unit connected;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic notify;
	int lastCrc = -1;
	long delay;

	/** A unit (or the dongle itself, id 0): every key's last value by command name, and its firmware update state. */
	class Unit {
		int id, ch, pan; // from the seed, until a CUnit names the unit
		final int rssi;
		final String mac;
		final Map<String, HashMap<String, Object>> store = new HashMap<>();
		final List<Integer> graph = new ArrayList<>();
		String image; // version of the image received, null when none
		int perc, cal;

		Unit(int id, int ch, int pan, String mac, int rssi, String fw, String hw) {
			this.id = id; this.ch = ch; this.pan = pan; this.mac = mac; this.rssi = rssi;
			put("BFirm", "Ver", fw);
			put("BHard", "Ver", hw);
		}

		void put(String cmd, String field, Object v) {
			store.put(cmd, new HashMap<>(Map.of(field, v)));
		}

		/** A stored setting of the seed (Name a key, SettingType Bool, Int, Float or String), typed as the app writes it. */
		void put(JsonObject setting, String value) {
			String name = setting.get("Name").getAsString(), type = setting.get("SettingType").getAsString();
			put(name, fields.get(name).get(0), type.equals("Bool") ? (Object) Boolean.valueOf(value)
					: type.equals("Int") ? (Object) Integer.valueOf(value) : type.equals("Float") ? (Object) Double.valueOf(value) : value);
		}

		List<Unit> mesh() {
			return units.stream().filter(u -> u.pan == pan).toList();
		}
	}

	Dongle() throws IOException {
		self.put("DBtPr", "Perc", 87);
		String txt = new String(RuntimeEnvironment.getApplication().getAssets().open("CommandValidation.txt").readAllBytes(), UTF_8);
		for (String l : txt.split("\\R")) {
			String[] t = l.split("\t");
			if (l.length() >= 2 && !l.startsWith("//"))
				fields.put(t[1], List.of(t).subList(2, t.length));
		}
		JsonObject seed = JsonParser.parseReader(new FileReader("stubs/seed.json")).getAsJsonObject();
		Map<String, JsonObject> settings = new HashMap<>(); // the seed's settings by id
		for (String list : List.of("settings", "nonPresetSettings"))
			for (JsonElement e : seed.getAsJsonArray(list))
				settings.put(e.getAsJsonObject().get("Id").getAsString(), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("luminaires")) {
			JsonObject l = e.getAsJsonObject();
			if (!l.has("MacAddress") || l.get("MacAddress").isJsonNull())
				continue;
			Unit u = new Unit(num(l, "UnitId"), num(l, "Channel"), num(l, "PanId"), l.get("MacAddress").getAsString(),
					Math.max(30, 210 - 30 * units.size()), "esl-2-0-0", "esl-0-2-1");
			units.add(u);
			if (l.has("settings") && !l.get("settings").isJsonNull())
				for (JsonElement v : l.getAsJsonArray("settings"))
					u.put(settings.get(v.getAsJsonObject().get("SettingId").getAsString()), v.getAsJsonObject().get("Value").getAsString());
		}
	}

	/** A number of the seed as the app's Gson reads it: absent or null is 0. */
	static int num(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	/** Switches Bluetooth on and makes the dongle advertise its service to LE scans and answer connectGatt. */
	public static Dongle install() {
		Dongle d;
		try {
			d = new Dongle();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice dev = adapter.getRemoteDevice(ADDRESS);
		shadowOf(dev).setName(NAME);
		shadowOf(dev).setGattConnectionInterceptor(d::connect);
		// Advertising data: flags, the complete list of 128-bit service UUIDs (little-endian), the local name.
		UUID s = DongleService.SERVICE_UUID;
		ByteBuffer adv = ByteBuffer.allocate(23 + NAME.length()).order(ByteOrder.LITTLE_ENDIAN);
		adv.put(new byte[] {2, 1, 6, 17, 7}).putLong(s.getLeastSignificantBits()).putLong(s.getMostSignificantBits());
		adv.put((byte) (NAME.length() + 1)).put((byte) 9).put(NAME.getBytes(UTF_8));
		ScanResult r = new ScanResult(dev, ScanRecord.parseFromBytes(adv.array()), -50, 0);
		ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
		scanner.addScanResult(r);
		for (ScanCallback cb : scanner.getScanCallbacks())
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
		return d;
	}

	void connect(BluetoothGatt g) {
		BluetoothGattService s = new BluetoothGattService(DongleService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(DongleService.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				if (g == gatt)
					take(value);
				return super.setValue(value);
			}
		};
		BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(DongleService.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		n.addDescriptor(new BluetoothGattDescriptor(DongleService.CCCD_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(w);
		s.addCharacteristic(n);
		shadowOf(g).addDiscoverableService(s);
		shadowOf(g).allowCharacteristicNotification(n);
		synchronized (in) {
			in.reset();
		}
		gatt = g;
		notify = n;
		main.post(() -> shadowOf(g).notifyConnection(ADDRESS));
	}

	/** Bytes written to the write characteristic; a '\n' ends a packet. */
	void take(byte[] value) {
		synchronized (in) {
			for (byte b : value) {
				if (b != '\n') {
					in.write(b);
					continue;
				}
				String json = in.toString(UTF_8);
				in.reset();
				main.post(() -> answer(json));
			}
		}
	}

	void answer(String json) {
		// The app computes the CRC over the JSON holding the previous CRC value: -1, or the previous
		// packet's CRC for the later parts of a packet split at 20 commands.
		Matcher m = CRC.matcher(json);
		boolean found = m.find();
		int got = found ? Integer.parseInt(m.group(1)) : 0;
		String head = found ? json.substring(0, m.start(1)) : "";
		if (!found || crc.calc_json_crc(head + "-1}") != got && crc.calc_json_crc(head + lastCrc + "}") != got) {
			System.err.println("Dongle: CRC check failed, packet dropped: " + json);
			return;
		}
		lastCrc = got;
		Packet p = GSON.fromJson(json, Packet.class);
		List<Command> request = p.Cmds;
		p.Cmds = new ArrayList<>();
		p.SM = "Ok";
		delay = 0;
		extra.clear();
		for (Command c : request) {
			// One reply command per group of units that answered alike; SM "Ok" only if every addressed unit answered.
			Map<String, Command> out = new LinkedHashMap<>();
			for (Unit u : targets(p, c)) {
				Object[] r = u == null ? new Object[] {"Timeout", null} : handle(u, c);
				@SuppressWarnings("unchecked")
				Command g = out.computeIfAbsent(r[0] + GSON.toJson(r[1]), k -> reply(c, (String) r[0], (Map<String, Object>) r[1]));
				if (u == null)
					p.SM = "Timeout";
				else
					g.Ids.add(u.id);
			}
			if (out.isEmpty()) {
				p.SM = "Timeout";
				out.put("", reply(c, "Timeout", null));
			}
			p.Cmds.addAll(out.values());
		}
		p.Cmds.addAll(extra);
		send(p, delay);
	}

	/** Ids [0] is the dongle; no Ids the connected unit (all of its mesh when broadcast); other ids are relayed through the mesh. */
	List<Unit> targets(Packet p, Command c) {
		if (c.Ids.equals(List.of(0)))
			return List.of(self);
		List<Unit> mesh = connected == null ? List.of() : connected.mesh();
		if (c.Ids.isEmpty())
			return p.Bc ? mesh : mesh.stream().filter(u -> u == connected).toList();
		return c.Ids.stream().map(id -> mesh.stream().filter(u -> u.id == id).findFirst().orElse(null)).toList();
	}

	/** One unit's answer to one command: {Rsp, Vals map or null}. Get/Set of any key go to the unit's store. */
	Object[] handle(Unit u, Command c) {
		HashMap<String, Object> v = c.Vals.isEmpty() ? new HashMap<>() : c.Vals.get(0);
		List<String> f = fields.get(c.Cmd.replaceAll("[*0-9]", "X"));
		boolean set = "Set".equalsIgnoreCase(c.Op);
		if (f == null || !set && !"Get".equalsIgnoreCase(c.Op))
			return new Object[] {"Illegal op", null};
		switch (c.Cmd) {
		case "DScSt":
		case "DDSt":
			scan(c, ((Number) v.get(f.get(f.size() - 1))).longValue());
			break;
		case "DDvCon":
			connected = unit((String) v.get(f.get(1)));
			if (connected == null)
				return new Object[] {"Timeout", v};
			break;
		case "DDvInd":
		case "DDvIndR":
		case "DDvIndF":
			if (unit((String) v.get(f.get(1))) == null)
				return new Object[] {"Timeout", v};
			break;
		case "LCalSta":
			u.cal = 3;
			break;
		case "LCalTab": // nothing before a calibration; while measuring "Processing" twice; then the table
			if (u.cal == 0)
				return new Object[] {"Unreadable", null};
			if (u.cal > 1) {
				u.cal--;
				return new Object[] {"Processing", null};
			}
			HashMap<String, Object> table = new HashMap<>();
			for (int i = 0; i < f.size(); i++)
				table.put(f.get(i), 2.0 + 5.0 * i);
			return new Object[] {"Ok", table};
		case "CClear":
			u.graph.clear();
			break;
		case "CUnit": // the unit with the MAC joins the bridge's mesh under the id
			u.graph.add(((Number) v.get(f.get(0))).intValue());
			Unit named = unit((String) v.get(f.get(1)));
			if (named != null) {
				named.id = ((Number) v.get(f.get(0))).intValue();
				named.ch = u.ch;
				named.pan = u.pan;
			}
			break;
		case "NDSt":
			distribute(u);
			break;
		case "FOR":
			u.image = null;
			break;
		case "FOU": // the dongle starts receiving an image; a unit starts receiving the dongle's image
			u.image = u == self ? null : self.image;
			u.perc = 0;
			upload.clear();
			break;
		case "FOSCAD":
			upload.add((String) v.get(f.get(1)));
			break;
		case "FOS": // 2 (final) once the upload is a whole image
			if (u == self)
				u.image = version();
			return new Object[] {"Ok", Map.of("State", u.image == null ? 0 : 2)};
		case "FOP":
			u.perc = u.image == null ? 0 : Math.min(100, u.perc + 25);
			return new Object[] {"Ok", Map.of("Perc", u.perc)};
		case "FODS": // the unit hands its image to its mesh, which runs it
			for (Unit o : u.mesh())
				if (u.image != null) {
					o.image = u.image;
					o.perc = 100;
					o.put("BFirm", "Ver", u.image);
				}
			return new Object[] {"Processing", null};
		case "BLTAct":
			if (u.image != null)
				u.put("BFirm", "Ver", u.image);
			break;
		}
		if (set) {
			u.store.put(c.Cmd, v);
			return new Object[] {"Ok", v};
		}
		return new Object[] {"Ok", read(u, c.Cmd, f)};
	}

	/** A key neither seeded nor set: 0 (false for En); NQ<i>*: slot i of the unit's neighbours, the dongle first. */
	Map<String, Object> read(Unit u, String cmd, List<String> f) {
		if (u.store.containsKey(cmd))
			return u.store.get(cmd);
		List<Unit> nb = new ArrayList<>(u.mesh());
		nb.remove(u);
		nb.add(0, self);
		int i = cmd.matches("NQ\\d.*") ? cmd.charAt(2) - '1' : -1;
		HashMap<String, Object> m = new HashMap<>();
		for (String x : f)
			m.put(x, i >= 0 && i < nb.size() ? (Object) (x.equals("Id") ? nb.get(i).id : nb.get(i) == self ? u.rssi : 150)
					: x.equals("En") ? (Object) false : (Object) 0);
		return m;
	}

	Unit unit(String mac) {
		return units.stream().filter(u -> u.mac.equalsIgnoreCase(mac)).findFirst().orElse(null);
	}

	/** The version of the app's image (res/raw) the upload equals, from its name as FotaFile reads it; null if none. */
	String version() {
		try {
			for (Field r : Class.forName("dk.torvino.configapp.R$raw").getFields()) {
				String text = new String(RuntimeEnvironment.getApplication().getResources().openRawResource(r.getInt(null)).readAllBytes(), UTF_8);
				String[] n = r.getName().split("_");
				if (upload.equals(List.of(text.split("\\R"))))
					return n[0] + "-" + n[1] + "-" + n[2] + "-" + n[3];
			}
		} catch (ReflectiveOperationException | IOException e) {
			// no images
		}
		return null;
	}

	/** The units heard on the channels of the mask, answered after a scan's time. */
	void scan(Command c, long mask) {
		Command list = reply(c, "Ok", null);
		list.Cmd = c.Cmd.equals("DDSt") ? "DDList" : "DScLi";
		list.Ids.add(0);
		for (Unit u : units)
			if ((mask >> u.ch & 1) == 1)
				list.Vals.add(new HashMap<>(Map.of("MAC", u.mac, "Ch", u.ch, "Prod", "-", "Model", "-", "RSSI", u.rssi,
						"Height", 8, "PanId", u.pan, "Id", u.id, "LQI", 255)));
		extra.add(list);
		delay = 500;
	}

	/** After NDSt, one unasked packet a second per unit of the bridge's graph: NDDone, or NDTO when out of its mesh. */
	void distribute(Unit bridge) {
		int k = 0;
		for (int id : bridge.graph) {
			if (id == bridge.id)
				continue;
			Packet p = new Packet();
			p.Tck = p.User = "Dongle";
			p.SId = "1234";
			p.SM = "Ok";
			Command c = new Command();
			c.Op = "Set";
			c.Cmd = bridge.mesh().stream().anyMatch(u -> u.id == id) ? "NDDone" : "NDTO";
			c.Rsp = "Ok";
			c.Ids.add(id);
			c.Vals.add(new HashMap<>(Map.of("Id", id)));
			p.Cmds.add(c);
			send(p, 1000L * ++k);
		}
	}

	Command reply(Command c, String rsp, Map<String, Object> vals) {
		Command r = new Command();
		r.Op = c.Op;
		r.Cmd = c.Cmd;
		r.Rsp = rsp;
		if (vals != null && !vals.isEmpty())
			r.Vals.add(new HashMap<>(vals));
		return r;
	}

	/** Notifies the packet's JSON + '\n' in chunks of at most 20 bytes, after delay ms, if still connected. */
	void send(Packet p, long delay) {
		p.CRC = -1;
		p.CRC = crc.calc_json_crc(GSON.toJson(p));
		byte[] b = (GSON.toJson(p) + "\n").getBytes(UTF_8);
		BluetoothGatt g = gatt;
		BluetoothGattCharacteristic n = notify;
		main.postDelayed(() -> {
			if (g != gatt || !shadowOf(g).isConnected())
				return;
			for (int i = 0; i < b.length; i += 20) {
				byte[] chunk = Arrays.copyOfRange(b, i, Math.min(b.length, i + 20));
				n.setValue(chunk);
				shadowOf(g).getGattCallback().onCharacteristicChanged(g, n, chunk);
			}
		}, delay);
	}
}

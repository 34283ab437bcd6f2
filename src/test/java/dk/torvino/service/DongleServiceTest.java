/*
 * These tests run DongleService against a fake dongle built on Robolectric's Bluetooth shadows.
 * setUp adds two scan results and a connection interceptor. The interceptor exposes a service with
 * a write and a notify characteristic and wraps the service's GATT callback to record every write.
 * A local broadcast receiver logs each broadcast's ACTION and COMMAND extras. connect() and
 * reply() act from the dongle's side. The tests compare the logged action codes, the written bytes
 * and the notification with expected sequences. tearDown puts back the static read timeout and
 * TorvinoCommand's service, because both outlive a test.
 */
package dk.torvino.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import com.google.gson.Gson;
import dk.torvino.commands.TorvinoCommand;
import dk.torvino.commands.TorvinoCommand.CommandKey;
import dk.torvino.crc.crc;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The dongle link against a fake dongle on Robolectric's Bluetooth shadows, with the contract's UUIDs. */
@RunWith(RobolectricTestRunner.class)
public class DongleServiceTest {
    /**
     * ACTION extras in arrival order, or -1 when a broadcast has none.
     */
    private final List<Integer> actions = new ArrayList<>();
    /**
     * COMMAND extras, index for index with actions; entries can be null.
     */
    private final List<String> commands = new ArrayList<>();
    /**
     * All bytes written to the write characteristic, joined in write order.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * Length of the longest single write, used to check the 20-byte chunking.
     */
    private int maxChunk;
    private byte[] cccdValue;
    private BluetoothDevice dongle;
    private BluetoothGatt gatt;
    /**
     * The service's own callback, kept so the wrapper can forward to it and reply() can feed
     * notifications straight in.
     */
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private DongleService service;

    /**
     * A one-character argument becomes the fifth hex digit of the base UUID, e.g. "2" gives
     * 6e400002-b5a3-f393-e0a9-e50e24dcca9e; longer strings are parsed as given.
     */
    private static UUID uuid(String s) {
        return UUID.fromString(s.length() == 1 ? "6e40000" + s + "-b5a3-f393-e0a9-e50e24dcca9e" : s);
    }

    private static ScanResult advert(BluetoothDevice d, UUID u) {
        // One advertising structure: length 17 covers the type byte plus 16 UUID bytes, so 18
        // bytes in all. Type 7 is the complete list of 128-bit service UUIDs.
        ByteBuffer b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7);
        // The UUID goes in little-endian, low 64 bits first, which is the byte order the
        // advertising format uses.
        b.putLong(u.getLeastSignificantBits()).putLong(u.getMostSignificantBits());
        return new ScanResult(d, ScanRecord.parseFromBytes(b.array()), -50, 0);
    }

    @Before
    public void setUp() {
        Application ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        dongle = adapter.getRemoteDevice("AA:BB:CC:00:00:0A");
        shadowOf(dongle).setName("Dongle");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert(dongle, uuid("1")));
        // A second device advertises a random UUID; the scan test expects only the dongle, so the
        // service must filter by service UUID.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert(adapter.getRemoteDevice("AA:BB:CC:00:00:0B"), UUID.randomUUID()));
        // Runs when the service opens the GATT connection. It captures the GATT object and the
        // service's callback, then swaps in the recording wrapper.
        shadowOf(dongle).setGattConnectionInterceptor(g -> {
            gatt = g;
            app = shadowOf(g).getGattCallback();
            BluetoothGattService s = new BluetoothGattService(uuid("1"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            s.addCharacteristic(new BluetoothGattCharacteristic(uuid("2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            s.addCharacteristic(notify = new BluetoothGattCharacteristic(uuid("3"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
            // 0x2902 is the standard client characteristic configuration descriptor; the first
            // test checks that the service writes ENABLE_NOTIFICATION_VALUE to it.
            notify.addDescriptor(new BluetoothGattDescriptor(uuid("00002902-0000-1000-8000-00805f9b34fb"), 0));
            shadowOf(g).addDiscoverableService(s);
            shadowOf(g).setGattCallback(new BluetoothGattCallback() {
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
                public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    cccdValue = d.getValue();
                    app.onDescriptorWrite(g, d, status);
                }
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // Any write to a characteristic other than "2" fails the test here.
                    assertEquals(uuid("2"), c.getUuid());
                    written.write(c.getValue(), 0, c.getValue().length);
                    maxChunk = Math.max(maxChunk, c.getValue().length);
                    app.onCharacteristicWrite(g, c, status);
                }
            });
        });
        // Registered before the service is created, so the service's first broadcasts are logged.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getIntExtra("ACTION", -1));
                commands.add(intent.getStringExtra("COMMAND"));
            }
        }, new IntentFilter("dk.torvino.service.DongleService"));
        service = Robolectric.setupService(DongleService.class);
    }

    @After
    public void tearDown() {
        // Reset because readTimeoutReportsElevenAndTheNextPacketGoesOut lowers this static value
        // to 5.
        DongleService.setReadTimeout(DongleService.DONGLE_TIMEOUT_DEFAULT_DS);
        TorvinoCommand.setService(null);
    }

    private void connect() {
        service.connectTo(dongle);
        // The shadow reports the link as up. Idling then runs the callbacks the service queued
        // after it.
        shadowOf(gatt).notifyConnection(dongle.getAddress());
        ShadowLooper.idleMainLooper();
    }

    /** The dongle's notifications: the JSON and '\n' in 20-byte chunks. */
    private void reply(String json) {
        byte[] b = (json + "\n").getBytes(UTF_8);
        // A 45-byte reply goes out as chunks of 20, 20 and 5 bytes.
        for (int i = 0; i < b.length; i += 20)
            app.onCharacteristicChanged(gatt, notify, Arrays.copyOfRange(b, i, Math.min(i + 20, b.length)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void scanConnectAndOnePacketAtATimeWithReassembledReplies() {
        ShadowLooper.idleMainLooper();
        List<BluetoothDevice> list = service.getScannedDevices();
        assertEquals(asList(dongle), list);
        // A later start command must keep the same scanned-device list object and broadcast action
        // 5.
        service.onStartCommand(null, 0, 2);
        ShadowLooper.idleMainLooper();
        assertSame(list, service.getScannedDevices());
        assertEquals(asList(dongle), list);
        assertEquals(asList(5), actions);

        actions.clear();
        commands.clear();
        connect();
        // A full connect broadcasts 9, then 3, then 1.
        assertEquals(asList(9, 3, 1), actions);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccdValue);

        TorvinoCommand.setService(service);
        // Two packets are queued, yet only one action 10 follows: the second waits for a reply to
        // the first.
        TorvinoCommand.send(TorvinoCommand.donglePacket(TorvinoCommand.read(CommandKey.BFirm), TorvinoCommand.read(CommandKey.BHard)));
        service.send("{\"Second\":1}");
        ShadowLooper.idleMainLooper();
        assertEquals(asList(9, 3, 1, 10), actions);
        String sent = commands.get(3);
        assertEquals(sent + "\n", written.toString(UTF_8));
        // The first packet went out in writes of at most 20 bytes.
        assertEquals(20, maxChunk);
        int crcField = new Gson().fromJson(sent, TorvinoCommand.Packet.class).CRC;
        assertTrue(sent.endsWith(",\"CRC\":" + crcField + "}"));
        // The CRC field holds the checksum of the packet text with the field itself set to -1.
        assertEquals(crc.calc_json_crc(sent.replace(",\"CRC\":" + crcField + "}", ",\"CRC\":-1}")), crcField);
        // Pins the CRC routine to a fixed value for the string "123456789".
        assertEquals(0x29B1, crc.calc_json_crc("123456789"));

        // The reply's bytes cross chunk borders inside a two-byte character.
        String answer = "{\"Cmds\":[],\"SM\":\"øøøøøøøøøø\",\"Tck\":\"Dongle\"}";
        written.reset();
        // Seventeen ASCII bytes come before the first ø, so the second ø sits at offsets 19 and
        // 20, on either side of the first 20-byte border.
        reply(answer);
        // The reply is broadcast as 8, and then the waiting packet goes out as 10.
        assertEquals(asList(9, 3, 1, 10, 8, 10), actions);
        assertEquals(asList(answer, "{\"Second\":1}"), commands.subList(4, 6));
        assertEquals("{\"Second\":1}\n", written.toString(UTF_8));
        reply("{\"Rsp\":\"Ok\"}");
        // A plain response and a dongle-initiated command each give action 8 with their JSON, and
        // nothing more is sent.
        reply("{\"Cmd\":\"NDDone\"}");
        assertEquals(asList(8, 8), actions.subList(6, 8));
        assertEquals("{\"Cmd\":\"NDDone\"}", commands.get(7));
        assertEquals(8, actions.size());
    }

    @Test
    public void readTimeoutReportsElevenAndTheNextPacketGoesOut() {
        connect();
        actions.clear();
        commands.clear();
        // With the timeout at 5, nothing has expired after 450 ms; after 550 ms it has.
        DongleService.setReadTimeout(5);
        service.send("{\"A\":1}");
        service.send("{\"B\":2}");
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(450, MILLISECONDS);
        assertEquals(asList(10), actions);
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        // The timeout is broadcast as 11, and the queued packet is then sent as 10.
        assertEquals(asList(10, 11, 10), actions);
        assertEquals("{\"B\":2}", commands.get(2));
        assertEquals("{\"A\":1}\n{\"B\":2}\n", written.toString(UTF_8));
        reply("{\"B\":2}");
        // Once B is answered, a further second brings no timeout broadcast.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(asList(10, 11, 10, 8), actions);
    }

    @Test
    public void connectTimeoutDropAndDeliberateClose() {
        ShadowLooper.idleMainLooper();
        actions.clear();
        commands.clear();
        service.connectTo(dongle);
        // The link never reports connected, so after 30 s the service reports 12 and closes the
        // GATT object.
        ShadowLooper.idleMainLooper(30, SECONDS);
        assertEquals(asList(9, 12), actions);
        assertTrue(shadowOf(gatt).isClosed());
        // A link that falls before it is ready counts as a failed connect, not as a drop.
        service.connectTo(dongle);
        // Status 133 arriving before setup ends counts as a failed connect (12), not a drop (2).
        app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper(30, SECONDS);
        assertEquals(asList(9, 12, 9, 12), actions);

        actions.clear();
        commands.clear();
        connect();
        shadowOf(gatt).notifyDisconnection(dongle.getAddress());
        ShadowLooper.idleMainLooper();
        assertEquals(asList(9, 3, 1, 2), actions);

        actions.clear();
        commands.clear();
        connect();
        service.setNotificationVisible(true, "esd-3-2-6", "Connected to");
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The title joins the prefix, the device name and the version argument.
        assertEquals("Connected to Dongle esd-3-2-6", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A null device closes the link and removes the notification, with no further broadcast.
        service.connectTo(null);
        ShadowLooper.idleMainLooper(30, SECONDS);
        assertEquals(asList(9, 3, 1), actions);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}

/*
 * Builds dongle commands for discovery, scanning, connecting and indicating with write, wraps each
 * with donglePacket and sends it, but only while the inherited isDongleMode flag is set. connect
 * records the target's channel, MAC, PAN and unit in inherited state. reconnect replays connect
 * for the current device. disconnect only resets that state.
 */
package dk.torvino.commands;

public class DongleCommands extends TorvinoCommand {
    public static final int indicate_seconds = 5;

    public enum IndicateType {
        Indicate_slow,
        Indicate_fast,
        Indicate_relay
    }

    public static void discover() {
        if (isDongleMode) {
            send(donglePacket(write(CommandKey.DDSt, 0, 67106816)));
        }
    }

    public static void connect(int channel, String mac, int pan, int unit) {
        if (isDongleMode) {
            // The target is recorded before the packet is sent, and only in dongle mode.
            connectedMac = mac;
            connectedChannel = channel;
            connectedUnit = unit;
            connectedPan = pan;
            send(donglePacket(write(CommandKey.DDvCon, Integer.valueOf(channel), mac, Integer.valueOf(pan))));
        }
    }

    public static void indicate(int channel, String mac, int pan, int seconds, IndicateType indicateType) {
        CommandKey indicate_key;
        // Any type other than fast or relay, including Indicate_slow, falls to DDvInd.
        switch (indicateType) {
            case Indicate_fast:
                indicate_key = CommandKey.DDvIndF;
                break;
            case Indicate_relay:
                indicate_key = CommandKey.DDvIndR;
                break;
            default:
                indicate_key = CommandKey.DDvInd;
                break;
        }
        // The key is chosen before the mode check, so nothing is sent outside dongle mode.
        if (isDongleMode) {
            send(donglePacket(write(indicate_key, Integer.valueOf(channel), mac, Integer.valueOf(pan), Integer.valueOf(seconds))));
        }
    }

    public static void indicate(Device item, int seconds, IndicateType indicateType) {
        CommandKey indicate_key;
        switch (indicateType) {
            case Indicate_fast:
                indicate_key = CommandKey.DDvIndF;
                break;
            case Indicate_relay:
                indicate_key = CommandKey.DDvIndR;
                break;
            default:
                indicate_key = CommandKey.DDvInd;
                break;
        }
        if (isDongleMode) {
            send(donglePacket(write(indicate_key, Integer.valueOf(item.Ch), item.MAC, Integer.valueOf(item.PanId), Integer.valueOf(seconds))));
        }
    }

    public static void scan() {
        if (isDongleMode) {
            send(donglePacket(write(CommandKey.DScSt, 67106816)));
        }
    }

    public static void scan(int remember_channel) {
        if (isDongleMode) {
            // Only the bit for the given channel is set, e.g. channel 11 gives 1 << 11 = 2048.
            send(donglePacket(write(CommandKey.DScSt, Integer.valueOf(1 << remember_channel))));
        }
    }

    public static void connect(Device selected) {
        // The device's Id is passed on as the unit number.
        connect(selected.Ch, selected.MAC, selected.PanId, selected.Id);
    }

    public static void reconnect() {
        Device device = getCurrentDevice();
        // With no current device, nothing is sent and the connected state is kept.
        if (device != null) {
            connect(device);
        }
    }

    public static void disconnect() {
        // Only local state is cleared, and no packet goes to the dongle. -1 and null mark that
        // there is no connected channel, unit, MAC or PAN.
        connectedChannel = -1;
        connectedUnit = -1;
        connectedMac = null;
        connectedPan = -1;
    }
}

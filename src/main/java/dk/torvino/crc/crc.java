package dk.torvino.crc;

import java.nio.charset.StandardCharsets;

/**
 * Packet checksum: CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) over the UTF-8 bytes of a
 * packet's JSON.
 */
public class crc {

	public static int calc_json_crc(String json) {
		int crc = 0xFFFF;
		for (byte b : json.getBytes(StandardCharsets.UTF_8)) {
			// The mask keeps signed bytes above 127 from setting bits beyond 16; the mask below
			// trims each step.
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++)
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			crc &= 0xFFFF;
		}
		return crc;
	}
}

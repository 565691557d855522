/*
 * Stand-in for SearchIdUtils of the Launch Tech (cnlaunch) OBD dongle SDK (com.cnlaunch.dbs),
 * which no package registry serves. Written from how service/ITestService calls it: it frames the
 * commands sent to the dongle and turns the returned data bytes of an OBD-II mode 01 PID into its
 * value, with the SAE J1979 formulas.
 */
package com.cnlaunch.dbs;

import android.content.Context;

/**
 * Frames are {@code 55 AA LEN CMD DATA... CHK}: LEN counts the bytes after itself (command,
 * data and checksum), and CHK is the XOR of LEN, CMD and DATA. This is the layout that
 * ITestService reads back: a one-byte length after the 55 AA header, the command echo as the
 * fourth byte and one trailing byte.
 */
public class SearchIdUtils {

	private static final byte HEAD_1 = 0x55;
	private static final byte HEAD_2 = (byte) 0xAA;

	/** The PID formulas are built in, so nothing is loaded from the context. */
	public SearchIdUtils(Context context) {
	}

	/**
	 * Frames command com with its data bytes.
	 */
	public static byte[] packetCommand(byte com, byte[] data) {
		byte[] packet = new byte[data.length + 5];
		packet[0] = HEAD_1;
		packet[1] = HEAD_2;
		packet[2] = (byte) (data.length + 2);
		packet[3] = com;
		System.arraycopy(data, 0, packet, 4, data.length);
		byte check = 0;
		for (int i = 2; i < packet.length - 1; i++) {
			check ^= packet[i];
		}
		packet[packet.length - 1] = check;
		return packet;
	}

	/**
	 * Value of a mode 01 PID from its data bytes A, B, C, D (the dongle sends four per PID), as
	 * text for Float.valueOf. A PID without a formula here gives its first byte.
	 */
	public static String getPidValue(byte pid, byte[] data) {
		int a = data.length > 0 ? data[0] & 0xFF : 0;
		int b = data.length > 1 ? data[1] & 0xFF : 0;
		int ab = a * 256 + b;
		float value;
		switch (pid & 0xFF) {
		case 0x04: // calculated engine load, %
		case 0x11: // throttle position, %
		case 0x2C: // commanded EGR, %
		case 0x2E: // commanded evaporative purge, %
		case 0x2F: // fuel tank level, %
		case 0x45: // relative throttle position, %
		case 0x47: // absolute throttle position B, %
		case 0x49: // accelerator pedal position D, %
		case 0x4A: // accelerator pedal position E, %
		case 0x4C: // commanded throttle actuator, %
			value = a * 100f / 255f;
			break;
		case 0x05: // engine coolant temperature, °C
		case 0x0F: // intake air temperature, °C
		case 0x46: // ambient air temperature, °C
		case 0x5C: // engine oil temperature, °C
			value = a - 40;
			break;
		case 0x06: // short term fuel trim bank 1, %
		case 0x07: // long term fuel trim bank 1, %
		case 0x08: // short term fuel trim bank 2, %
		case 0x09: // long term fuel trim bank 2, %
			value = (a - 128) * 100f / 128f;
			break;
		case 0x0A: // fuel pressure, kPa
			value = a * 3;
			break;
		case 0x0B: // intake manifold absolute pressure, kPa
		case 0x0D: // vehicle speed, km/h
		case 0x30: // warm-ups since codes cleared
		case 0x33: // barometric pressure, kPa
			value = a;
			break;
		case 0x0C: // engine speed, rpm
			value = ab / 4f;
			break;
		case 0x0E: // timing advance, ° before TDC
			value = a / 2f - 64;
			break;
		case 0x10: // MAF air flow rate, g/s
			value = ab / 100f;
			break;
		case 0x14: // oxygen sensors 1-8, voltage
		case 0x15:
		case 0x16:
		case 0x17:
		case 0x18:
		case 0x19:
		case 0x1A:
		case 0x1B:
			value = a / 200f;
			break;
		case 0x1F: // run time since engine start, s
		case 0x21: // distance travelled with MIL on, km
		case 0x31: // distance travelled since codes cleared, km
		case 0x4D: // time run with MIL on, min
		case 0x4E: // time since codes cleared, min
			value = ab;
			break;
		case 0x22: // fuel rail pressure relative to manifold vacuum, kPa
			value = ab * 0.079f;
			break;
		case 0x23: // fuel rail gauge pressure, kPa
			value = ab * 10;
			break;
		case 0x3C: // catalyst temperatures, °C
		case 0x3D:
		case 0x3E:
		case 0x3F:
			value = ab / 10f - 40;
			break;
		case 0x42: // control module voltage, V
			value = ab / 1000f;
			break;
		case 0x43: // absolute load value, %
			value = ab * 100f / 255f;
			break;
		case 0x44: // commanded air-fuel equivalence ratio
			value = ab * 2f / 65536f;
			break;
		default:
			value = a;
			break;
		}
		return String.valueOf(value);
	}
}

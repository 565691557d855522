/*
 * Decodes a raw device frame of bytes into display strings for weight, iron or non-iron, machine
 * number and batch. nativeByteString and getResult both turn the array into an uppercase hex
 * string and cut fixed character ranges from it, with every two characters being one byte. The
 * weight is accepted only when bytesBoolean finds that the first nine bytes add up to the value of
 * the rest; otherwise it is 0. The frame needs at least eleven bytes, or the substring calls
 * throw.
 */
package cn.melrivio.fyc.util;

import android.annotation.SuppressLint;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class ByteToString {
	
	double result ;			//重量
	int year;				//年
	String results;			//格式化后的重量
	String batch ;			//批次
	String iron;			//铁  |  非铁
	String intNo ;			//机器编号
	int intCode;
	
	/**
	 * 解析数据，返回 {重量, 铁/非铁, 机器编号, 批次}
	 */
	public String[] nativeByteString(byte[] result_) {
		String[] end = null;
		
		result = getResult(result_);
		Log.out("result ====>"+result);
		results = new java.text.DecimalFormat("#.#").format(result);
		String bytes = bytes2HexString(result_);
		// Bytes 7 and 8 form a 16-bit value whose top bit selects the iron label; the remaining
		// bits carry the weight in getResult.
		String code = bytes.substring(14, 18);
		int randix = 16; 
		int baseLong = Integer.parseInt(code, randix);
		String binaryString = Integer.toBinaryString(baseLong);
		
		//最高位为1表示非铁
		if(binaryString.length() > 15){
			this.iron = "非铁";
		}else{
			this.iron = "铁";
		}
		
		String substring = bytes.substring(8, 12);
		intNo = Integer.toString(Integer.parseInt(substring, 16));
		
		String substring2 = bytes.substring(18 , 22);
		intCode = (int) Integer.parseInt(substring2, 16);
		
		String substring3 = bytes.substring(4 , 8);
		int i = Integer.parseInt(substring3, 16);
		// Bytes 2 and 3 pack two fields: for 0x00F5 = 245, year is 24 and batch is "5".
		year = i / 10;
		batch = Integer.toString(i % 10);
		end = new String[]{results ,this.iron,intNo ,batch};
		return end;
	}
	
	/***
	 * 获取重量
	 * @param result_
	 * @return
	 */
	private double getResult(byte[] result_) {
		double rt = 0;
		String bytes = bytes2HexString(result_);
		Log.out("the orignal data --->"+bytes);
		boolean bytesBoolean = bytesBoolean(bytes);
		if (bytesBoolean) {
			String code = bytes.substring(14, 18);
			int randix = 16;
			int baseLong = Integer.parseInt(code, randix);
			String binStr16 = Integer.toBinaryString(baseLong);
			// A binary string longer than 15 digits means the top bit is set. That bit is dropped
			// so only the low 15 bits count: 0x8064 and 0x0064 both give 100, which is 10.0.
			if(binStr16.length() > 15){
				String str32 = binStr16.substring(1,binStr16.length());
				String str3 = new BigInteger(str32, 2).toString();
				
				try {
					rt = Float.parseFloat(str3)/10;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				String str3 = new BigInteger(binStr16, 2).toString();
				try {
					rt = Float.parseFloat(str3) / 10;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rt;
	}

	@SuppressLint("DefaultLocale")
	private String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				// Pads single digits so every byte takes exactly two characters and the fixed
				// offsets line up; 0x0A becomes "0A".
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	private  boolean bytesBoolean(String bytesStr) {
		int temp = 0;
		int crc = 0;
		for (int i = 0; i <= 18; i+=2) {
			if (i == 18) {
				// Everything from character 18 onward, which is bytes 9 and 10 for an eleven-byte
				// frame, is read as one number. It is compared with the plain sum, not reduced
				// modulo 256, and a zero sum is rejected.
				temp = Integer.parseInt(bytesStr.substring(i), 16);
				break;
			}
			int code = Integer.parseInt(bytesStr.substring(i,
					i+2), 16);
			crc += code;
		}
		if (temp == crc && crc != 0) {
			return true;
		}
		return false;
	}

}

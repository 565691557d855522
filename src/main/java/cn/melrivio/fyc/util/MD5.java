/*
 * Produces MD5 digests as lowercase hex strings, either for a string or for a file's contents.
 * getMD5 hashes the string in memory. fileMD5 streams the file through a DigestInputStream and
 * formats the digest with byteArrayToHex. Both pad each byte to two hex digits, so a 16-byte
 * digest always becomes 32 characters.
 */
package cn.melrivio.fyc.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * 利用Java自带加密算法
	 * @param str
	 * @return
	 */
	public static String getMD5(String str) {

		if (str == null){
			// A null input gives null, while a digest failure gives "", so callers see two
			// different failure values.
			return null;
		} 

		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			char[] c = str.toCharArray();
			byte[] strb = new byte[c.length];
			for (int i=0;i<c.length;i++){
				// The cast keeps only the low 8 bits of each char, so the result matches a UTF-8
				// MD5 only for characters U+0000 to U+007F; for example 'A' (0x41) becomes byte
				// 0x41.
				strb[i]=(byte) c[i];
			}

			messageDigest.update(strb);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during setup returns an empty string instead of a digest.
			return "";
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// A byte such as 0x0A gives "a", so a "0" is prepended to make "0a" and keep every
			// byte at two digits.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString();
	}
	
	/**
	 * 将字节数组转换为16进制字符串
	 * @param b
	 * @return
	 */
	public static String byteArrayToHex(byte[] b) {
		  String strDigit = "";
		  for (int i = 0; i < b.length; i++) {
		   // 取其最低八位转为16进制，不足两位时补0
		   String s = Integer.toHexString(b[i] & 0xFF);
		   // Same padding rule as getMD5: 0x05 gives "5", which becomes "05".
		   if (s.length() == 1) {
		    strDigit += "0" + s;
		   }else{
		    strDigit += s;
		   }
		   if (i < b.length - 1) {
		    strDigit += "" ;
		   }
		  }
		  
		  return strDigit;
		 }
	
	public static String fileMD5(String strFilePath) throws IOException {
        String strMd5 = null;
        DigestInputStream digestInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(strFilePath);
            digestInputStream = new DigestInputStream(fileInputStream, md5);
            byte[] buffer = new byte[256 * 1024];
            //读一次文件，获得MD5
            while (digestInputStream.read(buffer) > 0) ;
            md5 = digestInputStream.getMessageDigest();
            byte[] resultByteArray = md5.digest();
            strMd5 = byteArrayToHex(resultByteArray);
        } catch (NoSuchAlgorithmException e) {
        } finally {
            // Each close is wrapped on its own, so a failing close, or a stream that was never
            // opened, does not stop the other close.
            try {
                digestInputStream.close();
            } catch (Exception e) {
            }
            try {
                fileInputStream.close();
            } catch (Exception e) {
            }
        }
        return strMd5;
    }

}

/*
 * Declares one native method, patch, taking old, new and patch file paths and returning an int.
 * Its body is supplied by native code.
 */
package cn.melrivio.fyc.util;

public class PatchUtils {

	/**
	 * 本地增量补丁合成方法
	 */
	public static native int patch(String oldFile, String newFile,
			String patchFile);
}

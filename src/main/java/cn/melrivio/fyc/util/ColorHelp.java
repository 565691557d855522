/*
 * Classifies a color as white, black or blue using fixed thresholds on its red, green and blue
 * channels (0 to 255). Each int-color overload splits the color with android.graphics.Color and
 * calls the three-channel version.
 */
package cn.melrivio.fyc.util;

import android.graphics.Color;

public class ColorHelp {

	public static boolean isWhite(int color) {
		return isWhite(Color.red(color), Color.green(color), Color.blue(color));
	}
	
	public static boolean isWhite(int r ,int g, int b) {
		return r>140 && g>150 && b>160;
	}
	
	public static boolean isBlack(int r,int g, int b) {
		return (r<70 && g<70 && b<140 ) || 
				(r<50 && g<50 && b<100);
	}
	
	public static boolean isBlack(int color) {
		return isBlack(Color.red(color), Color.green(color), Color.blue(color));
	}
	
	public static boolean isBlue(int r,int g, int b) {
		// Blue must exceed 70, and its integer half must exceed both red and green: (20, 30, 100)
		// passes because 50 is above both.
		if(b>70 && b/2>r && b/2>g) {
			return true;
		} else if(b>200 && r<b*1/5 && g<b*4/5) {
			return true;
		}
		return false;
	}
	
	public static boolean isBlue(int color) {
		return isBlue(Color.red(color), Color.green(color), Color.blue(color));
	}
	
}

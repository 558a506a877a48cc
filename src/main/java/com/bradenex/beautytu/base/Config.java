/*
 * Holds screen metrics and device values as mutable statics, plus dip and pixel conversion.
 */
package com.bradenex.beautytu.base;

public class Config {
	
	 public static int SCREEN_WIDTH = 0;
	 public static int SCREEN_HEIGHT = 0;
	 public static float DENSITY;
	 public static int EXACT_SCREEN_HEIGHT = 0;
	 public static int EXACT_SCREEN_WIDTH = 0;
	 public static String IMEI = null;
	 public static int contentType = 0;

	 /**
	  * Scales only when DENSITY > 1 and EXACT_SCREEN_WIDTH > 320: density 1.5, width 480 and 10
	  * dip give 15 px; otherwise the input returns unchanged.
	  */
	 public static int getPx(int dip) {
	        if (DENSITY > 1f && EXACT_SCREEN_WIDTH > 320) {
	            return (int) (dip * DENSITY);
	        }
	        return dip;
	    }

	    public static int getDip(int px) {
	        if (DENSITY > 1f && EXACT_SCREEN_WIDTH > 320) {
	            return (int) (px / DENSITY);
	        }
	        return px;
	    }

}

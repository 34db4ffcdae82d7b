/*
 * Small numeric helpers: clamping, rounding, lenient parsing that swallows errors and falls back
 * to a default, random numbers and digit strings, and linear interpolation between two points.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

public class MathUtils {

	
	public static Float clamp(Float value, Float min, Float max) {
		if (value > max)
			value = max;
		if(value < min)
			value = min;
		return value;
	}
	
	
	static public Integer parseIntSafe(String text) {
		int nReturn = 0;
		try {
			nReturn = Integer.parseInt(text);
		}
		catch (Exception e) {
			
			}		
		return nReturn;
	}

	public static float roundFloat(float f, int places) {
		    // Float.toString keeps the printed decimal, so roundFloat(2.345f, 2) rounds the exact
		    // text 2.345 half-up to 2.35.
		    return new BigDecimal(Float.toString(f)).setScale(places, RoundingMode.HALF_UP).floatValue();
	}
		
	 public static int randomInt(int n) {
         
		 // Scaling by n + 1 and truncating gives 0 to n inclusive, so randomInt(9) yields 0..9.
		 return (int) (Math.random() * (n + 1));
         
    }

	/**
	 * parse an integer and return a default value if fail
	 */
	static public Integer parseIntOr(String text, int defaultVal) {
		int nReturn = defaultVal;
		try {
			nReturn = Integer.parseInt(text);
		}
		catch (Exception e) {
		}		
		return nReturn;
	}
	
	
	static public boolean parseBoolean(String text) {
		boolean bReturn = false;
		try {
			// Only these three spellings count as true; a null text throws inside the try and
			// yields false.
			if (text.equals("true")) return true;
			if (text.equals("TRUE")) return true;
			if (text.equals("True")) return true;
		}
		catch (Exception e) {
		}		
		return bReturn;
	}

	
	 public static String randomDigits(int length) {
		  int i = 0;
		  String frontDigit = "1234567890";
		  StringBuilder randomDigit = new StringBuilder();
		  int temp = 0;
		  while (i < length) {
		   temp = randomInt(9);
		   randomDigit.append(frontDigit.charAt(temp));
		   i++;
		  }
		return randomDigit.toString();
	 }

	 
	 /**
	  * return a random id between 150000 and 999998
	  * */
	public static Integer randomId() {
		Random rand = new Random();
		int id = rand.nextInt(849999) + 150000;
		return id;
	}
	
	
	/*
	 * simple interpolator for monotonic x values; x is taken relative to x1
	 */
	static public float interpolate(float x1, float x2, float y1, float y2, float x) {

		float slope = (y2 - y1) / (x2 - x1);
		// Example: points (0, 0) and (10, 100) give slope 10, so x = 5 returns 50; x1 and x2 must
		// differ for a finite slope.
		return y1 + x * slope;
	}

	
	/*
	 * inverse of interpolate: returns x relative to x1
	 */
	static public float inverseInterpolate(float x1, float x2, float y1, float y2, float y) {
		float slope = (y2 - y1) / (x2 - x1);
		return (y-y1)/slope;
	}

}

/*
 * Builds Android color filters by composing brightness, hue, saturation and contrast adjustments
 * into one ColorMatrix. Each apply method clamps its input, returns without change when the
 * clamped value is zero, and otherwise post-concatenates a 5x5 matrix onto the one passed in.
 * Because postConcat applies the new matrix after the existing ones, the order of calls decides
 * the result. The Builder stores integer settings and calls the apply methods in a fixed order to
 * produce a ColorMatrixColorFilter.
 */
package app.event;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ColorMatrixFilters {
	

	
	
	
	public static final class Builder {
		
		
		/**
		 * All settings start at zero, which each apply method treats as no adjustment.
		 */
		int brightness = 0;
		int contrast = 0;
		int hue = 0;
		int saturation = 0;
	
		public Builder setBrightness(int n) {
			this.brightness = n;
			return this;
		}		
		public Builder setHue(int n) {
			this.hue = n;
			return this;
		}
		public Builder setSaturation(int n) {
			this.saturation = n;
			return this;
		}					
		/**
		 * Adjustments run as hue, then contrast, then brightness, then saturation; changing this
		 * order changes the output color.
		 */
		public ColorFilter build() {
			ColorMatrix matrix = new ColorMatrix();		
			applyHue(matrix,hue);
			applyContrast(matrix,contrast);
			applyBrightness(matrix,brightness);
			applySaturation(matrix,saturation);
			return new ColorMatrixColorFilter(matrix);
		}		
	}
	
	/**
	 * The clamped percent is used directly as an offset added to red, green and blue, so 50 adds
	 * 50 to each channel and 250 is cut to 200.
	 */
	public static void applyBrightness(ColorMatrix matrix, float percent) {
		float offset = 0;
		percent = clamp(percent,200.f);
		
		offset = percent;
		if (offset == 0) return;

		float[] colorTransform = new float[] {
				1, 0, 0, 0, offset,
				0, 1, 0, 0, offset,   
				0, 0, 1, 0, offset,   
				0, 0, 0, 1, 0,
				0, 0, 0, 0, 1 };
		ColorMatrix tempMatrix = new ColorMatrix(colorTransform);
		matrix.postConcat(tempMatrix);       
	}


	/**
	 * Degrees are clamped to plus or minus 180 and turned into radians, so 90 becomes pi/2 with
	 * cos 0 and sin 1; the matrix rotates hue around the luminance axis weighted 0.213, 0.715,
	 * 0.072.
	 */
	public static void applyHue(ColorMatrix matrix, float degrees) {
		degrees = clamp(degrees,180.f) / 180.f * (float)Math.PI;
		if (degrees == 0) return;
		float cosVal = (float)Math.cos(degrees);
		float sinVal = (float)Math.sin(degrees);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		float[] mat = new float[] 
			{
			lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + 
			cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * 
			(-lumB) + sinVal * (1 - lumB), 0, 0,
			lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + 
			cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * 
			(-lumB) + sinVal * (-0.283f), 0, 0,
			lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + 
			cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + 
			sinVal * (lumB), 0, 0,
			0, 0, 0, 1, 0,
			0, 0, 0, 0, 1 };
		ColorMatrix tempMatrix = new ColorMatrix(mat);
		matrix.postConcat(tempMatrix);
	}
	  
	public static void applySaturation(ColorMatrix matrix, float percent) {
		float r_weight = 0.3086f;
		float g_weight  = 0.6094f;
		float b_weight = 0.0820f;
		percent = clamp(percent,200.f);
		if (percent == 0) return;

		float v1 = 0.0f, v5 = 0.0f, v9 = 0.0f ;
		// Positive values are tripled before scaling, so 50 gives 2.5 and 200 gives 7, while -100
		// gives 0, which makes all three rows equal and the image gray.
		v1 = ((percent>0)?3*percent:percent)/100.f + 1;
		
		v5 = v9 = v1;
		
		// Each row mixes the channel weights by (1 - v) and adds v on the diagonal, so v of 1
		// leaves colors unchanged.
		float[] temp = {
			(1 - v1) * r_weight + v1,(1 - v5) * g_weight,(1 - v9) * b_weight,0,0,
			(1 - v1) * r_weight,(1 - v5) * g_weight+ v5,(1 - v9) * b_weight,0,0,
			(1 - v1) * r_weight,(1 - v5) * g_weight,(1 - v9) * b_weight + v9,0,0,
				0,0,0,1,0,
				0,0,0,0,1 };
		matrix.postConcat(new ColorMatrix(temp));
	}

	public static void applyContrast(ColorMatrix matrix, int percent) {
		float mul = 0;
		float add = 0;
		float colorTransform[];
		
		// Clamping to plus or minus 100 also keeps positive values inside the curve table's
		// indexes 0 to 100.
		percent = (int) clamp(percent,100.f);
		
		if (percent == 0) return;
			
		if (percent < 0) {			
			// Negative contrast scales linearly: -50 gives mul 63.5, a factor of 0.5.
			mul = (float)((percent / 100f) * 127) + 127;
		}else{
			int low = percent % 1;
			if (low == 0) {
				mul = (float) curveTable[percent];
			}else {
                mul = (float) curveTable[(percent << 0)] * (1.0f - low) + (float)curveTable[(percent << 0) + 1] * low;
			}
            // Positive values come from the curve table: 50 reads 1.0, giving mul 254 and a factor
            // of 2.
            mul = mul * 127 + 127;
		}
		
        // The offset keeps mid-gray fixed; for mul 254 it is -63.5, and for mul 63.5 it is 31.75.
        add = (127 - mul) / 2;
        
		colorTransform = new float[] {
				mul/127, 0, 0, 0, add,
				0, mul/127, 0, 0, add,   
				0, 0, mul/127, 0, add,   
				0, 0, 0, 1, 0,
				0, 0, 0, 0, 1 };
		matrix.postConcat(new ColorMatrix(colorTransform));
	}
	
	 // Contrast multipliers for positive contrast values 0..100
	 private static final double[] curveTable = new double[] { 0.0, 0.01,
		 0.02, 0.04, 0.05, 0.06, 0.07, 0.08, 0.1, 0.11, 0.12, 
         0.14, 0.15, 0.16, 0.17, 0.18, 0.20, 0.21, 0.22, 0.24, 
         0.25, 0.27, 0.28, 0.30, 0.32, 0.34, 0.36, 0.38, 0.40, 
         0.42, 0.44, 0.46, 0.48, 0.5, 0.53, 0.56, 0.59, 
         0.62, 0.65, 0.68, 0.71, 0.74, 0.77, 0.80, 0.83, 
         0.86, 0.89, 0.92, 0.95, 0.98, 1.0, 1.06, 1.12, 
         1.18, 1.24, 1.30, 1.36, 1.42, 1.48, 1.54, 1.60, 
         1.66, 1.72, 1.78, 1.84, 1.90, 1.96, 2.0, 2.12, 
         2.25, 2.37, 2.50, 2.62, 2.75, 2.87, 3.0, 3.2, 
         3.4, 3.6, 3.8, 4.0, 4.3, 4.7, 4.9, 5.0, 5.5
         ,6.0, 6.5, 6.8, 7.0, 7.3, 7.5, 7.8, 8.0, 8.4
         ,8.7, 9.0, 9.4, 9.6, 9.8, 10.0 };

	/**
	 * Limits val to the range from -max to max, so clamp(250, 200) gives 200 and clamp(-250, 200)
	 * gives -200.
	 */
	private static float clamp(float val, float max) {
		return Math.min(max, Math.max(-max, val));
	}	
	
}

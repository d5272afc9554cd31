/*
 * Grades skin measurements against fixed tables for each mode. getDiagnosisBoundaryValue supplies
 * five ascending bounds per mode. Skin types 1, 10, 11 and 12 share one table, and every other
 * type uses the default table. getSkinLevel turns a value into a level using the first bound it
 * does not exceed. convertToScore maps a raw value onto the 20-to-100 score scale by linear
 * interpolation between those same bounds. getStandardValue is separate: it picks a reference
 * value from six-entry tables by a fixed band of the input, with its own rule for sebum.
 */
package com.talvatia.lite.ui.algorithm;

import com.talvatia.lite.utils.Log;

import java.util.ArrayList;

public class SkinDefineData
{
	/**
	 * Maps a measured value to a level from 1 to 5, or to -1 when the value is zero or negative
	 * or the mode has no table.
	 * Values above 100 are clamped first, so they fall in the last band, whose bound is always
	 * 100. Example with default skin type and value 25: MODE_PORE picks bound 40 at index 1,
	 * giving level 4. MODE_HYDRATION picks bound 39 at index 1, giving level 2.
	 */
	public static int getSkinLevel(String modeName, int value, int skinType)
	{
		if (value > 100)
		{
			value = 100;
		}
		
		int[] gradeTitleArray = null;
		
		gradeTitleArray = getDiagnosisBoundaryValue(modeName, skinType);
		
		int level = -1;
		
		if (value <= 0 || gradeTitleArray == null)
		{
			return level;
		}
		for (int i = 0; i < gradeTitleArray.length; i++)
		{
			if (value <= gradeTitleArray[i])
			{
				// Hydration and elasticity count levels upward from the first band, while the
				// other modes count downward, so a low value there gives level 5.
				if ("MODE_HYDRATION".equalsIgnoreCase(modeName) || "MODE_ELASTICITY".equalsIgnoreCase(modeName))
				{
					level = 1 + i;
				}
				else
				{
					level = 5 - i;
				}
				return level;
			}
		}
		return level;
	}
	
	/**
	 * Returns five ascending bounds whose last is always 100, or null for any mode not listed
	 * here, including MODE_SEBUM. Mode names match without regard to case, and a new array is
	 * built on each call.
	 */
	public static int[] getDiagnosisBoundaryValue(String modeName, int skinType)
	{
		int[] gradeTitleArray = null;
		
		if ("MODE_HYDRATION".equalsIgnoreCase(modeName) || "MODE_ELASTICITY".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{9, 19, 39, 59, 100};
					break;
				default:
					gradeTitleArray = new int[]{19, 39, 59, 79, 100};
					break;
			}
		}
		else if ("MODE_PORE".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{40, 60, 80, 95, 100};
					break;
				default:
					gradeTitleArray = new int[]{20, 40, 60, 80, 100};
					break;
			}
		}
		else if ("MODE_ACNE".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{20, 50, 65, 90, 100};
					break;
				default:
					gradeTitleArray = new int[]{5, 20, 50, 65, 100};
					break;
			}
		}
		else if ("MODE_MELANIN".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{40, 60, 80, 95, 100};
					break;
				default:
					gradeTitleArray = new int[]{20, 40, 60, 80, 100};
					break;
			}
		}
		else if ("MODE_SENSITIVITY".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{25, 40, 60, 80, 100};
					break;
				default:
					gradeTitleArray = new int[]{10, 25, 40, 60, 100};
					break;
			}
		}
		else if ("MODE_WRINKLE".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{25, 38, 60, 80, 100};
					break;
				default:
					gradeTitleArray = new int[]{10, 25, 38, 60, 100};
					break;
			}
		}
		return gradeTitleArray;
	}
	
	/**
	 * Bands the value into a grade from 0 to 5: below 20 gives 0, each further 10 adds one, and 60
	 * and up gives 5. It then returns that index of the mode's six-entry table. Example: value 35
	 * is grade 2, so default-type MODE_PORE gives 25 and types 1, 10, 11 and 12 give 35.
	 */
	public static int getStandardValue(String modeName, int value, int skinType)
	{
		int grade = 0;
		
		if (value < 20)
		{
			grade = 0;
		}
		else if (value < 30)
		{
			grade = 1;
		}
		else if (value < 40)
		{
			grade = 2;
		}
		else if (value < 50)
		{
			grade = 3;
		}
		else if (value < 60)
		{
			grade = 4;
		}
		else
		{
			grade = 5;
		}
		
		int[] gradeTitleArray = null;
		
		if ("MODE_HYDRATION".equalsIgnoreCase(modeName) || "MODE_ELASTICITY".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{50, 50, 48, 45, 40, 40};
					break;
				default:
					gradeTitleArray = new int[]{55, 55, 53, 50, 49, 49};
					break;
			}
		}
		else if ("MODE_PORE".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{15, 30, 35, 40, 45, 45};
					break;
				default:
					gradeTitleArray = new int[]{10, 20, 25, 30, 32, 32};
					break;
			}
		}
		else if ("MODE_ACNE".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{10, 30, 38, 45, 50, 50};
					break;
				default:
					gradeTitleArray = new int[]{5, 25, 33, 40, 45, 45};
					break;
			}
		}
		else if ("MODE_MELANIN".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{15, 23, 32, 45, 50, 55};
					break;
				default:
					gradeTitleArray = new int[]{10, 18, 25, 40, 45, 48};
					break;
			}
		}
		else if ("MODE_SENSITIVITY".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{8, 14, 19, 24, 25, 27};
					break;
				default:
					gradeTitleArray = new int[]{5, 10, 15, 17, 20, 20};
					break;
			}
		}
		else if ("MODE_WRINKLE".equalsIgnoreCase(modeName))
		{
			switch (skinType)
			{
				case 1 :
				case 10 :
				case 11 :
				case 12 :
					gradeTitleArray = new int[]{8, 12, 20, 35, 43, 52};
					break;
				default:
					gradeTitleArray = new int[]{5, 8, 15, 32, 38, 42};
					break;
			}
		}
		else if ("MODE_SEBUM".equalsIgnoreCase(modeName))
		{
			// Sebum uses no table and ignores skinType: values up to 20 give 61, up to 50 give 59,
			// and anything above gives 58, returned at once.
			if (value <= 20)
			{
				value =  61;
			}
			else if (value <= 50)
			{
				value =  59;
			}
			else 
			{
				value =  58;
			}
			
			return value;			
		}
		
		// grade always lies in 0 to 5 here, so -1 comes only from a mode with no table.
		if (gradeTitleArray != null && grade >= 0 && grade < gradeTitleArray.length)
		{
			return gradeTitleArray[grade];
		}
		else 
		{
			return -1;
		}
	}
	/**
	 * Interpolates linearly between (0,0) and each (bound, score) point, pairing the mode's bounds
	 * with scores 20, 40, 60, 80 and 100. Example with default MODE_HYDRATION and orgScore 25: 25
	 * exceeds 19, so the segment (19,20)-(39,40) is used. Its ratio is 20/20 = 1, giving 20 + (25
	 * - 19) = 26.
	 */
	public static int convertToScore(String modeName, int skinType, int orgScore)
	{
		Log.i("SkinDefineData", "convertToScore, modeName : " + modeName + ", skinType : " + skinType + ", value : " + orgScore);
		
		int adjustScore = orgScore;
		
		ArrayList<int[]> arrayList = new ArrayList<int[]>();
		ArrayList<float[]> matrixList = new ArrayList<float[]>();
		
		int[] gradeTitleArray = getDiagnosisBoundaryValue(modeName, skinType);
		int[] scores = {20, 40, 60, 80, 100};
		
		for (int a = 0; a < gradeTitleArray.length; a++)
		{
			arrayList.add(new int[]{gradeTitleArray[a], scores[a]}); 
		}
		
		for (int i = 0; i < arrayList.size(); i++)
		{
			int[] posBeforeDot;
	        float[] posAfterDot = new float[2];
			
			if (i > 0)
			{
				posBeforeDot = arrayList.get(i - 1);
			}
			else 
			{
				posBeforeDot = new int[]{0, 0};
			}
			int[] posAfterDotInt = arrayList.get(i);
			posAfterDot[0] = posAfterDotInt[0];
			posAfterDot[1] = posAfterDotInt[1];
	        
	        // Bound width per score point for this segment. Example: the first hydration segment
	        // for types 1, 10, 11 and 12 is 9/20 = 0.45, so orgScore 5 maps to (int)(5 / 0.45) =
	        // 11.
	        float invertMatrix = Math.abs(posAfterDot[0] - posBeforeDot[0]) / Math.abs(posAfterDot[1] - posBeforeDot[1]);
	        
	        // Segments whose upper bound lies below the value are skipped; the first segment
	        // containing it returns.
	        if (orgScore > posAfterDot[0])
	        {
	        	continue;
	        }
	        else if (orgScore == 0)
	        {
	        	Log.i("SkinDefineData", "Adjust Value : " + orgScore + " -> " + 1);
	        	return 1;
	        }
	        else 
	        {
	        	if (invertMatrix == 1.0f)
	        	{
	        		adjustScore = posBeforeDot[1] + (int)(orgScore - posBeforeDot[0]);
	        	}
	        	else
	        	{
	        		adjustScore = posBeforeDot[1] + (int)((orgScore - posBeforeDot[0]) / invertMatrix);
	        	}
	        	// A value exactly on a bound never scores above that bound's score.
	        	if (orgScore == posAfterDot[0])
	        	{
	        		if (adjustScore > posAfterDot[1])
	        		{
	        			adjustScore = (int)posAfterDot[1];
	        		}
	        	}
	        	// Just past a segment start, truncation could leave the score equal to the lower
	        	// band's score; forcing one more keeps it strictly above.
	        	if (orgScore == posBeforeDot[0] + 1)
	        	{
	        		if (adjustScore <= posBeforeDot[1])
	        		{
	        			adjustScore = posBeforeDot[1] + 1;
	        		}
	        	}
	        	// A small value whose scaled offset truncates to zero still scores 1 rather than
	        	// 0.
	        	if (orgScore < invertMatrix)
	        	{
	        		if ((int)((orgScore - posBeforeDot[0]) / invertMatrix) == 0)
	        		{
	        			adjustScore = 1;
	        		}
	        	}
	        	
	        	Log.i("SkinDefineData", "Adjust Value : " + orgScore + " -> " + adjustScore + "(" + invertMatrix + ")");
	        	return adjustScore;
	        }
		}
		// Reached only when the value exceeds every bound, that is above 100, and then it comes
		// back unchanged.
		return adjustScore;
	}
}

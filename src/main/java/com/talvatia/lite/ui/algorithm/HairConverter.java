/*
 * Turns hair-analysis states into scores from 0 to 100, and turns scores and classes into levels.
 * setMode picks a score table by checking which hair mode constant the mode string contains.
 * getScore then reads that table by category row and state column, returning -1 for out-of-range
 * indices and passing values through when no table is loaded. The static helpers are independent
 * of mode: they map results to standard values, scores to levels 1–5, and hair-loss class values
 * to class numbers 1–7 and back.
 */
package com.talvatia.lite.ui.algorithm;

public class HairConverter {
	
	private final String TAG = this.getClass().getSimpleName();
	
	private String mMode;

	/**
	 * Two encodings of hair-loss classes: getHairLossClassRevertScore accepts either set, while
	 * getHairLossClassScore produces only this first set. The second set has no class-7 value.
	 */
	public static final int HAIR_LOSS_CLASS_1_VALUE = 14;
	public static final int HAIR_LOSS_CLASS_2_VALUE = 29;
	public static final int HAIR_LOSS_CLASS_3_VALUE = 43;
	public static final int HAIR_LOSS_CLASS_4_VALUE = 57;
	public static final int HAIR_LOSS_CLASS_5_VALUE = 71;
	public static final int HAIR_LOSS_CLASS_6_VALUE = 86;
	public static final int HAIR_LOSS_CLASS_7_VALUE = 100;

	public static final int HAIR_LOSS_CLASS_1_VALUE_iOS =  1;
	public static final int HAIR_LOSS_CLASS_2_VALUE_iOS = 17;
	public static final int HAIR_LOSS_CLASS_3_VALUE_iOS = 34;
	public static final int HAIR_LOSS_CLASS_4_VALUE_iOS = 50;
	public static final int HAIR_LOSS_CLASS_5_VALUE_iOS = 67;
	public static final int HAIR_LOSS_CLASS_6_VALUE_iOS = 83;

	public static final int HAIR_LOSS_SUB_GAB = 1000;

	/**
	 * Null until setMode loads a table, and set back to null for a mode that contains none of the
	 * hair constants.
	 */
	private int[][] mScoreMap;
	
	public HairConverter() {
		
	}
	
	/**
	 * Must be called before getScore for a table to be used; a null mode throws in loadScoreMap.
	 */
	public void setMode(String mode) {
		mMode = mode;
		
		loadScoreMap();
	}
	
	/**
	 * Without a table, or for a negative state, the state itself is returned. Otherwise this reads
	 * row 0, so in density mode a state of 1 gives 99.
	 */
	public int getScore(int state) {
		if(mScoreMap == null || state < 0) {
			return state;
		}
		
		return getScore(0, state);
	}

	/**
	 * Maps class 0 to level 5 through class 6 to level 1, with classes 2–3 sharing level 3 and
	 * classes 4–5 sharing level 2; any other value gives 0.
	 */
	public static int getLevelHairLoss(int classValue){
		int level=0;
		switch(classValue){
			case 0:
				level = 5;
				break;
			case 1:
				level = 4;
				break;
			case 2:
			case 3:
				level = 3;
				break;
			case 4:
			case 5:
				level = 2;
				break;
			case 6:
				level = 1;
				break;
		}
		return level;
	}

	/**
	 * Example in scalp-status mode: category 1, state 2 gives 58. With no table loaded, the result
	 * is category*10+state, so category 2, state 3 gives 23.
	 */
	public int getScore(int category, int state) {
		if(category < 0 || state < 0) {
			return -1;
		}
		
		if(mScoreMap == null) {
			return category*10 + state;
		}
		
		if(category < mScoreMap.length && state < mScoreMap[category].length) {
			return  mScoreMap[category][state];
		}
		
		return -1;
	}
	
	private void loadScoreMap() {
		// The branches are tried in order with String.contains, so the first constant found
		// anywhere in the mode string decides the table. The hair-loss table has five identical
		// rows of 0, 25, 75 and 100.
		if(mMode.contains(Constants.MODE_HAIR_LOSS)) {
			mScoreMap = new int[][] {
					{ 0, 25, 75, 100 }
					, { 0, 25, 75, 100 }
					, { 0, 25, 75, 100 }
					, { 0, 25, 75, 100 }
					, { 0, 25, 75, 100 }
			};
			
		} else if(mMode.contains(Constants.MODE_HAIR_KERATIN_OF_SCALP)) {
			mScoreMap = new int[][] {
					{   5, 42, 56, 79, 97 }
			};
			
		} else if(mMode.contains(Constants.MODE_HAIR_EXPOSURE_OF_SCALP)) {
			mScoreMap = new int[][] {
					{   7, 48, 56, 77, 92 }
			};
			
		} else if(mMode.contains(Constants.MODE_HAIR_DENSITY)) {
			// The density and thickness tables are single rows that fall from 100 at state 0 to 0
			// at the last state; a state past the end of the row gets -1 from getScore.
			mScoreMap = new int[][] {
					{100, 99, 98, 98, 97, 96, 95, 94, 93, 93, 92, 91, 90, 89, 88, 88, 87, 86, 85, 84,
							83, 83, 82, 81, 80, 79, 78, 78, 77, 76, 75, 74, 73, 73, 72, 71, 70, 69,
							68, 68, 67, 66, 65, 64, 63, 63, 62, 61, 60, 59, 58, 58, 57, 56, 55, 54,
							53, 53, 52, 51, 50, 49, 48, 48, 47, 46, 45, 44, 43, 43, 42, 41, 40, 39,
							38, 38, 37, 36, 35, 34, 33, 33, 32, 31, 30, 29, 28, 28, 27, 26, 25, 24,
							23, 23, 22, 21, 20, 19, 18, 18, 17, 16, 15, 14, 13, 13, 12, 11, 10, 9,
							8, 8, 7, 6, 5, 4, 3, 3, 2, 1, 0 }
			};
			
		} else if(mMode.contains(Constants.MODE_HAIR_THICKNESS)) {
			mScoreMap = new int[][] {
					{100, 99, 97, 96, 95, 93, 92, 91, 89, 88, 87, 85, 84, 83, 81, 80, 79, 77, 76, 75,
							73, 72, 71, 69, 68, 67, 65, 64, 63, 61, 60, 59, 57, 56, 55, 53, 52, 51,
							49, 48, 47, 45, 44, 43, 41, 40, 39, 37, 36, 35, 33, 32, 31, 29, 28, 27,
							25, 24, 23, 21, 20, 19, 17, 16, 15, 13, 12, 11, 9,  8,  7,  5,  4,  3,
							1,  0 }
			};
			
		} else if(mMode.contains(Constants.MODE_HAIR_SCALP_STATUS)) {
			// The scalp-status and pore-status tables each have eight categories of five states,
			// so valid calls use category 0–7 and state 0–4.
			mScoreMap = new int[][] {
					{ 2, 4, 6, 8, 10 }
					, { 38, 53, 58, 73, 79 }
					, { 35, 54, 65, 67, 70 }
					, { 45, 47, 67, 85, 91 }
					, { 53, 57, 63, 86, 90 }
					, { 45, 48, 62, 65, 95 }
					, { 73, 82, 84, 93, 97 }
					, { 62, 83, 85, 92, 94 }
			};
			
		} else if(mMode.contains(Constants.MODE_HAIR_PORE_STATUS)) {
			mScoreMap = new int[][] {
					{  2,  4,  6,  8, 10 }
					, { 32, 53, 58, 73, 79 }
					, { 43, 46, 62, 64, 75 }
					, { 56, 58, 59, 73, 78 }
					, { 43, 48, 53, 62, 95 }
					, { 53, 68, 72, 94, 98 }
					, { 62, 65, 69, 95, 97 }
					, { 38, 45, 62, 93, 97 }
			};
			
		} else if(mMode.contains(Constants.MODE_HAIR_CUTICLE)) {
			mScoreMap = new int[][] {
					{  2,  7, 12, 17, 22 }
					, { 29, 36, 43, 50, 57 }
					, { 61, 64, 67, 70, 73 }
					, { 77, 81, 85, 89, 93 }
					, { 94, 94, 95, 95, 100 }
			};
			
		} else {
			mScoreMap = null;
		}
	}

	/**
	 * keyType must be non-null. Matching ignores case, and any other key, including every skin
	 * mode, gets 50.
	 */
	public static int getStandardValue(String keyType, int result) {
		keyType = keyType.toUpperCase();
		if (Constants.MODE_HAIR_KERATIN_OF_SCALP.equalsIgnoreCase(keyType)) {
			return getKeratinOfScalpStandardValue(result);
		}
		if (Constants.MODE_HAIR_EXPOSURE_OF_SCALP.equalsIgnoreCase(keyType)) {
			return getExposureOfScalpStandardValue(result);
		}
		return 50;
	}


	/**
	 * Exposure and keratin share the same banding: below 20 gives 10, 20–29 gives 20, 30–39 gives
	 * 25, 40–49 gives 30, and 50 or more gives 32. Example: 35 gives 25, and any negative result
	 * gives 10.
	 */
	public static int getExposureOfScalpStandardValue(int result) {
		if (result < 20) {
			return 10;
		} else if (result < 30) {
			return 20;
		} else if (result < 40) {
			return 25;
		} else if (result < 50) {
			return 30;
		} else if (result < 60) {
			return 32;
		} else {
			return 32;
		}
	}

	/**
	 * Uses the same bands as getExposureOfScalpStandardValue, so 55 gives 32 here too.
	 */
	public static int getKeratinOfScalpStandardValue(int result) {
		if (result < 20) {
			return 10;
		} else if (result < 30) {
			return 20;
		} else if (result < 40) {
			return 25;
		} else if (result < 50) {
			return 30;
		} else if (result < 60) {
			return 32;
		} else {
			return 32;
		}
	}



	/**
	 * Works in bands of twenty: 1–20 is level 5, 21–40 level 4, 41–60 level 3, 61–80 level 2 and
	 * 81–100 level 1. 0, negatives and anything over 100 give 0. Example: 55 gives 3.
	 */
	public static int getLevelFromScore(int score)
	{
		if (score > 0 && score < 21) {
			return 5;
		} else if (score > 20 && score < 41) {
			return 4;
		} else if (score > 40 && score < 61) {
			return 3;
		} else if (score > 60 && score < 81) {
			return 2;
		} else if (score > 80 && score < 101) {
			return 1;
		} else {
			return 0;
		}
	}



	/**
	 * Accepts either value set, so 17 and 29 both give class 2, and 1 or 14 gives class 1. Only
	 * 100 gives class 7, and any unlisted value gives 0.
	 */
	public static int getHairLossClassRevertScore(int classValue){
		int levelscore = 0;

		switch(classValue){
			case 1:
			case HAIR_LOSS_CLASS_1_VALUE:
				levelscore=1;
				break;
			case HAIR_LOSS_CLASS_2_VALUE_iOS:
			case HAIR_LOSS_CLASS_2_VALUE:
				levelscore=2;
				break;
			case HAIR_LOSS_CLASS_3_VALUE_iOS:
			case HAIR_LOSS_CLASS_3_VALUE:
				levelscore=3;
				break;
			case HAIR_LOSS_CLASS_4_VALUE_iOS:
			case HAIR_LOSS_CLASS_4_VALUE:
				levelscore=4;
				break;
			case HAIR_LOSS_CLASS_5_VALUE_iOS:
			case HAIR_LOSS_CLASS_5_VALUE:
				levelscore=5;
				break;
			case HAIR_LOSS_CLASS_6_VALUE_iOS:
			case HAIR_LOSS_CLASS_6_VALUE:
				levelscore=6;
				break;
			case HAIR_LOSS_CLASS_7_VALUE:
				levelscore=7;
				break;

		}
		return levelscore;
	}
	/**
	 * Inverse of getHairLossClassRevertScore for the first value set only: class 3 gives 43, and
	 * getHairLossClassRevertScore(43) gives 3 back. Classes outside 1–7 give 0.
	 */
	public static int getHairLossClassScore(int levelscore){
		int classValue =0;
		switch(levelscore){
			case 1:
				classValue=HAIR_LOSS_CLASS_1_VALUE;
				break;
			case 2:
				classValue=HAIR_LOSS_CLASS_2_VALUE;
				break;
			case 3:
				classValue=HAIR_LOSS_CLASS_3_VALUE;
				break;
			case 4:
				classValue=HAIR_LOSS_CLASS_4_VALUE;
				break;
			case 5:
				classValue=HAIR_LOSS_CLASS_5_VALUE;
				break;
			case 6:
				classValue=HAIR_LOSS_CLASS_6_VALUE;
				break;
			case 7:
				classValue=HAIR_LOSS_CLASS_7_VALUE;
				break;
		}
		return classValue;
	}

}

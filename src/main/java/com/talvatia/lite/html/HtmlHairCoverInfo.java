/*
 * Carries the data for a hair cover page: a string map, a profile image and a graph image as
 * Base64 text, and three int values for hair loss, density and extended density. All fields are
 * set once, in the constructor, and only getters exist. The map is kept by reference, so later
 * changes to it stay visible.
 */
package com.talvatia.lite.html;

import java.util.HashMap;

/*
 * 두피 커버 정보
 */
public class HtmlHairCoverInfo {
	private HashMap<String, String> strMap;
	private String profileImageBase64;
	private String graphImageBase64;
	private int hairLossResultValue;
	private int hairDensityValue;
	private int hairDensityExtValue;

	/**
	 * The three int arguments sit side by side, so swapping the hair-loss and density values
	 * compiles without error. Keep the order: loss, then density, then extended density.
	 */
	public HtmlHairCoverInfo(HashMap<String, String> strMap, String profileImageBase64,
	                         String graphImageBase64, int hairLossResultValue,
	                         int hairDensityValue, int hairDensityExtValue) {
		this.strMap = strMap;
		this.profileImageBase64 = profileImageBase64;
		this.graphImageBase64 = graphImageBase64;
		this.hairLossResultValue = hairLossResultValue;
		this.hairDensityValue = hairDensityValue;
		this.hairDensityExtValue = hairDensityExtValue;
	}

	public HashMap<String, String> getStrMap() {
		return strMap;
	}

	public String getProfileImageBase64() {
		return profileImageBase64;
	}

	public String getGraphImageBase64() {
		return graphImageBase64;
	}

	public int getHairLossResultValue() {
		return hairLossResultValue;
	}

	public int getHairDensityValue() {
		return hairDensityValue;
	}

	public int getHairDensityExtValue() {
		return hairDensityExtValue;
	}
}

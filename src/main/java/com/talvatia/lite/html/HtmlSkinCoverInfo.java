/*
 * Carries the data for a skin cover page: a string map, a profile image and a graph image as
 * Base64 text, and int values for U-zone sebum, T-zone sebum, hydration and elasticity. The
 * constructor sets every field, and only getters follow. The map is shared by reference with the
 * caller.
 */
package com.talvatia.lite.html;

import java.util.HashMap;

/*
 * 피부커버 정보
 */
public class HtmlSkinCoverInfo {
	private HashMap<String, String> strMap;
	private String profileImageBase64;
	private String graphImageBase64;
	private int sebumUvalue;
	private int sebumTvalue;
	private int hydrationValue;
	private int elasticityValue;

	/**
	 * Arguments come in the order hydration, elasticity, U sebum, T sebum, which differs from the
	 * field order. All four are int, so a swapped call still compiles and silently mixes up the
	 * values.
	 */
	public HtmlSkinCoverInfo(HashMap<String, String> strMap, String profileImageBase64,
	                         String graphImageBase64, int hydrationValue, int elasticityValue,
	                         int sebumUvalue, int sebumTvalue) {
		this.strMap = strMap;
		this.profileImageBase64 = profileImageBase64;
		this.graphImageBase64 = graphImageBase64;
		this.sebumUvalue = sebumUvalue;
		this.sebumTvalue = sebumTvalue;
		this.hydrationValue = hydrationValue;
		this.elasticityValue = elasticityValue;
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

	public int getSebumUvalue() {
		return sebumUvalue;
	}

	public int getSebumTvalue() {
		return sebumTvalue;
	}

	public int getHydrationValue() {
		return hydrationValue;
	}

	public int getElasticityValue() {
		return elasticityValue;
	}
}

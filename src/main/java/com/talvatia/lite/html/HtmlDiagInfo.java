/*
 * Holds one diagnosis section's data, all set by the constructor: a mode name, a string map, an
 * average value, two diagnosis values, a level, and two lists of image strings. Only the average
 * and the two diagnosis values can change afterwards, through their setters. The map and lists are
 * stored and returned as the same references the caller passed in, so a change made on either side
 * is seen by both.
 */
package com.talvatia.lite.html;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 진단분석 테이블 정보 및 진단 이미지 정보
 */
public class HtmlDiagInfo {
	private String modeName;
	private HashMap<String, String> strMap;
	private int avgValue;
	private int diagValue1;
	private int diagValue2;
	private ArrayList<String> orgImageList;
	private ArrayList<String> diagImageList;
	private int level;

	/**
	 * Parameter order differs from field order: level comes before the two image lists, and
	 * orgImageList comes before diagImageList. All five number and list pairs share a type, so a
	 * swapped call still compiles.
	 */
	public HtmlDiagInfo(String modeName, HashMap<String, String> strMap, int avgValue, int diagValue1, int diagValue2,
	                    int level, ArrayList<String> orgImageList, ArrayList<String> diagImageList) {
		this.modeName = modeName;
		this.strMap = strMap;
		this.avgValue = avgValue;
		this.diagValue1 = diagValue1;
		this.diagValue2 = diagValue2;
		this.orgImageList = orgImageList;
		this.diagImageList = diagImageList;
		this.level = level;
	}

	public String getModeName() {
		return modeName;
	}

	public HashMap<String, String> getStrMap() {
		return strMap;
	}

	public int getAvgValue() {
		return avgValue;
	}

	public int getDiagValue1() {
		return diagValue1;
	}

	public ArrayList<String> getOrgImageList() {
		return orgImageList;
	}

	public ArrayList<String> getDiagImageList() {
		return diagImageList;
	}

	public int getLevel() {
		return level;
	}

	public int getDiagValue2() {
		return diagValue2;
	}

	public void setAvgValue(int avgValue) {
		this.avgValue = avgValue;
	}

	public void setDiagValue1(int diagValue1) {
		this.diagValue1 = diagValue1;
	}

	public void setDiagValue2(int diagValue2) {
		this.diagValue2 = diagValue2;
	}

}

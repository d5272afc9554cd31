/*
 * Holds one stored image record: its id, owning user, file path, time, mode name and diagnosis
 * type. The constructor sets all six fields and there are no setters, so a record's fields cannot
 * change after construction.
 */
package com.talvatia.lite.db;

public class ImageManagementItemInfo {
	public ImageManagementItemInfo(int id, int userId, String filePath, long time, String modeName, int diagType) {
		this.id = id;
		this.userId = userId;
		this.filePath = filePath;
		this.time = time;
		this.modeName = modeName;
		this.diagType = diagType;
	}
	
	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getTime() {		
		return time;
	}
	
	public String getModeName() {
		return modeName;
	}
	
	public int getDiagType() {
		return diagType;
	}

	private int id;
	private int userId;
	private String filePath;
	private long time;
	private String modeName;
	private int diagType;
}

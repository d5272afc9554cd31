/*
 * Carries four integer-keyed maps, two mapping to integers and two to strings. Each field stays
 * null until its setter runs. Getters return the stored map itself, so a caller's changes show
 * through to every holder.
 */
package com.talvatia.lite.db;

import java.util.HashMap;

public class ImportDBShareData {
	HashMap<Integer, Integer> idMap;
	HashMap<Integer, String> dirMap;
	HashMap<Integer, Integer> diagIdMap;
	HashMap<Integer, String> diagDirMap;

	public HashMap<Integer, Integer> getIdMap() {
		return idMap;
	}

	public void setIdMap(HashMap<Integer, Integer> idMap) {
		this.idMap = idMap;
	}

	public HashMap<Integer, String> getDirMap() {
		return dirMap;
	}

	public void setDirMap(HashMap<Integer, String> dirMap) {
		this.dirMap = dirMap;
	}

	public HashMap<Integer, Integer> getDiagIdMap() {
		return diagIdMap;
	}

	public void setDiagIdMap(HashMap<Integer, Integer> diagIdMap) {
		this.diagIdMap = diagIdMap;
	}

	public HashMap<Integer, String> getDiagDirMap() {
		return diagDirMap;
	}

	public void setDiagDirMap(HashMap<Integer, String> diagDirMap) {
		this.diagDirMap = diagDirMap;
	}

}

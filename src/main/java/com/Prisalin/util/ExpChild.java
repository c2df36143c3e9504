/*
 * Pairs a group index with that group's list of TiemposVuelta.Vuelta entries; the list is stored
 * and returned by reference, not copied.
 */
package com.Prisalin.util;

import com.Prisalin.TiemposVuelta;

import java.util.ArrayList;

public class ExpChild {
	private int mGroup;
	private ArrayList<TiemposVuelta.Vuelta> mVuelta;

	public ExpChild(int group, ArrayList<TiemposVuelta.Vuelta> vueltas) {
		mGroup = group;
		mVuelta = vueltas;
	}

	public int getGroup() {
		return mGroup;
	}

	public ArrayList<TiemposVuelta.Vuelta> getVuelta() {
		return mVuelta;
	}

}

/*
 * Holds one row of the navigation drawer: its label, icon, id and a type code that tells aquarium,
 * settings, header and tools rows apart.
 */
package com.velsania.aqlog.activity;

import android.graphics.drawable.Drawable;

public class DrawerListEntry {
		
	/**
	 * Codes stored in type and compared with == by drawer click handling.
	 */
	public static int AQUARIUM_TYPE = 0;
	public static int SETTINGS_TYPE = 1;
	public static int HEADER_TYPE = 2;
	public static int TOOLS_TYPE = 6;
	
	private String entryName;
	/**
	 * For aquarium rows, the click handler reads this as the aquarium id.
	 */
	private long id;
	
	/**
	 * see type constants above 
	 */
	private int type;
	
	private Drawable drawable;
	
	public String getEntryName() {
		return entryName;
	}

	public void setEntryName(final String entryName) {
		this.entryName = entryName;
	}

	public int getType() {
		return type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public boolean isHeader() {
		return type == HEADER_TYPE;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(final Drawable drawable) {
		this.drawable = drawable;
	}

}

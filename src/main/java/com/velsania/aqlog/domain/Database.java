/*
 * One object holds the whole backup, one list per table. The getters hand out the live lists, so
 * adding to a returned list changes what is written, and the setters replace a list outright.
 */
package com.velsania.aqlog.domain;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of the XML backup: every table as a list. Empty lists are written as empty elements.
 */
@Root
public class Database {

	/**
	 * required=false lets a backup without this element still be read; the field then keeps the
	 * empty list it starts with.
	 */
	@ElementList(required=false)
	private List<Aquarium> aquariums = new ArrayList<Aquarium>();
	@ElementList(required=false)
	private List<Action> actions = new ArrayList<Action>();
	@ElementList(required=false)
	private List<LogEntry> logEntries = new ArrayList<LogEntry>();
	@ElementList(required=false)
	private List<Option> options = new ArrayList<Option>();
	@ElementList(required=false)
	private List<Photo> photos = new ArrayList<Photo>();

	public List<Aquarium> getAquariums() {
		return aquariums;
	}

	public void setAquariums(List<Aquarium> aquariums) {
		this.aquariums = aquariums;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public List<LogEntry> getLogEntries() {
		return logEntries;
	}

	public void setLogEntries(List<LogEntry> logEntries) {
		this.logEntries = logEntries;
	}

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
}

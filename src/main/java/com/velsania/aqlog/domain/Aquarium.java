/*
 * Holds one aquarium row for the XML backup. Simple XML reads and writes the annotated fields
 * themselves rather than going through the getters and setters.
 */
package com.velsania.aqlog.domain;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Serialised with Simple XML, and every element is required.
 */
@Root
public class Aquarium {

	@Element
	private long id;
	@Element
	private String aquariumName;
	@Element
	private Date startedOn;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAquariumName() {
		return aquariumName;
	}

	public void setAquariumName(String aquariumName) {
		this.aquariumName = aquariumName;
	}

	public Date getStartedOn() {
		return startedOn;
	}

	public void setStartedOn(Date startedOn) {
		this.startedOn = startedOn;
	}
}

/*
 * Photo record linked to a log entry by logEntryId, serialised with Simple XML and also
 * Serializable; isNew reports whether a local name has been assigned yet.
 */
package com.velsania.aqlog.domain;

import java.io.Serializable;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Serialised with Simple XML. Every element is required but localName, which a new photo lacks.
 */
@Root
public class Photo implements Serializable {
	
	@Element
	private long id;
	@Element
	private String initialPath;
	@Element(required=false)
	private String localName;
	@Element
	private long logEntryId;
	/**
	 * Required, so a photo read from XML without a dateAdded element fails to deserialise.
	 */
	@Element
	private Date dateAdded;
	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}

	public long getLogEntryId() {
		return logEntryId;
	}

	public void setLogEntryId(long logEntryId) {
		this.logEntryId = logEntryId;
	}

	public String getInitialPath() {
		return initialPath;
	}

	public void setInitialPath(String initialPath) {
		this.initialPath = initialPath;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}
	
	/**
	 * True until setLocalName gets a non-null value; setting it back to null makes the photo count
	 * as new again.
	 */
	public boolean isNew() {
		return localName == null;
	}
	

}

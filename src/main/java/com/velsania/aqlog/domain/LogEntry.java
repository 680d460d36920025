/*
 * Data holder for one aquarium log record, serialised as XML by Simple through its annotated
 * fields, for example inside the database backup. Each entry carries its own id, the aquarium id,
 * a date, a kind from LogEntryType, an action id and optional details, and the enum maps each kind
 * to a one-letter code and back.
 */
package com.velsania.aqlog.domain;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class LogEntry {

	@Element
	private long id;
	@Element
    private long aquariumId;
	@Element
	private Date logDate;
	@Element
	private LogEntryType logType;
	@Element
	private long actionId;
	/**
	 * Optional so an entry without details still reads back from XML.
	 */
	@Element(required=false)
	private String actionDetails;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getAquariumId() {
		return aquariumId;
	}
	public void setAquariumId(long aquariumId) {
		this.aquariumId = aquariumId;
	}
	public Date getLogDate() {
		return logDate;
	}
	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}
	public LogEntryType getLogType() {
		return logType;
	}
	public void setLogType(LogEntryType logType) {
		this.logType = logType;
	}
	public long getActionId() {
		return actionId;
	}
	public void setActionId(long actionId) {
		this.actionId = actionId;
	}
	public String getActionDetails() {
		return actionDetails;
	}
	public void setActionDetails(String actionDetails) {
		this.actionDetails = actionDetails;
	}
	
	
	//=================================================ENUMERATIONS
	public enum LogEntryType {
        ACTION          ("A"),
        NOTE            ("N");
    	
        private final String stringValue;
 
        private LogEntryType(String value) {
            this.stringValue = value;
        }
        
        /**
         * Case-insensitive lookup: "n" gives NOTE, while null or an unknown code such as "X" gives
         * null, so callers must check the result.
         */
        public static LogEntryType fromStringValue(String text) {
    		if (text != null) {
    			for (LogEntryType b : LogEntryType.values()) {
    				if (text.equalsIgnoreCase(b.stringValue)) {
    					return b;
    				}
    			}
    		}
    		return null;
    	}
        
        public String toStringValue() {
        	return stringValue;
        }
     
    }
	//=================================================ENUMERATIONS
	
	
	
}

/*
 * Display row for one log entry, carrying the entry id, action name, details and date, that can be
 * passed between Android components as a Parcel. writeToParcel and readFromParcel must handle the
 * four fields in the same order, and CREATOR rebuilds an item through the Parcel constructor.
 */
package com.velsania.aqlog.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class LogEntryItem implements Parcelable {

	private long logEntryId;
	private String actionName;
	private String actionDetails;
	private Date logDate;
	
	public LogEntryItem(){}

	public long getLogEntryId() {
		return logEntryId;
	}

	public void setLogEntryId(long logEntryId) {
		this.logEntryId = logEntryId;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionDetails() {
		return actionDetails;
	}

	public void setActionDetails(String actionDetails) {
		this.actionDetails = actionDetails;
	}

	public Date getLogDate() {
		return logDate;
	}

	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}
	
	public LogEntryItem(Parcel in) {
        readFromParcel(in);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(logEntryId);
		dest.writeString(actionName);
		dest.writeString(actionDetails);
		// The date travels as epoch milliseconds and readFromParcel rebuilds it with new Date, so
		// the received item holds an equal but separate Date object.
		dest.writeLong(logDate.getTime());
	}
	
	/**
	 * Reads in the order written: long, string, string, long.
	 */
	private void readFromParcel(Parcel in) {
		logEntryId = in.readLong();
		actionName = in.readString();
		actionDetails = in.readString();
		logDate = new Date(in.readLong());
    }
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LogEntryItem createFromParcel(Parcel in) {
            return new LogEntryItem(in);
        }

        public LogEntryItem[] newArray(int size) {
            return new LogEntryItem[size];
        }
    };



	
}

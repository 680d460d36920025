package com.velsania.aqlog.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Serialised with Simple XML. A deleted action stays in the table and is only hidden.
 */
@Root
public class Action {

	@Element
	private long id;
	@Element
	private String actionName;
	@Element
	private boolean deleted;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}

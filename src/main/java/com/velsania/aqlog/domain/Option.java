package com.velsania.aqlog.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Serialised with Simple XML. The value may be null, so its element is optional.
 */
@Root
public class Option {

	@Element
	private long id;
	@Element
	private String optionName;
	@Element(required=false)
	private String optionValue;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}
}

package com.velsania.aqlog.util;

class FormulaType extends DataType {

	private String f;

	public FormulaType(String f) {
		this.f = f;
	}

	@Override
	public String getXMLString(int rowNo, int colNo) {
		// The formula text goes between the f tags exactly as stored.
		return "<c "+getCell(rowNo,colNo)+"><f>"+f+"</f></c>";
	}

	public void setFormula(String f) {
		this.f=f;
	}

	public String  getFormula() {
		return f;
	}

	@Override
	public String getString() {
		return f;
	}

}

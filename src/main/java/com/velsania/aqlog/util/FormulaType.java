package com.velsania.aqlog.util;

class FormulaType extends DataType {

	private String f;

	public FormulaType(String f) {
		this.f = f;
	}

	@Override
	public String getXMLString(int rowNo, int colNo) {
		// The formula text goes between the f tags, escaped as XML text.
		return "<c "+getCell(rowNo,colNo)+"><f>"+StringType.escape(f)+"</f></c>";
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

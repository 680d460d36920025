package com.velsania.aqlog.util;

class StringType extends DataType {

	private String s;

	public StringType(String s) {
		this.s = s;
	}

	@Override
	public String getXMLString(int rowNo, int colNo) {
		// An inline string keeps the text in the sheet itself, so no shared strings part is needed.
		// xml:space keeps leading and trailing blanks and line breaks as typed.
		return "<c "+getCell(rowNo,colNo)+" t=\"inlineStr\"><is><t xml:space=\"preserve\">"+escape(s)+"</t></is></c>";
	}

	public String getValue() {
		return s;
	}

	@Override
	public String getString() {
		return s;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}

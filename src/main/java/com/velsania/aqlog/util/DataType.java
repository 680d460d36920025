/*
 * Base for spreadsheet cell values; getCell maps column 2, row 3 to r='B3'.
 */
package com.velsania.aqlog.util;

abstract class DataType {

	public abstract String getString();
	
	public String getCell(int rowNo, int colNo)
	{
		char startChar = (char)('A' + colNo - 1);
		return "r='"+ startChar+rowNo+"'";
	}
	
	public abstract String getXMLString(int rowNo, int colNo);
}

/*
 * Holds one double and writes it as a cell element with the number inside a v tag.
 */
package com.velsania.aqlog.util;

class DoubleType extends DataType {

	private double d;

	public DoubleType(double d) {
		this.d = d;
	}

	@Override
	public String getXMLString(int rowNo, int colNo) {
		// The number is written by Java's own double-to-text conversion, such as 2.5 or 1.0E10.
		return "<c "+getCell(rowNo,colNo)+"><v>"+d+"</v></c>";
	}

	public void setValue(double d) {
		this.d=d;
	}

	public double getValue() {
		return d;
	}

	@Override
	public String getString() {
		return ""+d;
	}
}

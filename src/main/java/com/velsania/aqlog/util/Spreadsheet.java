package com.velsania.aqlog.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One sheet of an XLSX workbook. Text that is a plain decimal number ("7.2", "12.0", "-3", "1.0E7") becomes a
 * number cell, any other non-empty text a string cell, and empty text no cell at all.
 */
public class Spreadsheet {

	private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?(E-?[0-9]+)?");

	private String name;
	private List<List<DataType>> rows = new ArrayList<List<DataType>>();

	public Spreadsheet(String name) {
		this.name = name;
	}

	public void addRow(ArrayList<String> row) {
		List<DataType> cells = new ArrayList<DataType>();
		for (String text : row) {
			if (text == null || text.isEmpty()) {
				cells.add(null);
			} else if (NUMBER.matcher(text).matches()) {
				cells.add(new DoubleType(Double.parseDouble(text)));
			} else {
				cells.add(new StringType(text));
			}
		}
		rows.add(cells);
	}

	String getName() {
		return name;
	}

	List<List<DataType>> getRows() {
		return rows;
	}
}

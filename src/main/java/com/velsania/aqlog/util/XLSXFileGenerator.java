/*
 * save writes a zip with the content types, the package relationship to the workbook, the workbook
 * and its sheet list, the workbook relationships and one worksheet part per added sheet. A sheet's
 * 1-based position i ties these together as its content-type override, sheetId, r:id rIdi and file
 * name sheeti.xml, so all the loops have to agree. Each worksheet holds its Spreadsheet's rows in
 * order, with null cells left out. Only sheets added before save are written.
 */
package com.velsania.aqlog.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the added sheets as a minimal SpreadsheetML (.xlsx) workbook to path.
 */
public class XLSXFileGenerator {

	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
	private static final String MAIN_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	private static final String REL_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	private static final String PKG_REL_NS = "http://schemas.openxmlformats.org/package/2006/relationships";

	private String path;
	private List<Spreadsheet> sheets = new ArrayList<Spreadsheet>();

	public XLSXFileGenerator(Context context, String path) {
		this.path = path;
	}

	public void addSheet(Spreadsheet sheet) {
		sheets.add(sheet);
	}

	public void save() throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path));
		try {
			StringBuilder types = new StringBuilder(XML_HEADER);
			types.append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
			types.append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
			types.append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>");
			types.append("<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>");
			// Each sheet part needs its own worksheet content type; the xml default would not mark
			// it as a worksheet.
			for (int i = 1; i <= sheets.size(); i++) {
				types.append("<Override PartName=\"/xl/worksheets/sheet" + i + ".xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/>");
			}
			types.append("</Types>");
			write(zip, "[Content_Types].xml", types);

			StringBuilder rels = new StringBuilder(XML_HEADER);
			rels.append("<Relationships xmlns=\"" + PKG_REL_NS + "\">");
			// This rId1 belongs to the package relationships, an id space separate from the
			// workbook's rIds below.
			rels.append("<Relationship Id=\"rId1\" Type=\"" + REL_NS + "/officeDocument\" Target=\"xl/workbook.xml\"/>");
			rels.append("</Relationships>");
			write(zip, "_rels/.rels", rels);

			StringBuilder workbook = new StringBuilder(XML_HEADER);
			workbook.append("<workbook xmlns=\"" + MAIN_NS + "\" xmlns:r=\"" + REL_NS + "\"><sheets>");
			StringBuilder workbookRels = new StringBuilder(XML_HEADER);
			workbookRels.append("<Relationships xmlns=\"" + PKG_REL_NS + "\">");
			List<String> names = new ArrayList<String>();
			for (int i = 1; i <= sheets.size(); i++) {
				// names holds every name chosen so far, so each later sheet is made unique against
				// the earlier ones.
				String name = sheetName(sheets.get(i - 1).getName(), names);
				names.add(name);
				// Escaped because a name can still hold & or quotes, which sheetName leaves in
				// place.
				workbook.append("<sheet name=\"" + StringType.escape(name) + "\" sheetId=\"" + i + "\" r:id=\"rId" + i + "\"/>");
				workbookRels.append("<Relationship Id=\"rId" + i + "\" Type=\"" + REL_NS + "/worksheet\" Target=\"worksheets/sheet" + i + ".xml\"/>");
			}
			workbook.append("</sheets></workbook>");
			workbookRels.append("</Relationships>");
			write(zip, "xl/workbook.xml", workbook);
			write(zip, "xl/_rels/workbook.xml.rels", workbookRels);

			for (int i = 1; i <= sheets.size(); i++) {
				StringBuilder sheet = new StringBuilder(XML_HEADER);
				sheet.append("<worksheet xmlns=\"" + MAIN_NS + "\"><sheetData>");
				List<List<DataType>> rows = sheets.get(i - 1).getRows();
				for (int rowNo = 1; rowNo <= rows.size(); rowNo++) {
					sheet.append("<row r=\"" + rowNo + "\">");
					List<DataType> cells = rows.get(rowNo - 1);
					for (int colNo = 1; colNo <= cells.size(); colNo++) {
						DataType cell = cells.get(colNo - 1);
						// Empty text left a null cell. Skipping it still keeps later cells in
						// their columns, since each one gets its own colNo.
						if (cell != null) {
							sheet.append(cell.getXMLString(rowNo, colNo));
						}
					}
					sheet.append("</row>");
				}
				sheet.append("</sheetData></worksheet>");
				write(zip, "xl/worksheets/sheet" + i + ".xml", sheet);
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * Excel sheet names are at most 31 characters, may not hold []:*?/\ or start or end with an
	 * apostrophe (blanks are dropped there too), and must be unique regardless of case.
	 */
	private static String sheetName(String name, List<String> used) {
		// Example: "Tank: 1/2" becomes "Tank_ 1_2".
		String base = name == null ? "" : name.replaceAll("[\\[\\]:*?/\\\\]", "_");
		base = base.replaceAll("^['\\s]+|['\\s]+$", "");
		if (base.isEmpty()) {
			base = "Sheet";
		}
		String candidate = cut(base, 31);
		// Example: for sheets named Log, log, Log, the second becomes log (2) and the third Log
		// (3), since Log (2) already matches log (2) case-insensitively. The base is cut to 27
		// characters so that base plus " (2)" stays within 31.
		for (int n = 2; contains(used, candidate); n++) {
			String suffix = " (" + n + ")";
			// Cut from base every time, so suffixes replace each other instead of piling up.
			candidate = cut(base, 31 - suffix.length()) + suffix;
		}
		return candidate;
	}

	private static String cut(String text, int length) {
		if (text.length() <= length) {
			return text;
		}
		// Do not split a surrogate pair, and do not leave an apostrophe at the end.
		if (Character.isHighSurrogate(text.charAt(length - 1))) {
			length--;
		}
		// Trimming after the cut can make the result shorter than length, as when the cut ends in
		// a blank and an apostrophe.
		return text.substring(0, length).replaceAll("['\\s]+$", "");
	}

	private static boolean contains(List<String> used, String name) {
		for (String other : used) {
			if (other.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static void write(ZipOutputStream zip, String name, StringBuilder content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		// The bytes are UTF-8 to match the encoding the XML header declares.
		zip.write(content.toString().getBytes("UTF-8"));
		zip.closeEntry();
	}
}

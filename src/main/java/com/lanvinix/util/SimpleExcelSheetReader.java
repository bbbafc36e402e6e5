/*
 * Loads a whole workbook once in the constructor through POI's WorkbookFactory, then answers row
 * counts and cell text from memory, formatting each cell with a DataFormatter. When loading fails
 * the workbook stays null and every sheet reads as empty.
 */
package com.lanvinix.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * The cells of an Excel workbook (.xls), read whole from the file, as the text they show. Sheets,
 * rows and columns count from 0.
 */
public class SimpleExcelSheetReader {

    private Workbook workbook;
    /**
     * One formatter is reused for every cell.
     */
    private DataFormatter formatter = new DataFormatter();

    /**
     * A file that cannot be read as a workbook reads as one with no rows (the error is logged).
     */
    public SimpleExcelSheetReader(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            // The stream is closed once the workbook has been created from it.
            this.workbook = WorkbookFactory.create(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The number of rows of the sheet, up to its last one that has cells.
     */
    public int getRowsCount(int sheet) {
        // getLastRowNum is 0-based, so a sheet whose last row is index 9 reports 10; rows in
        // between may be absent, and read gives "" for their cells.
        return this.workbook == null ? 0 : this.workbook.getSheetAt(sheet).getLastRowNum() + 1;
    }

    /**
     * The cell's text; "" for an empty or absent cell.
     */
    public String read(int sheet, int row, int col) {
        Row r = this.workbook == null ? null : this.workbook.getSheetAt(sheet).getRow(row);
        return r == null ? "" : this.formatter.formatCellValue(r.getCell(col));
    }
}

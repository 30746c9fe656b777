/*
 * parse splits the text into lines and each line into fields separated by whitespace, keeping the
 * first ten fields when the line looks like a process row. The result has exactly one entry per
 * line, so line positions are kept.
 */
package com.calmenix.supercooler.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the output of TemperatureUtils.readProcessList, whose process rows read
 * PID PR CPU% S #THR VSS RSS PCY UID Name.
 */
public class ProcessListParser {
    private static final int COLUMNS = 10;

    /**
     * One row per line, with the ten columns above. A line that is not a process row (the header,
     * the summary lines, a blank line, a row without the PCY column) gives a row of nulls, so
     * row[0] == null.
     */
    public static List<String[]> parse(String output) {
        List<String[]> rows = new ArrayList<String[]>();
        if (output == null) {
            return rows;
        }
        // split drops the empty text after a final newline, so output that ends in "\n" adds no
        // extra row.
        for (String line : output.split("\n")) {
            String[] fields = line.trim().split("\\s+");
            String[] row = new String[COLUMNS];
            // A process row needs a numeric PID and a third field ending in "%". Only ten fields
            // are kept, so a process name containing spaces is cut at its first word.
            if (fields.length >= COLUMNS && fields[0].matches("\\d+") && fields[2].endsWith("%")) {
                System.arraycopy(fields, 0, row, 0, COLUMNS);
            }
            rows.add(row);
        }
        return rows;
    }
}

// Stand-in for the WorkSheet sheet-writing library (not served by any registry here): writes a
// list of objects as an .xls sheet with Apache POI into the app's external files dir. The columns
// are the objects' declared field names, sorted; then one row per object.
package org.library.worksheet.cellstyles;

import android.content.Context;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Takes the column fields from the first object only, skipping static and synthetic fields, and
 * creates missing parent folders before writing; numbers become double cells, booleans boolean
 * cells, other values their toString text, and null values leave the cell out.
 */
public class WorkSheet {
    private WorkSheet() {
    }

    public static class Builder {
        private final Context context;
        private final String fileName;
        private List<?> rows = new ArrayList<>();

        public Builder(Context context, String fileName) {
            this.context = context;
            this.fileName = fileName;
        }

        public Builder setSheet(List<?> rows) {
            this.rows = rows;
            return this;
        }

        public void writeSheet() throws IOException, IllegalAccessException {
            List<Field> fields = new ArrayList<>();
            if (!rows.isEmpty()) {
                for (Field f : rows.get(0).getClass().getDeclaredFields()) {
                    if (!f.isSynthetic() && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
                fields.sort(Comparator.comparing(Field::getName));
            }

            File file = new File(context.getExternalFilesDir(""), fileName);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            try (HSSFWorkbook book = new HSSFWorkbook();
                 OutputStream out = new FileOutputStream(file)) {
                Sheet sheet = book.createSheet();
                Row header = sheet.createRow(0);
                for (int c = 0; c < fields.size(); c++) {
                    header.createCell(c).setCellValue(fields.get(c).getName());
                }
                for (int r = 0; r < rows.size(); r++) {
                    Row row = sheet.createRow(r + 1);
                    for (int c = 0; c < fields.size(); c++) {
                        Object v = fields.get(c).get(rows.get(r));
                        if (v instanceof Number) {
                            row.createCell(c).setCellValue(((Number) v).doubleValue());
                        } else if (v instanceof Boolean) {
                            row.createCell(c).setCellValue((Boolean) v);
                        } else if (v != null) {
                            row.createCell(c).setCellValue(v.toString());
                        }
                    }
                }
                book.write(out);
            }
        }
    }
}

/*
 * Checks the spreadsheets of the machine-readable codes by reading the first sheet into rows of
 * cell strings. Template-free output (1003, 1011) goes through machine, which asserts a fixed
 * layout: a title row, a union-name row, a column-header row, then exactly nRecords data rows as
 * wide as the header. Template-based output (1007, 1008) is compared directly with the expected
 * row contents.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * Машиночитаемые таблицы: без шаблона (RepMach, коды 1003 и 1011) и по шаблону (1007, 1008)
 */
public class MachineTest extends ReportTestBase {

    /** Строки первого листа книги как списки текстов ячеек */
    private static List<List<String>> rows(File f) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (InputStream is = new FileInputStream(f)) {
            // Only rows and cells that exist in the sheet are visited, so list positions are
            // indexes into that list, not sheet column indexes.
            for (Row row : new XSSFWorkbook(is).getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                for (Cell cell : row) {
                    cells.add(cell.toString());
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    /** Таблица без шаблона: заголовок, наименования колонок, строки записей той же ширины */
    private static List<List<String>> machine(File f, String title, int nRecords) throws Exception {
        List<List<String>> rows = rows(f);
        assertEquals(Arrays.asList(title), rows.get(0));
        assertEquals(Arrays.asList("\"Партия садоводов\""), rows.get(1));
        // Rows 0 to 2 are title, union name and header, so a table with 5 records has 8 rows.
        assertEquals(3 + nRecords, rows.size());
        for (List<String> row : rows.subList(3, rows.size())) {
            // Each record must match the header's width; a record that left out trailing cells
            // would fail here.
            assertEquals(rows.get(2).size(), row.size());
        }
        return rows;
    }

    @Test
    public void regionalGroupCandidatesTabulatedWithGroupAndObjectColumns() throws Exception {
        List<File> files = run("1003", "1", persons("1003", "1"));
        assertEquals(1, files.size());
        List<List<String>> rows = machine(files.get(0), "Кандидаты региональных групп", 5);
        // The first four headers are two group columns, then two raw table.column names where no
        // caption is given.
        assertEquals(Arrays.asList("Номер региональной группы", "Региональная группа", "T_148.NUMCANDRG", "PERSONA.FAM"), rows.get(2).subList(0, 4));
        assertTrue(rows.get(2).containsAll(Arrays.asList("Дата рождения", "Место жительства", "Образование")));
        assertEquals(Arrays.asList("1", "Подольская", "1", "СИДОРОВ", "Петр", "Андреевич", "10.03.1975"), rows.get(3).subList(0, 7));
        // rows.get(7) is the fifth record (3 + 4) and the first of the second regional group, so
        // records are ordered by group.
        assertEquals(Arrays.asList("2", "Коломенская", "3", "ЗАЙЦЕВ"), rows.get(7).subList(0, 4));
        assertTrue(rows.get(3).contains("высшее, окончил в 1998"));
    }

    @Test
    public void statementRecordWorkbookForEveryCandidateOfUnion() throws Exception {
        // With an empty person list, code 1011 makes one workbook per candidate of union 1, seven
        // in the demo data, each holding exactly one record.
        List<File> files = run("1011", "1", new ArrayList<>());
        assertEquals(7, files.size());
        File ivanov = null;
        for (File f : files) {
            machine(f, "Сведения о кандидате из заявления о согласии баллотироваться", 1);
            // The file is found by its name prefix, since sorted order alone does not tell which
            // file belongs to this candidate.
            if (f.getName().startsWith("Иванов Иван Иванович - ")) {
                ivanov = f;
            }
        }
        //Два образования кандидата дают одну строку со сведениями об обоих
        List<String> row = rows(ivanov).get(3);
        assertEquals(Arrays.asList("ИВАНОВ", "Иван", "Иванович", "15.01.1970"), row.subList(0, 4));
        // The education column is located by its header name, and its value must be two entries
        // joined by "; ".
        assertTrue(row.toString(), row.get(rows(ivanov).get(2).indexOf("Образование")).matches("высшее.*; .*"));
    }

    @Test
    public void signatoriesAsTemplateRows() throws Exception {
        List<File> files = run("1007", "2", persons("1007", "2"));
        assertEquals(1, files.size());
        List<List<String>> rows = rows(files.get(0));
        assertNoTags(text(files.get(0)));
        assertEquals(Arrays.asList("Кандидат", "Морозов Алексей Николаевич"), rows.get(1));
        assertEquals(Arrays.asList("№ п/п", "Фамилия", "Имя", "Отчество", "Дата рождения"), rows.get(2).subList(0, 5));
        // Title, candidate row, header and four signatory rows.
        assertEquals(7, rows.size());
        assertEquals(Arrays.asList("1", "Белов", "Андрей", "Юрьевич", "11.01.1971", "Совет депутатов городского округа Коломна",
                "городской округ Коломна", "", "1", "депутат", "01.07.2026"), rows.get(3));
        // The fourth signatory row starts with its running number 4, so numbering follows row
        // order.
        assertEquals(Arrays.asList("4", "Егорова"), rows.get(6).subList(0, 2));
    }

    @Test
    public void regionalGroupTerritoriesAsTemplateRows() throws Exception {
        List<File> files = run("1008", "1", persons("1008", "1"));
        assertEquals(1, files.size());
        List<List<String>> rows = rows(files.get(0));
        assertNoTags(text(files.get(0)));
        assertEquals(Arrays.asList("Избирательное объединение", "\"Партия садоводов\""), rows.get(1));
        assertEquals("Наименование территории", rows.get(2).get(4));
        // The third value restarts at 1 in each group while the fourth keeps counting across
        // groups (1 to 4). This shows that rows run group by group in order.
        assertEquals(Arrays.asList(Arrays.asList("1", "Подольская", "1", "1", "Подольский"), Arrays.asList("1", "Подольская", "2", "2", "Климовский"),
                Arrays.asList("2", "Коломенская", "1", "3", "Коломенский"), Arrays.asList("2", "Коломенская", "2", "4", "Серпуховский")),
                rows.subList(3, 7));
    }
}

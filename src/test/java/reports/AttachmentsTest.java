/*
 * Tests the reports attached to candidate lists: code 18 (proportional list table), code 19
 * (single-member districts table) and code 20 (one workbook per candidate). Each test calls run
 * with a code, an association id and the persons list, then reads each output's text. It checks
 * expected fragments with assertInOrder and calls assertNoTags on the text. The code-20 test also
 * opens the workbook with POI to check the cell values of one education row.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kdsys.RptArrObj;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * Таблицы, прилагаемые к спискам кандидатов (коды 18, 19), и сведения о кандидате (код 20)
 */
public class AttachmentsTest extends ReportTestBase {

    /** Проверяет, что фрагменты идут в тексте в указанном порядке */
    private static void assertInOrder(String text, String... parts) {
        // from moves past each match, so later fragments are searched only after earlier ones, and
        // a repeated fragment needs a separate occurrence.
        int from = 0;
        for (String part : parts) {
            int i = text.indexOf(part, from);
            assertTrue("Нет (или не по порядку) " + part, i >= 0);
            // Searching continues after the end of the match. Example: text "a b a" with parts
            // "a", "a" matches at 0, then from=1 finds the second "a" at 4.
            from = i + part.length();
        }
    }

    @Test
    public void propListTableHasGroupHeadersAndCandidateRows() throws Exception {
        // A table report for code 18 is expected to yield a single file for the whole association.
        List<File> files = run("18", "1", persons("18", "1"));
        assertEquals(1, files.size());
        String text = text(source(files.get(0)));
        // "№" followed by a non-breaking space matches the group header that Utils.ParseTerrGroup
        // produces.
        assertInOrder(text, "избирательное объединение \"Партия садоводов\"", "Выборы депутатов Московской областной Думы",
                "Общеобластная часть", "1. Иванов Иван Иванович\n15.01.1970\nг. Москва", "2. Петрова Мария Сергеевна",
                "Региональная группа №\u00a01 «Подольская»\n(Подольский, Климовский)", "1. Сидоров Петр Андреевич", "2. Кузнецова Анна Павловна",
                "Региональная группа №\u00a02 «Коломенская»", "1. Смирнов Олег Викторович", "ч. 1 ст. 264 УК РФ", "2. Волкова Елена Игоревна",
                "Председатель", "С.С. Соколов");
        assertNoTags(text);
    }

    @Test
    public void majListTableHasDistrictHeadersAndCandidateRows() throws Exception {
        List<File> files = run("19", "350", persons("19", "350"));
        assertEquals(1, files.size());
        String text = text(source(files.get(0)));
        // "Московская область\n" is listed twice, so each district header must be preceded by its
        // own region line.
        assertInOrder(text, "Московская область\n", "Одномандатный избирательный округ №\u00a01 «Подольский»",
                "1. Белов Андрей Петрович", "2. Григорьева Ольга Васильевна", "Московская область\n",
                "Одномандатный избирательный округ №\u00a03 «Коломенский»", "1. Данилов Сергей Юрьевич", "2. Егорова Наталья Олеговна");
        assertNoTags(text);
    }

    @Test
    public void candidateWorkbookPerCandidateWithMergedRows() throws Exception {
        ArrayList<RptArrObj> persons = persons("20", "1");
        List<File> files = run("20", "1", persons);
        // Code 20 must produce exactly one file per entry returned by persons.
        assertEquals(persons.size(), files.size());
        for (File f : files) {
            assertNoTags(text(source(f)));                                      //в т.ч. пустые таблицы ("нет")
            // Content is checked for only two candidates, picked by the name prefix at the start
            // of the file name.
            if (f.getName().startsWith("Иванов Иван Иванович - ")) {
                assertInOrder(text(source(f)), "Иванов Иван Иванович", "Общеобластная часть, кандидат №\u00a01",
                        "15.01.1970, г. Москва", "ООО \"Сады\", директор", "высшее", "послевузовское", "Статья УК РФ", "нет");
                try (InputStream is = new FileInputStream(source(f))) {
                    Sheet sheet = new XSSFWorkbook(is).getSheetAt(0);
                    int n = 0;
                    // The values sit in the first cell of merged regions, so columns 0, 1, 3 and 9
                    // are read directly.
                    for (Row row : sheet) {                                     //ячейки строки <row2> в начале объединенных областей
                        if (row.getCell(0) != null && "высшее".equals(row.getCell(0).toString())) {
                            n++;
                            assertEquals("1992", row.getCell(1).toString());
                            assertEquals("Московский государственный университет", row.getCell(3).toString());
                            assertEquals("диплом АБ № 123456 от 30.06.1992", row.getCell(9).toString());
                        }
                    }
                    // Exactly one row may start with "высшее"; a duplicated row would fail here.
                    assertEquals(1, n);
                }
            }
            if (f.getName().startsWith("Смирнов Олег Викторович - ")) {
                // Both convictions must appear in order, the first with its removal date and the
                // second marked as not removed.
                assertInOrder(text(source(f)), "Региональная группа №\u00a02 «Коломенская», кандидат №\u00a01",
                        "ч. 1 ст. 264 УК РФ\n", "01.05.2001", "судимость снята (погашена)",
                        "ч. 1 ст. 158 УК РФ\n", "судимость не снята и не погашена");
            }
        }
    }
}

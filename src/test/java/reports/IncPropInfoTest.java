/*
 * Checks the income and property reports. Code 4 lays its entries out as separate paragraphs
 * inside table cells. The machine-readable codes 1014 and 1016, run with an empty person list,
 * produce workbooks for the union's candidates or for the official-election candidate. A database
 * failure while reading the declaration must abort the report and show a dialog message. That
 * failure is produced by a tracked connection that throws on a query containing the declaration
 * SELECT.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import kdsys.RptArrObj;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.junit.Test;

/**
 * Сведения о доходах и имуществе кандидата (RepIncPropInfo)
 */
public class IncPropInfoTest extends ReportTestBase {

    /** Код 4: позиции раздела - отдельные абзацы графы, у ФИО и документа номера сносок (PRSETDIFOOTNOTE = 1) */
    @Test
    public void fullStatementSplitsCellsWithFootnotes() throws Exception {
        ArrayList<RptArrObj> persons = new ArrayList<>();
        persons.add(new RptArrObj("101", "148"));
        List<File> files = run("4", "1", persons);
        assertEquals(1, files.size());
        File docx = source(files.get(0));
        String text = text(docx);
        assertNoTags(text);
        // The footnote number follows the name with no separator in the extracted text, so the
        // expected string is the name directly followed by 2.
        assertTrue(text, text.contains("Иванов Иван Иванович2"));
        assertTrue(text, text.contains("ИНН 5001000000013"));
        XWPFTableCell cell = null;
        try (FileInputStream is = new FileInputStream(docx)) {
            // getTables and getRow are zero-based, so this is the first cell of the second row of
            // the second table.
            cell = new XWPFDocument(is).getTables().get(1).getRow(1).getCell(0);
        }
        //Два дохода - два абзаца, между ними пустой
        assertEquals(3, cell.getParagraphs().size());
        assertEquals("Доход по основному месту работы, ООО \"Сады\", 1 850 000,00 руб.;", cell.getParagraphs().get(0).getText());
        assertEquals("Доход от вкладов в банках, ПАО \"Сбербанк\", 42 315,67 руб.", cell.getParagraphs().get(2).getText());
    }

    /** Код 1014 с пустым списком лиц: книга на каждого кандидата объединения, без сведений - "отсутствует" */
    @Test
    public void machineIncomeForEachPersonOfUnion() throws Exception {
        List<File> files = run("1014", "1", new ArrayList<RptArrObj>());
        // The expected count comes from the person list the example builds for code 4 on the same
        // union, one workbook per entry of that list.
        assertEquals(persons("4", "1").size(), files.size());
        String all = "";
        for (File f : files) {
            assertTrue(f.getName(), f.getName().endsWith(".xlsx"));
            String text = text(f);
            assertNoTags(text);
            // Texts are concatenated, so the checks below prove only that some workbook holds each
            // phrase, not which one.
            all += text;
        }
        assertTrue(all, all.contains("Иванов Иван Иванович\n"));
        assertTrue(all, all.contains("42 315,67 руб."));
        assertTrue(all, all.contains("Социальный фонд России"));
        assertTrue(all, all.contains("Сидоров Петр Андреевич\n"));
        // At least one workbook must print the placeholder for a candidate without declared data.
        assertTrue(all, all.contains("отсутствует"));
    }

    /** Выборы должностного лица: в пустой список программа кладет IDPERSONA из T_UNION, а не ID строки T_148 */
    @Test
    public void machineSectionsForOfficialElection() throws Exception {
        List<File> files = run("1016", "2", new ArrayList<RptArrObj>());
        assertEquals(1, files.size());
        String text = text(files.get(0));
        assertNoTags(text);
        assertTrue(text, text.contains("Морозов Алексей Николаевич"));
        assertTrue(text, text.contains("2 750 000,00 руб."));
        assertTrue(text, text.contains("100 шт."));
        assertTrue(text, text.contains("75 000,00 руб."));
    }

    /** Ошибка БД при чтении декларации: отчет не создан, а не напечатан без сведений */
    @Test
    public void declarationErrorStopsReport() throws Exception {
        ArrayList<RptArrObj> persons = new ArrayList<>();
        persons.add(new RptArrObj("101", "148"));
        boolean[] isCreated = new boolean[1];
        // runWithDialogs disposes the message dialog from another thread so Run() can return. The
        // proxy fails any query containing the declaration SELECT instead of passing it to the
        // shared connection.
        List<String> messages = RunTest.runWithDialogs(new ListsForImportReport(tracked(new ArrayList<>(), "FROM T_DI WHERE"), "1", "4", persons,
                false, "", "ТИК", appDir.getAbsolutePath(), "Templates"), isCreated);
        assertFalse(isCreated[0]);
        assertEquals(1, messages.size());
        // The message must carry the SQLException text thrown by tracked, which shows the error
        // reached Run() instead of producing an empty report.
        assertTrue(messages.get(0), messages.get(0).startsWith("Отчет не создан (java.lang.Exception: java.sql.SQLException: Ошибка БД в запросе SELECT IDDI FROM T_DI"));
    }
}

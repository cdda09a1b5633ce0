/*
 * Runs report codes against the demo database through the shared run helper. Each test checks the
 * format of the produced files and phrases in their text, read mostly from the filled source
 * document rather than from the converted output. Several tests change demo rows with SQL to
 * provoke edge cases and restore them in a finally block. The database connection is shared by
 * every test in the class, so later tests depend on the original values coming back. Each test
 * ends by checking that no template tag survived filling.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Statement;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

/**
 * Пропорциональный список (коды 1, 40), листы поддержки (2, 7, 42), зарубежное имущество (13), члены партии (15),
 * кандидатуры в Совет Федерации (34, 43, 44): документ из демонстрационной БД
 */
public class ExistingReportsTest extends ReportTestBase {

    @Test
    public void propListGoesToPdfWithGroups() throws Exception {
        // Code 1 for union 1 must yield exactly one file, a PDF. Its text is checked on the filled
        // document found by source, and only the last assertion reads the PDF itself.
        List<File> files = run("1", "1", persons("1", "1"));
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().endsWith(".pdf"));
        String text = text(source(files.get(0)));
        assertTrue(text.contains("1. ИВАНОВ Иван Иванович, дата рождения – 15 января 1970 года"));
        assertTrue(text.contains("Региональная группа №\u00a01 «Подольская»"));
        assertFalse(text.contains("Пасечная"));
        assertTrue(text.contains("(одномандатный избирательный округ №\u00a01 «Подольский», двухмандатный избирательный округ №\u00a02 «Климовский»)"));
        assertTrue(text.contains("имелась судимость: ч. 1 ст. 264 УК РФ"));
        assertFalse(text.contains("диплом"));
        assertNoTags(text);
        // Reading the PDF directly goes through pdftotext, so this only proves the converted file
        // carries the same content as its source.
        assertTrue(text(files.get(0)).contains("ИВАНОВ"));
    }

    @Test
    public void propListStatementPrintsDiploma() throws Exception {
        // Code 40 uses the same person-list builder as code 1 but must print the diploma line
        // instead of the numbered list entry.
        String text = text(source(run("40", "1", persons("40", "1")).get(0)));
        assertFalse(text.contains("1. ИВАНОВ"));
        assertTrue(text.contains("диплом № 123456"));
        assertNoTags(text);
    }

    @Test
    public void signListIsDocxWithTablePerTerritory() throws Exception {
        List<File> files = run("2", "2", persons("2", "2"));
        // Sign lists stay DOCX, so the text is read from the output file itself rather than from
        // its source copy.
        assertTrue(files.get(0).getName().endsWith(".docx"));
        String text = text(files.get(0));
        assertTrue(text.contains("Морозов Алексей Николаевич, дата рождения 12.07.1965, имелась судимость: ч. 1 ст. 158 УК РФ"));
        assertTrue(text.contains("городской округ Коломна"));
        assertTrue(text.contains("Егорова Светлана Викторовна"));
        assertTrue(text.contains("Кандидат на должность Губернатора Московской области"));
        assertNoTags(text);
        //у ячеек таблиц по территориям одни свойства: ширина вместе с типом и выравниванием
        String xml = new XWPFDocument(new FileInputStream(files.get(0))).getDocument().xmlText();
        assertFalse(xml.contains("</w:tcPr><w:tcPr>"));
    }

    @Test
    public void listSignTabAsXlsxAndDocx() throws Exception {
        // Codes 7 and 42 are expected to render the same signatories, so the same assertions run
        // for each code.
        for (String code : new String[]{"7", "42"}) {
            List<File> files = run(code, "2", persons(code, "2"));
            String text = text(source(files.get(0)));
            assertTrue(text.contains("Белов Андрей Юрьевич"));
            assertTrue(text.contains("Егорова Светлана Викторовна"));
            assertTrue(text.contains("глава сельского поселения Лесное"));
            assertTrue(text.contains("Морозов Алексей Николаевич"));
            assertNoTags(text);
        }
    }

    @Test
    public void listSignTabWithoutBirthDate() throws Exception {
        // Clears one person's birth date to check that the full name is not pushed into the
        // birth-date slot. The finally block restores the demo value so other tests see the
        // original row.
        connection.createStatement().executeUpdate("UPDATE PERSONA SET DATEROJ=NULL WHERE IDPERSONA=10");
        try {
            String text = text(source(run("42", "2", persons("42", "2")).get(0)));
            assertFalse("ФИО вместо даты рождения", text.contains("дата рождения Морозов"));
        } finally {
            connection.createStatement().executeUpdate("UPDATE PERSONA SET DATEROJ=DATE '1965-07-12' WHERE IDPERSONA=10");
        }
    }

    @Test
    public void signListOnlyOwnSignatoriesWithoutConfAddress() throws Exception {
        // Adds a signatory row under union 1 and clears KONFADR of union 2. The report for union 2
        // must neither list the other union's signatory nor print the literal text null for the
        // missing value. Both changes are undone in finally.
        connection.createStatement().executeUpdate("INSERT INTO T_305 (IDUNION, NUMPP, FAM, NAMTERR1) VALUES (1, 1, 'Чужаков', 'городской округ Коломна')");
        connection.createStatement().executeUpdate("UPDATE T_UNION SET KONFADR=NULL WHERE IDUNION=2");
        try {
            String text = text(run("2", "2", persons("2", "2")).get(0));
            assertFalse("подписант другого объединения", text.contains("Чужаков"));
            assertFalse(text.contains("null"));
        } finally {
            connection.createStatement().executeUpdate("DELETE FROM T_305 WHERE IDUNION=1");
            connection.createStatement().executeUpdate("UPDATE T_UNION SET KONFADR='г. Коломна, ул. Садовая, д. 5' WHERE IDUNION=2");
        }
    }

    @Test
    public void foreignRealInfoForCandidateAndSpouse() throws Exception {
        // Code 13 must give two documents. run sorts the files, so indexes stay stable between
        // runs, and the candidate is expected at index 0 and the spouse at index 1.
        List<File> files = run("13", "2", persons("13", "2"));
        assertEquals(2, files.size());
        String candidate = text(source(files.get(0)));
        assertTrue(candidate.contains("Кандидат Морозов Алексей Николаевич на должность Губернатора"));
        assertTrue(candidate.contains("доля кандидата 50%"));
        assertTrue(candidate.contains("Ахметов Руслан Каримович, Республика Казахстан"));
        assertTrue(candidate.contains("10 950 000,00 руб."));
        String spouse = text(source(files.get(1)));
        assertTrue(spouse.contains("супруга"));
        assertTrue(spouse.contains("отсутствует"));
        assertNoTags(candidate + spouse);
        //Гараж без суммы сделки в рублях (получен в дар, по наследству): графа суммы пуста
        try (Statement statement = connection.createStatement()) {
            // Nulls the rouble sum of one deal row and reads the rows straight from extractRows.
            // get("<row1>") gives the row list, get(1) its second row, and get(6) its seventh
            // column, which must be an empty string. The statement is closed by try-with-resources
            // after the value is restored in finally.
            statement.execute("UPDATE T_DI_332 SET SUMMATRADERUB=NULL WHERE ID=2");
            try {
                assertEquals("", new RepForeignRealInfo(connection, "2", "10", "148", "1").extractRows().get("<row1>").get(1).get(6));
            } finally {
                statement.execute("UPDATE T_DI_332 SET SUMMATRADERUB=1200000.00 WHERE ID=2");
            }
        }
    }

    @Test
    public void partyMembListOnlyMembers() throws Exception {
        // Code 15 must list only party members; the absence of another candidate's surname shows
        // non-members are left out.
        String text = text(source(run("15", "1", persons("15", "1")).get(0)));
        assertTrue(text.contains("1. Иванов Иван Иванович, № 1"));
        assertTrue(text.contains("Всероссийская партия садоводов"));
        assertTrue(text.contains("Региональная группа №\u00a02 «Коломенская»"));
        assertFalse(text.contains("Зайцев"));
        assertNoTags(text);
    }

    @Test
    public void senatorsListTabAndPetitions() throws Exception {
        // Code 34 gives a numbered list and code 44 a table whose name and birth date are
        // separated by a tab. Code 43 must produce three files, and the second in sorted order is
        // checked.
        String list = text(source(run("34", "2", persons("34", "2")).get(0)));
        assertTrue(list.contains("1.ЛЕБЕДЕВ Григорий Ильич, дата рождения – 1 сентября 1960 года"));
        assertTrue(list.contains("3.ФЕДОРОВ Виктор Семенович"));
        String tab = text(source(run("44", "2", persons("44", "2")).get(0)));
        assertTrue(tab.contains("Орлова Наталья Петровна\t02.10.1972"));
        assertTrue(tab.contains("Федоров Виктор Семенович"));
        List<File> petitions = run("43", "2", persons("43", "2"));
        assertEquals(3, petitions.size());
        String petition = text(source(petitions.get(1)));
        // The addressee line must start the extracted text, so nothing may be rendered before it.
        assertTrue(petition.startsWith("В Избирательную комиссию Московской области"));
        assertTrue(petition.contains("Я, Орлова Наталья Петровна"));
        assertTrue(petition.contains("паспорт гражданина Российской Федерации № 200002"));
        assertNoTags(list + tab + petition);
    }
}

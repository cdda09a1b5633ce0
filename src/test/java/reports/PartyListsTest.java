/*
 * Runs the union 1 list codes 3, 5, 6 and 8 through document. That helper requires exactly one PDF
 * and returns the text of its filled source with no tags left. Each test then checks names,
 * numbering and signature lines in that text.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * Списки объединения: региональные группы (3), уполномоченные представители (5),
 * уполномоченные представители региональных отделений (6), доверенные лица (8)
 */
public class PartyListsTest extends ReportTestBase {

    /** Запускает код для объединения 1 и возвращает текст заполненного документа */
    private static String document(String code) throws Exception {
        List<File> files = run(code, "1", persons(code, "1"));
        assertEquals(1, files.size());
        // All four codes are converted to PDF, which is why the text comes from the source
        // document and not the PDF.
        assertTrue(files.get(0).getName().endsWith(".pdf"));
        String text = text(source(files.get(0)));
        assertNoTags(text);
        return text;
    }

    @Test
    public void regionalGroupsWithTerritories() throws Exception {
        String text = document("3");
        assertTrue(text.contains("Региональная группа №\u00a01 «Подольская»"));
        assertTrue(text.contains("Региональная группа №\u00a02 «Коломенская»"));
        assertTrue(text.contains("(одномандатный избирательный округ №\u00a03 «Коломенский», одномандатный избирательный округ №\u00a04 «Серпуховский»)"));
        assertTrue(text.contains("выдвинутый избирательным объединением \"Партия садоводов\""));
    }

    @Test
    public void authorizedRepresentativesOfUnion() throws Exception {
        String text = document("5");
        assertTrue(text.contains("1. АНДРЕЕВ Николай Федорович, дата рождения – 1 декабря 1960 года"));
        assertTrue(text.contains("основное место работы – пенсионер"));
        assertTrue(text.contains("3. ГРИГОРЬЕВА Ольга Петровна"));
        assertTrue(text.contains("от 15 июня 2026 года"));
        assertTrue(text.contains("С.С. Соколов"));
    }

    @Test
    public void authorizedRepresentativesByRegionalOffice() throws Exception {
        String text = document("6");
        // Text positions check the order of blocks: the Kolomna office comes before the Podolsk
        // office, and each numbered representative falls inside its own block. Numbering restarts
        // at 1 in each office.
        int kolomna = text.indexOf("Коломенское местное отделение");
        int podolsk = text.indexOf("Подольское местное отделение");
        // kolomna >= 0 guards against indexOf returning -1. Otherwise later comparisons such as ">
        // kolomna" would pass for any found text.
        assertTrue(kolomna >= 0 && podolsk > kolomna);
        assertTrue(text.indexOf("1. ЖУКОВ Константин Юрьевич") > kolomna);
        assertTrue(text.indexOf("2. ЗАХАРОВА Татьяна Викторовна") < podolsk);
        assertTrue(text.indexOf("1. ДМИТРИЕВ Игорь Олегович") > podolsk);
        assertTrue(text.indexOf("2. ЕГОРОВА Светлана Ивановна") > podolsk);
    }

    @Test
    public void proxiesOfUnion() throws Exception {
        String text = document("8");
        assertTrue(text.contains("Список доверенных лиц избирательного объединения \"Партия садоводов\""));
        assertTrue(text.contains("1. ИЛЬИН Максим Андреевич, дата рождения – 3 марта 1985 года"));
        assertTrue(text.contains("3. ЛАПТЕВ Григорий Васильевич"));
        assertTrue(text.contains("С.С. Соколов"));
    }
}

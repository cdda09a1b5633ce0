/*
 * Tests, on the demo database, the lists of candidates by single-member district (codes 9 and 41),
 * trusted persons (code 10) and financial representatives (code 17). Each test calls run and reads
 * the text of the output. Codes 10 and 17 go through checkPerCandidate, which expects one file per
 * candidate. Each file must contain only that candidate's own two persons.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kdsys.RptArrObj;

import org.junit.Test;

/**
 * Списки кандидатов по одномандатным округам (коды 9, 41), доверенных лиц кандидата (10)
 * и его уполномоченных представителей по финансовым вопросам (17) на демонстрационной БД
 */
public class CandidateListsTest extends ReportTestBase {

    /** Объединение 350: кандидаты по округам № 1 и № 3, по два в каждом */
    @Test
    public void majListByDistricts() throws Exception {
        List<File> files = run("9", "350", persons("9", "350"));
        assertEquals(1, files.size());
        String text = text(source(files.get(0)));
        assertNoTags(text);
        // indexOf returns -1 for a missing fragment, and the loop rejects that as well as any
        // position not after the previous one. This checks that district 1 and its two candidates
        // come before district 3 and its candidates.
        int[] pos = {text.indexOf("Одномандатный избирательный округ №\u00a01 «Подольский»"), text.indexOf("1. БЕЛОВ Андрей Петрович"),
            text.indexOf("2. ГРИГОРЬЕВА Ольга Васильевна"), text.indexOf("Одномандатный избирательный округ №\u00a03 «Коломенский»"),
            text.indexOf("1. ДАНИЛОВ Сергей Юрьевич"), text.indexOf("2. ЕГОРОВА Наталья Олеговна")};
        for (int i = 0; i < pos.length; i++) {
            assertTrue("порядок округов и кандидатов: " + i + "\n" + text, pos[i] >= 0 && (i == 0 || pos[i] > pos[i - 1]));
        }
        assertTrue(text.contains("выдвинутых избирательным объединением \"Партия садоводов\""));
        assertTrue(text.contains("от 15 июня 2026 года"));
        // код 41 – поля заявления: реквизиты диплома, без номеров кандидатов
        text = text(source(run("41", "350", persons("41", "350")).get(0)));
        assertNoTags(text);
        assertTrue(text, text.contains("БЕЛОВ Андрей Петрович, дата рождения – 11 августа 1972 года") && text.contains("диплом № 350350"));
        // Code 41 must not number candidates, so "1. БЕЛОВ" must be absent.
        assertFalse(text, text.contains("1. БЕЛОВ"));
    }

    @Test
    public void proxiesOfEachCandidate() throws Exception {
        checkPerCandidate("10", Arrays.asList("Лебедева Ирина Павловна", "Орлов Павел Ильич"),
                Arrays.asList("Зайцева Дарья Максимовна", "Никитин Роман Глебович"));
    }

    @Test
    public void financialRepresentativesOfEachCandidate() throws Exception {
        checkPerCandidate("17", Arrays.asList("Антонова Вера Львовна", "Федоров Виктор Семенович"),
                Arrays.asList("Ковалев Денис Аркадьевич", "Тихонова Алла Романовна"));
    }

    /**
     * Кандидаты Иванов (T_148 101) и Петрова (102): по документу на каждого, в нем только его лица
     */
    private void checkPerCandidate(String code, List<String> ivanov, List<String> petrova) throws Exception {
        // Two T_148 candidate ids, 101 and 102, each paired with "148".
        ArrayList<RptArrObj> persons = new ArrayList<>(Arrays.asList(new RptArrObj("101", "148"), new RptArrObj("102", "148")));
        List<File> files = run(code, "1", persons);
        assertEquals(2, files.size());
        List<List<String>> own = Arrays.asList(ivanov, petrova);
        String[] names = {"Иванов Иван Иванович", "Петрова Мария Сергеевна"};
        for (int i = 0; i < 2; i++) {
            // Files are expected in the same order as persons, each named with the candidate's
            // full name plus " - ".
            assertTrue(files.get(i).getName(), files.get(i).getName().startsWith(names[i] + " - "));
            String text = text(source(files.get(i)));
            assertNoTags(text);
            assertTrue(text, text.contains(names[i] + ", "));
            for (int j = 0; j < 2; j++) {
                assertTrue(text, text.contains((j + 1) + ". " + own.get(i).get(j) + ", дата рождения"));
                // The other candidate's persons must be absent, which shows the list is restricted
                // to one candidate.
                assertFalse(text, text.contains(own.get(1 - i).get(j)));
            }
        }
    }
}

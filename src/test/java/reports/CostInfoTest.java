package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kdsys.RptArrObj;

import org.junit.Test;

/**
 * Сведения о расходах (код 14): документ кандидата и документ каждого связанного с ним лица
 */
public class CostInfoTest extends ReportTestBase {

    @Test
    public void candidateAndRelatedPersonGetOwnDocuments() throws Exception {
        ArrayList<RptArrObj> persons = new ArrayList<>();
        // Only the candidate is passed in, yet two files are expected: the related person's
        // document comes with it.
        persons.add(new RptArrObj("101", "148"));                              //Иванов И.И. (PERSONA 1)
        List<File> files = run("14", "1", persons);
        assertEquals(2, files.size());

        //Файлы по алфавиту: "Иванов Иван Иванович - ..." раньше "Иванова Ольга Петровна - ..."
        String candidate = text(source(files.get(0)));
        String spouse = text(source(files.get(1)));
        //Кандидат: свои данные и сделки, итог по ним
        assertTrue(candidate, candidate.contains("в депутаты Московской областной Думы восьмого созыва"));
        assertTrue(candidate, candidate.contains("серия 4601 номер 100001"));   //Вид документа - T_148.VIDDOC как есть (как в RepForeignRealInfo)
        assertTrue(candidate, candidate.contains("Земельный участок"));
        assertTrue(candidate, candidate.contains("Легковой автомобиль LADA Vesta"));
        // Amounts are grouped with spaces and keep two decimals, followed by "руб.".
        assertTrue(candidate, candidate.contains("1 480 000,50 руб."));
        assertTrue(candidate, candidate.contains("2 730 000,50 руб."));
        // Property of other persons must not leak into the candidate's document.
        assertFalse(candidate, candidate.contains("Квартира"));
        //Супруга: свои данные и сделки, ФИО кандидата в заголовке
        assertTrue(spouse, spouse.contains("Иванова Ольга Петровна"));
        assertTrue(spouse, spouse.contains("супруга"));
        // The candidate's name follows a colon in the related person's heading.
        assertTrue(spouse, spouse.contains(": Иванов Иван Иванович"));
        assertTrue(spouse, spouse.contains("Договор участия в долевом строительстве"));
        assertTrue(spouse, spouse.contains("Акции ПАО \"Газпром\", 100 шт."));
        assertTrue(spouse, spouse.contains("5 625 000,00 руб."));
        // The candidate's own land plot must not appear in the spouse's document.
        assertFalse(spouse, spouse.contains("Земельный участок"));
        assertNoTags(candidate);
        assertNoTags(spouse);
    }
}

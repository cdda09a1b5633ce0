/*
 * Tests three statement report codes, each run for two persons. Each person must get one PDF whose
 * name starts with their full name and whose text holds their data, lacks the other person's name
 * and has no leftover tags. The check method builds one report object per person ID with a shared
 * shifr and runs the code through the base class. It then matches the returned files to the
 * expected arrays by position.
 */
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
 * Заявления лиц: о согласии баллотироваться (RepConsCandStat), об отсутствии счетов в иностранных банках
 * (RepNoForeignStat), о согласии быть доверенным лицом или уполномоченным представителем (RepConsProxyStat)
 */
public class StatementsTest extends ReportTestBase {

    /**
     * Запускает код для двух лиц и проверяет, что у каждого свой документ с его данными и без тегов
     * @param expected - {ID лица, ФИО (начало имени файла), данные, которые должны быть в документе...}
     */
    private static void check(String code, String shifr, String[]... expected) throws Exception {
        ArrayList<RptArrObj> persons = new ArrayList<>();
        for (String[] person : expected) {
            // Only element 0, the person ID, and the shared shifr go into the request; the other
            // elements are used only for checking.
            persons.add(new RptArrObj(person[0], shifr));
        }
        List<File> files = run(code, "1", persons);
        // There must be one file per person, and files.get(i) assumes they come back in the same
        // order as the persons.
        assertEquals(expected.length, files.size());
        for (int i = 0; i < expected.length; i++) {
            File file = files.get(i);
            // A file named "Иванов Иван Иванович - ….pdf" passes for the first expected array.
            assertTrue(file.getName(), file.getName().startsWith(expected[i][1] + " - ") && file.getName().endsWith(".pdf"));
            String text = text(source(file));
            // The loop starts at 1, so the full name must also appear in the text, not only in the
            // file name.
            for (int j = 1; j < expected[i].length; j++) {
                assertTrue(expected[i][j] + " нет в\n" + text, text.contains(expected[i][j]));
            }
            // With i = 0 this looks up expected[1] and with i = 1 expected[0], so every call must
            // pass exactly two persons.
            assertFalse(text.contains(expected[1 - i][1]));
            assertNoTags(text);
        }
    }

    @Test
    public void consCandStat() throws Exception {
        check("11", "148",
                new String[]{"101", "Иванов Иван Иванович", "В Избирательную комиссию Московской области",
                    "кандидатом в депутаты Московской областной Думы восьмого созыва, выдвинутым избирательным объединением \"Партия садоводов\"",
                    "ИВАНОВ Иван Иванович, дата рождения – 15\u00a0января 1970\u00a0года", "высшее, окончил в 1992", "ООО \"Сады\", директор."},
                new String[]{"105", "Смирнов Олег Викторович", "СМИРНОВ Олег Викторович, дата рождения – 25\u00a0мая 1968\u00a0года",
                    "место рождения – г. Коломна", "имелась судимость: ч. 1 ст. 264 УК РФ"});
    }

    @Test
    public void noForeignStat() throws Exception {
        // Uses the same shifr and person 101 as consCandStat but a different report code.
        check("12", "148",
                new String[]{"101", "Иванов Иван Иванович", "дата рождения 15\u00a0января 1970 года",
                    "паспорт гражданина Российской Федерации, серия 4601 номер 100001, выдан 10.01.2015",
                    "кандидат в депутаты Московской областной Думы восьмого созыва", "в иностранных банках"},
                new String[]{"102", "Петрова Мария Сергеевна", "дата рождения 20\u00a0февраля 1980 года", "серия 4602 номер 100002"});
    }

    @Test
    public void consProxyStat() throws Exception {
        check("30", "163",
                new String[]{"400", "Комаров Юрий Степанович", "доверенным лицом кандидата в депутаты Московской областной Думы восьмого созыва – Сидоров Петр Андреевич",
                    "дата рождения – 19\u00a0марта 1971\u00a0года, паспорт гражданина Российской Федерации серия 4670 № 400400, выдан 11.04.2016",
                    "основное место работы – АО \"Завод\", технолог."},
                new String[]{"401", "Соловьева Галина Аркадьевна", "кандидата в депутаты Московской областной Думы восьмого созыва – Кузнецова Анна Павловна",
                    "серия 4671 № 400401", "г. Подольск, ул. Советская, д. 21, основное место работы – пенсионер."});
    }
}

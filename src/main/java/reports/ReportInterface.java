package reports;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Интерфейс класса отчета: данные для заполнения тегов шаблона
 */
public interface ReportInterface {

    //Названия месяцев в родительном падеже для дат вида "1 января 2024"
    String[] RU_MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня",
                          "июля", "августа", "сентября", "октября", "ноября", "декабря"};
    DateFormatSymbols RU_SYMBOLS = new DateFormatSymbols(new java.util.Locale("ru"));
    SimpleDateFormat RU_DATE = new SimpleDateFormat("dd.MM.yyyy");

    //Падежи
    enum Padej { Imen }

    String getFileOutput();                                                     //Наименование файла отчета

    String getName();                                                           //Префикс имени файла (ФИО лица)

    TreeMap<String, String> extractText() throws Exception;                     //Текстовые теги

    TreeMap<String, String> extractCells() throws Exception;                    //Теги ячеек таблиц

    TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception;//Теги строк таблиц

    TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception;  //Теги строк с подзаголовками (Excel)

    TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception;    //Теги списков

    TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception; //Теги списков с заголовками

    TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception;//Теги вставляемых таблиц

    TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception;      //Машиночитаемые таблицы
}

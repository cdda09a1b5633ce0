package reports;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Формирование отчетной документации
 * Перечень региональных групп кандидатов и соответствующих им территорий:
 * заголовок, решение организации и региональные группы - как в пропорциональном списке
 */
public class RepRegGr extends RepPropList {
    static String fileOutput = "Перечень региональных групп кандидатов";

    public RepRegGr(Connection connection, String unionID) throws Exception {
        // Built through the proportional-list constructor. The third argument is passed as "1".
        super(connection, unionID, "1");
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     * Региональные группы объединения: заголовок группы и перечень ее территорий
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        super.extractLists(); // строит запрос кандидатов, по которому собираются региональные группы
        // Calls the parent's extractSubLists explicitly, because this class's override returns an
        // empty map. If "<sublist>" is absent, "<list>" maps to null.
        arrayLists.put("<list>", super.extractSubLists().get("<sublist>"));
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        // Always empty: the group data is returned under "<list>" by extractLists instead.
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        return arraySublists;
    }
}

package reports;

import java.util.ArrayList;

/**
 * Машиночитаемая таблица: строки заголовка и строки данных (первая строка - наименования колонок)
 */
public class Machine {

    private ArrayList<String> header;
    private ArrayList<ArrayList<String>> dataTable;

    public Machine() {
        header = new ArrayList<>();
        dataTable = new ArrayList<>();
    }

    public ArrayList<String> getHeader() {
        return header;
    }

    public ArrayList<ArrayList<String>> getDataTable() {
        return dataTable;
    }
}

/*
 * Holds one sublist of persons for a report: plain list lines, table rows, and heading strings for
 * the regional group, district, regional office and subject. Both lists start empty and every
 * heading starts as an empty string, so the getters return null only if a setter was given null.
 * The getters return the stored lists themselves, so callers fill a sublist by adding to them.
 */
package reports;

import java.util.ArrayList;

/**
 * Список лиц (подсписок) с заголовком
 */
public class PersonsList {

    private ArrayList<String> dataLists;                                        //Строки списка
    /**
     * Each inner list holds the cells of one table row.
     */
    private ArrayList<ArrayList<String>> dataTableRow;                          //Строки таблицы
    private String numRG;                                                       //Номер (заголовок) региональной группы
    private String terrRG;                                                      //Территория региональной группы
    private String nameIO;                                                      //Наименование округа
    private String nameRO;                                                      //Наименование регионального отделения
    private String subject;                                                     //Наименование субъекта

    public PersonsList() {
        dataLists = new ArrayList<>();
        dataTableRow = new ArrayList<>();
        numRG = "";
        terrRG = "";
        nameIO = "";
        nameRO = "";
        subject = "";
    }

    /**
     * Neither list has a setter, so this reference is the only way to add lines.
     */
    public ArrayList<String> getDataLists() {
        return dataLists;
    }

    public ArrayList<ArrayList<String>> getDataTableRow() {
        return dataTableRow;
    }

    public String getNumRG() {
        return numRG;
    }

    public void setNumRG(String numRG) {
        this.numRG = numRG;
    }

    public String getTerrRG() {
        return terrRG;
    }

    public void setTerrRG(String terrRG) {
        this.terrRG = terrRG;
    }

    public String getNameIO() {
        return nameIO;
    }

    public void setNameIO(String nameIO) {
        this.nameIO = nameIO;
    }

    public String getNameRO() {
        return nameRO;
    }

    public void setNameRO(String nameRO) {
        this.nameRO = nameRO;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}

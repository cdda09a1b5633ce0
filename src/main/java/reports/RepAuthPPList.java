/*
 * Produces the list of a union's authorized representatives. It reuses RepPropList's header text
 * and overrides only the union kind in <text3>. The list is a single PersonsList of numbered text
 * lines. prepareSelect reads which T_DOVERUPOL fields INFOBJECT_TXT prints and builds the query
 * from them. extractPersons runs that query and joins each person's printed fields with their
 * labels. prepareSelect must run first, because it fills the field lists and select that
 * extractPersons reads.
 */
package reports;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Формирование отчетной документации
 * Список уполномоченных представителей избирательного объединения (T_DOVERUPOL, шифр 160):
 * заголовок и решение организации - как в пропорциональном списке
 */
public class RepAuthPPList extends RepPropList {
    static String fileOutput = "Список уполномоченных представителей избирательного объединения";
    String SHIFR;                                                   // шифр лиц объединения в T_DOVERUPOL

    public RepAuthPPList(Connection connection, String unionID) throws Exception {
        super(connection, unionID, "1");
        // SHIFR selects both the INFOBJECT_TXT print settings and the T_DOVERUPOL rows that are
        // listed.
        SHIFR = "160";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = super.extractText();
        // Вид объединения в родительном падеже
        arrayText.put("<text3>", "1".equals(UROVPROVED) ? "политической партии" : "избирательного объединения");
        return arrayText;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        try {
            // An empty condition matches the null passed to extractPersons, so only SHIFR and
            // unionID are bound.
            prepareSelect("");
            dataList.add(extractPersons(null));
        } catch (SQLException ex) {
            Logger.getLogger(RepAuthPPList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        return arraySublists;
    }

    /**
     * Поля, которые печатает INFOBJECT_TXT для шифра SHIFR, и запрос лиц объединения по ним
     * @param condition - дополнительное условие запроса
     */
    void prepareSelect(String condition) throws SQLException {
        // Fields are read in NUMPRINT order. extractPersons treats result column i+1 as
        // nameFields.get(i), so the generated select list must keep this order.
        preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINT=1 ORDER BY NUMPRINT");
        preparedStatement.setString(1, IDVBR);
        preparedStatement.setString(2, SHIFR);
        result = preparedStatement.executeQuery();
        while (result.next()) {
            nameFields.add(result.getString("NAMEFIELDDB"));
            typeField.add(result.getString("TYPEFIL"));
            // A null label becomes "", and hyphens in labels become en dashes.
            namePrint.add(Objects.toString(result.getString("NAMEPRINT"), "").replace("-", "–"));
            isUppercase.add(result.getString("PRUPPERCASE"));
        }
        preparedStatement.close();
        // The condition is appended after IDUNION and may add one placeholder, which
        // extractPersons binds as parameter 3. People are sorted by surname, first name and
        // patronymic.
        select = Utils.generateSelect(nameFields, isUppercase, " FROM T_DOVERUPOL LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC"
                + " WHERE SHIFR=? AND IDUNION=?" + condition + " ORDER BY FAM, IMIA, OTCH");
    }

    /**
     * Строки списка лиц объединения
     * @param value - значение дополнительного условия запроса (null - без условия)
     */
    PersonsList extractPersons(String value) throws SQLException {
        PersonsList agents = new PersonsList();
        preparedStatement = connection.prepareStatement(select);
        preparedStatement.setString(1, SHIFR);
        preparedStatement.setString(2, unionID);
        if (value != null) {
            preparedStatement.setString(3, value);
        }
        // A local result is used so that the shared result field is left untouched.
        ResultSet result2 = preparedStatement.executeQuery();
        int nP = 1;
        while (result2.next()) {
            //считываем поля и собираем строку списка
            String buf = nP++ + ".";
            for (int i = 0; i < nameFields.size(); i++) {
                // A null or empty value is skipped together with its label.
                if (result2.getString(i + 1) != null && !"".equals(result2.getString(i + 1))) {
                    // If Utils.isAlphabet rejects the job title's label and the field just before
                    // it is an empty workplace, the job title is printed under the workplace's
                    // label instead. Column i holds that preceding field, because columns are
                    // offset by one from the list index.
                    if ("T_DOVERUPOL.DOLRAB".equals(nameFields.get(i)) && !Utils.isAlphabet(namePrint.get(i))
                            && "T_DOVERUPOL.MESTORAB".equals(nameFields.get(i - 1))
                            && (result2.getString(i) == null || "".equals(result2.getString(i)))) {
                        buf += namePrint.get(i - 1) + result2.getString(i + 1);  //должность без места работы
                    } else if ("T_DOVERUPOL.DATEROJ".equals(nameFields.get(i))) {
                        // The birth date is printed through date1 and date2 followed by "года".
                        // Other fields of type "D" use RU_DATE.
                        buf += namePrint.get(i) + date1.format(result2.getDate(i + 1)) + " " + date2.format(result2.getDate(i + 1)) + " года";
                    } else if ("D".equals(typeField.get(i))) {
                        buf += namePrint.get(i) + RU_DATE.format(result2.getDate(i + 1));
                    } else {
                        buf += namePrint.get(i) + result2.getString(i + 1);
                    }
                }
            }
            agents.getDataLists().add(buf);
        }
        preparedStatement.close();
        return agents;
    }
}

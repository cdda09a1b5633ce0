/*
 * Builds a single-member district candidate list on top of RepPropList, replacing only its list
 * parts. The constructor sets the two criminal-record flags for code 41 and replaces the inherited
 * select with a query tail for one union and one district. extractSubLists fills the inherited
 * field lists, turns that tail into a full SELECT and builds one titled PersonsList per district,
 * taking each line from candidateLine, which reads the current row of the inherited result.
 */
package reports;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Формирование отчетной документации
 * Список кандидатов по одномандатным избирательным округам (коды 9 и 41 – по полям заявления).
 * Шапка, решение объединения и подписи – как в пропорциональном списке (RepPropList),
 * вместо списка и региональных групп – подсписки кандидатов по округам
 */
public class RepMajList extends RepPropList {

    static String fileOutput = "Список кандидатов по одномандатным избирательным округам";
    //поля, которые выводятся в составе других (образование, судимость) или не выводятся
    static final List<String> SKIPPED = Arrays.asList("T_148.NUMRG", "PERSONA_OBR.YEARENDOBR", "PERSONA_OBR.VIDDOCOBR",
            "PERSONA_OBR.SERDOCOBR", "PERSONA_OBR.NUMDOCOBR", "PERSONA_OBR.DATEDOCOBR");

    public RepMajList(Connection connection, String unionID, String reportCode) throws Exception {
        super(connection, unionID, reportCode);
        // для кода 41 – признаки печати судимости по полям заявления
        if ("41".equals(reportCode)) {
            // The LIKE pattern finds the field whose NAMEFIELDDB contains the given name; a flag
            // is true only when its PRPRINTZAYAV comes back as "1". Other report codes keep the
            // inherited flag values.
            String sql = "SELECT PRPRINTZAYAV FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND NAMEFIELDDB LIKE ?";
            isTextsudim = "1".equals(Utils.sqlImmediate(connection, sql, IDVBR, "%PERSONA_SUDIM.TEXTSUDIM%"));
            isTypeoff = "1".equals(Utils.sqlImmediate(connection, sql, IDVBR, "%PERSONA_SUDIM.DATEOFF%"));
        }
        //общая часть запроса: кандидаты объединения в округе
        select = ", PERSONA.IDPERSONA"
                + " FROM T_148 LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_148.VIDDOC, T_148OKR"
                + ", PERSONA LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=148"
                + " LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=148"
                + " WHERE PERSONA.IDPERSONA=T_148.IDPERSONA AND T_148OKR.ID148=T_148.ID AND T_148.IDUNION=? AND T_148OKR.NUMOKR=? ORDER BY T_148.NUMCANDRG";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     * Общей части пропорционального списка в документе нет
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        return arrayLists;
    }

    /**
     * Подсписки кандидатов по одномандатным округам
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        try {
            // Печатаемые поля кандидата (для кода 41 – поля заявления, ФИО и дата рождения всегда)
            if ("41".equals(reportCode)) {
                // Code 41 follows the statement print settings and order and also takes fields
                // with NUMFIL 2 to 5 even when not marked for printing; other codes follow the
                // list settings.
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV NAMEPRINT, PRUPPERCASEZAYAV PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND (PRPRINTZAYAV=1 OR NUMFIL IN(2,3,4,5)) ORDER BY NUMPRINTZAYAV");
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND PRPRINT=1 ORDER BY NUMPRINT");
            }
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                // The four inherited lists grow together, so index i names the same field in each,
                // which candidateLine relies on; they are appended to, not cleared, so they must
                // start empty.
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                String print = result.getString("NAMEPRINT") == null ? "" : result.getString("NAMEPRINT").replace("-", "–");
                // For code 41 a non-empty birth-date label gets a leading comma and space, because
                // candidateLine appends each label right after the previous value.
                if ("41".equals(reportCode) && !"".equals(print) && result.getString("NAMEFIELDDB").contains("DATEROJ")) {
                    print = ", " + print;
                }
                namePrint.add(print);
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            preparedStatement.close();
            // The field list now precedes the tail set in the constructor; the tail's two
            // placeholders take the union and the district below, and its PERSONA.IDPERSONA column
            // is read by name.
            select = Utils.generateSelect(nameFields, isUppercase, select);
            // Одномандатные округа, в которых выдвинуты кандидаты объединения
            preparedStatement = connection.prepareStatement("SELECT DISTINCT O.NUMOKR, V.NAMOKR FROM T_148 T, T_148OKR O, TVD V WHERE O.ID148=T.ID AND V.IDVBR=? AND V.NUMOKR=O.NUMOKR AND T.IDUNION=? ORDER BY O.NUMOKR");
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, unionID);
            // Districts get their own ResultSet because preparedStatement is reassigned for each
            // district inside the loop; their statement is closed afterwards through getStatement.
            ResultSet districts = preparedStatement.executeQuery();
            while (districts.next()) {
                PersonsList candidates = new PersonsList();
                String mandate = Utils.getNumMandate(connection, IDVBR, districts.getString("NUMOKR"), ReportInterface.Padej.Imen);
                // The mandate word has its first letter upper-cased, so it must be non-empty; a
                // non-breaking space keeps the number sign next to the district number.
                candidates.setNameIO(mandate.substring(0, 1).toUpperCase() + mandate.substring(1)
                        + " избирательный округ №\u00a0" + districts.getString("NUMOKR") + " «" + districts.getString("NAMOKR") + "»");
                preparedStatement = connection.prepareStatement(select);
                preparedStatement.setString(1, unionID);
                preparedStatement.setString(2, districts.getString("NUMOKR"));
                result = preparedStatement.executeQuery();
                String _person = "";
                // The education and criminal-record joins can return several rows per candidate; a
                // line is built only when IDPERSONA differs from the previous row, since both are
                // gathered separately by person ID.
                while (result.next()) {
                    String person = result.getString("PERSONA.IDPERSONA");
                    if (!_person.equals(person)) {
                        // candidateLine reads the current row of result, so it must run before the
                        // next call to next().
                        candidates.getDataLists().add(candidateLine());
                        _person = person;
                    }
                }
                preparedStatement.close();
                dataList.add(candidates);
            }
            districts.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepMajList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arraySublists.put("<sublist>", dataList);
        return arraySublists;
    }

    /**
     * Строка списка о кандидате из текущей записи запроса (как в пропорциональном списке)
     */
    private String candidateLine() throws SQLException {
        // shift becomes 1 once the criminal-record text field is passed with isTypeoff set and
        // then stays 1, so every later field is read one column further right; with TEXTSUDIM at
        // field 5, field 6 is read from column 8 instead of 7.
        String buf = "";
        int shift = 0;
        for (int i = 0; i < nameFields.size(); i++) {
            String field = nameFields.get(i) == null ? "" : nameFields.get(i);
            String value = result.getString(i + shift + 1);
            // An empty value prints nothing, not even its label, but still causes the column shift
            // for the criminal-record field.
            if (value == null || "".equals(value)) {
                if (field.contains("PERSONA_SUDIM.TEXTSUDIM") && isTypeoff) {
                    shift = 1;
                }
            } else if (!SKIPPED.contains(field) && !field.contains("PERSONA_SUDIM.DATEOFF")) {
                if ("T_148.NUMCANDRG".equals(field)) {
                    // The candidate number is put in front of everything collected so far, so it
                    // starts the line wherever the field appears: buf "Name" with number 3 becomes
                    // "3.Name".
                    buf = result.getString(i + shift + 1) + "." + buf;
                } else if ("PERSONA_OBR.NAMEORG".equals(field) || "PERSONA_OBR.NUMDOC".equals(field)) {
                    buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result.getString("PERSONA.IDPERSONA"), "148", "PERSONA_OBR.NUMDOC".equals(field), infobjectEducation);
                } else if (field.contains("PERSONA_SUDIM.TEXTSUDIM")) {
                    buf += namePrint.get(i) + Utils.generateCriminal(connection, unionID, result.getString("PERSONA.IDPERSONA"), "148", isTextsudim, isTypeoff);
                    if (isTypeoff) {
                        shift = 1;
                    }
                } else if ("PERSONA.DATEROJ".equals(field)) {
                    buf += namePrint.get(i) + date1.format(result.getDate(i + shift + 1)) + " " + date2.format(result.getDate(i + shift + 1)) + " года";
                } else if ("D".equals(typeField.get(i))) {
                    buf += namePrint.get(i) + RU_DATE.format(result.getDate(i + shift + 1));
                } else if ("CheckBox_On".equals(value)) {
                    buf += namePrint.get(i);
                } else {
                    buf += namePrint.get(i) + value;
                }
            }
        }
        return buf;
    }
}

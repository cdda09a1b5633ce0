/*
 * Builds the data for the Excel table attached to a party list: header text naming the union and
 * the election with the leader's signature, and repeating blocks of candidates, first the common
 * part and then each regional group. The constructor looks up the election, its level, the group
 * title mask and the common part title once. extractSubRows uses these to create one PersonsList
 * per block, and candidateRows fills one 15-cell row per candidate. The static helpers unionTitle
 * and value are also used by RepAttachCand.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Формирование отчетной документации
 * Таблица, прилагаемая к списку кандидатов (Excel): общая часть и региональные группы,
 * по строке на кандидата
 */
public class RepAttachPropList implements ReportInterface {

    Connection connection;
    String unionID;
    String IDVBR;
    String UROVPROVED;
    String NAMETERRGROUPPROP;                                                   //Маска заголовка региональной группы
    String NAMENULLRG;                                                          //Заголовок общей части списка
    /**
     * These fields are shared by all methods and subclasses, and each query reassigns them. Code
     * that keeps an outer result open across a call to candidateRows must therefore hold that
     * result in a local variable.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Таблица к списку кандидатов";
    InfobjectEducation infobjectEducation;

    public RepAttachPropList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        IDVBR = Utils.sqlImmediate(connection, "SELECT IDVBR FROM T_UNION WHERE IDUNION=?", unionID);
        UROVPROVED = Utils.sqlImmediate(connection, "SELECT UROVPROVED FROM VBRS WHERE IDVBR=?", IDVBR);
        NAMETERRGROUPPROP = Utils.sqlImmediate(connection, "SELECT NAMETERRGROUPPROP FROM DOCPARAMNASTR WHERE IDVBR=?", IDVBR);
        NAMENULLRG = Utils.sqlImmediate(connection, "SELECT NAMENULLRG FROM DOCPARAMNASTR WHERE IDVBR=?", IDVBR);
        // Education print settings for table code "148" are loaded once and reused for every
        // candidate row.
        infobjectEducation = new InfobjectEducation(connection, IDVBR, "148", Utils.TypeReport.LIST);
    }

    /**
     * Вид и наименование выдвинувшего объединения в кавычках
     * @param UROVPROVED - уровень выборов ("1" - политическая партия)
     * @return например: политическая партия "Наименование"
     */
    static String unionTitle(Connection connection, String unionID, String UROVPROVED) {
        String buf = Utils.sqlImmediate(connection, "SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?", unionID);
        // Quotes are added only where missing, so Единство becomes "Единство" and "Единство" stays
        // unchanged. An empty name stays empty, leaving only the kind of union with a trailing
        // space.
        if (!buf.isEmpty() && !buf.startsWith("\"")) {
            buf = "\"" + buf;
        }
        if (!buf.isEmpty() && !buf.endsWith("\"")) {
            buf += "\"";
        }
        // UROVPROVED "1" selects "политическая партия". Any other value, including null, gives
        // "избирательное объединение".
        return ("1".equals(UROVPROVED) ? "политическая партия " : "избирательное объединение ") + buf;
    }

    /**
     * Значение столбца или пустая строка
     */
    static String value(ResultSet result, String column) throws SQLException {
        // A null column value becomes "", so callers can concatenate and trim without getting the
        // text "null".
        return result.getString(column) == null ? "" : result.getString(column);
    }

    /**
     * Строки таблицы по кандидатам объединения, отобранным условием, в порядке номеров
     * @param condition - условие отбора строк T_148 с одним параметром (региональная группа, округ)
     * @param sValue    - значение параметра
     * @return по строке из 15 ячеек (колонки шаблона) на кандидата
     */
    ArrayList<ArrayList<String>> candidateRows(String condition, String sValue) throws SQLException {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        // condition is spliced into the SQL after IDUNION and must add exactly one placeholder,
        // which sValue fills as parameter 2. The LEFT JOIN keeps candidates whose document type
        // has no DOCTYPES entry, and NAMEDOC then prints as "".
        preparedStatement = connection.prepareStatement("SELECT T_148.NUMCANDRG, PERSONA.IDPERSONA, FAM, IMIA, OTCH, DATEROJ, MESTOROJ, NEKONFADR, KONFADR,"
                + " DOCTYPES.NAMEDOC, SERDOC, NUMDOC, DATEDOC, INN, MESTORAB, DOLRAB, PRPP"
                + " FROM T_148 LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_148.VIDDOC, PERSONA"
                + " WHERE PERSONA.IDPERSONA=T_148.IDPERSONA AND T_148.IDUNION=? AND " + condition + " ORDER BY T_148.NUMCANDRG");
        preparedStatement.setString(1, unionID);
        preparedStatement.setString(2, sValue);
        result = preparedStatement.executeQuery();
        while (result.next()) {
            ArrayList<String> row = new ArrayList<>();
            // The first cell combines the number and the full name. For example, NUMCANDRG 2 and
            // "Петров Пётр Петрович" give "2. Петров Пётр Петрович". trim drops the trailing space
            // left by an empty patronymic.
            row.add((value(result, "NUMCANDRG") + ". " + value(result, "FAM") + " " + value(result, "IMIA") + " " + value(result, "OTCH")).trim());
            row.add(result.getDate("DATEROJ") == null ? "" : RU_DATE.format(result.getDate("DATEROJ")));
            row.add(value(result, "MESTOROJ"));
            row.add(value(result, "NEKONFADR"));
            row.add(value(result, "KONFADR"));
            row.add(value(result, "NAMEDOC"));
            row.add(value(result, "SERDOC"));
            row.add(value(result, "NUMDOC"));
            row.add(result.getDate("DATEDOC") == null ? "" : RU_DATE.format(result.getDate("DATEDOC")));
            row.add(value(result, "INN"));
            row.add(Utils.generateEducation(connection, unionID, result.getString("IDPERSONA"), "148", false, infobjectEducation));
            row.add(value(result, "MESTORAB"));
            row.add(value(result, "DOLRAB"));
            row.add(Utils.generateCriminal(connection, unionID, result.getString("IDPERSONA"), "148", true, true));
            // PRPP "1" prints "да", and any other value, null included, prints "нет". This is the
            // fifteenth cell, and the order of the add calls is the template's column order.
            row.add("1".equals(result.getString("PRPP")) ? "да" : "нет");
            rows.add(row);
        }
        preparedStatement.close();
        return rows;
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        try {
            arrayText.put("<text1>", unionTitle(connection, unionID, UROVPROVED));
            String buf = Utils.sqlImmediate(connection, "SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?", IDVBR);
            // An empty NAMESOZIVROD leaves <text2> empty instead of printing a bare "Выборы
            // депутатов ".
            arrayText.put("<text2>", buf.isEmpty() ? "" : "Выборы депутатов " + buf);
            // Подпись руководителя выдвинувшего объединения
            preparedStatement = connection.prepareStatement("SELECT DOLJPR, FIOPR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text3>", value(result, "DOLJPR"));
                arrayText.put("<text4>", value(result, "FIOPR"));
            } else {
                // If no union row is found, the signature tags are still present, set to "".
                arrayText.put("<text3>", "");
                arrayText.put("<text4>", "");
            }
            preparedStatement.close();
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        try {
            // Общая часть списка (NUMRG=0), если в ней есть кандидаты
            PersonsList candidates = new PersonsList();
            // The common part is titled by NAMENULLRG and holds rows with NUMRG 0. It is added
            // only when it has candidates. Regional groups are taken from T_148 rows themselves,
            // so they are added without this check.
            candidates.setNumRG(NAMENULLRG);
            candidates.getDataTableRow().addAll(candidateRows("T_148.NUMRG=?", "0"));
            if (!candidates.getDataTableRow().isEmpty()) {
                dataList.add(candidates);
            }
            // Региональные группы: заголовок по маске и перечень территорий
            preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUMRG, R.NAMEREGGR, R.IDRG FROM T_148 T, REGGR R WHERE R.NUMREGR=T.NUMRG AND R.IDUNION=T.IDUNION AND T.NUMRG<>0 AND T.IDUNION=? ORDER BY T.NUMRG");
            preparedStatement.setString(1, unionID);
            // Held in a local variable because the preparedStatement and result fields are
            // reassigned inside the loop.
            ResultSet groups = preparedStatement.executeQuery();
            while (groups.next()) {
                candidates = new PersonsList();
                candidates.setNumRG(Utils.ParseTerrGroup(NAMETERRGROUPPROP, groups.getString("NAMEREGGR"), groups.getString("NUMRG")));
                preparedStatement = connection.prepareStatement("SELECT NAMETERR FROM REGGRTERR WHERE IDRG=? ORDER BY NUMPP");
                preparedStatement.setString(1, groups.getString("IDRG"));
                result = preparedStatement.executeQuery();
                String buf = "";
                while (result.next()) {
                    // Territory names are joined with ", " in NUMPP order and wrapped in brackets,
                    // for example "(Москва, Тверь)". A group with no territories gets "".
                    buf += ("".equals(buf) ? "" : ", ") + value(result, "NAMETERR");
                }
                preparedStatement.close();
                candidates.setTerrRG("".equals(buf) ? "" : "(" + buf + ")");
                candidates.getDataTableRow().addAll(candidateRows("T_148.NUMRG=?", groups.getString("NUMRG")));
                dataList.add(candidates);
            }
            // groups is closed through its own statement because the preparedStatement field now
            // points at the last inner query.
            groups.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arraySubRow.put("<subrow>", dataList);
        return arraySubRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        return arraySublists;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayMachine = new TreeMap<>();
        return arrayMachine;
    }
}

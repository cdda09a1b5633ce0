/*
 * Fills the template tags of a candidate's statement of consent to run. The constructor resolves
 * the person's IDPERSONA through getTable() and loads the union's election, name and nomination
 * code. extractTextStat fills the commission, election and name tags that subclasses reuse, and
 * extractText adds the nomination wording. extractLists loads the printable field definitions into
 * the parallel lists nameFields, typeField and namePrint, then calls getField once per column
 * while result is still on the person's row, so getField depends on both. The other extract
 * methods return empty maps.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Заявление кандидата о согласии баллотироваться (коды 11, 29, 31, 32, 33).
 * Общее для заявлений лиц (RepNoForeignStat, RepConsProxyStat): комиссия и выборы, ФИО, сведения о лице по полям *ZAYAV
 */
public class RepConsCandStat implements ReportInterface {

    /**
     * date1 prints the day without a leading zero, and date2 prints the month name and the year;
     * getField uses them only for birth dates.
     */
    SimpleDateFormat date1, date2;
    Connection connection;
    /**
     * IDPERSONA, IDVBR, NAMEIZBIROBJ and CODESUBJVIDV are set once by the constructor and stay
     * null if their query finds no row or fails.
     */
    String unionID, ID, SHIFR, IDVBR, IDPERSONA, NAMEIZBIROBJ, CODESUBJVIDV;
    PreparedStatement preparedStatement;
    ResultSet result;
    /**
     * These are parallel lists: entry i of each describes column i + 1 of the person query built
     * in extractLists.
     */
    ArrayList<String> nameFields = new ArrayList<>(), typeField = new ArrayList<>(), namePrint = new ArrayList<>();
    static String fileOutput = "Заявление о согласии баллотироваться";

    /**
     * @param ID    - ID лица в таблице getTable()
     * @param SHIFR - шифр лица
     */
    public RepConsCandStat(Connection connection, String unionID, String ID, String SHIFR, String sCommision) {
        this.connection = connection;
        this.unionID = unionID;
        this.ID = ID;
        this.SHIFR = SHIFR;
        // The months must be set before date2 is built, because SimpleDateFormat keeps its own
        // copy of the symbols it is given.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        try {
            // getTable() can be overridden and is called after SHIFR is assigned, so the base
            // version yields T_<SHIFR>.
            preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM " + getTable() + " WHERE ID=?");
            preparedStatement.setString(1, ID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT IDVBR, NAMEIZBIROBJ, CODESUBJVIDV FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
                NAMEIZBIROBJ = result.getString("NAMEIZBIROBJ");
                CODESUBJVIDV = result.getString("CODESUBJVIDV");
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            // Errors are only logged here, so a failed lookup leaves the fields null and
            // construction still completes.
            Logger.getLogger(RepConsCandStat.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Таблица лица: T_<SHIFR> кандидата
     */
    protected String getTable() {
        return "T_" + SHIFR;
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        String buf = getFio();
        // Gives a prefix such as "Петров Пётр - " for the output name, or an empty string when no
        // name was found.
        return "".equals(buf) ? "" : buf + " - ";
    }

    /**
     * Фамилия, имя, отчество лица, подающего заявление (кандидата)
     */
    protected String getFio() {
        return getFio("PERSONA", IDPERSONA);
    }

    /**
     * Фамилия, имя, отчество лица из таблицы
     * @param table - PERSONA (кандидат) или T_DOVERUPOL (лицо)
     * @param id    - ID лица в таблице
     */
    protected String getFio(String table, String id) {
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM " + table + " WHERE "
                    + ("PERSONA".equals(table) ? "IDPERSONA" : "ID") + "=?");
            preparedStatement.setString(1, id);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM");
                // First name and patronymic are added, each after a space, only when filled: FAM
                // Петров, IMIA Пётр and an empty OTCH give "Петров Пётр".
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepConsCandStat.class.getName()).log(Level.SEVERE, null, ex);
        }
        return buf;
    }

    /**
     * Наименование избирательного объединения в кавычках
     */
    protected String getNameUnion() {
        // A quote is added only on a side that lacks one: Союз becomes "Союз", and "Союз" stays as
        // it is.
        String buf = NAMEIZBIROBJ.startsWith("\"") ? NAMEIZBIROBJ : "\"" + NAMEIZBIROBJ;
        return buf.endsWith("\"") ? buf : buf + "\"";
    }

    /**
     * Общие теги заявлений: комиссия, выборы (<text_name_soziv_rod>) и ФИО лица
     */
    protected TreeMap<String, String> extractTextStat() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "", soziv = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN, VIDVIBREF, NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // A blank commission name leaves the tag empty rather than printing a bare "В ".
                if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
                if (result.getString("NAMESOZIVROD") != null) {
                    // VIDVIBREF 1 selects the wording for an official post, and any other value
                    // the wording for deputies; a null NAMESOZIVROD leaves the tag empty.
                    soziv = ("1".equals(result.getString("VIDVIBREF")) ? "на должность " : "в депутаты ") + result.getString("NAMESOZIVROD");
                }
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepConsCandStat.class.getName()).log(Level.SEVERE, null, ex);
            // Unlike the constructor, a failure here is passed on to the caller, wrapped in
            // Exception.
            throw new Exception(ex);
        }
        arrayText.put("<text_komiss>", buf);
        arrayText.put("<text_name_soziv_rod>", soziv);
        arrayText.put("<text_fio>", getFio());
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        // Starts from the shared tags. Code ПП names the union as the nominating body; any other
        // code means self-nomination.
        TreeMap<String, String> arrayText = extractTextStat();
        // субъект выдвижения
        arrayText.put("<text_subjvidv>", "ПП".equals(CODESUBJVIDV) ? "избирательным объединением " + getNameUnion() : "в порядке самовыдвижения");
        return arrayText;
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
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }

    /**
     * Сведения о лице по полям INFOBJECT_TXT, печатаемым в заявлениях (*ZAYAV)
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        ArrayList<String> isUppercase = new ArrayList<>();
        PersonsList person = new PersonsList();
        String buf = "";
        try {
            // Takes only fields flagged for printing for this election and person code, in
            // NUMPRINTZAYAV order; that order fixes the column positions used below.
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV, PRUPPERCASEZAYAV FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINTZAYAV=1 ORDER BY NUMPRINTZAYAV");
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, SHIFR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                // A null caption becomes an empty string, and hyphens in captions are printed as
                // en dashes.
                namePrint.add(result.getString("NAMEPRINTZAYAV") == null ? "" : result.getString("NAMEPRINTZAYAV").replace("-", "–"));
                isUppercase.add(result.getString("PRUPPERCASEZAYAV"));
            }
            preparedStatement.close();
            // The generated SELECT lists the fields in nameFields order, so column i + 1 matches
            // index i; getFrom supplies the only parameter, the person's ID.
            preparedStatement = connection.prepareStatement(Utils.generateSelect(nameFields, isUppercase, getFrom()));
            preparedStatement.setString(1, ID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                for (int i = 0; i < nameFields.size(); i++) {
                    // Null or empty columns are skipped. The rest are joined with no separator, so
                    // any spacing or punctuation comes from the captions.
                    if (result.getString(i + 1) != null && !"".equals(result.getString(i + 1))) {
                        buf += getField(i, result.getString(i + 1));
                    }
                }
                // All the details become one entry of the person's data list; with no matching row
                // the person has no entries.
                person.getDataLists().add(buf);
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepConsCandStat.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        ArrayList<PersonsList> dataList = new ArrayList<>();
        dataList.add(person);
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    /**
     * Часть запроса сведений о лице от FROM (параметр - ID лица)
     */
    protected String getFrom() {
        // SHIFR is written into the SQL text both as the table suffix and as the SHIFROBJ value in
        // the education and conviction joins.
        return " FROM T_" + SHIFR + " LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_" + SHIFR + ".VIDDOC"
                + ", PERSONA LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=" + SHIFR
                + " LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=" + SHIFR
                + " WHERE PERSONA.IDPERSONA=T_" + SHIFR + ".IDPERSONA AND T_" + SHIFR + ".ID=?";
    }

    /**
     * Непустое поле сведений о лице с подписью
     * @param i     - номер поля в nameFields (столбец i + 1 текущей строки result)
     * @param value - значение поля
     */
    protected String getField(int i, String value) throws SQLException {
        String field = nameFields.get(i), buf = "";
        switch (field) {
            case "PERSONA_OBR.YEARENDOBR":
            case "PERSONA_OBR.VIDDOCOBR":
            case "PERSONA_OBR.SERDOCOBR":
            case "PERSONA_OBR.NUMDOCOBR":
            case "PERSONA_OBR.DATEDOCOBR":
            case "PERSONA_SUDIM.DATEOFF":
                return "";                                              // реквизиты, выводимые с образованием и судимостью
            case "PERSONA_OBR.NAMEORG":
            case "PERSONA_OBR.NUMDOC":
                // NAMEORG and NUMDOC each print the whole education block; the boolean tells
                // Utils.generateEducation which of the two fields triggered it.
                return namePrint.get(i) + Utils.generateEducation(connection, unionID, IDPERSONA, SHIFR, "PERSONA_OBR.NUMDOC".equals(field),
                        new InfobjectEducation(connection, IDVBR, SHIFR, Utils.TypeReport.LIST));
            case "PERSONA_SUDIM.TEXTSUDIM":
                // The last argument tells whether DATEOFF is among the printed fields.
                return namePrint.get(i) + Utils.generateCriminal(connection, unionID, IDPERSONA, SHIFR, true, nameFields.contains("PERSONA_SUDIM.DATEOFF"));
            case "PERSONA.DATEROJ":                                     // у кандидата, как в списке кода 40, дата рождения после ФИО
                // There is no break, so this case runs on into T_DOVERUPOL.DATEROJ; buf holds ", "
                // only when a caption exists.
                buf = "".equals(namePrint.get(i)) ? "" : ", ";
            case "T_DOVERUPOL.DATEROJ":
                // For a date of 5th of a month in 1970, this prints 5, a no-break space, the month
                // from RU_MONTHS and 1970, then a no-break space before года; result must still be
                // on the person's row.
                return buf + namePrint.get(i) + date1.format(result.getDate(i + 1)) + "\u00a0" + date2.format(result.getDate(i + 1)) + "\u00a0года";
            default:
                // Fields of type D are formatted from the row's date value; all other fields print
                // the string passed in.
                return namePrint.get(i) + ("D".equals(typeField.get(i)) ? RU_DATE.format(result.getDate(i + 1)) : value);
        }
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

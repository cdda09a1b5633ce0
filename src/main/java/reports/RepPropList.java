/*
 * Builds the placeholder texts, header cells and candidate lists for a proportional list report of
 * one union (IDUNION), reading everything over the given JDBC connection. The constructor looks up
 * the union's IDVBR and its settings, records which kinds of group rows exist and prepares the
 * tail of the candidate query. extractText and extractCells fill keyed placeholders, extractLists
 * builds the main list and extractSubLists builds one list per regional group. extractLists must
 * run before extractSubLists, because it fills the shared field lists and replaces select with the
 * full query that extractSubLists reuses. All methods share the preparedStatement and result
 * fields, so each query replaces the previous one.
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
 * Формирование отчетной документации
 * Пропорциональный список
 */
public class RepPropList implements ReportInterface {

    /**
     * date1 prints only the day of month and date2 the month name and year with RU_SYMBOLS;
     * callers join them as day, space, month-year, then " года".
     */
    SimpleDateFormat date1,  date2;
    Connection connection;
    String reportCode;
    String unionID;
    String IDVBR;
    String UROVPROVED;
    String VIDVIBREF;
    /**
     * Reused by every method: each new query replaces the reference, and the previous statement is
     * closed just before that.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    /**
     * Static, so every instance returns the same output name from getFileOutput.
     */
    static String fileOutput = "Пропорциональный список кандидатов";
    /**
     * Starts as the query tail built in the constructor; extractLists replaces it with the full
     * statement from Utils.generateSelect, which extractSubLists then executes per group.
     */
    String select;
    /**
     * True when the union has at least one T_148 row with NUMRG 0; extractText prints the
     * NAMENULLRG heading only then.
     */
    boolean isNAMENULLRG;
    /**
     * True when the union has at least one T_148 row with nonzero NUMRG; extractText prints the
     * NAMETERRG heading only then.
     */
    boolean isNAMETERRG;
    /**
     * Format handed to Utils.ParseTerrGroup for each group heading; set to "" when DOCPARAMNASTR
     * has no row for the IDVBR.
     */
    String NAMETERRGROUPPROP;
    /**
     * True when REGGR has rows for the union; select then carries a second placeholder for NUMRG
     * that callers must bind.
     */
    boolean isRegGr;
    String SUBJCOD; //код субъекта; для "11" список территорий строится иначе
    /**
     * nameFields, typeField, namePrint and isUppercase are parallel: index i in each describes the
     * same configured field, which is read from result column i + 1 (plus shift).
     */
    ArrayList<String> nameFields = new ArrayList<>();
    ArrayList<String> typeField = new ArrayList<>();
    ArrayList<String> namePrint = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();
    InfobjectEducation infobjectEducation;
    /**
     * PRPRINT flags of the PERSONA_SUDIM.TEXTSUDIM and PERSONA_SUDIM.DATEOFF fields, passed to
     * Utils.generateCriminal; isTypeoff also moves later column reads by one.
     */
    boolean isTextsudim, isTypeoff;

    /**
     * Any SQLException is logged and rethrown wrapped in a plain Exception, so a failing lookup
     * aborts construction.
     */
    public RepPropList(Connection connection, String unionID, String reportCode) throws Exception {
        this.connection = connection;
        this.unionID = unionID;
        this.reportCode = reportCode;
        // Month names must be set before date2 is created, because SimpleDateFormat clones the
        // symbols it is given and later changes would not reach it.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            // If the union has no row, IDVBR stays null and is bound as is in every later query.
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF, SUBJCOD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // With no VBRS row these three stay null; the "1".equals(...) style comparisons below
            // then take their else branches.
            if (result.next()) {
                UROVPROVED = result.getString("UROVPROVED");
                VIDVIBREF = result.getString("VIDVIBREF");
                SUBJCOD = result.getString("SUBJCOD");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT * FROM T_148 WHERE IDUNION=? AND NUMRG=0");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // Only the existence of a row matters here; its columns are never read.
            isNAMENULLRG = result.next();
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT * FROM T_148 WHERE IDUNION=? AND NUMRG<>0");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            isNAMETERRG = result.next();
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NAMETERRGROUPPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                NAMETERRGROUPPROP = result.getString("NAMETERRGROUPPROP");
            } else {
                NAMETERRGROUPPROP = "";
            }
            preparedStatement.close();
            // The "148" object code is the same one used as SHIFROBJ in the queries of this class.
            infobjectEducation = new InfobjectEducation(connection, IDVBR, "148", Utils.TypeReport.LIST);
            // Education output includes organisation names only for report code "40" together with
            // UROVPROVED "1" and VIDVIBREF "2".
            if ("40".equals(reportCode) && "1".equals(UROVPROVED) && "2".equals(VIDVIBREF)) {
                infobjectEducation.setPrintNameorg(true);
            }
            // For code "40" the PRPRINTZAYAV column is aliased to PRPRINT, so the loop below reads
            // one column name in both cases.
            if ("40".equals(reportCode)) {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, PRPRINTZAYAV PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND NAMEFIELDDB LIKE '%PERSONA_SUDIM%'");
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, PRPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND NAMEFIELDDB LIKE '%PERSONA_SUDIM%'");
            }
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // Each row sets at most one flag; if several rows match the same field name, the last
            // one read wins.
            while(result.next()) {
                if(result.getString("NAMEFIELDDB") != null && result.getString("NAMEFIELDDB").contains("PERSONA_SUDIM.TEXTSUDIM")) {
                    isTextsudim = result.getBoolean("PRPRINT");
                } else if(result.getString("NAMEFIELDDB") != null && result.getString("NAMEFIELDDB").contains("PERSONA_SUDIM.DATEOFF")) {
                    isTypeoff = result.getBoolean("PRPRINT");
                }
            }
            preparedStatement.close();
            // Проверяем есть ли региональные группы
            preparedStatement = connection.prepareStatement("SELECT * FROM REGGR WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // The two query tails differ only in "AND NUMRG=?"; isRegGr records which one was
            // chosen. The tail begins with a comma and is completed by Utils.generateSelect in
            // extractLists.
            if (result.next()) {
                select = ", PERSONA.IDPERSONA"
                        + " FROM T_148 LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_148.VIDDOC"
                        + ", PERSONA LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=148"
                        + " LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=148"
                        + " WHERE PERSONA.IDPERSONA=T_148.IDPERSONA AND T_148.IDUNION=? AND NUMRG=? ORDER BY T_148.NUMCANDRG";
                isRegGr = true;
            } else {
                select = ", PERSONA.IDPERSONA"
                        + " FROM T_148 LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_148.VIDDOC"
                        + ", PERSONA LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=148"
                        + " LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=148"
                        + " WHERE PERSONA.IDPERSONA=T_148.IDPERSONA AND T_148.IDUNION=? ORDER BY T_148.NUMCANDRG";
                isRegGr = false;
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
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
        // Fills keys <text0> to <text7>; a missing row yields "" for its keys, while a present row
        // can still put null values for <text1>, <text2>, <text5> and <text6> when those columns
        // are null.
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                    // <text0> becomes "В " plus the commission name, or stays "" when the column
                    // is null or empty or the row is missing.
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
            }
            preparedStatement.close();
            arrayText.put("<text0>", buf);
            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG, NAMENULLRG, NAMETERRG, FORMIRSPISPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text1>", result.getString("NAMESPISRG"));
                // The headings for the NUMRG 0 part and the group part are printed only when the
                // constructor found candidates of that kind.
                if (isNAMENULLRG) {
                    arrayText.put("<text5>", result.getString("NAMENULLRG"));
                } else {
                    arrayText.put("<text5>", "");
                }
                if (isNAMETERRG) {
                    arrayText.put("<text6>", result.getString("NAMETERRG"));
                } else {
                    arrayText.put("<text6>", "");
                }
                // Информация о порядке формирования пропорционального списка
                if (result.getString("FORMIRSPISPROP") != null && !"".equals(result.getString("FORMIRSPISPROP"))) {
                    arrayText.put("<text7>", result.getString("FORMIRSPISPROP"));
                } else {
                    arrayText.put("<text7>", "");
                }
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text5>", "");
                arrayText.put("<text6>", "");
                arrayText.put("<text7>", "");
            }
            preparedStatement.close();
            // Вид выдвигающего объединения
            if ("1".equals(UROVPROVED)) {
                arrayText.put("<text3>", "политической партией");
            } else {
                arrayText.put("<text3>", "избирательным объединением");
            }
            // Наименование созыва
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text2>", result.getString("NAMESOZIVROD"));
            } else {
                arrayText.put("<text2>", "");
            }
            preparedStatement.close();
            // Наименование избирательного объединения в кавычках
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // The name is wrapped in quotes without doubling them: Alpha gives "Alpha", and
                // "Alpha with only a leading quote also gives "Alpha".
                if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf = result.getString("NAMEIZBIROBJ");
                    } else {
                        buf = "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    if (!buf.endsWith("\"")) {
                        buf = buf + "\"";
                    }
                } else {
                    buf = "";
                }
                arrayText.put("<text4>", buf);
            } else {
                arrayText.put("<text4>", "");
            }
            preparedStatement.close();
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        // Fills keys <cell1> to <cell4>; every key is set, with "" when the T_148-independent
        // T_UNION row or a column is missing.
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        try {
            // Решение организации
            preparedStatement = connection.prepareStatement("SELECT NAMEORG, NAMEIZBIROBJ, DATERESHPR, DOLJPR, FIOPR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // Example: NAMEORG "Org", UROVPROVED "1" and NAMEIZBIROBJ "Name" give Приложение к
                // решению Org политической партии "Name".
                String buf = "Приложение к решению ";
                if (result.getString("NAMEORG") != null && !"".equals(result.getString("NAMEORG"))) {
                    buf += result.getString("NAMEORG");
                } else {
                    buf += "";
                }
                if ("1".equals(UROVPROVED)) {
                    buf += " политической партии ";
                } else {
                    buf += " избирательного объединения ";
                }
                if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                    if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                        buf += result.getString("NAMEIZBIROBJ");
                    } else {
                        buf = buf + "\"" + result.getString("NAMEIZBIROBJ");
                    }
                    // The check looks at the whole accumulated text, whose last character is the
                    // last character of the name just appended.
                    if (!buf.endsWith("\"")) {
                        buf += "\"";
                    }
                } else {
                    buf += "";
                }
                arrayTableCell.put("<cell1>", buf);
                // The column is tested as a string for null or empty, then read as a date for both
                // parts of the text "от d month-year года".
                if (result.getString("DATERESHPR") != null && !"".equals(result.getString("DATERESHPR"))) {
                    buf = "от " + date1.format(result.getDate("DATERESHPR"))
                            + " " + date2.format(result.getDate("DATERESHPR")) + " года";
                } else {
                    buf = "";
                }
                arrayTableCell.put("<cell2>", buf);
                if (result.getString("DOLJPR") != null && !"".equals(result.getString("DOLJPR"))) {
                    arrayTableCell.put("<cell3>", result.getString("DOLJPR"));
                } else {
                    arrayTableCell.put("<cell3>", "");
                }
                if (result.getString("FIOPR") != null && !"".equals(result.getString("FIOPR"))) {
                    arrayTableCell.put("<cell4>", result.getString("FIOPR"));
                } else {
                    arrayTableCell.put("<cell4>", "");
                }
            } else {
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
            }
            preparedStatement.close();
            return arrayTableCell;
        } catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        // Always returns an empty map; this report fills no table rows.
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        // Always returns an empty map; this report fills no sub-rows.
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        // Returns one PersonsList under "<list>" holding one formatted string per candidate of the
        // main list.
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        String buf = "";
        try {
            // For code "40" the ZAYAV columns are aliased to NAMEPRINT and PRUPPERCASE, fields
            // with NUMFIL 2 to 5 are taken even when not marked printable, and NUMPRINTZAYAV sets
            // the order; otherwise PRPRINT=1 and NUMPRINT apply. The order here becomes the order
            // of the parts inside each candidate's text.
            if ("40".equals(reportCode)) {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV NAMEPRINT, PRUPPERCASEZAYAV PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND (PRPRINTZAYAV=1 OR NUMFIL IN(2,3,4,5)) ORDER BY NUMPRINTZAYAV");
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=148 AND PRPRINT=1 ORDER BY NUMPRINT");
            }
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // Rows are appended to the instance lists, which are not cleared here; extractSubLists
            // reads the same lists afterwards.
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                if (result.getString("NAMEPRINT") != null && !"".equals(result.getString("NAMEPRINT"))) {
                    // For code "40" the birth date label gets a leading ", "; every label has
                    // hyphens replaced by en dashes.
                    if ("40".equals(reportCode) && result.getString("NAMEFIELDDB").contains("DATEROJ")) {
                        namePrint.add(", ".concat(result.getString("NAMEPRINT").replace("-", "–")));
                    } else {
                        namePrint.add(result.getString("NAMEPRINT").replace("-", "–"));
                    }
                } else {
                    namePrint.add("");
                }
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            preparedStatement.close();
            // The field names, uppercase flags and the constructor's tail go to
            // Utils.generateSelect, and the result is kept in select for extractSubLists as well.
            select = Utils.generateSelect(nameFields, isUppercase, select);
            PersonsList candidates = new PersonsList();
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, unionID);
            // With regional groups, binding "0" restricts the main list to candidates with NUMRG
            // 0; without them the query has a single placeholder and returns every candidate of
            // the union.
            if (isRegGr) {
                preparedStatement.setString(2, "0");
            }
            result = preparedStatement.executeQuery();
            // The LEFT JOINs to PERSONA_OBR and PERSONA_SUDIM can return several rows for one
            // person; only the first row of each consecutive run with the same IDPERSONA is
            // formatted.
            String _person = "";
            while (result.next()) {
                // The column offset is reset for each person, since it depends only on passing the
                // TEXTSUDIM field.
                int shift = 0;
                String person = result.getString("PERSONA.IDPERSONA");
                if (!_person.equals(person)) {
                    for (int i = 0; i < nameFields.size(); i++) {
                        // A null or empty value skips the field completely, label included, so no
                        // bare label is printed.
                        if (result.getString(i + shift + 1) != null && !"".equals(result.getString(i + shift + 1))) {
                            // NUMRG, the PERSONA_OBR document columns and DATEOFF produce no text
                            // of their own; education and conviction text comes from the
                            // generateEducation and generateCriminal calls instead.
                            if (!"T_148.NUMRG".equals(nameFields.get(i))
                                    && !"PERSONA_OBR.YEARENDOBR".equals(nameFields.get(i))
                                    && !"PERSONA_OBR.VIDDOCOBR".equals(nameFields.get(i))
                                    && !"PERSONA_OBR.SERDOCOBR".equals(nameFields.get(i))
                                    && !"PERSONA_OBR.NUMDOCOBR".equals(nameFields.get(i))
                                    && !"PERSONA_OBR.DATEDOCOBR".equals(nameFields.get(i))
                                    && (nameFields.get(i) == null || !nameFields.get(i).contains("PERSONA_SUDIM.DATEOFF"))) {
                                // The number is prepended to what has been built so far: if the
                                // text is "Surname Name" when NUMCANDRG 12 is reached, it becomes
                                // "12.Surname Name".
                                if ("T_148.NUMCANDRG".equals(nameFields.get(i))) {
                                    buf = result.getString(i + shift + 1) + "." + buf;
                                } else if ("PERSONA_OBR.NAMEORG".equals(nameFields.get(i))) {
                                    // Education text is built by a separate lookup for the person;
                                    // the boolean is false for the NAMEORG field and true for the
                                    // NUMDOC field.
                                    buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result.getString("PERSONA.IDPERSONA"), "148", false, infobjectEducation);
                                } else if ("PERSONA_OBR.NUMDOC".equals(nameFields.get(i))) {
                                    buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result.getString("PERSONA.IDPERSONA"), "148", true, infobjectEducation);
                                } else if(nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")) {
                                    buf += namePrint.get(i) + Utils.generateCriminal(connection, unionID, result.getString("PERSONA.IDPERSONA"), "148", isTextsudim, isTypeoff);
                                    // From here on each field reads one column further: with
                                    // fields NUMCANDRG, FIO, TEXTSUDIM, DATEROJ and isTypeoff set,
                                    // DATEROJ (i = 3) is read from column 5 instead of 4.
                                    if(isTypeoff) {
                                        shift = 1;
                                    }
                                } else if ("PERSONA.DATEROJ".equals(nameFields.get(i))) {
                                    // Birth dates print as day, month-year and " года"; other
                                    // fields typed "D" use RU_DATE.
                                    buf += namePrint.get(i) + date1.format(result.getDate(i + shift + 1)) + " " + date2.format(result.getDate(i + shift + 1)) + " года";
                                } else if ("D".equals(typeField.get(i))) {
                                    buf += namePrint.get(i) + RU_DATE.format(result.getDate(i + shift + 1));
                                } else if ("CheckBox_On".equals(result.getString(i + shift + 1))) {
                                    buf += namePrint.get(i);
                                } else {
                                    buf += namePrint.get(i) + result.getString(i + shift + 1);
                                }
                            }
                        } else if(nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM") && isTypeoff) {
                            shift = 1;
                        }
                    }
                    // One string per person is stored, and buf is cleared so the next person
                    // starts empty.
                    candidates.getDataLists().add(buf);
                    buf = "";
                    _person = person;
                }
            }
            preparedStatement.close();
            // A single PersonsList is returned; on an SQLException the method rethrows before
            // reaching the put below.
            dataList.add(candidates);
        } catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        // Returns under "<sublist>" one PersonsList per regional group that has candidates, each
        // with its heading, territory text and candidate strings; the list is empty when there are
        // no such groups.
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        // The default placeholder doubles as the template when no format applies, so each
        // territory then prints as just its NAMETERR.
        final String sTitleDistrictDefault = "<наименование>";
        String sTitleDistrict = sTitleDistrictDefault;
        // маска заголовка округа
        final String sFP80 = Utils.sqlImmediate(connection, "SELECT VALUEDEFAULT FROM VIBRESTRICTIONS WHERE IDVBR=? and IDRESTRICT='80'", IDVBR);
        // The FMTPROPOKRRG template is used only when restriction '80' has a value, that value
        // does not start with "4" or SUBJCOD is "11", and the column exists in DOCPARAMNASTR.
        // isEmpty is checked first, so substring(0, 1) always has a character.
        if (!sFP80.isEmpty()
            && (!"4".equals(sFP80.substring(0, 1)) || SUBJCOD.equals("11"))
            && (Utils.isExistDBColumn(connection, "DOCPARAMNASTR", "FMTPROPOKRRG"))) {
                sTitleDistrict = Utils.sqlImmediate(connection, "SELECT FMTPROPOKRRG FROM DOCPARAMNASTR WHERE IDVBR=?", IDVBR);
        }
        // Региональные группы
        try {
            // DISTINCT with the join gives one row per group that has at least one candidate with
            // nonzero NUMRG, in NUMRG order.
            preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUMRG, R.NAMEREGGR, R.IDRG FROM T_148 T, REGGR R WHERE R.NUMREGR=T.NUMRG AND R.IDUNION=T.IDUNION AND T.NUMRG<>0 AND T.IDUNION=? ORDER BY T.NUMRG");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                PersonsList candidates = new PersonsList();
                candidates.setNumRG(Utils.ParseTerrGroup(NAMETERRGROUPPROP, result.getString("NAMEREGGR"), result.getString("NUMRG")));
                // The branch is chosen by UROVPROVED and VIDVIBREF first, then by SUBJCOD "11"
                // with UROVPROVED "2"; every variant returns NUMOKR and NAMETERR, which the loop
                // below reads the same way.
                if ("1".equals(UROVPROVED) && "2".equals(VIDVIBREF)) {
                    // This replaces preparedStatement while the outer result set is still open;
                    // the outer statement is closed at the end through result.getStatement().
                    preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUM65, R.NUMPP, R.NAMETERR, (SELECT VIDTVD FROM TVD WHERE NAMOKR=R.NAMETERR AND NAMOKR IS NOT NULL AND R.NUMTERR=T.SUBJCODE AND IDVBR=T.IDVBR AND ROWNUM=1) VIDTVD, (SELECT NUMOKR FROM TVD WHERE NAMOKR=R.NAMETERR AND NAMOKR IS NOT NULL AND R.NUMTERR=T.SUBJCODE AND IDVBR=T.IDVBR AND ROWNUM=1) NUMOKR FROM REGGRTERR R, TVD T WHERE IDRG=? AND R.NUMTERR=T.SUBJCODE ORDER BY T.NUM65, NUMOKR, R.NUMPP");
                } else if (SUBJCOD.equals("11") && "2".equals(UROVPROVED)) {
                    preparedStatement = connection.prepareStatement("SELECT RT.NUMTERR NUMOKR, NVL(T.NAMOKR, '') NAMETERR, 3 VIDTVD FROM REGGRTERR RT, TVD T WHERE RT.IDRG=? AND RT.NUMTERR=T.NUMOKR AND T.VIDTVD=3 ORDER BY RT.NUMPP");
                } else {
                    preparedStatement = connection.prepareStatement("SELECT RT.NUMTERR NUMOKR, RT.NAMETERR, 1 VIDTVD FROM REGGRTERR RT WHERE RT.IDRG=? ORDER BY RT.NUMPP");
                }
                preparedStatement.setString(1, result.getString("IDRG"));
                ResultSet result2 = preparedStatement.executeQuery();
                String buf = "";
                while (result2.next()) {
                    // Territories are joined with ", ", without a separator before the first one.
                    if(!"".equals(buf)) {
                        buf += ", ";
                    }

                    if (result2.getString("NUMOKR") != null
                        && !"".equals(result2.getString("NUMOKR"))) {
                        // Example: template "<наименование> № <номер>", NAMETERR "North" and
                        // NUMOKR "7" give "North №" then a no-break space and "7";
                        // <сколькомандатный> is filled from Utils.getNumMandate with Padej.Imen.
                        buf += sTitleDistrict
                            .replace(sTitleDistrictDefault, result2.getString("NAMETERR"))
                            .replace("<сколькомандатный>", Utils.getNumMandate(connection, IDVBR, result2.getString("NUMOKR"), ReportInterface.Padej.Imen))
                            .replace("<номер>", result2.getString("NUMOKR"))
                            .replace("№ ", "№\u00a0"); // неразрывный пробел после знака номера
                    } else {
                        // Without a district number only the territory name is printed, whatever
                        // template is configured.
                        buf += sTitleDistrictDefault
                                .replace("<наименование>", result2.getString("NAMETERR"));
                    }
                }
                preparedStatement.close();
                // The text is wrapped in " (" and ")", but no closing parenthesis is added when it
                // already ends with one: "North, South" becomes " (North, South)".
                if (buf.endsWith(")")) {
                    candidates.setTerrRG(" (" + buf);
                } else {
                    candidates.setTerrRG(" (" + buf + ")");
                }
                buf = "";
                // Binding a second parameter is valid here because this loop only runs when REGGR
                // has rows for the union, so isRegGr is true and select carries the NUMRG
                // placeholder.
                preparedStatement = connection.prepareStatement(select);
                preparedStatement.setString(1, unionID);
                preparedStatement.setString(2, result.getString("NUMRG"));
                result2 = preparedStatement.executeQuery();
                String _person = "";
                // Each candidate is assembled exactly as in extractLists, with the same skip list,
                // column offset and number prefix; the two loops must be kept in step so both
                // lists print alike.
                while (result2.next()) {
                    int shift = 0;
                    String person = result2.getString("PERSONA.IDPERSONA");
                    if (!_person.equals(person)) {
                        for (int i = 0; i < nameFields.size(); i++) {
                            // Null or empty values are skipped with their labels, as in the main
                            // list.
                            if (result2.getString(i + shift + 1) != null && !"".equals(result2.getString(i + shift + 1))) {
                                if (!"T_148.NUMRG".equals(nameFields.get(i))
                                        && !"PERSONA_OBR.YEARENDOBR".equals(nameFields.get(i))
                                        && !"PERSONA_OBR.VIDDOCOBR".equals(nameFields.get(i))
                                        && !"PERSONA_OBR.SERDOCOBR".equals(nameFields.get(i))
                                        && !"PERSONA_OBR.NUMDOCOBR".equals(nameFields.get(i))
                                        && !"PERSONA_OBR.DATEDOCOBR".equals(nameFields.get(i))
                                        && (nameFields.get(i) == null || !nameFields.get(i).contains("PERSONA_SUDIM.DATEOFF"))) {
                                    if ("T_148.NUMCANDRG".equals(nameFields.get(i))) {
                                        // Prepends the group candidate number to the text built so
                                        // far, for example "3.Surname".
                                        buf = result2.getString(i + shift + 1) + "." + buf;
                                    } else if ("PERSONA_OBR.NAMEORG".equals(nameFields.get(i))) {
                                        buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "148", false, infobjectEducation);
                                    } else if ("PERSONA_OBR.NUMDOC".equals(nameFields.get(i))) {
                                        buf += namePrint.get(i) + Utils.generateEducation(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "148", true, infobjectEducation);
                                    } else if(nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM")) {
                                        buf += namePrint.get(i) + Utils.generateCriminal(connection, unionID, result2.getString("PERSONA.IDPERSONA"), "148", isTextsudim, isTypeoff);
                                        // After the conviction field, later fields read one column
                                        // further, matching the main list.
                                        if(isTypeoff) {
                                            shift = 1;
                                        }
                                    } else if ("PERSONA.DATEROJ".equals(nameFields.get(i))) {
                                        buf += namePrint.get(i) + date1.format(result2.getDate(i + shift + 1)) + " " + date2.format(result2.getDate(i + shift + 1)) + " года";
                                    } else if ("D".equals(typeField.get(i))) {
                                        buf += namePrint.get(i) + RU_DATE.format(result2.getDate(i + shift + 1));
                                    } else if ("CheckBox_On".equals(result2.getString(i + shift + 1))) {
                                        buf += namePrint.get(i);
                                    } else {
                                        buf += namePrint.get(i) + result2.getString(i + shift + 1);
                                    }
                                }
                            } else if(nameFields.get(i) != null && nameFields.get(i).contains("PERSONA_SUDIM.TEXTSUDIM") && isTypeoff) {
                                shift = 1;
                            }
                        }
                        // One string per person is stored, then buf is cleared for the next person
                        // of this group.
                        candidates.getDataLists().add(buf);
                        buf = "";
                        _person = person;
                    }
                }
                preparedStatement.close();
                dataList.add(candidates);
            }
            // preparedStatement now refers to the last inner statement, so the outer group query
            // is closed through its result set.
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepPropList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arraySublists.put("<sublist>", dataList);
        return arraySublists;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        // Always returns an empty map; this report has no signatory tables.
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        // Always returns an empty map; this report has no machine data.
        TreeMap<String, ArrayList<Machine>> arrayMachine = new TreeMap<>();
        return arrayMachine;
    }
}

/*
 * Fills the template for a candidate's declaration of income and property. The constructor reads
 * the election type, finds the person and builds the name and identity document texts, then finds
 * the person's own declaration IDDI in T_DI. extractRows looks up the report code in FORMS to
 * learn which T_DI_<section> tables to print. Code 4 packs every section into one row, and every
 * other code gives one table per section. items() queries one section and turns each position into
 * cells with the helpers value, rub and join. These helpers read the shared result field, so they
 * work only while the caller has a row selected.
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
 * Сведения о размере и об источниках доходов, имуществе, принадлежащем кандидату на праве собственности,
 * о вкладах в банках, ценных бумагах. Декларация кандидата - T_DI, ее разделы - таблицы T_DI_&lt;шифр&gt;.
 */
public class RepIncPropInfo implements ReportInterface {

    //Разделы декларации (шифры таблиц T_DI_<шифр>), которые печатает код отчета
    static final String[][] FORMS = {
        {"4", "331 332 333 334 335 336"},   //Сведения полностью по форме закона: строка кандидата, в графе раздела все его позиции
        {"21", "331"},                      //Раздел "Доходы"
        {"22", "332"},                      //Раздел "Недвижимое имущество"
        {"24", "333"},                      //Раздел "Транспортные средства"
        {"25", "334"},                      //Раздел "Денежные средства на счетах (во вкладах) в банках"
        {"26", "335"},                      //Раздел "Акции и иное участие в коммерческих организациях"
        {"27", "336"},                      //Раздел "Иные ценные бумаги"
        {"28", "339"},                      //Раздел "Обязательства имущественного характера" (свои номера сносок)
        {"1014", "331"},                    //Доходы в машиночитаемом виде (XLSX)
        {"1015", "332 333"},                //Недвижимое имущество и транспортные средства в машиночитаемом виде (XLSX)
        {"1016", "334 335 336"}};           //Счета в банках, акции и иные ценные бумаги в машиночитаемом виде (XLSX)

    /**
     * Shared by the constructor, items(), value() and rub(); each new query replaces it, so these
     * calls must not overlap.
     */
    ResultSet result;
    Connection connection;
    /**
     * "1" marks an election to an official post and changes both the person lookup and the <text2>
     * wording.
     */
    String VIDVIBREF;
    String NAMESOZIVROD;
    String IDPERSONA;
    /**
     * Declaration key used by every section query; it is "0" when no declaration was found.
     */
    String IDDI;
    String reportCode;
    /**
     * FIO and DOCUMENT start empty so getName and the cells print nothing when the person is not
     * found.
     */
    String FIO = "";
    String DOCUMENT = "";
    PreparedStatement preparedStatement;
    static String fileOutput = "Сведения о доходах и имуществе";

    /**
     * @param ID         - ID строки лица в T_&lt;SHIFR&gt; (для выборов должностного лица кандидат берется из T_UNION,
     *                     там в списке лиц может быть и IDPERSONA)
     * @param SHIFR      - шифр таблицы лица
     * @param reportCode - код отчета
     */
    public RepIncPropInfo(Connection connection, String unionID, String ID, String SHIFR, String reportCode) throws Exception {
        this.connection = connection;
        this.reportCode = reportCode;
        try {
            // The election type and the name in the genitive case come from the election linked to
            // the union.
            preparedStatement = connection.prepareStatement("SELECT VIDVIBREF, NAMESOZIVROD FROM T_UNION, VBRS WHERE T_UNION.IDVBR=VBRS.IDVBR AND IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                VIDVIBREF = result.getString("VIDVIBREF");
                NAMESOZIVROD = result.getString("NAMESOZIVROD");
            }
            preparedStatement.close();
            // NVL prints the document type name from DOCTYPES when one matches, or else the raw
            // VIDDOC code.
            String sql = "SELECT P.IDPERSONA, P.FAM, P.IMIA, P.OTCH, P.INN, NVL((SELECT NAMEDOC FROM DOCTYPES WHERE VALUE=T.VIDDOC), T.VIDDOC) DOC, T.SERDOC, T.NUMDOC FROM PERSONA P, ";
            // For an official post the person is taken from the union's row by unionID; otherwise
            // from the T_<SHIFR> row by ID.
            if ("1".equals(VIDVIBREF)) {
                preparedStatement = connection.prepareStatement(sql + "T_UNION T WHERE T.IDPERSONA=P.IDPERSONA AND T.IDUNION=?");
                preparedStatement.setString(1, unionID);
            } else {
                preparedStatement = connection.prepareStatement(sql + "T_" + SHIFR + " T WHERE T.IDPERSONA=P.IDPERSONA AND T.ID=?");
                preparedStatement.setString(1, ID);
            }
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDPERSONA = result.getString("IDPERSONA");
                // join drops missing parts, so a null patronymic gives "Петров Пётр" with no
                // trailing space.
                FIO = join(" ", value("FAM"), value("IMIA"), value("OTCH"));
                // For DOC Паспорт, SERDOC 1234, NUMDOC 567890 and INN 770000000000, this gives
                // "Паспорт серия 1234 № 567890, ИНН 770000000000"; without INN the comma is
                // dropped as well.
                DOCUMENT = join(", ", join(" ", value("DOC"), result.getString("SERDOC") != null ? "серия " + result.getString("SERDOC") : "",
                        result.getString("NUMDOC") != null ? "№ " + result.getString("NUMDOC") : ""), result.getString("INN") != null ? "ИНН " + result.getString("INN") : "");
            }
            preparedStatement.close();
            // Only the declaration with no IDPERSONARO is taken, and only the first row returned.
            preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDPERSONA=? AND IDPERSONARO IS NULL");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next() && result.getString("IDDI") != null) {
                IDDI = result.getString("IDDI");
            } else {
                // Fallback when no declaration or a null IDDI is found, so the section queries
                // still bind a value.
                IDDI = "0";
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepIncPropInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        // Prefix for the output name, for example "Петров Пётр - ", or empty when no name was
        // found.
        return "".equals(FIO) ? "" : FIO + " - ";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        arrayText.put("<text1>", FIO);
        // "на должность" goes with VIDVIBREF 1, and "в депутаты" with any other value, including
        // null.
        if ("1".equals(VIDVIBREF)) {
            arrayText.put("<text2>", "на должность " + NAMESOZIVROD);
        } else {
            arrayText.put("<text2>", "в депутаты " + NAMESOZIVROD);
        }
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        arrayTableCell.put("<cell1>", FIO);
        arrayTableCell.put("<cell2>", DOCUMENT);
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        // An unknown report code leaves forms empty, so no rows are added and an empty map is
        // returned.
        String[] forms = new String[0];
        for (String[] form : FORMS) {
            if (form[0].equals(reportCode)) {
                forms = form[1].split(" ");
            }
        }
        try {
            // Code 4 yields a single row of six cells, one per section from 331 to 336, in FORMS
            // order.
            if ("4".equals(reportCode)) {
                //Одна строка, позиции раздела в одной графе через ";\n\n"
                ArrayList<String> row = new ArrayList<>();
                for (String form : forms) {
                    String buf = "";
                    for (ArrayList<String> item : items(form)) {
                        // Within a position, cells are joined with ", "; positions are separated
                        // by a semicolon and a blank line. Empty cells and empty positions are
                        // dropped by join.
                        buf = join(";\n\n", buf, join(", ", item.toArray(new String[0])));
                    }
                    // A section with no text gives the cell "отсутствует".
                    row.add("".equals(buf) ? "отсутствует" : buf);
                }
                ArrayList<ArrayList<String>> dataTableRow = new ArrayList<>();
                dataTableRow.add(row);
                arrayTableRow.put("<row1>", dataTableRow);
            } else {
                //Строка на каждую позицию раздела: номер и графы раздела
                for (int i = 0; i < forms.length; i++) {
                    ArrayList<ArrayList<String>> dataTableRow = items(forms[i]);
                    for (int j = 0; j < dataTableRow.size(); j++) {
                        // Inserts a 1-based running number as the first cell of each position.
                        dataTableRow.get(j).add(0, String.valueOf(j + 1));
                    }
                    if (dataTableRow.isEmpty()) {
                        ArrayList<String> row = new ArrayList<>();
                        row.add("");
                        row.add("отсутствует");
                        // The placeholder row matches the section's width: a number cell and
                        // "отсутствует", plus 4 blanks for 339 (six cells), 3 for 332 and 336
                        // (five cells), and 2 otherwise (four cells).
                        for (int j = 1; j < ("339".equals(forms[i]) ? 5 : "332".equals(forms[i]) || "336".equals(forms[i]) ? 4 : 3); j++) {
                            row.add("");
                        }
                        dataTableRow.add(row);
                    }
                    arrayTableRow.put("<row" + (i + 1) + ">", dataTableRow);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepIncPropInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayTableRow;
    }

    /**
     * Позиции раздела декларации
     * @param form - шифр раздела (таблица T_DI_&lt;form&gt;)
     * @return графы каждой позиции (3 графы, для 332 и 336 - 4, для 339 - 5)
     */
    private ArrayList<ArrayList<String>> items(String form) throws SQLException {
        ArrayList<ArrayList<String>> items = new ArrayList<>();
        String sql;
        // Each prefix ends with WHERE or AND, so the appended IDDI condition completes it. Any
        // code outside 331–336 falls to the 339 query.
        switch (form) {
            case "331":
                sql = "SELECT VIDDOHOD, DEFVIDDOHOD, ISTDOHOD, SUMMADOHOD FROM T_DI_331 WHERE";
                break;
            case "332":
                // Only rows with SHIFRREALTY 332 are taken from this table, and the state name is
                // looked up from DIC by IDSTATE.
                sql = "SELECT VIDNEDV, DEFVIDNEDV, IDSTATE, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T.IDSTATE) STATE, NEKONFADR, KONFADR, PLOSHAD, VIDSOBSTV, PARTOWN, PART1, PART2 FROM T_DI_332 T WHERE SHIFRREALTY=332 AND";
                break;
            case "333":
                sql = "SELECT VIDTS, DEFVIDTS, MARKATS, MODELTS, YEARTS FROM T_DI_333 WHERE";
                break;
            case "334":
                sql = "SELECT NAMEBANK, ADRBANK, NUMSCHET, OSTATOK FROM T_DI_334 WHERE";
                break;
            case "335":
                sql = "SELECT NAMEORG, ADRORG, DOLYA, KOLAKC FROM T_DI_335 WHERE";
                break;
            case "336":
                sql = "SELECT VIDCB, NAMEEMIT, KOLCB, SUMMACB FROM T_DI_336 WHERE";
                break;
            default:
                sql = "SELECT VIDUSE, DEFVIDUSE, ROLEFIO2, PRPHIZ, FAM, IMIA, OTCH, NAMEFIO2, VIDOSNUSE, DEFOSNUSE, NUMDOC, DATEDOC, SUMMAOB, USLOB FROM T_DI_339 WHERE";
        }
        // Positions are kept in NUMPP order, which becomes the numbering in extractRows.
        preparedStatement = connection.prepareStatement(sql + " IDDI=? ORDER BY NUMPP");
        preparedStatement.setString(1, IDDI);
        result = preparedStatement.executeQuery();
        while (result.next()) {
            ArrayList<String> item = new ArrayList<>();
            switch (form) {
                case "331":                                                     //вид дохода, источник выплаты, сумма
                    item.add(value("DEFVIDDOHOD", "VIDDOHOD"));
                    item.add(value("ISTDOHOD"));
                    item.add(rub("SUMMADOHOD"));
                    break;
                case "332":                                                     //вид, место нахождения, площадь, вид собственности
                    item.add(value("DEFVIDNEDV", "VIDNEDV"));
                    // IDSTATE 643 leaves the state out, so the address starts with NEKONFADR.
                    item.add(join(", ", "643".equals(result.getString("IDSTATE")) ? "" : value("STATE"), value("NEKONFADR"), value("KONFADR")));
                    item.add(result.getString("PLOSHAD") != null ? Utils.DecToStr(result.getBigDecimal("PLOSHAD"), true, false) + " кв. м" : "");
                    // A fraction such as PART1 1 and PART2 3 gives "доля 1/3" and takes priority
                    // over PARTOWN, which prints as a percentage; with neither, only the kind of
                    // ownership is shown.
                    if (result.getString("PART1") != null) {
                        item.add(value("VIDSOBSTV") + ", доля " + result.getString("PART1") + "/" + result.getString("PART2"));
                    } else if (result.getString("PARTOWN") != null) {
                        item.add(value("VIDSOBSTV") + ", доля " + Utils.DecToStr(result.getBigDecimal("PARTOWN"), false, false) + "%");
                    } else {
                        item.add(value("VIDSOBSTV"));
                    }
                    break;
                case "333":                                                     //вид, марка и модель, год выпуска
                    item.add(value("DEFVIDTS", "VIDTS"));
                    item.add(join(" ", value("MARKATS"), value("MODELTS")));
                    item.add(value("YEARTS"));
                    break;
                case "334":                                                     //банк и его адрес, номер счета, остаток
                    item.add(join(", ", value("NAMEBANK"), value("ADRBANK")));
                    item.add(value("NUMSCHET"));
                    item.add(rub("OSTATOK"));
                    break;
                case "335":                                                     //организация, ее адрес, доля участия или число акций
                    item.add(value("NAMEORG"));
                    item.add(value("ADRORG"));
                    // A share count, as in "100 шт.", takes priority over the participation
                    // percentage DOLYA.
                    if (result.getString("KOLAKC") != null) {
                        item.add(result.getString("KOLAKC") + " шт.");
                    } else {
                        item.add(result.getString("DOLYA") != null ? Utils.DecToStr(result.getBigDecimal("DOLYA"), false, false) + "%" : "");
                    }
                    break;
                case "336":                                                     //вид, эмитент, количество, общая стоимость
                    item.add(value("VIDCB"));
                    item.add(value("NAMEEMIT"));
                    item.add(value("KOLCB"));
                    item.add(rub("SUMMACB"));
                    break;
                default:                                                        //содержание, кредитор (должник), основание, сумма, условия
                    item.add(value("DEFVIDUSE", "VIDUSE"));
                    // The counterparty is the role followed by either the person's full name, when
                    // PRPHIZ is 1, or NAMEFIO2.
                    item.add(join(", ", value("ROLEFIO2"), "1".equals(result.getString("PRPHIZ")) ? join(" ", value("FAM"), value("IMIA"), value("OTCH")) : value("NAMEFIO2")));
                    // The basis joins the document type, "№" with the number, and "от" with the
                    // date, skipping any that are missing.
                    item.add(join(" ", value("DEFOSNUSE", "VIDOSNUSE"), result.getString("NUMDOC") != null ? "№ " + result.getString("NUMDOC") : "",
                            result.getDate("DATEDOC") != null ? "от " + RU_DATE.format(result.getDate("DATEDOC")) : ""));
                    item.add(rub("SUMMAOB"));
                    item.add(value("USLOB"));
            }
            // Each item holds 3 cells, 4 for sections 332 and 336, and 5 for 339; the emptiness
            // placeholder in extractRows relies on these widths.
            items.add(item);
        }
        preparedStatement.close();
        return items;
    }

    /** Первое непустое значение из колонок текущей строки result или "" */
    private String value(String... columns) throws SQLException {
        // value("DEFVIDDOHOD", "VIDDOHOD") returns the first column that is filled, falling back
        // to the second when the first is null or empty.
        for (String column : columns) {
            if (result.getString(column) != null && !"".equals(result.getString(column))) {
                return result.getString(column);
            }
        }
        return "";
    }

    /** Сумма в рублях из колонки текущей строки result или "" */
    private String rub(String column) throws SQLException {
        // The null check uses getString, so a missing amount gives an empty cell instead of
        // reaching DecToStr.
        return result.getString(column) != null ? Utils.DecToStr(result.getBigDecimal(column), true, true) + " руб." : "";
    }

    /** Непустые части через разделитель */
    private static String join(String separator, String... parts) {
        // For example, join(", ", "", "A", null, "B") gives "A, B": the separator goes only
        // between kept parts.
        String buf = "";
        for (String part : parts) {
            if (part != null && !"".equals(part)) {
                buf += ("".equals(buf) ? "" : separator) + part;
            }
        }
        return buf;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        // The remaining extract methods return empty maps; this report fills only text, cells and
        // rows.
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayList = new TreeMap<>();
        return arrayList;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubList = new TreeMap<>();
        return arraySubList;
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

/*
 * Builds the data for a per-candidate Excel attachment: text tags for name, list position, union,
 * birth, addresses and work, and two repeating tables for professional education and criminal
 * records. The constructor works out the person, election and election level from the candidate
 * row ID and table code. extractText and extractRows then query with these values. The other
 * extract methods return empty maps. On the normal path, the shared statement field is closed
 * before the next statement is prepared.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Формирование отчетной документации
 * Сведения о кандидате, прилагаемые к списку кандидатов (Excel): место в списке, личные данные,
 * профессиональное образование и судимости
 */
public class RepAttachCand implements ReportInterface {

    Connection connection;
    String unionID;
    String ID;                                                                  //ID строки кандидата в таблице T_<SHIFR>
    String SHIFR;
    String IDPERSONA;
    String IDVBR;
    String UROVPROVED;
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Сведения о кандидате";

    public RepAttachCand(Connection connection, String unionID, String ID, String SHIFR) {
        this.connection = connection;
        this.unionID = unionID;
        this.ID = ID;
        this.SHIFR = SHIFR;
        // SHIFR is concatenated into the table name, so it must name an existing T_ table, while
        // ID is bound as a parameter. The three lookups chain: the union gives IDVBR, and IDVBR
        // gives UROVPROVED.
        IDPERSONA = Utils.sqlImmediate(connection, "SELECT IDPERSONA FROM T_" + SHIFR + " WHERE ID=?", ID);
        IDVBR = Utils.sqlImmediate(connection, "SELECT IDVBR FROM T_UNION WHERE IDUNION=?", unionID);
        UROVPROVED = Utils.sqlImmediate(connection, "SELECT UROVPROVED FROM VBRS WHERE IDVBR=?", IDVBR);
    }

    /**
     * Непустые части через запятую
     */
    static String join(String... parts) {
        // Null and blank parts are dropped and the rest are trimmed. For example, join(" Москва ",
        // null, "", "ул. Ленина") gives "Москва, ул. Ленина", and all-empty input gives "".
        String buf = "";
        for (String part : parts) {
            if (part != null && !"".equals(part.trim())) {
                buf += ("".equals(buf) ? "" : ", ") + part.trim();
            }
        }
        return buf;
    }

    /**
     * Строка таблицы из 15 ячеек: значения в первых ячейках объединенных областей, остальные пустые
     * @param cells - пары (номер колонки, значение)
     */
    static ArrayList<String> tableRow(Object... cells) {
        // The width of 15 cells is fixed. Arguments must come in (Integer column, String value)
        // pairs with columns 0–14. For example, tableRow(0, "нет") fills cell 0 and leaves the
        // other fourteen empty.
        ArrayList<String> row = new ArrayList<>(Arrays.asList("", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
        for (int i = 0; i < cells.length; i += 2) {
            row.set((Integer) cells[i], cells[i + 1] == null ? "" : (String) cells[i + 1]);
        }
        return row;
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        String buf = Utils.sqlImmediate(connection, "SELECT FAM || ' ' || IMIA || ' ' || OTCH FROM PERSONA WHERE IDPERSONA=?", IDPERSONA).trim();
        // A non-empty name gets a trailing " - " so it can precede other text. A person with no
        // name parts gives "".
        return "".equals(buf) ? "" : buf + " - ";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, MESTOROJ, NUMRG, NUMCANDRG, NEKONFADR, KONFADR, MESTORAB, DOLRAB"
                    + " FROM T_" + SHIFR + " T, PERSONA P WHERE P.IDPERSONA=T.IDPERSONA AND T.ID=?");
            preparedStatement.setString(1, ID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text1>", (RepAttachPropList.value(result, "FAM") + " " + RepAttachPropList.value(result, "IMIA") + " " + RepAttachPropList.value(result, "OTCH")).trim());
                // Место в списке: общая часть или региональная группа и номер кандидата
                String part;
                // NUMRG "0" marks the common part of the list, whose title comes from NAMENULLRG.
                // Any other value is a regional group, whose title Utils.ParseTerrGroup builds
                // from the NAMETERRGROUPPROP mask, the group name from REGGR and the group number.
                if ("0".equals(result.getString("NUMRG"))) {
                    part = Utils.sqlImmediate(connection, "SELECT NAMENULLRG FROM DOCPARAMNASTR WHERE IDVBR=?", IDVBR);
                } else {
                    part = Utils.ParseTerrGroup(Utils.sqlImmediate(connection, "SELECT NAMETERRGROUPPROP FROM DOCPARAMNASTR WHERE IDVBR=?", IDVBR),
                            Utils.sqlImmediate(connection, "SELECT NAMEREGGR FROM REGGR WHERE IDUNION=? AND NUMREGR=?", unionID, result.getString("NUMRG")),
                            result.getString("NUMRG"));
                }
                // The no-break space keeps "№" with the number. For example, part "Общая часть"
                // and number 3 give "Общая часть, кандидат № 3".
                arrayText.put("<text2>", join(part, "кандидат №\u00a0" + RepAttachPropList.value(result, "NUMCANDRG")));
                // The date is formatted before joining, so a missing birth date leaves just the
                // place of birth.
                arrayText.put("<text4>", join(result.getDate("DATEROJ") == null ? "" : RU_DATE.format(result.getDate("DATEROJ")), result.getString("MESTOROJ")));
                arrayText.put("<text5>", join(result.getString("NEKONFADR"), result.getString("KONFADR")));
                arrayText.put("<text6>", join(result.getString("MESTORAB"), result.getString("DOLRAB")));
            } else {
                // With no candidate row found, the same five tags still get empty values, so the
                // map's key set does not depend on the data.
                for (String tag : new String[]{"<text1>", "<text2>", "<text4>", "<text5>", "<text6>"}) {
                    arrayText.put(tag, "");
                }
            }
            preparedStatement.close();
            // <text3> is set outside the row check because it depends only on the union, not on
            // the candidate.
            arrayText.put("<text3>", RepAttachPropList.unionTitle(connection, unionID, UROVPROVED));
            return arrayText;
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachCand.class.getName()).log(Level.SEVERE, null, ex);
            // The SQLException is logged and then rethrown wrapped, so the caller also sees the
            // failure.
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
        try {
            // Профессиональное образование: колонки 0, 1-2, 3-8, 9-14
            ArrayList<ArrayList<String>> rows = new ArrayList<>();
            preparedStatement = connection.prepareStatement("SELECT VIDOBR, NAMEORG, YEARENDOBR, VIDDOCOBR, SERDOCOBR, NUMDOCOBR, DATEDOCOBR FROM PERSONA_OBR WHERE IDPERSONA=? AND SHIFROBJ=? ORDER BY NUMPP");
            preparedStatement.setString(1, IDPERSONA);
            preparedStatement.setString(2, SHIFR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                // The number and the date are added, each with its own prefix, only when present.
                // For example, "диплом", "АБ", number 123 and a date give "диплом АБ № 123 от
                // <date>".
                String doc = (RepAttachPropList.value(result, "VIDDOCOBR") + " " + RepAttachPropList.value(result, "SERDOCOBR")
                        + (result.getString("NUMDOCOBR") == null ? "" : " № " + result.getString("NUMDOCOBR"))
                        + (result.getDate("DATEDOCOBR") == null ? "" : " от " + RU_DATE.format(result.getDate("DATEDOCOBR")))).trim();
                // Values go into the first cell of each merged area: kind in 0, year in 1,
                // organization in 3 and document in 9.
                rows.add(tableRow(0, result.getString("VIDOBR"), 1, result.getString("YEARENDOBR"), 3, result.getString("NAMEORG"), 9, doc));
            }
            preparedStatement.close();
            // A person with no records gets a single "нет" row, so the table is never empty.
            if (rows.isEmpty()) {
                rows.add(tableRow(0, "нет"));
            }
            arrayTableRow.put("<row2>", rows);
            // Судимости: колонки 0-3, 4-5, 6-14
            rows = new ArrayList<>();
            preparedStatement = connection.prepareStatement("SELECT TEXTSUDIM, DATEOFF FROM PERSONA_SUDIM WHERE IDPERSONA=? AND SHIFROBJ=? ORDER BY NUMPP");
            preparedStatement.setString(1, IDPERSONA);
            preparedStatement.setString(2, SHIFR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                if (result.getDate("DATEOFF") != null) {
                    // A record with DATEOFF puts that date in cell 4 and is marked as cleared.
                    // Without DATEOFF, cell 4 stays empty and the record is marked as still in
                    // force.
                    rows.add(tableRow(0, result.getString("TEXTSUDIM"), 4, RU_DATE.format(result.getDate("DATEOFF")), 6, "судимость снята (погашена)"));
                } else {
                    rows.add(tableRow(0, result.getString("TEXTSUDIM"), 6, "судимость не снята и не погашена"));
                }
            }
            preparedStatement.close();
            if (rows.isEmpty()) {
                rows.add(tableRow(0, "нет"));
            }
            arrayTableRow.put("<row3>", rows);
            return arrayTableRow;
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachCand.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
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

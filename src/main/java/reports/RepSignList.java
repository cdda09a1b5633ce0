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
 * Report filling a candidate's support-sheet template for one T_UNION row. The constructor loads
 * IDVBR, IDPERSONA and SUBJCOD once, and every extract method reuses them. The preparedStatement
 * and result fields are overwritten by each method, so calls on one instance must not overlap.
 */
public class RepSignList implements ReportInterface {

    ResultSet result;
    Connection connection;
    String unionID;
    String IDVBR;
    String IDPERSONA;
    String SUBJCOD;
    PreparedStatement preparedStatement;
    /**
     * Static, so every instance returns the same file-name prefix.
     */
    static String fileOutput = "Листы поддержки кандидата ";
    boolean bFolderColumn = false;

    /**
     * If IDUNION matches no row, IDVBR and IDPERSONA stay null, SUBJCOD ends up null and the
     * folder column is off. SQL errors are logged and rethrown wrapped.
     */
    public RepSignList(Connection connection, String unionID) throws Exception {
        this.connection = connection;
        this.unionID = unionID;
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR, IDPERSONA FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
            // Must run after the T_UNION lookup, because it is bound with the IDVBR read there.
            preparedStatement = connection.prepareStatement("SELECT SUBJCOD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                SUBJCOD = result.getString("SUBJCOD");
            }
            preparedStatement.close();
            // These subjects get an extra column with the folder and sheet number
            if ("16".equals(SUBJCOD) || "61".equals(SUBJCOD) || "94".equals(SUBJCOD)) {
                bFolderColumn = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        try {
            // Returns "FAM IMIA OTCH - ", for example "Ivanov Ivan Petrovich - ". Empty first name
            // or patronymic parts are skipped. A missing row or an SQL error gives "" instead of
            // an exception.
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA a, (SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?) b WHERE a.IDPERSONA=b.IDPERSONA");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                // Closed here because the return below skips the later close.
                preparedStatement.close();
                if (buf != null && !"".equals(buf)) {
                    buf = buf + " - ";
                }
                return buf;
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        try {
            // Each placeholder key is put on every path, with "" when the row is missing, so the
            // template never keeps a raw tag.
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD, (SELECT VALUE FROM DIC WHERE IDCLS=1 AND VNKOD=SUBJCOD) SUBJECT FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text1>", result.getString("NAMESOZIVROD"));
                arrayText.put("<text2>", result.getString("SUBJECT"));
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text2>", "");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA  WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf = buf + " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf = buf + " " + result.getString("OTCH");
                }
                arrayText.put("<text3>", buf);
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    buf = RU_DATE.format(result.getDate("DATEROJ"));
                } else {
                    buf = "";
                }
                arrayText.put("<text4>", buf);
            } else {
                arrayText.put("<text3>", "");
                arrayText.put("<text4>", "");
            }
            preparedStatement.close();
            // A ", " is appended only to a non-empty result, so an empty value leaves no stray
            // comma in the text.
            String buf = Utils.generateCriminal(connection, unionID, IDPERSONA, "137", true, true);
            if (!"".equals(buf)) {
                buf = buf + ", ";
            }
            arrayText.put("<text_sudim>", buf);
            preparedStatement = connection.prepareStatement("SELECT CODESUBJVIDV, NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // For "ПП" the association name is wrapped in exactly one pair of quotes. For
                // example, Name and "Name" both become "Name", followed by a comma. "СМ" gets the
                // self-nomination wording with no comma. Any other code gives "".
                if ("ПП".equals(result.getString("CODESUBJVIDV"))) {
                    buf = "выдвинут избирательным объединением ";
                    if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                        if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                            buf = buf + result.getString("NAMEIZBIROBJ");
                        } else {
                            buf = buf + "\"" + result.getString("NAMEIZBIROBJ");
                        }
                        if (!buf.endsWith("\"")) {
                            buf = buf + "\"";
                        }
                    } else {
                        buf = buf + "";
                    }
                    arrayText.put("<text5>", buf + ",");
                } else {
                    if ("СМ".equals(result.getString("CODESUBJVIDV"))) {
                        arrayText.put("<text5>", "в порядке самовыдвижения");
                    } else {
                        arrayText.put("<text5>", "");
                    }
                }
            } else {
                arrayText.put("<text5>", "");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT DOLJCAND, MESTORABCAND FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text6>", result.getString("MESTORABCAND"));
                if (result.getString("DOLJCAND") != null && !"".equals(result.getString("DOLJCAND"))) {
                    // The trailing comma is added only when a position is present.
                    buf = result.getString("DOLJCAND") + ",";
                    arrayText.put("<text7>", buf);
                } else {
                    arrayText.put("<text7>", "");
                }
            } else {
                arrayText.put("<text6>", "");
                arrayText.put("<text7>", "");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NEKONFADR, KONFADR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text8>", result.getString("NEKONFADR"));
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    arrayText.put("<text_\u0441onf_addr>", ", " + result.getString("KONFADR"));
                } else {
                    arrayText.put("<text_\u0441onf_addr>", "");
                }
            } else {
                arrayText.put("<text8>", "");
                arrayText.put("<text_\u0441onf_addr>", "");
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        // If VBRS has no row or NAMESOZIVROD is empty, the cell keeps this prefix alone.
        String buf = "Кандидат на должность ";
        try {
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                if (result.getString("NAMESOZIVROD")!= null && !"".equals(result.getString("NAMESOZIVROD"))) {
                    buf = buf + result.getString("NAMESOZIVROD");
                }
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arrayTableCell.put("<cell1>", buf);
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        // This report fills no row tables, so an empty map is returned.
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<String, ArrayList<ArrayList<String>>>();
        return arrayTableRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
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
        // The running number is not reset per region. If the first region has 3 signatories, the
        // second region starts at 4.
        int nRow = 1;
        try {
            ArrayList<SignatoryList> dataList = new ArrayList<>();
            ArrayList<String> row = new ArrayList<>();
            row.add("№ п/п");
            // The header wording depends on SUBJCOD. The third column must match the per-SUBJCOD
            // text built for data rows further down.
            if ("16".equals(SUBJCOD) || "61".equals(SUBJCOD)) {
                row.add("Фамилия, имя, отчество депутата представительного органа муниципального образования");
            } else {
                if ("94".equals(SUBJCOD)) {
                    row.add("Фамилия, имя и отчество\nдепутата представительного органа внутригородского муниципального образования города Севастополя");
                } else {
                    row.add("Фамилия, имя, отчество депутата представительного органа муниципального образования, главы муниципального образования");
                }
            }
            row.add("Дата рождения");
            if ("62".equals(SUBJCOD)) {
                row.add("Наименование представительного органа муниципального образования (с указанием наименования муниципального образования), наименование должности главы муниципального образования                  (с указанием наименования муниципального образования)");
            } else if ("60".equals(SUBJCOD)) {
                row.add("Статус лица: депутат представительного органа муниципального образования с указанием наименования представительного органа, глава муниципального образования с указанием наименования должности, с указанием наименования муниципального образования, где осуществляют свои полномочия депутат представительного органа муниципального образования или избранный на муниципальных выборах глава муниципального образования");
            } else {
                if ("16".equals(SUBJCOD)) {
                    row.add("Наименование представительного органа муниципального образования (с указанием наименования муниципального образования)");
                } else {
                    if ("61".equals(SUBJCOD)) {
                        row.add("Наименование представительного органа муниципального образования");
                    } else {
                        if ("94".equals(SUBJCOD)) {
                            row.add("Наименование представительного органа внутригородского муниципального образования города Севастополя (с указанием наименования внутригородского муниципального образования города Севастополя)");
                        } else {
                            row.add("Наименование представительного органа муниципального образования, наименование должности главы муниципального образования");
                        }
                    }
                }
            }
            // Only the subjects flagged in the constructor get a fifth column. The numbering row
            // and every data row add a matching cell so all rows keep the same width.
            if (bFolderColumn) {
                row.add("№ папки и № листа поддержки кандидата, на котором содержится соответствующая подпись   \n---/---\n");
            }
            // Only this first table holds the header row. Tables created after each region start
            // with the column-number row instead.
            SignatoryList signatory = new SignatoryList();
            signatory.getDataListTables().add(row);
            // One SignatoryList is built per distinct NAMTERR1, in name order. The outer result
            // set stays open while the inner queries run on the same connection.
            preparedStatement = connection.prepareStatement("SELECT DISTINCT NAMTERR1 FROM T_305 WHERE IDUNION=? ORDER BY NAMTERR1");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();

            while (result.next()) {
                row = new ArrayList<>();
                // Column-number row, 1 to 4, or 1 to 5 with the folder column. It is added at the
                // top of every region's table.
                row.add("1");
                row.add("2");
                row.add("3");
                row.add("4");
                if (bFolderColumn) {
                    row.add("5");
                }
                signatory.getDataListTables().add(row);

                String buf = result.getString("NAMTERR1");
                signatory.setNameRegion(buf);

                // This order decides the running numbers within a region: second-level territory,
                // then VIDDOLJ, then name.
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, NAMEORGVL, NAMTERR2, DOLJ "
                        + "FROM T_305 "
                        + "WHERE NAMTERR1=? AND IDUNION=? "
                        + "ORDER BY NAMTERR1, NAMTERR2, VIDDOLJ, FAM, IMIA, OTCH");
                preparedStatement.setString(1, result.getString("NAMTERR1"));
                preparedStatement.setString(2, unionID);
                ResultSet result2 = preparedStatement.executeQuery();
                while (result2.next()) {
                    row = new ArrayList<>();
                    row.add(String.valueOf(nRow));
                    nRow++;

                    buf = "";
                    if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM"))) {
                        buf = buf + result2.getString("FAM");
                    }
                    if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA"))) {
                        buf = buf + " " + result2.getString("IMIA");
                    }
                    if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH"))) {
                        buf = buf + " " + result2.getString("OTCH");
                    }
                    row.add(buf);

                    if (result2.getString("DATEROJ") != null && !"".equals(result2.getString("DATEROJ"))) {
                        row.add(RU_DATE.format(result2.getDate("DATEROJ")));
                    } else {
                        row.add("");
                    }

                    String nameOrgVl = "";
                    String nameTerr2 = "";
                    String dolj = "";
                    if (result2.getString("NAMEORGVL") != null && !"".equals(result2.getString("NAMEORGVL"))) {
                        nameOrgVl = result2.getString("NAMEORGVL");
                    }
                    if (result2.getString("NAMTERR2") != null && !"".equals(result2.getString("NAMTERR2"))) {
                        nameTerr2 = result2.getString("NAMTERR2");
                    }
                    if (result2.getString("DOLJ") != null && !"".equals(result2.getString("DOLJ"))) {
                        dolj = result2.getString("DOLJ");
                    }
                    // For "62" with a NAMTERR2 the cell is "NAMEORGVL, NAMTERR2". For "62" without
                    // one, the final branch applies: "NAMEORGVL, NAMTERR1, ". The region name
                    // comes from the outer cursor, which still points at this region.
                    if ("62".equals(SUBJCOD) && !nameTerr2.isEmpty()) {
                        buf = nameOrgVl + ", " + nameTerr2;
                    } else if ("60".equals(SUBJCOD)) {
                        buf = dolj + ", " + result.getString("NAMTERR1") + ", " + nameTerr2;
                    } else {
                        buf = nameOrgVl + ", " + result.getString("NAMTERR1") + ", " + nameTerr2;
                    }
                    row.add(buf);

                    if (bFolderColumn) {
                        // Left blank for the folder and sheet number.
                        row.add("");
                    }
                    signatory.getDataListTables().add(row);
                }
                // Closes only the inner statement. The field no longer points at the outer one.
                preparedStatement.close();
                dataList.add(signatory);
                // A fresh object for the next region, so tables do not share rows.
                signatory = new SignatoryList();
            }
            // The outer statement is reached through its result set, because the preparedStatement
            // field was overwritten by the inner queries.
            result.getStatement().close();
            // Always put under "<tablist>", as an empty list when T_305 has no rows for this
            // union.
            arrayTabList.put("<tablist>", dataList);

        } catch (SQLException ex) {
            Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayMachine = new TreeMap<>();
        return arrayMachine;
    }

}

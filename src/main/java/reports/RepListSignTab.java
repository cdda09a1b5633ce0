/*
 * Collects the data for a support-signature-list report about one union record keyed by unionID.
 * The constructor reads T_UNION and VBRS to fill IDVBR, IDPERSONA and SUBJCOD, and it must run
 * before extractText and extractRows, which bind those values into their own queries. extractText
 * returns a map from template placeholders such as "<cand_fio>" to candidate and campaign text,
 * and extractRows turns every T_305 record into one table row stored under "<row>". All queries
 * reuse the shared preparedStatement and result fields, so calls on one instance should not
 * overlap.
 */
package reports;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Only extractText and extractRows return data; the other extract methods return null.
 */
public class RepListSignTab implements ReportInterface {
    /**
     * Day of month without a leading zero; it is used together with date2 to write a birth date.
     */
    SimpleDateFormat date1;
    /**
     * Month name and year. The month names come from RU_SYMBOLS, which the constructor sets up
     * before this format is created.
     */
    SimpleDateFormat date2;
    /**
     * Overwritten by every query in this class. Only the latest result set is held here.
     */
    ResultSet result;
    Connection connection;
    String unionID;
    /**
     * Filled by the constructor and left null when the union row is missing. A null value is then
     * bound as is in later queries.
     */
    String IDVBR;
    String IDPERSONA;
    String SUBJCOD;
    /**
     * Shared by all instances and returned unchanged by getFileOutput.
     */
    static String fileOutput = "Список_листов_поддержки_полный";
    /**
     * Replaced for each query. Each method closes it before it prepares the next statement.
     */
    PreparedStatement preparedStatement;


    /**
     * Runs two lookups in a chain: T_UNION gives IDVBR and IDPERSONA, then VBRS gives SUBJCOD for
     * that IDVBR. extractRows later checks SUBJCOD to pick its row layout.
     */
    public RepListSignTab(Connection connection, String unionID) throws Exception {
        this.connection = connection;
        this.unionID = unionID;
        // Sets the month names on RU_SYMBOLS before date2 is built, because SimpleDateFormat keeps
        // its own copy of the symbols it is given.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);

        try {
            this.preparedStatement = connection.prepareStatement("SELECT IDVBR, IDPERSONA FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            // Only the first matching row is read. If there is no row, both IDs stay null.
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();

            // Depends on the IDVBR found just above, so the order of the two queries matters.
            this.preparedStatement = connection.prepareStatement("SELECT SUBJCOD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();

            if (result.next()) {
                    SUBJCOD = result.getString("SUBJCOD");
            }
            preparedStatement.close();

        } catch (SQLException ex) {
            Logger.getLogger(RepListSignTab.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }

    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     * Builds a "FAM IMIA OTCH - " prefix for the union's person. IMIA and OTCH are added only when
     * they are non-empty. For example, FAM "Ivanov", IMIA "Ivan" and a null OTCH give "Ivanov Ivan
     * - ". It returns "" when no row is found or when SQL fails.
     */
    @Override
    public String getName() {
        try {
             // Finds the person again through a subquery on T_UNION, so it does not rely on the
             // IDPERSONA field set by the constructor.
             this.preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA a, "
                     + "(SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?) b WHERE a.IDPERSONA=b.IDPERSONA");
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
                 // The statement is closed here because the return below skips the close after the
                 // if block.
                 preparedStatement.close();
                 // The " - " separator is added only when a name was built.
                 if (buf != null && !"".equals(buf)) {
                     buf = buf + " - ";
                 }
                 return buf;
             }
             preparedStatement.close();
             return "";

         } catch (SQLException ex) {
             Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
             return "";
         }
    }

    /**
     * Fills the text placeholders in several queries. Most keys get "" when data is missing, so
     * the template marker is replaced by nothing and does not stay in the output.
     */
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<String, String>();
        try {
            // SUBJECT is the DIC value whose VNKOD equals the VBRS row's SUBJCOD, limited to
            // dictionary class IDCLS=1.
            this.preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD, (SELECT VALUE FROM DIC WHERE IDCLS=1 AND VNKOD=SUBJCOD) SUBJECT FROM VBRS "
                    + "WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<nam_soziv_rod>", result.getString("NAMESOZIVROD"));
                arrayText.put("<nam_subject>", result.getString("SUBJECT"));
            }
            else {
                arrayText.put("<nam_soziv_rod>", "");
                arrayText.put("<nam_subject>", "");
            }
            preparedStatement.close();

            this.preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // When no VBRS row is found, "<text_komiss>" is not added at all, unlike the keys
            // above, which get "".
            if (result.next()) {
                if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) {
                    // Puts "В " in front of the commission name; an empty name gives "".
                    String buf = "В " + result.getString("KOMISSORGNAMEVN");
                    arrayText.put("<text_komiss>", buf);
                }
                else {
                    arrayText.put("<text_komiss>", "");
                }
            }
            preparedStatement.close();

            this.preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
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
                arrayText.put("<cand_fio>", buf);

                // The value is checked as a string first, then read as a Date. The non-breaking
                // space keeps the day and the month together, as in "5", NBSP, then "<month>
                // 1980".
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    buf = date1.format(result.getDate("DATEROJ")) + "\u00a0" + date2.format(result.getDate("DATEROJ"));
                }
                else {
                    buf = "";
                }
                arrayText.put("<text_data_roz>", buf);
            }
            else {
                arrayText.put("<cand_fio>", "");
                arrayText.put("<text_data_roz>", "");
            }
            preparedStatement.close();

            // An empty result is stored as is. Anything else gets ", " in front so it can follow
            // the earlier text directly.
            String buf = Utils.generateCriminal(connection, unionID, IDPERSONA, "137", true, true);
            if ("".equals(buf)) {
                arrayText.put("<text_sudimost>", buf);
            }
            else {
                buf = ", " + buf;
                arrayText.put("<text_sudimost>", buf);
            }
            
            this.preparedStatement = connection.prepareStatement("SELECT PRAFFILIATEDWITHAGENT, PRPHISISAGENT, MESTORABCAND, NAMEIZBIROBJ, NEKONFADR, KONFADR, DOLJCAND FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // When the union row is missing, none of the six keys below are added.
            if (result.next()) {
                // NEKONFADR is stored without a prefix. The fragments after it start with ", " so
                // they can be joined in order, for example "region, address".
                if (result.getString("NEKONFADR") != null && !"".equals(result.getString("NEKONFADR"))) {
                    arrayText.put("<text_region_zhitelstva>", result.getString("NEKONFADR"));
                }
                else {
                    arrayText.put("<text_region_zhitelstva>", "");
                }
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    arrayText.put("<text_mesto_zhitelstva>", ", " + result.getString("KONFADR"));
                }
                else {
                    arrayText.put("<text_mesto_zhitelstva>", "");
                }
                // The affiliation flag is checked first. When both flags equal "1", only the
                // affiliation text is used.
                if (result.getString("PRAFFILIATEDWITHAGENT")!=null&&result.getString("PRAFFILIATEDWITHAGENT").equals("1")) {
                    arrayText.put("<text_inogent>", ", кандидат, аффилированный с иностранным агентом");
                }
                else if (result.getString("PRPHISISAGENT")!=null&&result.getString("PRPHISISAGENT").equals("1")) {
                    arrayText.put("<text_inogent>", ", иностранный агент");
                }
                else {
                    arrayText.put("<text_inogent>", "");
                }    
                if (result.getString("MESTORABCAND") != null&&!"".equals(result.getString("MESTORABCAND"))) {
                    arrayText.put("<text_mesto_raboti>", ", " + result.getString("MESTORABCAND"));
                }
                else {
                    arrayText.put("<text_mesto_raboti>", "");
                }
                if (result.getString("DOLJCAND")!=null&&!"".equals(result.getString("DOLJCAND"))) {
                    arrayText.put("<text_dolj>", ", " + result.getString("DOLJCAND"));
                }
                else {
                    arrayText.put("<text_dolj>", "");
                }
            }
            preparedStatement.close();

            this.preparedStatement = connection.prepareStatement("SELECT CODESUBJVIDV, NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // For "ПП" the association name is wrapped in quotes, and a quote is added only at
                // an end that lacks one. For example, Alpha becomes "избирательным объединением
                // \"Alpha\"", while \"Alpha\" is kept as it is.
                if ("ПП".equals(result.getString("CODESUBJVIDV"))) {
                    buf = "избирательным объединением ";
                    if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                        if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                            buf = buf + result.getString("NAMEIZBIROBJ");
                        }
                        else {
                            buf = buf + "\"" + result.getString("NAMEIZBIROBJ");
                        }
                        if (!buf.endsWith("\"")) {
                            buf = buf + "\"";
                        }
                    }
                    else {
                        // A missing name leaves only the phrase "избирательным объединением ".
                        buf = buf + "";
                    }
                    arrayText.put("<text_name_subj_vidv>", buf + "");
                }
                else if ("СМ".equals(result.getString("CODESUBJVIDV"))) {
                    arrayText.put("<text_name_subj_vidv>", "в порядке самовыдвижения");
                }
                else {
                    arrayText.put("<text_name_subj_vidv>","");
                }
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepSenatorsPet.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayText;
    }

    /**
     * Returns null. This report supplies no cell map.
     */
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        return null;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        return null;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        return null;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        return null;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        return null;
    }
    
    /**
     * Starts with all 11 flags true, since the loop flips Java's default false. It then reads the
     * template's first table and checks cells 1 to 10 of its third row. A flag becomes false when
     * the cell does not hold the expected marker. A matching cell is cleared only in the in-memory
     * document. Flag 0 is never checked and stays true.
     */
    private boolean[] getMissingColIndexes() {
        boolean[] res = new boolean[11];
        for (int i = 0; i < res.length; i++) {
            res[i] = !res[i];
        }
        try {
            FileInputStream fis = new FileInputStream(ListsForImportReport.fileInput);
            XWPFDocument document = new XWPFDocument(OPCPackage.open(fis));

            List<XWPFTable> tables = document.getTables();
            // Only the first table is checked. A document without tables throws here and ends up
            // in the catch below.
            XWPFTable table = tables.get(0);

            // Index 2 is the third row, because POI rows are zero-based.
            XWPFTableRow row = table.getRow(2);

            // Cell index n is matched against "<col" + (n+1) + ">". For example, cell 1 must read
            // "<col2>" and cell 10 must read "<col11>".
            if (!row.getCell(1).getText().equals("<col2>")) {
                res[1] = false;
            } else {
                row.getCell(1).setText("");
            }
            if (!row.getCell(2).getText().equals("<col3>")) {
                res[2] = false;
            } else {
                row.getCell(2).setText("");
            }
            if (!row.getCell(3).getText().equals("<col4>")) {
                res[3] = false;
            } else {
                row.getCell(3).setText("");
            }
            if (!row.getCell(4).getText().equals("<col5>")) {
                res[4] = false;
            } else {
                row.getCell(4).setText("");
            }
            if (!row.getCell(5).getText().equals("<col6>")) {
                res[5] = false;
            } else {
                row.getCell(5).setText("");
            }
            if (!row.getCell(6).getText().equals("<col7>")) {
                res[6] = false;
            } else {
                row.getCell(6).setText("");
            }
            if (!row.getCell(7).getText().equals("<col8>")) {
                res[7] = false;
            } else {
                row.getCell(7).setText("");
            }
            if (!row.getCell(8).getText().equals("<col9>")) {
                res[8] = false;
            } else {
                row.getCell(8).setText("");
            }
            if (!row.getCell(9).getText().equals("<col10>")) {
                res[9] = false;
            } else {
                row.getCell(9).setText("");
            }
            if (!row.getCell(10).getText().equals("<col11>")) {
                res[10] = false;
            } else {
                row.getCell(10).setText("");
            }

        } catch (Exception e) {
            Logger.getLogger(e.toString() + "\nВозможно, столбцы не пронумерованы");
        }
        return res;
    }
    
    /**
     * Produces one row per T_305 record in numpp order. The first column is a running number from
     * 1, not numpp. With SUBJCOD "52" each row has 6 cells; otherwise it has 11 cells. Both
     * layouts end with an empty cell.
     */
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {

        TreeMap<String, ArrayList<ArrayList<String>>> dataTableCol = new TreeMap<>();
        try {

            // All rows are added to this one SignatoryList's data list, which is then stored under
            // "<row>".
            SignatoryList signatory = new SignatoryList();
            
            // Counts rows for the first column and is increased once per record.
            int i = 1;
            
            this.preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, NAMEORGVL , NAMTERR1, NAMTERR2, VIDDOLJ, DOLJ, DATEPODP FROM T_305 WHERE IDUNION=? ORDER BY numpp");
            preparedStatement.setString(1, unionID);
            ResultSet rows = preparedStatement.executeQuery();
            while (rows.next()){
                ArrayList<String> row = new ArrayList<String>();
                row.add(Integer.toString(i));
                String buf = "";
                
                String sTerr1 = "";
                String sTerr2 = "";
                
                // sTerr1 is used both for the "52" organisation suffix and for the yes/no column.
                if (rows.getString("NAMTERR1") != null && !"".equals(rows.getString("NAMTERR1"))) {
                    sTerr1 = rows.getString("NAMTERR1");
                }
                    
                if (rows.getString("NAMTERR2") != null && !"".equals(rows.getString("NAMTERR2"))) {
                    // The trimmed copy is used only for the yes/no test. Cell 407 writes the raw
                    // value, so NAMTERR2 "  " gives a cell with "  " but counts as empty.
                    sTerr2 = rows.getString("NAMTERR2").trim();
                }
                
                
                // Name parts are joined with spaces. If FAM is missing, IMIA "Ivan" gives " Ivan"
                // with a leading space.
                if (rows.getString("FAM") != null && !"".equals(rows.getString("FAM"))) {
                    buf = buf + rows.getString("FAM");
                }
                if (rows.getString("IMIA") != null && !"".equals(rows.getString("IMIA"))) {
                    buf = buf + " " + rows.getString("IMIA");
                }
                if (rows.getString("OTCH") != null && !"".equals(rows.getString("OTCH"))) {
                    buf = buf + " " + rows.getString("OTCH");
                }
                row.add(buf);
                if (rows.getString("DATEROJ") != null && !"".equals(rows.getString("DATEROJ"))) {
                    // Dates are written with RU_DATE, not the day/month formats used in
                    // extractText.
                    row.add(RU_DATE.format(rows.getDate("DATEROJ")));
                }
                else {
                    row.add("");
                }
                
                buf = "";
                if (rows.getString("NAMEORGVL") != null && !"".equals(rows.getString("NAMEORGVL"))) {
                    buf = rows.getString("NAMEORGVL");
                }
                
                // For SUBJCOD "52" the territory goes in brackets after the organisation. For
                // example, "Org" and "Terr" give "Org (Terr)", and an empty territory gives "Org
                // ()".
                if("52".equals(SUBJCOD))
                    buf+=" ("+sTerr1+")";
                row.add(buf);
                
                if("52".equals(SUBJCOD))
                {
                    // In the "52" layout only one empty cell follows the organisation, and the
                    // territory, position and date columns are left out.
                    row.add("");
                }
                else {
                    row.add(sTerr1);
                    
                    if (rows.getString("NAMTERR2") != null && !"".equals(rows.getString("NAMTERR2"))) {
                        row.add(rows.getString("NAMTERR2"));
                    }
                    else {
                        row.add("");
                    }
                    
                    // "да" is written only when NAMTERR1 is set and the trimmed NAMTERR2 is empty.
                    // Both empty gives "нет".
                    if (sTerr2.equals("")&&!sTerr1.equals("")) {
                        row.add("да");
                    }
                    else {
                        row.add("нет");
                    }
                    
                    if (rows.getString("VIDDOLJ") != null && !rows.getString("VIDDOLJ").equals("")) {
                        row.add(rows.getString("VIDDOLJ"));
                    }
                    else {
                        row.add("");
                    }
                    
                    if (rows.getString("DOLJ") != null && !rows.getString("DOLJ").equals("") ) {
                        row.add(rows.getString("DOLJ"));
                    }
                    else {
                        row.add("");
                    }
                    if (rows.getString("DATEPODP") != null && !rows.getString("DATEPODP").equals("") ) {
                        row.add(RU_DATE.format(rows.getDate("DATEPODP")));
                    }
                    else {
                        row.add("");
                    }
                }
                // Every row, whatever its layout, ends with this empty cell.
                row.add("");
                

                signatory.getDataListTables().add(row);//добавляем строку в коллекцию строк таблиц подписных
                i++;
            }

            // Stored under the "<row>" key. An empty result still puts an empty list there.
            dataTableCol.put("<row>", signatory.getDataListTables());//получаем готовую коллекцию таблиц

            return dataTableCol;
            
        } catch (SQLException ex) {
            Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            preparedStatement.close();
        }
    }

    /**
     * Returns null. This report supplies no machine data.
     */
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception{
         return null;
    }
}

/*
 * Builds the data for a party-members list report from one union record: placeholder texts,
 * signatory cells, a main list of members and one sublist per territorial group. The constructor
 * resolves IDVBR from T_UNION and then reads settings from VBRS and DOCPARAMNASTR. It also sets
 * two flags saying whether T_148 has confirmed members outside groups (NUMRG 0) and inside groups.
 * extractText uses those flags to blank the group headings. extractLists and extractSubLists share
 * the nRow counter, so numbering runs on across both in the order they are called. The remaining
 * extract methods return empty maps.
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
 * Each extract method runs its own queries on the shared connection and returns a TreeMap keyed by
 * template placeholder; on SQLException it logs and rethrows it wrapped in Exception.
 */
public class RepPartyMembList implements ReportInterface {
    
    /**
     * Only stored and used here; nothing in this class closes the connection.
     */
    Connection connection;
    /**
     * Key used to filter T_UNION, T_148 and REGGR.
     */
    String unionID;
    /**
     * Stays null when T_UNION has no row for unionID, in which case the later lookups bind null.
     */
    String IDVBR;
    String UROVPROVED;
    /**
     * When this equals "23", each person line also gets the birth date.
     */
    String SUBJCOD;
    
    /**
     * Shared by all methods and reassigned by each query, so methods of one instance must not run
     * at the same time.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    
    /**
     * Static, so every instance reports the same output name through getFileOutput.
     */
    static String fileOutput = "Список членов партии";
    /**
     * Starts at 1 and is never reset, so an instance numbers persons only once; a second call
     * continues from the last number.
     */
    int nRow = 1;
    
    /**
     * True when T_148 has at least one confirmed (PRPP '1') person with NUMRG 0 for this union.
     */
    boolean isNAMENULLRG;
    /**
     * True when at least one confirmed person belongs to a nonzero group.
     */
    boolean isNAMETERRG;
    /**
     * Pattern passed to Utils.ParseTerrGroup to build each sublist heading.
     */
    String NAMETERRGROUPPROP;
    
    /**
     * The lookup order matters: IDVBR must be read first because the VBRS and DOCPARAMNASTR
     * queries bind it.
     */
    public RepPartyMembList(Connection connection, String unionID) throws Exception {
        this.connection = connection;
        this.unionID = unionID;
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) IDVBR = result.getString("IDVBR");
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT UROVPROVED, SUBJCOD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
               UROVPROVED = result.getString("UROVPROVED");
               SUBJCOD = result.getString("SUBJCOD");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT NAMETERRGROUPPROP FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // Defaults to an empty string when DOCPARAMNASTR has no row, so ParseTerrGroup is not
            // handed null from a missing row.
            if (result.next()) 
               NAMETERRGROUPPROP = result.getString("NAMETERRGROUPPROP");
            else
               NAMETERRGROUPPROP = "";
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT * FROM T_148 WHERE IDUNION=? AND NUMRG=0 AND PRPP='1'");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // Only existence is tested; next() on the first row is enough and the row contents are
            // ignored.
            isNAMENULLRG = result.next();
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT * FROM T_148 WHERE IDUNION=? AND NUMRG<>0 AND PRPP='1'");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            isNAMETERRG = result.next();
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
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
        
        // Each value is put under both a numbered key and a named key, so a template may use
        // either form.
        TreeMap<String, String> arrayText = new TreeMap<>();
        // Stays empty unless the commission name is non-empty.
        String buf = "";
        try {
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
               // For a commission name X the text becomes "В X"; a null or empty name leaves "".
               if (result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN"))) 
                  buf = "В " + result.getString("KOMISSORGNAMEVN");
            }
            preparedStatement.close();
            arrayText.put("<text0>", buf);
            arrayText.put("<text_komiss>", buf);
            
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
               // Keeps the unquoted name for the parent lookup below, while buf gets the quoted
               // form.
               String namIOUp = "";
               if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                  namIOUp = result.getString("NAMEIZBIROBJ");
                  // Adds double quotes at whichever ends lack them: Ab gives "Ab", "Ab gives "Ab",
                  // and "Ab" is kept as is.
                  if (result.getString("NAMEIZBIROBJ").startsWith("\"")) 
                    buf = result.getString("NAMEIZBIROBJ");
                  else
                    buf = "\"" + result.getString("NAMEIZBIROBJ");
                  if (!buf.endsWith("\"")) 
                    buf += "\"";
               } else
                  buf = "";
               arrayText.put("<text1>", buf);
               preparedStatement.close();
               
               // Finds the object named like namIOUp (compared trimmed and upper-cased), takes its
               // NUMREGUP, and returns the name of the object whose NUMREGOO equals it, i.e. its
               // parent entry.
               preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM IZBIROBJ, (SELECT NUMREGUP FROM IZBIROBJ WHERE TRIM(UPPER(NAMEIZBIROBJ))=TRIM(UPPER(?))) a WHERE NUMREGOO=a.NUMREGUP");
               preparedStatement.setString(1, namIOUp);
               result = preparedStatement.executeQuery();
               // With no parent row, the object's own name is used for <text_namioup>.
               if (result.next()) {
                  arrayText.put("<text_namioup>", result.getString("NAMEIZBIROBJ"));
               } else
                  arrayText.put("<text_namioup>", namIOUp);
            } else {
               arrayText.put("<text1>", "");
               arrayText.put("<text_namioup>", "");
            }
            // Closes either the parent-lookup statement or, when T_UNION had no row, the T_UNION
            // statement.
            preparedStatement.close();
            
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
               arrayText.put("<text3>", result.getString("NAMESOZIVROD"));
               arrayText.put("<text_namesozivrod>", result.getString("NAMESOZIVROD"));
            } else {
               arrayText.put("<text3>", "");
               arrayText.put("<text_namesozivrod>", "");
            }
            preparedStatement.close();
            
            preparedStatement = connection.prepareStatement("SELECT NAMESPISRG, NAMENULLRG, NAMETERRG FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text2>", result.getString("NAMESPISRG").toLowerCase());
                arrayText.put("<text_namespisrg>", result.getString("NAMESPISRG").toLowerCase());
                // Group headings are filled only when the constructor found members of that kind,
                // otherwise they are blanked so the template shows no empty heading.
                if (isNAMENULLRG) {
                   arrayText.put("<text4>", result.getString("NAMENULLRG"));
                   arrayText.put("<text_namenullrg>", result.getString("NAMENULLRG"));
                } else {
                   arrayText.put("<text4>", "");
                   arrayText.put("<text_namenullrg>", "");
                }
                if (isNAMETERRG) {
                   arrayText.put("<text5>", result.getString("NAMETERRG"));
                   arrayText.put("<text_nameterrg>", result.getString("NAMETERRG"));
                } else {
                   arrayText.put("<text5>", "");
                   arrayText.put("<text_nameterrg>", "");
                }
            } else {
                arrayText.put("<text2>", "");
                arrayText.put("<text4>", "");
                arrayText.put("<text5>", "");
                arrayText.put("<text_namespisrg>", "");
                arrayText.put("<text_namenullrg>", "");
                arrayText.put("<text_nameterrg>", "");
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayText;
    }
    
    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        
        // Signatory post and full name, each reduced to "" when null or empty, under both numbered
        // and named keys.
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        try {
            preparedStatement = connection.prepareStatement("SELECT DOLJPR, FIOPR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
               if (result.getString("DOLJPR") != null && !"".equals(result.getString("DOLJPR"))) {
                  arrayTableCell.put("<cell1>", result.getString("DOLJPR"));
                  arrayTableCell.put("<cell_dolj>", result.getString("DOLJPR"));
               } else {
                  arrayTableCell.put("<cell1>", "");
                  arrayTableCell.put("<cell_dolj>", "");
               }
               if (result.getString("FIOPR") != null && !"".equals(result.getString("FIOPR"))) {
                  arrayTableCell.put("<cell2>", result.getString("FIOPR"));
                  arrayTableCell.put("<cell_fio>", result.getString("FIOPR"));
               } else {
                  arrayTableCell.put("<cell2>", "");
                  arrayTableCell.put("<cell_fio>", "");
               }
            }
            else
            {
               // No union row still yields all four keys, so the template placeholders are always
               // replaced.
               arrayTableCell.put("<cell1>", "");
               arrayTableCell.put("<cell2>", "");
               arrayTableCell.put("<cell_dolj>", "");
               arrayTableCell.put("<cell_fio>", "");
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayTableCell;
    }
    
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        
        // No tabular rows for this report; the empty map keeps the interface contract.
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }
    
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        
        // No sub-rows for this report.
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }
    
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        try {
            PersonsList candidates = new PersonsList();
            
            // Only checks whether the union has any registered groups in REGGR.
            preparedStatement = connection.prepareStatement("SELECT * FROM REGGR WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // With groups, the main list takes only NUMRG 0 members, since grouped members appear
            // in extractSubLists; without groups it takes every confirmed member.
            if (result.next()) 
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, NUMCANDRG, DATEROJ FROM T_148, PERSONA WHERE NUMRG=0 AND T_148.IDPERSONA=PERSONA.IDPERSONA AND IDUNION=? AND PRPP='1' ORDER BY NUMCANDRG");
            else   
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, NUMCANDRG, DATEROJ FROM T_148, PERSONA WHERE T_148.IDPERSONA=PERSONA.IDPERSONA AND IDUNION=? AND PRPP='1' ORDER BY NUMCANDRG");
            // preparedStatement already points to the new query, so the REGGR statement is closed
            // through its result set.
            result.getStatement().close();
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                // With nRow 3, surname A, first name B, patronymic C and NUMCANDRG 5, the line is
                // "3. A B C, № 5"; empty name parts are skipped.
                String buf = String.valueOf(nRow) + ".";
                nRow ++;
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) 
                    buf += " " + result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) 
                    buf += " " + result.getString("IMIA");
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) 
                    buf += " " + result.getString("OTCH");
                // The date goes before the candidate number and is formatted with RU_DATE.
                if ("23".equals(SUBJCOD)) 
                   buf += ", " + RU_DATE.format(result.getDate("DATEROJ"));
                if (result.getString("NUMCANDRG") != null && !"".equals(result.getString("NUMCANDRG"))) 
                    buf += ", № " + result.getString("NUMCANDRG");
                // All lines go into one PersonsList, stored under "<list>" as a single-element
                // list.
                candidates.getDataLists().add(buf);
            }
            preparedStatement.close();
            dataList.add(candidates);
            
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }
    
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        try {
                // Returns one row per distinct nonzero group number that has a matching REGGR
                // entry for the union, in ascending number order.
                preparedStatement = connection.prepareStatement("SELECT DISTINCT T.NUMRG, R.NAMEREGGR, R.IDRG FROM T_148 T, REGGR R WHERE R.NUMREGR=T.NUMRG AND R.IDUNION=T.IDUNION AND T.NUMRG<>0 AND T.IDUNION=? ORDER BY T.NUMRG");
                preparedStatement.setString(1, unionID);
                result = preparedStatement.executeQuery();
                while (result.next()) {
                    PersonsList candidates = new PersonsList();
                    // The heading is built from the naming pattern, the group name and its number.
                    candidates.setNumRG(Utils.ParseTerrGroup(NAMETERRGROUPPROP, result.getString("NAMEREGGR"), result.getString("NUMRG")));
                    // preparedStatement is reassigned here while the outer result set stays open;
                    // the outer statement is closed only after the loop, through
                    // result.getStatement().
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, NUMCANDRG, DATEROJ FROM T_148, PERSONA WHERE NUMRG=? AND T_148.IDPERSONA=PERSONA.IDPERSONA AND IDUNION=? AND PRPP='1' ORDER BY NUMCANDRG");
                    preparedStatement.setString(1, result.getString("NUMRG"));
                    preparedStatement.setString(2, unionID);
                    // A separate result set keeps the outer group iteration intact.
                    ResultSet result2 = preparedStatement.executeQuery();
                    while (result2.next()) {
                        // Numbering continues from nRow, following on from whatever extractLists
                        // already numbered.
                        String buf = String.valueOf(nRow) + ".";
                        nRow ++;
                        if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM"))) 
                            buf += " " + result2.getString("FAM");
                        if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA"))) 
                            buf += " " + result2.getString("IMIA");
                        if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH"))) 
                            buf += " " + result2.getString("OTCH");
                        if ("23".equals(SUBJCOD)) 
                           buf += ", " + RU_DATE.format(result2.getDate("DATEROJ"));
                        if (result2.getString("NUMCANDRG") != null && !"".equals(result2.getString("NUMCANDRG"))) 
                            buf += ", № " + result2.getString("NUMCANDRG");
                        candidates.getDataLists().add(buf);
                    }
                    preparedStatement.close();
                    // A group with no confirmed members still adds a PersonsList with a heading
                    // and no lines.
                    dataList.add(candidates);
                }
                result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepPartyMembList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        // "<sublist>" holds one PersonsList per group in group-number order.
        arraySublists.put("<sublist>", dataList);
        return arraySublists;
    }
    
    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        
        // No signatory tables for this report.
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }
    
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        
        // No Machine entries for this report.
        TreeMap<String, ArrayList<Machine>> arrayMachine = new TreeMap<>();
        return arrayMachine;
    }
}

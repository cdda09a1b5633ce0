/*
 * Builds the data for a tabular report about one union record. The constructor resolves the
 * election id and the person id from T_UNION, and the subject code from VBRS. extractText then
 * fills template placeholders with the candidate's name, birth date, residence, workplace,
 * conviction text and nominating body. extractRows emits one numbered row per matching T_DOVERUPOL
 * entry. Every query reuses the preparedStatement and result fields, so one instance must not run
 * two methods at the same time. extractText depends on the ids the constructor loaded.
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

public class RepSenatorsTab implements ReportInterface {

    /**
     * Day-of-month format with no leading zero, so a day of 5 prints as "5" rather than "05";
     * extractText joins it to date2 with a non-breaking space.
     */
    SimpleDateFormat date1;
    SimpleDateFormat date2;
    ResultSet result;
    Connection connection;
    String unionID;
    String IDVBR;
    String IDPERSONA;
    String SUBJCOD;
    /**
     * Static, so it is shared by every instance; getFileOutput returns it unchanged.
     */
    static String fileOutput = "Список_кандидатур_в_сенаторы_табличный ";
    PreparedStatement preparedStatement;

    /**
     * Loads IDVBR and IDPERSONA for the given union, then SUBJCOD for that election. When a query
     * finds no row, the field stays null and the next query binds null. An SQLException is logged
     * and rethrown wrapped in a plain Exception.
     */
    public RepSenatorsTab(Connection connection, String unionID) throws Exception {
        this.connection = connection;
        this.unionID = unionID;
        // Puts the month names into the shared RU_SYMBOLS before date2 is built, so the "MMMM"
        // pattern uses them; every other user of RU_SYMBOLS sees the change too.
        ReportInterface.RU_SYMBOLS.setMonths(ReportInterface.RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", ReportInterface.RU_SYMBOLS);
        try {
            preparedStatement = connection.prepareStatement("SELECT IDVBR, IDPERSONA FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
            preparedStatement = connection.prepareStatement("SELECT SUBJCOD FROM VBRS WHERE IDVBR=?");
            // Uses the election id from the first query, so the two queries must run in this
            // order.
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                SUBJCOD = result.getString("SUBJCOD");
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepSenatorsTab.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    /**
     * Joins surname, given name and patronymic with single spaces, skipping null or empty parts,
     * and appends " - " when anything was found. For example, FAM "Fam", an empty IMIA and OTCH
     * "Otch" give "Fam Otch - ". Returns an empty string when there is no row or an SQL error
     * occurs.
     */
    @Override
    public String getName() {
        try {
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA a, (SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?) b WHERE a.IDPERSONA=b.IDPERSONA");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = "";
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf += result.getString("FAM");
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                if (buf != null && !"".equals(buf)) {
                    buf += " - ";
                }
                preparedStatement.close();
                return buf;
            } else {
                preparedStatement.close();
                return "";
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    /**
     * Returns placeholder-to-text pairs for the template. Each lookup closes its statement before
     * the next lookup reassigns the shared field. Some keys are added only when their query
     * returns a row.
     */
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        try {
            //наименование созыва, рода выборов, субъекта выборов
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD, (SELECT VALUE FROM DIC WHERE IDCLS=1 AND VNKOD=SUBJCOD) SUBJECT FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // When the election row is missing, both keys are still put as empty strings, so the
            // template gets blanks instead of unreplaced tags.
            if (result.next()) {
                arrayText.put("<nam_soziv_rod>", result.getString("NAMESOZIVROD"));
                arrayText.put("<nam_subject>", result.getString("SUBJECT"));
            } else {
                arrayText.put("<nam_soziv_rod>", "");
                arrayText.put("<nam_subject>", "");
            }
            preparedStatement.close();

            //организация
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            // The commission name gets the "В " prefix only when it is non-empty. When VBRS has no
            // row, <text_komis> is not put at all.
            if (result.next()) {
                if (result.getString("KOMISSORGNAMEVN") != null && (!"".equals(result.getString("KOMISSORGNAMEVN")))) {
                    String buf = "В " + result.getString("KOMISSORGNAMEVN");
                    arrayText.put("<text_komis>", buf);
                } else {
                    arrayText.put("<text_komis>", "");
                }
            }
            preparedStatement.close();
            //Ф.И.О. кандидата, дата рождения
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                String buf = "";
                if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                    buf += result.getString("FAM");
                }
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                // Built the same way as getName but without the trailing " - ".
                arrayText.put("<cand_fio>", buf);
                // Tested as a string for null or empty, then read as a date. The result is the
                // day, a non-breaking space, then the month name and year, so the line cannot
                // break between day and month.
                if (result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ"))) {
                    buf = date1.format(result.getDate("DATEROJ")) + "\u00a0" + date2.format(result.getDate("DATEROJ"));
                } else {
                    buf = "";
                }
                arrayText.put("<text_data_rozh>", buf);

            } else {
                arrayText.put("<cand_fio>", "");
                arrayText.put("<text_data_rozh>", "");
            }
            preparedStatement.close();
            //судимость
            String buf = Utils.generateCriminal(connection, unionID, IDPERSONA, "137", true, true);
            if (!"".equals(buf)) {
                buf = ", " + buf;
            }
            arrayText.put("<text_sudimost>", buf);
            //данные о кандидате
            preparedStatement = connection.prepareStatement("SELECT PRAFFILIATEDWITHAGENT, PRPHISISAGENT, MESTORABCAND, NAMEIZBIROBJ, NEKONFADR, KONFADR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            // When T_UNION has no row, none of the four keys below is put.
            if (result.next()) {
                if (result.getString("NEKONFADR") != null && !"".equals(result.getString("NEKONFADR"))) {
                    arrayText.put("<text_region_zhitelstva>", result.getString("NEKONFADR"));

                } else {
                    arrayText.put("<text_region_zhitelstva>", "");
                }
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    // The leading ", " lets this text follow the region directly; an empty value
                    // adds nothing.
                    arrayText.put("<text_mesto_zhitelstva>", ", " + result.getString("KONFADR"));
                } else {
                    arrayText.put("<text_mesto_zhitelstva>", "");
                }
                // The affiliation flag is checked first, so when both flags are "1" only the
                // affiliation text is used. Any value other than "1", including null, counts as
                // unset.
                if (result.getString("PRAFFILIATEDWITHAGENT") != null && result.getString("PRAFFILIATEDWITHAGENT").equals("1")) {
                    arrayText.put("<text_inogent>", ", кандидат, аффилированный с иностранным агентом");
                } else if (result.getString("PRPHISISAGENT") != null && result.getString("PRPHISISAGENT").equals("1")) {
                    arrayText.put("<text_inogent>", ", иностранный агент");
                } else {
                    arrayText.put("<text_inogent>", "");
                }
                if (result.getString("MESTORABCAND") != null && !"".equals(result.getString("MESTORABCAND"))) {
                    arrayText.put("<text_mesto_rab>", ", " + result.getString("MESTORABCAND"));
                } else {
                    arrayText.put("<text_mesto_rab>", "");
                }
            }
            preparedStatement.close();

            // Queries T_UNION again, this time for the nominator code and the association name.
            preparedStatement = connection.prepareStatement("SELECT CODESUBJVIDV, NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // For code "ПП" the name is wrapped in double quotes unless it already has them.
                // For example, Party becomes "Party", "Party" stays unchanged, and "Party gets a
                // closing quote. When the name is empty, only the prefix is put.
                if ("ПП".equals(result.getString("CODESUBJVIDV"))) {
                    buf = "избирательным объединением ";
                    if (result.getString("NAMEIZBIROBJ") != null && !"".equals(result.getString("NAMEIZBIROBJ"))) {
                        if (result.getString("NAMEIZBIROBJ").startsWith("\"")) {
                            buf += result.getString("NAMEIZBIROBJ");
                        } else {
                            buf += "\"" + result.getString("NAMEIZBIROBJ");
                        }
                        if (!buf.endsWith("\"")) {
                            buf = buf + "\"";
                        }
                    } else {
                        buf += "";
                    }
                    arrayText.put("<text_name_subj_vidv>", buf);
                } else if ("СМ".equals(result.getString("CODESUBJVIDV"))) {
                    arrayText.put("<text_name_subj_vidv>", "в порядке самовыдвижения");
                } else {
                    arrayText.put("<text_name_subj_vidv>", "");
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
     * This report supplies no data for this section, so callers get null here. The same holds for
     * every other extract method below except extractRows.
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
     * Returns, under the key "<row>", one five-cell row per T_DOVERUPOL entry with shifr 376 for
     * this union, ordered by numpp. The cells are the sequence number, full name, birth date in
     * RU_DATE format, NEKONFADR, and workplace joined with position.
     */
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> dataTableCol = new TreeMap<>();

        try {
            // Used here only as a container for rows; its list is what goes into the map.
            SignatoryList signatory = new SignatoryList();
            //кандидатуры в списке
            int i = 1;
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, NEKONFADR, MESTORAB, DOLRAB "
                    + "FROM T_DOVERUPOL where shifr=376 AND IDUNION=? ORDER BY numpp");
            preparedStatement.setString(1, unionID);
            ResultSet result2 = preparedStatement.executeQuery();
            ArrayList<String> row;
            while (result2.next()) {
                row = new ArrayList<>();
                // The counter starts at 1 and grows with each fetched row, independent of numpp,
                // so the numbering has no gaps.
                row.add(Integer.toString(i));
                String buf = "";
                if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM"))) {
                    buf += result2.getString("FAM");
                }
                if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA"))) {
                    buf += " " + result2.getString("IMIA");
                }
                if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH"))) {
                    buf += " " + result2.getString("OTCH");
                }
                row.add(buf);
                if (result2.getString("DATEROJ") != null && !"".equals(result2.getString("DATEROJ"))) {
                    row.add(ReportInterface.RU_DATE.format(result2.getDate("DATEROJ")));
                } else {
                    row.add("");
                }
                if (result2.getString("NEKONFADR") != null && !"".equals(result2.getString("NEKONFADR"))) {
                    row.add(result2.getString("NEKONFADR"));
                } else {
                    row.add("");
                }

                buf = "";
                // Workplace and position are joined with ", ". For example, "Works" and "Head"
                // give "Works, Head"; a position alone gives "Head" and a workplace alone gives
                // "Works".
                if (result2.getString("MESTORAB") != null && !"".equals(result2.getString("MESTORAB"))) {
                    buf = result2.getString("MESTORAB");
                }
                if (result2.getString("DOLRAB") != null && !"".equals(result2.getString("DOLRAB"))) {
                    if (buf != "") {
                        buf += ", ";
                    }
                    buf += result2.getString("DOLRAB");
                }
                row.add(buf);
                signatory.getDataListTables().add(row);
                i++;
            }
            // When no entries match, "<row>" maps to an empty list.
            dataTableCol.put("<row>", signatory.getDataListTables());
        } catch (SQLException ex) {
            Logger.getLogger(RepSignList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            // Runs on both success and failure, after the catch has rethrown.
            preparedStatement.close();
        }
        return dataTableCol;

    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        return null;

    }
}

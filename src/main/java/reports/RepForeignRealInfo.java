/*
 * Builds the data for a report on foreign real estate and related use agreements: text fragments,
 * single table cells and two row tables, each keyed by a template tag such as <text1>, <cell8> or
 * <row1>. The constructor works out from one person ID whether the person is listed in PERSONA_RO,
 * and then looks up the declaration ID (IDDI) and the election ID (IDVBR). The extract methods
 * query the declaration tables with those IDs. Every method reuses one connection and the shared
 * statement and result fields, so calls on one instance must not overlap. extractRows sets a flag
 * that extractCells reads, so the total in <cell8> depends on extractRows running first.
 */
package reports;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Сведения о ЗАРУБЕЖНОЙ недвижимости - Форма 332
 */
public class RepForeignRealInfo implements ReportInterface {

    /**
     * Shared cursor that each method reassigns for its current query. extractRows keeps this
     * cursor open over the first table while it runs its nested queries through result2.
     */
    ResultSet result;
    /**
     * Connection supplied by the caller. It is only read here and never closed by this class.
     */
    Connection connection;
    String unionID;
    /**
     * Election ID taken from T_UNION in the constructor. It stays null if no union row matches,
     * and extractText then passes that null into the VBRS query.
     */
    String IDVBR;
    /**
     * Declaration ID that every T_DI_332 and T_DI_339 query filters on. It is "0" when no T_DI row
     * was found, so those queries then return whatever rows are stored under "0".
     */
    String IDDI;
    String IDPERSONA;
    String SHIFR;
    /**
     * True unless the constructor finds IDPERSONA in PERSONA_RO. The flag decides whether names
     * and shares come from the PERSONA side or the PERSONA_RO side, and whether the EX-prefixed
     * share columns are used.
     */
    boolean isCandidate = true;
    /**
     * Only "1" and "2" pick a query in extractCells and extractRows. "1" joins T_UNION with
     * PERSONA, and "2" joins the table T_<SHIFR> with PERSONA by both union and person.
     */
    String typeElection;
    /**
     * Single statement slot shared by all methods. Each query closes it before the next one is
     * prepared in the same slot.
     */
    PreparedStatement preparedStatement;
    /**
     * Static, so every instance reports the same output file name.
     */
    static String fileOutput = "Зарубежное имущество";
    /**
     * Set to true only by extractRows, when the first table has no rows. extractCells then leaves
     * <cell8> blank instead of printing a zero total.
     */
    boolean isPropEmpty = false;

    /**
     * Runs three lookups in a fixed order: the role check, then the declaration ID (which needs
     * isCandidate), then the election ID. Any SQLException is logged and rethrown wrapped in a
     * plain Exception, so construction fails as a whole.
     */
    public RepForeignRealInfo(Connection connection, String unionID, String IDPERSONA, String SHIFR, String typeElection) throws Exception {
        this.connection = connection;
        this.unionID = unionID;
        this.IDPERSONA = IDPERSONA;
        this.SHIFR = SHIFR;
        this.typeElection = typeElection;
        try {
            // The ID is looked up as an IDPERSONARO. A hit means the same ID names a PERSONA_RO
            // row, and the object then treats the person as a non-candidate.
            preparedStatement = connection.prepareStatement("SELECT IDPERSONARO FROM PERSONA_RO WHERE IDPERSONARO=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // A matching row with a null IDPERSONARO leaves isCandidate true, the same as no
                // row at all.
                if (result.getString("IDPERSONARO") != null) {
                    isCandidate = false;
                }
            }
            preparedStatement.close();
            if (isCandidate) {
                // For a candidate, only a T_DI row with no IDPERSONARO counts. This excludes
                // declarations that belong to PERSONA_RO people linked to the same IDPERSONA.
                preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDPERSONA=? AND IDPERSONARO IS NULL");
            } else {
                preparedStatement = connection.prepareStatement("SELECT IDDI FROM T_DI WHERE IDPERSONARO=?");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            // Only the first matching T_DI row is used. If there are several, which one wins
            // depends on the database's row order, because the query has no ORDER BY.
            if (result.next() && result.getString("IDDI") != null) {
                IDDI = result.getString("IDDI");
            } else {
                IDDI = "0";
            }
            preparedStatement.close();
            // IDVBR comes from the union, not from the person. Only extractText reads it.
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        String buf;
        try {
            if (isCandidate) {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            } else {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA_RO WHERE IDPERSONARO=?");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM");
                // Name and patronymic are each added with a leading space only when they are
                // non-empty. For example, FAM "A", IMIA "B" and an empty OTCH give "A B".
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                // The " - " separator is added only after a non-empty name, so an empty result
                // stays "" rather than " - ".
                if (buf != null && !"".equals(buf)) {
                    buf += " - ";
                }
                preparedStatement.close();
            } else {
                preparedStatement.close();
                return "";
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
        return buf;
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "";
        try {
            if (isCandidate) {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA=?");
            } else {
                // For a non-candidate, the name is taken from PERSONA through the IDPERSONA stored
                // on the PERSONA_RO row, whereas getName reads PERSONA_RO itself.
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM PERSONA WHERE IDPERSONA IN (SELECT IDPERSONA FROM PERSONA_RO WHERE IDPERSONARO=?)");
            }
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                arrayText.put("<text1>", buf);
                arrayText.put("<text_fio>", buf);
            } else {
                arrayText.put("<text1>", "");
                arrayText.put("<text_fio>", "");
            }
            preparedStatement.close();

            buf = "";
            preparedStatement = connection.prepareStatement("SELECT VIDVIBREF, NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // The office text is built only when NAMESOZIVROD is present. A VIDVIBREF other
                // than "1" or "2" leaves buf as "", and that empty string is still stored rather
                // than the blank line.
                if (result.getString("NAMESOZIVROD") != null && !"".equals(result.getString("NAMESOZIVROD"))) {
                    if ("1".equals(result.getString("VIDVIBREF"))) {
                        buf = "на должность " + result.getString("NAMESOZIVROD");
                    } else {
                        if ("2".equals(result.getString("VIDVIBREF"))) {
                            buf = "в депутаты " + result.getString("NAMESOZIVROD");
                        }
                    }
                    arrayText.put("<text2>", buf);
                    arrayText.put("<text_namesozivrod>", buf);
                } else {
                    arrayText.put("<text2>", "\nв (на) ______________________________________________________________________________________");
                    arrayText.put("<text_namesozivrod>", "\nв (на) ______________________________________________________________________________________");
                }
            } else {
                arrayText.put("<text2>", "\nв (на) ______________________________________________________________________________________");
                arrayText.put("<text_namesozivrod>", "\nв (на) ______________________________________________________________________________________");
            }
            preparedStatement.close();

            // Uses the same filter as the first table in extractRows (SHIFRREALTY 332, PRNOTRF 1,
            // this IDDI) and the same NUMPP order. This keeps the income sources aligned with the
            // property rows.
            preparedStatement = connection.prepareStatement("SELECT INCTRADE, DEFINCTRADE, SUMMAYEARS FROM T_DI_332 WHERE SHIFRREALTY=332 AND PRNOTRF=1 AND IDDI=? ORDER BY NUMPP");
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            String buf1 = "";
            String buf2 = "";
            int i = 0;
            while (result.next()) {
                // The "; " separator is added for every row after the first, even if that row
                // contributes nothing. For example, a first row with no source and a second with
                // source X give "; X".
                if (i > 0) {
                    buf1 += "; ";
                }
                // DEFINCTRADE takes precedence over INCTRADE. A row with both empty adds only its
                // separator.
                if (result.getString("DEFINCTRADE") != null && !"".equals(result.getString("DEFINCTRADE"))) {
                    buf1 += result.getString("DEFINCTRADE");
                } else if (result.getString("INCTRADE") != null && !"".equals(result.getString("INCTRADE"))) {
                    buf1 += result.getString("INCTRADE");
                }
                if (i > 0) {
                    buf2 += "; ";
                }
                // The amount is formatted by Utils.DecToStr and followed by " рублей". Amounts
                // join in row order with the same separator rule as the sources.
                if (result.getString("SUMMAYEARS") != null && !"".equals(result.getString("SUMMAYEARS"))) {
                    buf2 += Utils.DecToStr(result.getBigDecimal("SUMMAYEARS"), true, true) + " рублей";
                }
                i++;
            }
            preparedStatement.close();
            // The placeholder is used only when no row added any text, so two rows with empty
            // sources still produce "; " rather than the blank line.
            if (!"".equals(buf1)) {
                arrayText.put("<text3>", buf1);
                arrayText.put("<text_istdohod>", buf1);
            } else {
                arrayText.put("<text3>", "___________________________________________________________________________________________\n_____________________________________________________________________________________________________");
                arrayText.put("<text_istdohod>", "____________________________________________________________________________________________\n_____________________________________________________________________________________________________");
            }
            if (!"".equals(buf2)) {
                arrayText.put("<text4>", buf2);
                arrayText.put("<text_sumdohod>", buf2);
            } else {
                arrayText.put("<text4>", "______________________________________________________________________________\n__________________________________________________________________ рублей");
                arrayText.put("<text_sumdohod>", "______________________________________________________________________________\n_____________________________________________________________________ рублей");
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        String buf;
        try {
            if (isCandidate) {
                if ("1".equals(typeElection)) {
                    // MESTOROJDL is aliased to MESTOROJ so that <cell4> reads the same column name
                    // whichever of the three queries ran.
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, MESTOROJDL AS MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, IDSTATE, NEKONFADR, KONFADR, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=IDSTATE) STATE FROM T_UNION, PERSONA WHERE T_UNION.IDPERSONA=PERSONA.IDPERSONA AND T_UNION.IDUNION=?");
                    preparedStatement.setString(1, unionID);
                } else if ("2".equals(typeElection)) {
                    // The table name is built from SHIFR, while the union and person IDs are bound
                    // as parameters.
                    preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, IDSTATE, NEKONFADR, KONFADR, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=IDSTATE) STATE FROM T_" + SHIFR + ", PERSONA WHERE T_" + SHIFR + ".IDUNION=? AND T_" + SHIFR + ".IDPERSONA=PERSONA.IDPERSONA AND PERSONA.IDPERSONA=?");
                    preparedStatement.setString(1, unionID);
                    preparedStatement.setString(2, IDPERSONA);
                }
            } else {
                preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, VIDRO, DATEROJ, MESTOROJ, VIDDOC, SERDOC, NUMDOC, DATEDOC, INN, IDSTATE, NEKONFADR, KONFADR, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=IDSTATE) STATE FROM PERSONA_RO WHERE IDPERSONARO=?");
                preparedStatement.setString(1, IDPERSONA);
            }
            result = preparedStatement.executeQuery();
            if (result.next()) {
                buf = result.getString("FAM");
                if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                    buf += " " + result.getString("IMIA");
                }
                if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                    buf += " " + result.getString("OTCH");
                }
                arrayTableCell.put("<cell1>", buf);

                // VIDRO exists only in the PERSONA_RO query, so candidates get an empty relation
                // cell.
                if (isCandidate) {
                    arrayTableCell.put("<cell2>", "");
                } else {
                    arrayTableCell.put("<cell2>", result.getString("VIDRO"));
                }
                // The emptiness test is done on the string form, and the value is then read as a
                // date and formatted with RU_DATE, which comes from ReportInterface.
                if ((result.getString("DATEROJ") != null) && (!"".equals(result.getString("DATEROJ")))) {
                    arrayTableCell.put("<cell3>", RU_DATE.format(result.getDate("DATEROJ")));
                } else {
                    arrayTableCell.put("<cell3>", "");
                }
                arrayTableCell.put("<cell4>", result.getString("MESTOROJ"));
                // Builds the document text from VIDDOC plus optional series, number and issue
                // date. For example, VIDDOC "D", SERDOC "12" and NUMDOC "34" give "D, серия 12
                // номер 34".
                buf = result.getString("VIDDOC");
                if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) {
                    buf += ", серия " + result.getString("SERDOC");
                }
                if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) {
                    buf += " номер " + result.getString("NUMDOC");
                }
                if (result.getString("DATEDOC") != null && !"".equals(result.getString("DATEDOC"))) {
                    buf += ", выдан " + RU_DATE.format(result.getDate("DATEDOC"));
                }
                arrayTableCell.put("<cell5>", buf);

                if (result.getString("INN") != null && !"".equals(result.getString("INN"))) {
                    arrayTableCell.put("<cell6>", result.getString("INN"));
                } else {
                    arrayTableCell.put("<cell6>", "");
                }
                buf = "";
                // The country name is prefixed only when the country code is not "643". Each
                // remaining address part is joined with ", ", so an empty NEKONFADR with a KONFADR
                // present leaves the cell starting with ", ".
                if (result.getString("STATE") != null && !"".equals(result.getString("STATE")) && !"643".equals(result.getString("IDSTATE"))) {
                    buf += result.getString("STATE") + ", ";
                }
                if (result.getString("NEKONFADR") != null && !"".equals(result.getString("NEKONFADR"))) {
                    buf += result.getString("NEKONFADR");
                }
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    buf += ", " + result.getString("KONFADR");
                }
                arrayTableCell.put("<cell7>", buf);
            } else {
                arrayTableCell.put("<cell1>", "");
                arrayTableCell.put("<cell2>", "");
                arrayTableCell.put("<cell3>", "");
                arrayTableCell.put("<cell4>", "");
                arrayTableCell.put("<cell5>", "");
                arrayTableCell.put("<cell6>", "");
                arrayTableCell.put("<cell7>", "");
            }
            preparedStatement.close();

            // Sums SUMMATRADERUB over the same rows as the first table. Null or empty amounts are
            // skipped, so no rows at all give a total of 0.
            preparedStatement = connection.prepareStatement("SELECT SUMMATRADERUB FROM T_DI_332 WHERE SHIFRREALTY=332 AND PRNOTRF=1 AND IDDI=?");
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            BigDecimal sum = new BigDecimal(0);
            buf = "";
            while (result.next()) {
                if (result.getString("SUMMATRADERUB") != null && !"".equals(result.getString("SUMMATRADERUB"))) {
                    sum = sum.add(result.getBigDecimal("SUMMATRADERUB"));
                }
            }
            preparedStatement.close();
            // isPropEmpty is true only if extractRows has already run on this object and found no
            // property. Otherwise even a zero total is printed, formatted with " руб.".
            if (!isPropEmpty) {
                buf = Utils.DecToStr(sum, true, true) + " руб.";
            } else {
                buf = "";
            }
            arrayTableCell.put("<cell8>", buf);
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        ArrayList<ArrayList<String>> dataTableRow = new ArrayList<>();
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        String buf;
        int nRow = 1;
        try {
            //  1-я таблица
            preparedStatement = connection.prepareStatement("SELECT ID, VIDNEDV, DEFVIDNEDV, VIDSOBSTV, NEKONFADR, KONFADR, DATETRADE, VIDOSNUSE, DEFOSNUSE, SUMMATRADE, VALUTATRADE, SUMMATRADERUB, PARTOWN, PART1, PART2, EXPARTOWN, EXPART1, EXPART2, (SELECT VNKOD FROM DIC WHERE IDCLS=171 AND UPPER(TRIM(VALUE))=UPPER(TRIM(VIDSOBSTV))) VID, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T.IDSTATE) STATE FROM T_DI_332 T WHERE SHIFRREALTY=332 AND PRNOTRF=1 AND IDDI=? ORDER BY NUMPP");
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<>();
                row.add(String.valueOf(nRow));
                nRow++;
                buf = "";
                // DEFVIDNEDV takes precedence over VIDNEDV. Both empty leave the kind column "".
                if (result.getString("DEFVIDNEDV") != null && !"".equals(result.getString("DEFVIDNEDV"))) {
                    buf = result.getString("DEFVIDNEDV");
                } else {
                    if (result.getString("VIDNEDV") != null && !"".equals(result.getString("VIDNEDV"))) {
                        buf = result.getString("VIDNEDV");
                    }
                }
                row.add(buf);
                buf = result.getString("VIDSOBSTV");
                // A separate cursor is needed because result is still iterating the outer table
                // while these nested queries run.
                ResultSet result2;
                // For codes "21" and "22", the ownership text gets a parenthesised owner list. The
                // list starts with the declarant's own name, country and address, then adds each
                // co-owner from T_DI_332DETAIL. Every entry ends with ", " so that the trimming
                // below can tidy the end.
                if ("21".equals(result.getString("VID")) || "22".equals(result.getString("VID"))) {
                    buf += " (";
                    if (isCandidate) {
                        if ("1".equals(typeElection)) {
                            // The declarant query is re-run for each qualifying property row, with
                            // the same person selection as extractCells.
                            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, IDSTATE, NEKONFADR, KONFADR, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=IDSTATE) STATE FROM T_UNION, PERSONA WHERE T_UNION.IDPERSONA=PERSONA.IDPERSONA AND T_UNION.IDUNION=?");
                            preparedStatement.setString(1, unionID);
                        } else if ("2".equals(typeElection)) {
                            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, IDSTATE, NEKONFADR, KONFADR, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=IDSTATE) STATE FROM T_" + SHIFR + ", PERSONA WHERE T_" + SHIFR + ".IDUNION=? AND T_" + SHIFR + ".IDPERSONA=PERSONA.IDPERSONA AND PERSONA.IDPERSONA=?");
                            preparedStatement.setString(1, unionID);
                            preparedStatement.setString(2, IDPERSONA);
                        }
                    } else {
                        preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, IDSTATE, NEKONFADR, KONFADR, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=IDSTATE) STATE FROM PERSONA_RO WHERE IDPERSONARO=?");
                        preparedStatement.setString(1, IDPERSONA);
                    }
                    result2 = preparedStatement.executeQuery();
                    if (result2.next()) {
                        if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM"))) {
                            buf += result2.getString("FAM");
                        }
                        if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA"))) {
                            buf += " " + result2.getString("IMIA");
                        }
                        if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH"))) {
                            buf += " " + result2.getString("OTCH");
                        }
                        // As in <cell7>, the country is added only when its code is not "643".
                        if (result2.getString("STATE") != null && !"".equals(result2.getString("STATE")) && !"643".equals(result2.getString("IDSTATE"))) {
                            buf += ", " + result2.getString("STATE");
                        }
                        if (result2.getString("NEKONFADR") != null && !"".equals(result2.getString("NEKONFADR"))) {
                            buf += ", " + result2.getString("NEKONFADR");
                        }
                        if (result2.getString("KONFADR") != null && !"".equals(result2.getString("KONFADR"))) {
                            buf += ", " + result2.getString("KONFADR");
                        }
                        buf += ", ";
                    }
                    preparedStatement.close();
                    // The detail rows are tied to the current property through its ID and are also
                    // restricted to this IDDI. They are listed in the detail rows' own NUMPP
                    // order.
                    preparedStatement = connection.prepareStatement("SELECT PRYURINC, NAMEOWN, FAM, IMIA, OTCH, D.IDSTATE, D.NEKONFADR, D.KONFADR, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=D.IDSTATE) STATE FROM T_DI_332DETAIL D, T_DI_332 WHERE IDSHIFRDI=ID AND ID=? AND IDDI=? ORDER BY D.NUMPP");
                    preparedStatement.setString(1, result.getString("ID"));
                    preparedStatement.setString(2, IDDI);
                    result2 = preparedStatement.executeQuery();
                    while (result2.next()) {
                        // PRYURINC "1" rows contribute only NAMEOWN. All other rows contribute a
                        // name, country and address built the same way as the declarant's entry.
                        if ("1".equals(result2.getString("PRYURINC"))) {
                            if (result2.getString("NAMEOWN") != null && !"".equals(result2.getString("NAMEOWN"))) {
                                buf += result2.getString("NAMEOWN") + ", ";
                            }
                        } else {
                            if (result2.getString("FAM") != null && !"".equals(result2.getString("FAM"))) {
                                buf += result2.getString("FAM");
                            }
                            if (result2.getString("IMIA") != null && !"".equals(result2.getString("IMIA"))) {
                                buf += " " + result2.getString("IMIA");
                            }
                            if (result2.getString("OTCH") != null && !"".equals(result2.getString("OTCH"))) {
                                buf += " " + result2.getString("OTCH");
                            }
                            if (result2.getString("STATE") != null && !"".equals(result2.getString("STATE")) && !"643".equals(result2.getString("IDSTATE"))) {
                                buf += ", " + result2.getString("STATE");
                            }
                            if (result2.getString("NEKONFADR") != null && !"".equals(result2.getString("NEKONFADR"))) {
                                buf += ", " + result2.getString("NEKONFADR");
                            }
                            if (result2.getString("KONFADR") != null && !"".equals(result2.getString("KONFADR"))) {
                                buf += ", " + result2.getString("KONFADR");
                            }
                            buf += ", ";
                        }
                    }
                    preparedStatement.close();
                    // Drops the final ", ". Then, if no owner text followed the opening bracket,
                    // the " (" is removed; otherwise the bracket is closed. For example, "X (A, B,
                    // " becomes "X (A, B)", and "X (" becomes "X".
                    if (buf.endsWith(", ")) {
                        buf = buf.substring(0, buf.length() - 2);
                    }

                    if (buf.endsWith(" (")) {
                        buf = buf.substring(0, buf.length() - 2);
                    } else {
                        buf += ")";
                    }
                }
                // Only code "22" adds the holder's share. A percentage column takes precedence
                // over a numerator/denominator pair, and "0%" is shown when both are empty.
                // Candidates use PARTOWN, PART1 and PART2; others use the EX-prefixed columns.
                if ("22".equals(result.getString("VID"))) {
                    buf += ", доля кандидата ";
                    if (isCandidate) {
                        if ((result.getString("PARTOWN")) != null && (!"".equals(result.getString("PARTOWN")))) {
                            buf += Utils.DecToStr(result.getBigDecimal("PARTOWN"), false, false) + "%";
                        } else {
                            if ((result.getString("PART1")) != null && (!"".equals(result.getString("PART1")))) {
                                buf += result.getString("PART1") + "/" + result.getString("PART2");
                            } else {
                                buf += "0%";
                            }
                        }
                    } else {
                        if ((result.getString("EXPARTOWN")) != null && (!"".equals(result.getString("EXPARTOWN")))) {
                            buf += Utils.DecToStr(result.getBigDecimal("EXPARTOWN"), false, false) + "%";
                        } else {
                            if ((result.getString("EXPART1")) != null && (!"".equals(result.getString("EXPART1")))) {
                                buf += result.getString("EXPART1") + "/" + result.getString("EXPART2");
                            } else {
                                buf += "0%";
                            }
                        }
                    }
                }

                row.add(buf);
                // The location column always starts with the country name and has no "643"
                // exclusion, unlike <cell7> and the owner list.
                buf = result.getString("STATE");
                if (result.getString("NEKONFADR") != null && !"".equals(result.getString("NEKONFADR"))) {
                    buf += ", " + result.getString("NEKONFADR");
                }
                if (result.getString("KONFADR") != null && !"".equals(result.getString("KONFADR"))) {
                    buf += ", " + result.getString("KONFADR");
                }
                row.add(buf);
                buf = "";
                if (result.getString("DATETRADE") != null && !"".equals(result.getString("DATETRADE"))) {
                    buf = RU_DATE.format(result.getDate("DATETRADE"));
                }
                row.add(buf);
                buf = "";
                // DEFOSNUSE takes precedence over VIDOSNUSE, the same precedence used for the
                // property kind.
                if (result.getString("DEFOSNUSE") != null && !"".equals(result.getString("DEFOSNUSE"))) {
                    buf = result.getString("DEFOSNUSE");
                } else {
                    if (result.getString("VIDOSNUSE") != null && !"".equals(result.getString("VIDOSNUSE"))) {
                        buf = result.getString("VIDOSNUSE");
                    }
                }
                row.add(buf);
                buf = "";
                // The price is shown in roubles, followed by the original amount and currency in
                // brackets. For example, 100 and 2 in currency C give "100 руб. (2, C)", in
                // whatever form Utils.DecToStr writes the numbers.
                if (result.getString("SUMMATRADERUB") != null && !"".equals(result.getString("SUMMATRADERUB"))) {
                    buf = Utils.DecToStr(result.getBigDecimal("SUMMATRADERUB"), true, true) + " руб.";
                }
                if (result.getString("SUMMATRADE") != null && !"".equals(result.getString("SUMMATRADE"))) {
                    buf += " (" + Utils.DecToStr(result.getBigDecimal("SUMMATRADE"), true, true) + ", " + result.getString("VALUTATRADE") + ")";
                }
                row.add(buf);
                dataTableRow.add(row);
            }
            result.getStatement().close();                                      //запрос 1-й таблицы (в preparedStatement - запросы долевой собственности)
            // The placeholder row has "отсутствует" in the kind column and five more blanks,
            // making seven cells to match the real rows. Setting isPropEmpty here is what later
            // blanks <cell8>.
            if (dataTableRow.isEmpty()) {
                isPropEmpty = true;
                ArrayList<String> row = new ArrayList<>();
                row.add("");
                row.add("отсутствует");
                for (int i = 0; i < 5; i++) {
                    row.add("");
                }
                dataTableRow.add(row);
            }
            arrayTableRow.put("<row1>", dataTableRow);

            //  2-я таблица
            dataTableRow = new ArrayList<>();
            // The row number restarts at 1 for the second table.
            nRow = 1;
            preparedStatement = connection.prepareStatement("SELECT VIDUSE, DEFVIDUSE, ROLEFIO2, NAMEFIO2, PRPHIZ, FAM, IMIA, OTCH, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T.IDSTATEFIO2) STATE, NEKONFADRFIO2, KONFADRFIO2, VIDOSNUSE, DEFOSNUSE, NUMDOC, DATEDOC, SUMMAOB, USLOB FROM T_DI_339 T WHERE PRNOTRF=1 AND IDDI=? ORDER BY NUMPP");
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<>();
                row.add(String.valueOf(nRow));
                nRow++;
                // The agreement kind prefers DEFVIDUSE over VIDUSE. An empty value still adds a
                // cell so the column count stays fixed.
                if (result.getString("DEFVIDUSE") != null && !"".equals(result.getString("DEFVIDUSE"))) {
                    row.add(result.getString("DEFVIDUSE"));
                } else if (result.getString("VIDUSE") != null && !"".equals(result.getString("VIDUSE"))) {
                    row.add(result.getString("VIDUSE"));
                } else {
                    row.add("");
                }

                buf = result.getString("ROLEFIO2");
                // PRPHIZ "1" selects the personal name parts. Any other value uses NAMEFIO2, and
                // the role text ROLEFIO2 always leads.
                if (result.getString("PRPHIZ") != null && "1".equals(result.getString("PRPHIZ"))) {
                    if (result.getString("FAM") != null && !"".equals(result.getString("FAM"))) {
                        buf += ", " + result.getString("FAM");
                    }
                    if (result.getString("IMIA") != null && !"".equals(result.getString("IMIA"))) {
                        buf += " " + result.getString("IMIA");
                    }
                    if (result.getString("OTCH") != null && !"".equals(result.getString("OTCH"))) {
                        buf += " " + result.getString("OTCH");
                    }
                } else {
                    if (result.getString("NAMEFIO2") != null && !"".equals(result.getString("NAMEFIO2"))) {
                        buf += ", " + result.getString("NAMEFIO2");
                    }
                }
                // Here the country is added whenever it is present, with no code exclusion.
                if (result.getString("STATE") != null && !"".equals(result.getString("STATE"))) {
                    buf += ", " + result.getString("STATE");
                }

                if (result.getString("NEKONFADRFIO2") != null && !"".equals(result.getString("NEKONFADRFIO2"))) {
                    buf += ", " + result.getString("NEKONFADRFIO2");
                }

                if (result.getString("KONFADRFIO2") != null && !"".equals(result.getString("KONFADRFIO2"))) {
                    buf += ", " + result.getString("KONFADRFIO2");
                }

                row.add(buf);
                buf = "";
                // The basis text is followed by the optional document number and an "от" date. For
                // example, basis B, number 7 and a date give "B 7 от" followed by the formatted
                // date.
                if (result.getString("DEFOSNUSE") != null && !"".equals(result.getString("DEFOSNUSE"))) {
                    buf = result.getString("DEFOSNUSE");
                } else if (result.getString("VIDOSNUSE") != null && !"".equals(result.getString("VIDOSNUSE"))) {
                    buf = result.getString("VIDOSNUSE");
                }
                if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) {
                    buf += " " + result.getString("NUMDOC");
                }
                if (result.getString("DATEDOC") != null && !"".equals(result.getString("DATEDOC"))) {
                    buf += " от " + RU_DATE.format(result.getDate("DATEDOC"));
                }
                row.add(buf);
                // The agreement amount is formatted without a currency suffix. Missing amounts and
                // terms become empty cells rather than being left out.
                if (result.getString("SUMMAOB") != null && !"".equals(result.getString("SUMMAOB"))) {
                    row.add(Utils.DecToStr(result.getBigDecimal("SUMMAOB"), true, true));
                } else {
                    row.add("");
                }
                if (result.getString("USLOB") != null && !"".equals(result.getString("USLOB"))) {
                    row.add(result.getString("USLOB"));
                } else {
                    row.add("");
                }
                dataTableRow.add(row);
                // The same list object is stored under <row2> on each pass, so the key always
                // points at the growing table.
                arrayTableRow.put("<row2>", dataTableRow);
            }
            preparedStatement.close();
            // The placeholder row has "отсутствует" plus four blanks, making six cells to match
            // the columns of the second table.
            if (dataTableRow.isEmpty()) {
                ArrayList<String> row = new ArrayList<>();
                row.add("");
                row.add("отсутствует");
                for (int i = 0; i < 4; i++) {
                    row.add("");
                }
                dataTableRow.add(row);
                arrayTableRow.put("<row2>", dataTableRow);
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepForeignRealInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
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
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayMachine = new TreeMap<>();
        return arrayMachine;
    }
}

/*
 * Builds the list of a candidate's trusted persons on top of RepAuthPPList, with the table code
 * set to 163. The constructor resolves the candidate's PERSONA id from T_148 once. getName,
 * extractText and extractLists all use that IDPERSONA. extractText fills election tags from VBRS
 * by the inherited IDVBR, and the candidate's name and birth tags from PERSONA. extractLists
 * passes an extra IDPERSONA condition to the inherited prepareSelect and returns the single result
 * of extractPersons under <list>.
 */
package reports;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Формирование отчетной документации
 * Список доверенных лиц кандидата (T_DOVERUPOL, шифр 163): строки списка - как у лиц объединения
 */
public class RepProxyCandList extends RepAuthPPList {
    /**
     * Becomes "" when T_148 has no row for the given ID, because sqlImmediate returns "" then.
     */
    String IDPERSONA;                                               // кандидат, которого представляют лица
    static String fileOutput = "Список доверенных лиц кандидата";

    /**
     * @param sPerson       - ID кандидата в T_148
     * @param typeComission - вид комиссии (в документе не используется)
     */
    public RepProxyCandList(Connection connection, String unionID, String sPerson, String typeComission) throws Exception {
        super(connection, unionID);
        // Replaces the table code on the object already built by the parent constructor.
        SHIFR = "163";
        // sqlImmediate returns "" on a missing row, a NULL value or an SQLException, so a bad ID
        // leaves empty name and birth tags instead of failing here.
        IDPERSONA = Utils.sqlImmediate(connection, "SELECT IDPERSONA FROM T_148 WHERE ID=?", sPerson);
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        String buf = Utils.sqlImmediate(connection, "SELECT TRIM(FAM || ' ' || NVL(IMIA, '') || ' ' || NVL(OTCH, '')) FROM PERSONA WHERE IDPERSONA=?", IDPERSONA);
        // Gives a file-name prefix such as "Иванов Иван Иванович - ", or no prefix when no name
        // was found.
        return "".equals(buf) ? "" : buf + " - ";
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = new TreeMap<>();
        try {
            // выборы
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN, NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // The "В " prefix is added only when KOMISSORGNAMEVN is not NULL, so a missing
                // commission yields "" rather than a dangling word.
                arrayText.put("<text_komiss>", result.getString("KOMISSORGNAMEVN") == null ? "" : "В " + result.getString("KOMISSORGNAMEVN"));
                arrayText.put("<text_soziv>", result.getString("NAMESOZIVROD") == null ? "" : result.getString("NAMESOZIVROD"));
            } else {
                arrayText.put("<text_komiss>", "");
                arrayText.put("<text_soziv>", "");
            }
            preparedStatement.close();
            // кандидат
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                // A NULL first name or patronymic becomes "", and trim drops the trailing space.
                // For example, "Орлов" + " " + "Павел" + " " + "" gives "Орлов Павел".
                arrayText.put("<text_fiocand>", (result.getString("FAM") + " " + (result.getString("IMIA") == null ? "" : result.getString("IMIA"))
                        + " " + (result.getString("OTCH") == null ? "" : result.getString("OTCH"))).trim());
                // A leading ", " lets the template place this directly after the name, giving
                // "<name>, <dates> г.р.". It is "" when DATEROJ is NULL.
                arrayText.put("<text_drcand>", result.getDate("DATEROJ") == null ? ""
                        : ", " + date1.format(result.getDate("DATEROJ")) + " " + date2.format(result.getDate("DATEROJ")) + " г.р.");
            } else {
                arrayText.put("<text_fiocand>", "");
                arrayText.put("<text_drcand>", "");
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepProxyCandList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        try {
            // The extra condition restricts the inherited person query to rows of T_DOVERUPOL that
            // belong to this candidate.
            prepareSelect(" AND T_DOVERUPOL.IDPERSONA=?");
            dataList.add(extractPersons(IDPERSONA));
        } catch (SQLException ex) {
            Logger.getLogger(RepProxyCandList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        // Exactly one PersonsList goes under <list>, even when it holds no persons.
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }
}

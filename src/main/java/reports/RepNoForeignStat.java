/*
 * Fills the template tags for a candidate's statement of having no accounts in foreign banks.
 * extractText starts from the tag map of the inherited extractTextStat and adds a birth-date tag
 * and an identity-document tag. These come from the candidate's T_<SHIFR> row joined with PERSONA
 * and DOCTYPES. The query runs through the inherited preparedStatement and result fields.
 * extractLists returns an empty map, so this report has no list tags.
 */
package reports;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Заявление кандидата об отсутствии счетов (вкладов), денежных средств и ценностей в иностранных банках (код 12)
 */
public class RepNoForeignStat extends RepConsCandStat {

    static String fileOutput = "Заявление об отсутствии счетов в иностранных банках";

    /**
     * @param ID    - ID кандидата в таблице T_<SHIFR>
     * @param SHIFR - шифр таблицы кандидата
     */
    public RepNoForeignStat(Connection connection, String unionID, String ID, String SHIFR, String sCommision) {
        super(connection, unionID, ID, SHIFR, sCommision);
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = extractTextStat();
        String buf = "";
        try {
            // дата рождения и документ, удостоверяющий личность
            preparedStatement = connection.prepareStatement("SELECT PERSONA.DATEROJ, DOCTYPES.NAMEDOC, T_" + SHIFR + ".SERDOC, T_" + SHIFR + ".NUMDOC, T_" + SHIFR + ".DATEDOC"
                    + " FROM T_" + SHIFR + " LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_" + SHIFR + ".VIDDOC, PERSONA WHERE PERSONA.IDPERSONA=T_" + SHIFR + ".IDPERSONA AND T_" + SHIFR + ".ID=?");
            // SHIFR is part of the table name, and a table name cannot be a JDBC bind parameter,
            // so it is concatenated into the SQL and only ID is bound.
            preparedStatement.setString(1, ID);
            result = preparedStatement.executeQuery();
            // Putting the tag first keeps it in the map as "" when there is no row or DATEROJ is
            // null.
            arrayText.put("<text_dateroj>", "");
            if (result.next()) {
                if (result.getString("DATEROJ") != null) {
                    arrayText.put("<text_dateroj>", date1.format(result.getDate("DATEROJ")) + "\u00a0" + date2.format(result.getDate("DATEROJ")));
                }
                // Each part is added only when present; for example, series 4500, number 123456
                // and DATEDOC 01.02.2010 give "<NAMEDOC>, серия 4500 номер 123456, выдан
                // 01.02.2010".
                buf = result.getString("NAMEDOC") == null ? "" : result.getString("NAMEDOC");
                if (result.getString("SERDOC") != null && !"".equals(result.getString("SERDOC"))) {
                    buf += ", серия " + result.getString("SERDOC");
                }
                if (result.getString("NUMDOC") != null && !"".equals(result.getString("NUMDOC"))) {
                    buf += " номер " + result.getString("NUMDOC");
                }
                if (result.getString("DATEDOC") != null) {
                    buf += ", выдан " + RU_DATE.format(result.getDate("DATEDOC"));
                }
            }
            preparedStatement.close();
            // Put after the row check, so <text_doc> is "" when no row matched the ID.
            arrayText.put("<text_doc>", buf);
        } catch (SQLException ex) {
            Logger.getLogger(RepNoForeignStat.class.getName()).log(Level.SEVERE, null, ex);
            // The SQLException is logged and then rethrown wrapped in a plain Exception, as the
            // overridden signature declares.
            throw new Exception(ex);
        }
        return arrayText;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        return arrayLists;
    }
}

/*
 * Produces the single-member-district variant of the candidate attachment. It keeps the parent's
 * text tags and row building but groups candidates by district instead of by regional group. For
 * each district where the union has a nominee, it creates one PersonsList with the subject name
 * and the district title, then fills its rows through candidateRows using the district number.
 */
package reports;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Формирование отчетной документации
 * Таблица, прилагаемая к списку кандидатов по одномандатным избирательным округам (Excel):
 * по округу (субъект и наименование округа) со строкой на кандидата
 */
public class RepAttachMajList extends RepAttachPropList {

    static String fileOutput = "Таблица к списку кандидатов по одномандатным округам";

    public RepAttachMajList(Connection connection, String unionID) {
        super(connection, unionID);
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        try {
            // Одномандатные округа, в которых выдвинуты кандидаты объединения
            preparedStatement = connection.prepareStatement("SELECT DISTINCT O.NUMOKR, V.NAMOKR, V.SUBJCODE FROM T_148 T, T_148OKR O, TVD V WHERE O.ID148=T.ID AND V.IDVBR=? AND V.NUMOKR=O.NUMOKR AND T.IDUNION=? ORDER BY O.NUMOKR");
            // IDVBR and unionID are bound in the order of the two placeholders. DISTINCT leaves
            // one row per district even when several candidates are nominated there.
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, unionID);
            ResultSet districts = preparedStatement.executeQuery();
            while (districts.next()) {
                PersonsList candidates = new PersonsList();
                candidates.setSubject(Utils.sqlImmediate(connection, "SELECT VALUE FROM DIC WHERE IDCLS=1 AND VNKOD=?", districts.getString("SUBJCODE")));
                String mandate = Utils.getNumMandate(connection, IDVBR, districts.getString("NUMOKR"), ReportInterface.Padej.Imen);
                // The mandate word from Utils.getNumMandate gets its first letter capitalized. If
                // it returned "одномандатный" for district 5 named "Центральный", the title would
                // be "Одномандатный избирательный округ № 5 «Центральный»". An empty mandate
                // string would make substring throw.
                candidates.setNameIO(mandate.substring(0, 1).toUpperCase() + mandate.substring(1)
                        + " избирательный округ №\u00a0" + districts.getString("NUMOKR") + " «" + districts.getString("NAMOKR") + "»");
                // candidateRows binds unionID first and this district number second, matching the
                // two placeholders of its query with this condition.
                candidates.getDataTableRow().addAll(candidateRows("T_148.ID IN (SELECT ID148 FROM T_148OKR WHERE NUMOKR=?)", districts.getString("NUMOKR")));
                dataList.add(candidates);
            }
            // The districts result is closed through its own statement because candidateRows has
            // reassigned the preparedStatement field meanwhile.
            districts.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepAttachMajList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arraySubRow.put("<subrow>", dataList);
        return arraySubRow;
    }
}

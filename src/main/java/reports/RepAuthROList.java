/*
 * Builds the list of authorized representatives of regional branches under code 161. It leaves the
 * main list empty and returns one sublist per distinct branch name found in T_DOVERUPOL for the
 * union, each produced by extractPersons and labelled with setNameRO.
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
 * Список уполномоченных представителей региональных отделений избирательного объединения (T_DOVERUPOL, шифр 161):
 * документ того же вида, что список уполномоченных представителей объединения, с подсписками по отделениям
 */
public class RepAuthROList extends RepAuthPPList {
    static String fileOutput = "Список уполномоченных представителей региональных отделений";

    public RepAuthROList(Connection connection, String unionID) throws Exception {
        super(connection, unionID);
        // Assigned after super returns, so the branch query below filters on 161.
        SHIFR = "161";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        // No main list is returned; the people appear only through extractSubLists.
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        return arrayLists;
    }

    /**
     * Уполномоченные представители по региональным отделениям (заголовок подсписка - наименование отделения)
     */
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        try {
            // Adds a NAMERO filter to the selection before the loop below calls extractPersons
            // once per branch name.
            prepareSelect(" AND NAMERO=?");
            //региональные отделения
            preparedStatement = connection.prepareStatement("SELECT DISTINCT NAMERO FROM T_DOVERUPOL WHERE SHIFR=? AND IDUNION=? ORDER BY NAMERO");
            preparedStatement.setString(1, SHIFR);
            preparedStatement.setString(2, unionID);
            result = preparedStatement.executeQuery();
            // Branches arrive sorted by NAMERO, so dataList keeps that order.
            while (result.next()) {
                PersonsList agents = extractPersons(result.getString("NAMERO"));
                agents.setNameRO(result.getString("NAMERO"));
                dataList.add(agents);
            }
            result.getStatement().close();
        } catch (SQLException ex) {
            Logger.getLogger(RepAuthROList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        // Every branch shares the single key <sublist>; with no branches the key still maps to an
        // empty list.
        arraySublists.put("<sublist>", dataList);
        return arraySublists;
    }
}

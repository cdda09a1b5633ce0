/*
 * Supplies the data for a template-based Excel table of one union's regional groups and their
 * territories. extractText returns the union name under "<text_union>", and extractRows returns
 * one row per group territory under "<row>"; every other extract method returns an empty map. The
 * constructor only stores the connection and union ID, so each extract method runs its own query
 * and the two can be called in either order.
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
 * Формирование отчетной документации
 * Машиночитаемая таблица региональных групп объединения и их территорий (REGGR, REGGRTERR)
 * по шаблону Excel (код 1008): строка на каждую территорию группы
 */
public class RepMachRegGr implements ReportInterface {

    Connection connection;
    String unionID;
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Машиночитаемая таблица региональных групп";

    public RepMachRegGr(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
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
        TreeMap<String, String> arrayText = new TreeMap<>();
        //Наименование избирательного объединения в кавычках
        String buf = Utils.sqlImmediate(connection, "SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?", unionID);
        // Quotes are added only when the name is non-empty and does not already start with a
        // quote: Union becomes "Union", while an already quoted name or an empty string passes
        // through unchanged.
        arrayText.put("<text_union>", "".equals(buf) || buf.startsWith("\"") ? buf : "\"" + buf + "\"");
        return arrayText;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        return new TreeMap<>();
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        try {
            // The LEFT JOIN keeps a group without territories as one row whose last three columns
            // are null; rows are sorted by group number and then by territory position inside the
            // group.
            preparedStatement = connection.prepareStatement("SELECT R.NUMREGR, R.NAMEREGGR, T.NUMPP, T.NUMTERR, T.NAMETERR FROM REGGR R "
                    + "LEFT JOIN REGGRTERR T ON T.IDRG=R.IDRG WHERE R.IDUNION=? ORDER BY R.NUMREGR, T.NUMPP");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<>();
                for (int i = 1; i <= 5; i++) {
                    // All five columns are copied in SELECT order as text, with null turned into
                    // an empty string, so every row has exactly five cells.
                    row.add(result.getString(i) == null ? "" : result.getString(i));
                }
                rows.add(row);
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepMachRegGr.class.getName()).log(Level.SEVERE, null, ex);
            // After logging, the SQL error is rethrown wrapped in Exception, so a failed query
            // does not silently yield an empty table.
            throw new Exception(ex);
        }
        arrayTableRow.put("<row>", rows);
        return arrayTableRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        return new TreeMap<>();
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        return new TreeMap<>();
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        return new TreeMap<>();
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        return new TreeMap<>();
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        return new TreeMap<>();
    }
}

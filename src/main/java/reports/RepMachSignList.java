/*
 * Supplies the data for a template-based Excel list of the people recorded in T_305 for one union,
 * together with the candidate they support. The constructor looks up the union's person ID once;
 * extractText turns it into the candidate's full name under "<text_cand>", and extractRows returns
 * the T_305 records as numbered rows under "<row>". The remaining extract methods return empty
 * maps.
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
 * Машиночитаемый список депутатов и избранных глав муниципальных образований,
 * поддержавших выдвижение кандидата (T_305, как в RepListSignTab), по шаблону Excel (код 1007)
 */
public class RepMachSignList implements ReportInterface {

    Connection connection;
    String unionID;
    String IDPERSONA;
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Машиночитаемый список лиц, поддержавших выдвижение кандидата";

    public RepMachSignList(Connection connection, String unionID) {
        this.connection = connection;
        this.unionID = unionID;
        // A lookup failure is only logged here, not rethrown, so the object is still created with
        // IDPERSONA left null; IDPERSONA also stays null when no T_UNION row matches, and only the
        // first returned row is read.
        try {
            preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepMachSignList.class.getName()).log(Level.SEVERE, null, ex);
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
        // The name is joined in SQL from surname, first name and patronymic with single spaces,
        // and trim removes the spaces left at the edges when an outer part is an empty string.
        TreeMap<String, String> arrayText = new TreeMap<>();
        //Кандидат объединения
        arrayText.put("<text_cand>", Utils.sqlImmediate(connection, "SELECT FAM || ' ' || IMIA || ' ' || OTCH FROM PERSONA WHERE IDPERSONA=?", IDPERSONA).trim());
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
            // The ten columns are read by position below; the parameter limits the records to this
            // union and NUMPP fixes their order.
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ, NAMEORGVL, NAMTERR1, NAMTERR2, VIDDOLJ, DOLJ, DATEPODP FROM T_305 WHERE IDUNION=? ORDER BY NUMPP");
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<>();
                // The first cell is a running number taken from the rows already collected, so the
                // first record gets 1 and the second 2, giving eleven cells per row.
                row.add(String.valueOf(rows.size() + 1));
                for (int i = 1; i <= 10; i++) {
                    // Null is checked before date formatting, so RU_DATE never receives a null
                    // date; positions 4 and 10 are the two date columns of the SELECT, every other
                    // column is copied as text.
                    if (result.getString(i) == null) {
                        row.add("");
                    } else if (i == 4 || i == 10) {                             //DATEROJ, DATEPODP
                        row.add(RU_DATE.format(result.getDate(i)));
                    } else {
                        row.add(result.getString(i));
                    }
                }
                rows.add(row);
            }
            preparedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger(RepMachSignList.class.getName()).log(Level.SEVERE, null, ex);
            // After logging, the error is rethrown wrapped in Exception, so callers see the
            // failure instead of an empty list.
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

package reports;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Сведения о расходах кандидата (супруга, несовершеннолетних детей) по сделкам приобретения имущества
 * и об источниках получения средств - Форма 340.
 * Данные лица (кандидата или связанного лица), ФИО кандидата и наименование выборов - как в сведениях о
 * зарубежной недвижимости (RepForeignRealInfo), таблица сделок и итоговая сумма - свои
 */
public class RepCostInfo extends RepForeignRealInfo {

    static String fileOutput = "Сведения о расходах";
    BigDecimal sum = null;                                                      //Общая сумма сделок (null - сделок нет)

    public RepCostInfo(Connection connection, String unionID, String IDPERSONA, String SHIFR, String VIDVIBREF) throws Exception {
        super(connection, unionID, IDPERSONA, SHIFR, VIDVIBREF);
    }

    /**
     * Значение поля текущей строки выборки с приставкой или "", если поле не заполнено
     */
    private static String part(ResultSet result, String field, String prefix) throws SQLException {
        String value = result.getString(field);
        // A null or empty field gives "" and drops the prefix too, so no stray ", " appears.
        return value != null && !"".equals(value) ? prefix + value : "";
    }

    /**
     * Адрес из текущей строки выборки: государство (кроме России), субъект и населенный пункт, улица и дом
     */
    private static String address(ResultSet result) throws SQLException {
        // A Russian address (IDSTATE 643) omits the state: "A, B" instead of "State, A, B".
        String state = "643".equals(result.getString("IDSTATE")) ? "" : part(result, "STATE", "");
        return state + ("".equals(state) ? "" : ", ") + part(result, "NEKONFADR", "") + part(result, "KONFADR", ", ");
    }

    /**
     * Значение поля-уточнения, а если оно не заполнено - основного поля
     */
    private static String defOr(ResultSet result, String def, String field) throws SQLException {
        String value = part(result, def, "");
        // The DEF* refinement wins whenever it is filled.
        return !"".equals(value) ? value : part(result, field, "");
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        TreeMap<String, String> arrayTableCell = super.extractCells();
        //Общая сумма сделок (вычислена при заполнении строк таблицы)
        arrayTableCell.put("<cell8>", sum != null ? Utils.DecToStr(sum, true, true) + " руб." : "");
        return arrayTableCell;
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        ArrayList<ArrayList<String>> dataTableRow = new ArrayList<>();
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        try {
            preparedStatement = connection.prepareStatement("SELECT VIDIMUSH, DEFVIDIMUSH, IDSTATE, NEKONFADR, KONFADR, DATETRADE, VIDOSNUSE, DEFOSNUSE, SUMMATRADERUB, INCTRADE, DEFINCTRADE, (SELECT VALUE FROM DIC WHERE IDCLS=0 AND VNKOD=T.IDSTATE) STATE FROM T_DI_340 T WHERE IDDI=? ORDER BY NUMPP");
            preparedStatement.setString(1, IDDI);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                ArrayList<String> row = new ArrayList<>();
                // Rows are numbered 1, 2, 3… in NUMPP order.
                row.add(String.valueOf(dataTableRow.size() + 1));
                row.add(defOr(result, "DEFVIDIMUSH", "VIDIMUSH"));
                row.add(address(result));
                row.add(defOr(result, "DEFOSNUSE", "VIDOSNUSE") + (result.getDate("DATETRADE") != null ? " от " + RU_DATE.format(result.getDate("DATETRADE")) : ""));
                if (result.getBigDecimal("SUMMATRADERUB") != null) {
                    row.add(Utils.DecToStr(result.getBigDecimal("SUMMATRADERUB"), true, true) + " руб.");
                    // sum stays null until some row has SUMMATRADERUB, so rows without amounts
                    // never produce "0 руб." in the total. <cell8> is built from sum, so
                    // extractRows has to run before extractCells, or the cell stays "".
                    sum = (sum == null ? BigDecimal.ZERO : sum).add(result.getBigDecimal("SUMMATRADERUB"));
                } else {
                    row.add("");
                }
                row.add(defOr(result, "DEFINCTRADE", "INCTRADE"));
                dataTableRow.add(row);
            }
            preparedStatement.close();
            if (dataTableRow.isEmpty()) {
                // The placeholder has six cells to match the six columns of a real row.
                dataTableRow.add(new ArrayList<>(Arrays.asList("", "отсутствует", "", "", "", "")));
            }
            arrayTableRow.put("<row1>", dataTableRow);
        } catch (SQLException ex) {
            Logger.getLogger(RepCostInfo.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        return arrayTableRow;
    }
}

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

/**
 * Формирование отчетной документации
 * Список доверенных лиц кандидата (T_DOVERUPOL, шифр 163)
 */
public class RepProxyCandList implements ReportInterface {
    SimpleDateFormat date1, date2;
    Connection connection;
    String unionID, IDVBR, IDPERSONA;
    String SHIFR;                                                   // шифр лиц кандидата в T_DOVERUPOL
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Список доверенных лиц кандидата";
    String select;

    //персоны
    ArrayList<String> nameFields = new ArrayList<>();               // поставляет названия полей, таблиц для запроса
    ArrayList<String> typeField = new ArrayList<>();                // поставляет тип поля, таблиц для запроса
    ArrayList<String> namePrint = new ArrayList<>();                // поставляет название поля при печати в бланке
    ArrayList<String> isUppercase = new ArrayList<>();              // признак отображения в верхнем регистре

    /**
     * @param sPerson       - ID кандидата в T_148
     * @param typeComission - вид комиссии (в документе не используется)
     */
    public RepProxyCandList(Connection connection, String unionID, String sPerson, String typeComission) {
        this.connection = connection;
        this.unionID = unionID;
        SHIFR = "163";
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        IDVBR = Utils.sqlImmediate(connection, "SELECT IDVBR FROM T_UNION WHERE IDUNION=?", unionID);
        IDPERSONA = Utils.sqlImmediate(connection, "SELECT IDPERSONA FROM T_148 WHERE ID=?", sPerson);
        //общая часть запроса: лица кандидата
        select = " FROM T_DOVERUPOL "
                + "LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC "
                + "WHERE SHIFR=? AND IDUNION=? AND T_DOVERUPOL.IDPERSONA=? "
                + "ORDER BY FAM, IMIA, OTCH";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    public String getName() {
        String buf = Utils.sqlImmediate(connection, "SELECT TRIM(FAM || ' ' || NVL(IMIA, '') || ' ' || NVL(OTCH, '')) FROM PERSONA WHERE IDPERSONA=?", IDPERSONA);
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
                arrayText.put("<text_komiss>", result.getString("KOMISSORGNAMEVN") == null ? "" : "В " + result.getString("KOMISSORGNAMEVN"));
                arrayText.put("<text_soziv>", result.getString("NAMESOZIVROD") == null ? "" : result.getString("NAMESOZIVROD"));
            } else {
                arrayText.put("<text_komiss>", "");
                arrayText.put("<text_soziv>", "");
            }
            // кандидат
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if (result.next()) {
                arrayText.put("<text_fiocand>", (result.getString("FAM") + " " + (result.getString("IMIA") == null ? "" : result.getString("IMIA"))
                        + " " + (result.getString("OTCH") == null ? "" : result.getString("OTCH"))).trim());
                arrayText.put("<text_drcand>", result.getDate("DATEROJ") == null ? ""
                        : ", " + date1.format(result.getDate("DATEROJ")) + " " + date2.format(result.getDate("DATEROJ")) + " г.р.");
            } else {
                arrayText.put("<text_fiocand>", "");
                arrayText.put("<text_drcand>", "");
            }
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
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        return arraySubRow;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception {
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        PersonsList agents = new PersonsList();
        String buf = "";
        int nP = 1;
        try {
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINT=1 ORDER BY NUMPRINT");
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, SHIFR);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                namePrint.add(result.getString("NAMEPRINT") == null ? "" : result.getString("NAMEPRINT").replace("-", "–"));
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            //генерация запроса и получение данных
            preparedStatement = connection.prepareStatement(Utils.generateSelect(nameFields, isUppercase, select));
            preparedStatement.setString(1, SHIFR);
            preparedStatement.setString(2, unionID);
            preparedStatement.setString(3, IDPERSONA);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                //считываем поля и собираем строку списка
                buf = (nP++) + ".";
                for (int i = 0; i < nameFields.size(); i++) {
                    if (result.getString(i + 1) != null && !"".equals(result.getString(i + 1))) {
                        if ("T_DOVERUPOL.DOLRAB".equals(nameFields.get(i)) && !Utils.isAlphabet(namePrint.get(i))
                                && i > 0 && "T_DOVERUPOL.MESTORAB".equals(nameFields.get(i - 1))
                                && (result.getString(i) == null || "".equals(result.getString(i)))) {
                            // должность без места работы – с подписью места работы
                            buf += namePrint.get(i - 1) + result.getString(i + 1);
                        } else if ("T_DOVERUPOL.DATEROJ".equals(nameFields.get(i))) {
                            buf += namePrint.get(i) + date1.format(result.getDate(i + 1)) + " " + date2.format(result.getDate(i + 1)) + " года";
                        } else if ("D".equals(typeField.get(i))) {
                            buf += namePrint.get(i) + RU_DATE.format(result.getDate(i + 1));
                        } else {
                            buf += namePrint.get(i) + result.getString(i + 1);
                        }
                    }
                }
                agents.getDataLists().add(buf);
            }
            dataList.add(agents);
        } catch (SQLException ex) {
            Logger.getLogger(RepProxyCandList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        arrayLists.put("<list>", dataList);
        return arrayLists;
    }

    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception {
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        return arraySublists;
    }

    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception {
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        return arrayTabList;
    }

    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception {
        TreeMap<String, ArrayList<Machine>> arrayTableRow = new TreeMap<>();
        return arrayTableRow;
    }
}

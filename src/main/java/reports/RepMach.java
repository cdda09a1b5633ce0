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
 * Машиночитаемые таблицы (коды 1001, 1003-1006, 1009-1013): новая книга Excel без шаблона,
 * строка на каждую запись объединения одного вида, колонки - поля объекта из INFOBJECT_TXT
 */
public class RepMach implements ReportInterface {

    Connection connection;
    String unionID;
    String reportCode;
    String IDVBR;
    String VIDVIBREF;
    String IDPERSONA;                                                           //Лицо отчетов 1009, 1011 (PERSONA.IDPERSONA)
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Машиночитаемая таблица";
    String[] table;                                                             //Описание таблицы отчета из TABLES

    //Кандидаты: T_148 и PERSONA с образованием и судимостью (как в RepPropList), после полей - ключ записи
    static final String T148 = ", PERSONA.IDPERSONA FROM T_148 LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_148.VIDDOC"
            + ", PERSONA LEFT JOIN PERSONA_OBR ON PERSONA.IDPERSONA=PERSONA_OBR.IDPERSONA AND PERSONA_OBR.SHIFROBJ=148"
            + " LEFT JOIN PERSONA_SUDIM ON PERSONA.IDPERSONA=PERSONA_SUDIM.IDPERSONA AND PERSONA_SUDIM.SHIFROBJ=148"
            + " WHERE PERSONA.IDPERSONA=T_148.IDPERSONA AND T_148.IDUNION=?";
    //Доверенные лица и уполномоченные представители объединения с шифром T_DOVERUPOL.SHIFR, после полей - ключ записи
    static final String DOVERUPOL = ", T_DOVERUPOL.ID FROM T_DOVERUPOL LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC"
            + " WHERE T_DOVERUPOL.IDUNION=? AND T_DOVERUPOL.SHIFR=";
    //Кандидат, которого представляет лицо T_DOVERUPOL
    static final String CANDIDATE = "(SELECT FAM || ' ' || IMIA || ' ' || OTCH FROM PERSONA WHERE PERSONA.IDPERSONA=T_DOVERUPOL.IDPERSONA)";
    //Код отчета, шифр объекта INFOBJECT_TXT, заголовок, часть запроса от FROM, затем пары (поле, наименование) колонок перед полями объекта
    static final String[][] TABLES = {
        //Кандидаты списка объединения, как код 1
        {"1001", "148", "Список кандидатов", T148 + " ORDER BY T_148.NUMRG, T_148.NUMCANDRG",
            "T_148.NUMRG", "Номер региональной группы (0 - общая часть)"},
        //Кандидаты региональных групп кода 3
        {"1003", "148", "Кандидаты региональных групп", T148 + " AND T_148.NUMRG<>0 ORDER BY T_148.NUMRG, T_148.NUMCANDRG",
            "T_148.NUMRG", "Номер региональной группы",
            "(SELECT NAMEREGGR FROM REGGR WHERE REGGR.IDUNION=T_148.IDUNION AND REGGR.NUMREGR=T_148.NUMRG)", "Региональная группа"},
        //Доверенные лица объединения, как код 8
        {"1004", "162", "Доверенные лица избирательного объединения", DOVERUPOL + "162 ORDER BY T_DOVERUPOL.NUMPP"},
        //Уполномоченные представители объединения, как код 5
        {"1005", "160", "Уполномоченные представители избирательного объединения", DOVERUPOL + "160 ORDER BY T_DOVERUPOL.NUMPP"},
        //Уполномоченные представители региональных отделений, как код 6
        {"1006", "161", "Уполномоченные представители региональных отделений", DOVERUPOL + "161 ORDER BY T_DOVERUPOL.NUMPP"},
        //Запись кандидата по настройкам печати списка (для каждого лица объединения)
        {"1009", "148", "Сведения о кандидате", T148 + " AND PERSONA.IDPERSONA=?"},
        //Доверенные лица кандидатов, как код 10
        {"1010", "163", "Доверенные лица кандидатов", DOVERUPOL + "163 ORDER BY T_DOVERUPOL.IDPERSONA, T_DOVERUPOL.NUMPP",
            CANDIDATE, "Кандидат"},
        //Запись кандидата по настройкам печати заявления, как код 11 (для каждого лица объединения)
        {"1011", "148", "Сведения о кандидате из заявления о согласии баллотироваться", T148 + " AND PERSONA.IDPERSONA=?"},
        //Уполномоченные представители кандидатов по финансовым вопросам, как код 17
        {"1012", "164", "Уполномоченные представители кандидатов по финансовым вопросам", DOVERUPOL + "164 ORDER BY T_DOVERUPOL.IDPERSONA, T_DOVERUPOL.NUMPP",
            CANDIDATE, "Кандидат"},
        //Кандидатуры в Совет Федерации, как код 34
        {"1013", "376", "Кандидатуры в Совет Федерации", DOVERUPOL + "376 ORDER BY T_DOVERUPOL.NUMPP"}
    };

    /**
     * @param sPerson    - для 1009, 1011: T_148.ID лица (для VIDVIBREF 1 - PERSONA.IDPERSONA), иначе null
     * @param sCode      - шифр таблицы лица ("148")
     * @param reportCode - код отчета
     */
    public RepMach(Connection connection, String unionID, String sPerson, String sCode, String reportCode) {
        this.connection = connection;
        this.unionID = unionID;
        this.reportCode = reportCode;
        // reportCode is expected to be one of the codes in TABLES. If several entries matched, the
        // last would win. If none matches, table stays null.
        for (String[] t : TABLES) {
            if (t[0].equals(reportCode)) {
                table = t;
            }
        }
        IDVBR = Utils.sqlImmediate(connection, "SELECT IDVBR FROM T_UNION WHERE IDUNION=?", unionID);
        VIDVIBREF = Utils.sqlImmediate(connection, "SELECT VIDVIBREF FROM VBRS WHERE IDVBR=?", IDVBR);
        if (sPerson != null) {
            // For VIDVIBREF "1", sPerson is already a PERSONA.IDPERSONA. Otherwise it is an ID in
            // T_<sCode> and is mapped to its IDPERSONA.
            IDPERSONA = "1".equals(VIDVIBREF) ? sPerson : Utils.sqlImmediate(connection, "SELECT IDPERSONA FROM T_" + sCode + " WHERE ID=?", sPerson);
        }
    }

    @Override
    public String getFileOutput() {
        // Appends the table title, e.g. "Машиночитаемая таблица - Список кандидатов".
        return fileOutput + " - " + table[2];
    }

    @Override
    public String getName() {
        // Only reports 1009 and 1011 have a person. Other reports get no name prefix in the file
        // name.
        if (IDPERSONA == null) {
            return "";
        }
        String buf = Utils.sqlImmediate(connection, "SELECT FAM || ' ' || IMIA || ' ' || OTCH FROM PERSONA WHERE IDPERSONA=?", IDPERSONA).trim();
        // A non-empty name becomes a prefix with a separator, e.g. "Иванов Иван Иванович - ".
        return "".equals(buf) ? "" : buf + " - ";
    }

    /**
     * This report is built only through extractMachine. The other extract methods return empty
     * maps.
     */
    @Override
    public TreeMap<String, String> extractText() throws Exception {
        return new TreeMap<>();
    }

    @Override
    public TreeMap<String, String> extractCells() throws Exception {
        return new TreeMap<>();
    }

    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception {
        return new TreeMap<>();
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
        TreeMap<String, ArrayList<Machine>> arrayMachines = new TreeMap<>();
        ArrayList<Machine> machines = new ArrayList<>();
        Machine machine = new Machine();
        ArrayList<String> nameFields = new ArrayList<>();
        ArrayList<String> typeField = new ArrayList<>();
        ArrayList<String> isUppercase = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Education print settings of the table's object, used when generating the education
        // columns below.
        InfobjectEducation infobjectEducation = new InfobjectEducation(connection, IDVBR, table[1], Utils.TypeReport.LIST);
        try {
            //Колонки перед полями объекта
            for (int i = 4; i < table.length; i += 2) {
                nameFields.add(table[i]);
                typeField.add("C");
                isUppercase.add("0");
                titles.add(table[i + 1]);
            }
            //Поля объекта: для 1011 по настройкам печати заявления, иначе списка
            if ("1011".equals(reportCode)) {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV NAMEPRINT, PRUPPERCASEZAYAV PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINTZAYAV=1 ORDER BY NUMPRINTZAYAV");
            } else {
                preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINT=1 ORDER BY NUMPRINT");
            }
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, table[1]);
            result = preparedStatement.executeQuery();
            while (result.next()) {
                //Прочие поля образования входят в сведения об образовании (PERSONA_OBR.NAMEORG, PERSONA_OBR.NUMDOC)
                if (result.getString("NAMEFIELDDB").startsWith("PERSONA_OBR.") && !"PERSONA_OBR.NAMEORG".equals(result.getString("NAMEFIELDDB"))
                        && !"PERSONA_OBR.NUMDOC".equals(result.getString("NAMEFIELDDB"))) {
                    continue;
                }
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                isUppercase.add(result.getString("PRUPPERCASE"));
                //Наименование колонки - текст печати поля без знаков по краям, если он пуст - имя поля в БД
                String buf = result.getString("NAMEPRINT") == null ? "" : result.getString("NAMEPRINT").replaceAll("^[\\s,;:.–-]+|[\\s,;:.–-]+$", "");
                // An empty print text falls back to the database field name as the column title.
                titles.add("".equals(buf) ? result.getString("NAMEFIELDDB") : buf.substring(0, 1).toUpperCase() + buf.substring(1));
            }
            preparedStatement.close();
            //Заголовок: наименование таблицы и объединение
            machine.getHeader().add(table[2]);
            String buf = Utils.sqlImmediate(connection, "SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?", unionID);
            // The union name is wrapped in quotes unless it is empty or already starts with a
            // quote.
            machine.getHeader().add("".equals(buf) || buf.startsWith("\"") ? buf : "\"" + buf + "\"");
            // The title row must be the first row of the data table, ahead of all records.
            machine.getDataTable().add(titles);
            //Записи: по строке на ключ (несколько строк образования или судимости лица дают одну запись)
            preparedStatement = connection.prepareStatement(Utils.generateSelect(nameFields, isUppercase, table[3]));
            // Placeholder 1 is always the union. Placeholder 2 exists only in the 1009 and 1011
            // queries. IDPERSONA must be non-null exactly for those codes, or the parameter count
            // will not match.
            preparedStatement.setString(1, unionID);
            if (IDPERSONA != null) {
                preparedStatement.setString(2, IDPERSONA);
            }
            result = preparedStatement.executeQuery();
            String _key = "";
            // Joins with PERSONA_OBR and PERSONA_SUDIM repeat a record once per education or
            // conviction row. Only the first row of each run of equal keys is kept, so the queries
            // must return a key's rows consecutively.
            while (result.next()) {
                if (_key.equals(result.getString(nameFields.size() + 1))) {
                    continue;
                }
                _key = result.getString(nameFields.size() + 1);
                ArrayList<String> row = new ArrayList<>();
                for (int i = 0; i < nameFields.size(); i++) {
                    if ("PERSONA_OBR.NAMEORG".equals(nameFields.get(i)) || "PERSONA_OBR.NUMDOC".equals(nameFields.get(i))) {
                        //Поля-заменители сведений об образованиях лица (как в RepPropList), ключ записи - PERSONA.IDPERSONA
                        row.add(Utils.generateEducation(connection, unionID, _key, table[1], "PERSONA_OBR.NUMDOC".equals(nameFields.get(i)), infobjectEducation));
                    } else if (result.getString(i + 1) == null) {
                        row.add("");
                    } else if ("D".equals(typeField.get(i))) {
                        // The null check above guarantees that the date being formatted is
                        // non-null.
                        row.add(RU_DATE.format(result.getDate(i + 1)));
                    } else {
                        row.add(result.getString(i + 1));
                    }
                }
                machine.getDataTable().add(row);
            }
        } catch (SQLException ex) {
            Logger.getLogger(RepMach.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        } finally {
            // Closes the last statement on both success and failure. The first statement was
            // already closed, and closing a closed JDBC statement has no effect.
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
        machines.add(machine);
        // The whole table is one Machine under "<machine>".
        arrayMachines.put("<machine>", machines);
        return arrayMachines;
    }
}

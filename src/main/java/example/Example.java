package example;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kdsys.RptArrObj;

import org.h2.tools.RunScript;

import reports.ListsForImportReport;

/**
 * Пример вызова генератора отчетов в роли программы-хоста: демонстрационная БД в H2 (режим Oracle),
 * список лиц для кода отчета и запуск ListsForImportReport.Run().
 * Запуск: Example <код отчета> [<ID объединения>, по умолчанию 1]
 */
public class Example {

    //Отчеты, которые формируются для каждого лица отдельно
    static final List<String> PERSON_CODES = Arrays.asList("4", "10", "11", "12", "13", "14", "16", "17", "20", "21", "22", "23",
            "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "35", "36", "37", "38", "39", "43");
    //Шифры лиц из T_DOVERUPOL для отчетов о доверенных лицах и уполномоченных представителях
    static final String[][] DOVERUPOL_CODES = {{"43", "376"}, {"16", "160"}, {"35", "160"}, {"36", "161"}, {"23", "162"}, {"37", "162"}, {"30", "163"}, {"38", "163"}, {"39", "164"}};

    /**
     * Открывает демонстрационную БД в памяти: схема schema.sql и данные demo.sql
     * @param name - имя БД в памяти
     */
    public static Connection openDemoDatabase(String name) throws SQLException {
        Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle;NON_KEYWORDS=VALUE");
        for (String script : new String[]{"/schema.sql", "/demo.sql"}) {
            RunScript.execute(connection, new InputStreamReader(Example.class.getResourceAsStream(script), StandardCharsets.UTF_8));
        }
        return connection;
    }

    /**
     * Список лиц, как его передает программа: строки T_148 объединения или T_DOVERUPOL с шифром отчета
     */
    public static ArrayList<RptArrObj> persons(Connection connection, String unionID, String reportCode) throws SQLException {
        ArrayList<RptArrObj> personsList = new ArrayList<>();
        if (!PERSON_CODES.contains(reportCode)) {
            return personsList;
        }
        String sql = "SELECT ID, '148' SHIFR FROM T_148 WHERE IDUNION=? ORDER BY ID";
        for (String[] code : DOVERUPOL_CODES) {
            if (code[0].equals(reportCode)) {
                sql = "SELECT ID, SHIFR FROM T_DOVERUPOL WHERE IDUNION=? AND SHIFR=" + code[1] + " ORDER BY ID";
            }
        }
        PreparedStatement preparedStatement = connection.prepareStatement(sql);
        preparedStatement.setString(1, unionID);
        ResultSet result = preparedStatement.executeQuery();
        while (result.next()) {
            personsList.add(new RptArrObj(result.getString("ID"), result.getString("SHIFR")));
        }
        return personsList;
    }

    public static void main(String[] args) throws SQLException {
        if (args.length < 1) {
            System.out.println("Запуск: Example <код отчета> [<ID объединения>]");
            System.exit(2);
        }
        String reportCode = args[0];
        String unionID = args.length > 1 ? args[1] : "1";
        String appPath = new File("").getAbsolutePath();
        Connection connection = openDemoDatabase("demo");
        ListsForImportReport report = new ListsForImportReport(connection, unionID, reportCode,
                persons(connection, unionID, reportCode), false, "", "ТИК", appPath, "Templates");
        boolean isCreated = report.Run();
        System.out.println(isCreated ? "Отчет сохранен в папку " + appPath + File.separator + "out" : "Отчет не создан");
        System.exit(isCreated ? 0 : 1);
    }
}

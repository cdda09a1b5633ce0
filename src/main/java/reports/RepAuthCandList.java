package reports;

import java.sql.Connection;

/**
 * Формирование отчетной документации
 * Список уполномоченных представителей кандидата по финансовым вопросам (T_DOVERUPOL, шифр 164):
 * документ того же вида, что список доверенных лиц кандидата
 */
public class RepAuthCandList extends RepProxyCandList {
    static String fileOutput = "Список уполномоченных представителей кандидата по финансовым вопросам";

    /**
     * @param sPerson       - ID кандидата в T_148
     * @param typeComission - вид комиссии (в документе не используется)
     */
    public RepAuthCandList(Connection connection, String unionID, String sPerson, String typeComission) throws Exception {
        super(connection, unionID, sPerson, typeComission);
        // Set after the parent constructor returns, so any work done inside that constructor still
        // sees the earlier SHIFR.
        SHIFR = "164";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }
}

package reports;

import java.sql.Connection;

/**
 * Формирование отчетной документации
 * Список доверенных лиц избирательного объединения (T_DOVERUPOL, шифр 162):
 * документ того же вида, что список уполномоченных представителей объединения
 */
public class RepProxyPartyList extends RepAuthPPList {
    static String fileOutput = "Список доверенных лиц избирательного объединения";

    public RepProxyPartyList(Connection connection, String unionID) throws Exception {
        super(connection, unionID);
        // Assigned after the parent constructor has run, so only code running after construction
        // sees SHIFR as 162.
        SHIFR = "162";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }
}

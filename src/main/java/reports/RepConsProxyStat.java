package reports;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.TreeMap;

/**
 * Заявление о согласии быть доверенным лицом или уполномоченным представителем (коды 16, 23, 30, 35-39).
 * Вид лица задает шифр строки T_DOVERUPOL, вид заявления - шаблон кода:
 * 16, 35 - уполномоченный представитель избирательного объединения (160);
 * 36 - уполномоченный представитель регионального отделения (161);
 * 23, 37 - доверенное лицо избирательного объединения (162);
 * 30, 38 - доверенное лицо кандидата (163);
 * 39 - уполномоченный представитель кандидата по финансовым вопросам (164).
 * IDPERSONA - кандидат, которого представляет лицо (T_DOVERUPOL.IDPERSONA)
 */
public class RepConsProxyStat extends RepConsCandStat {

    static String fileOutput = "Заявление о согласии";

    /**
     * @param IDDU  - ID лица в T_DOVERUPOL
     * @param SHIFR - шифр лица (T_DOVERUPOL.SHIFR)
     */
    public RepConsProxyStat(Connection connection, String unionID, String IDDU, String SHIFR, String sCommision, String reportCode) {
        super(connection, unionID, IDDU, SHIFR, sCommision);
    }

    @Override
    protected String getTable() {
        return "T_DOVERUPOL";
    }

    @Override
    public String getFileOutput() {
        return fileOutput;
    }

    @Override
    protected String getFio() {
        return getFio("T_DOVERUPOL", ID);
    }

    @Override
    public TreeMap<String, String> extractText() throws Exception {
        TreeMap<String, String> arrayText = extractTextStat();
        // кого представляет: кандидата или избирательное объединение
        if (IDPERSONA != null && !"".equals(IDPERSONA)) {
            arrayText.put("<text_whom>", "кандидата " + arrayText.get("<text_name_soziv_rod>") + " – " + getFio("PERSONA", IDPERSONA));
        } else {
            arrayText.put("<text_whom>", "избирательного объединения " + getNameUnion());
        }
        return arrayText;
    }

    @Override
    protected String getFrom() {
        return " FROM T_DOVERUPOL LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC WHERE T_DOVERUPOL.ID=?";
    }

    /**
     * Поле сведений, как в RepSenatorsPet: гражданство, кроме России; должность без места работы - с подписью места работы
     */
    @Override
    protected String getField(int i, String value) throws SQLException {
        if ("T_DOVERUPOL.IDSTATE".equals(nameFields.get(i))) {
            return "РОССИЯ".equals(value.toUpperCase()) ? "" : namePrint.get(i) + value;
        }
        if ("T_DOVERUPOL.DOLRAB".equals(nameFields.get(i)) && !Utils.isAlphabet(namePrint.get(i)) && i > 0
                && "T_DOVERUPOL.MESTORAB".equals(nameFields.get(i - 1)) && (result.getString(i) == null || "".equals(result.getString(i)))) {
            return namePrint.get(i - 1) + value;
        }
        return super.getField(i, value);
    }
}

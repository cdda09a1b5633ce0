package reports;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Общие методы формирования отчетов
 */
public class Utils {

    //Вид отчета, для которого берутся настройки печати полей
    public enum TypeReport { LIST }

    /**
     * Число строк, которое займет текст в колонке Excel
     * @param text  - текст ячейки
     * @param width - ширина колонки в единицах POI (1/256 ширины символа)
     * @return число строк, не менее одной
     */
    public static int calcRowHeight(String text, int width) {
        // Width is in 1/256 of a character, so 5120 gives 20 characters per line. Narrower than
        // 256 still counts as 1 character. Null text throws.
        int nChars = Math.max(1, width / 256);                                  //Символов в строке
        int nLines = 0;
        // Limit -1 keeps trailing empty pieces, so "ab\n" counts as two lines, not one.
        for (String line : text.split("\n", -1)) {
            // Rounds up, and an empty line still takes one row. Example: 45 characters at 20 per
            // line gives (45+19)/20 = 3.
            nLines += Math.max(1, (line.length() + nChars - 1) / nChars);
        }
        return Math.max(1, nLines);
    }

    /**
     * Число в текст
     * @param value  - число
     * @param bSpace - разделять разряды пробелом
     * @param bKop   - два знака после запятой (рубли с копейками), иначе без лишних нулей (доли)
     * @return число в виде текста
     */
    public static String DecToStr(BigDecimal value, boolean bSpace, boolean bKop) {
        // The decimal separator is a comma and the grouping separator is a plain space. Other
        // symbols come from the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator(' ');
        // With bKop the result always has exactly two decimals. Otherwise it has up to ten, with
        // trailing zeros dropped: 0.50 gives "0,5" and 50 gives "50".
        DecimalFormat format = new DecimalFormat(bKop ? "#,##0.00" : "#,##0.##########", symbols);
        format.setGroupingUsed(bSpace);
        // HALF_UP to two places: 1480000.505 gives "1 480 000,51" with bSpace. Without bKop the
        // scale is left unchanged. A null value throws.
        return format.format(value.setScale(bKop ? 2 : value.scale(), RoundingMode.HALF_UP));
    }

    /**
     * Заголовок региональной группы по маске из DOCPARAMNASTR.NAMETERRGROUPPROP
     * @param sMask - маска заголовка с <номер> и <наименование>
     * @param sName - наименование группы
     * @param sNum  - номер группы
     * @return заголовок группы
     */
    public static String ParseTerrGroup(String sMask, String sName, String sNum) {
        // A null or empty mask falls back to the default heading.
        if (sMask == null || "".equals(sMask)) {
            sMask = "Региональная группа № <номер> <наименование>";
        }
        return sMask.replace("<номер>", sNum == null ? "" : sNum)
                    .replace("<наименование>", sName == null ? "" : sName)
                    .replace("№ ", "№\u00a0").trim();
    }

    /**
     * Сведения о судимостях лица
     * @param isTextsudim - выводить сведения о судимости
     * @param isTypeoff   - выводить дату снятия (погашения)
     * @return сведения или "", если судимостей нет
     */
    public static String generateCriminal(Connection connection, String unionID, String IDPERSONA, String shifr, boolean isTextsudim, boolean isTypeoff) {
        String buf = "";
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT TEXTSUDIM, DATEOFF FROM PERSONA_SUDIM WHERE IDPERSONA=? AND SHIFROBJ=? ORDER BY NUMPP")) {
            preparedStatement.setString(1, IDPERSONA);
            preparedStatement.setString(2, shifr);
            // Rows come in NUMPP order, so the clauses keep that order.
            ResultSet result = preparedStatement.executeQuery();
            while (result.next()) {
                String item = "";
                if (isTextsudim && result.getString("TEXTSUDIM") != null && !"".equals(result.getString("TEXTSUDIM"))) {
                    item = result.getString("TEXTSUDIM");
                }
                // DATEOFF is tested as text but printed from getDate through RU_DATE.
                if (isTypeoff && result.getString("DATEOFF") != null && !"".equals(result.getString("DATEOFF"))) {
                    item += ("".equals(item) ? "" : ", ") + "судимость снята (погашена) " + ReportInterface.RU_DATE.format(result.getDate("DATEOFF"));
                }
                // A row with neither part enabled or present adds nothing. Only the first item
                // gets the "имелась судимость: " prefix; later ones are joined with "; ".
                if (!"".equals(item)) {
                    buf += ("".equals(buf) ? "имелась судимость: " : "; ") + item;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return buf;
    }

    /**
     * Сведения о профессиональном образовании лица по настройкам печати InfobjectEducation
     * @param isDoc - выводить реквизиты документа об образовании
     * @return сведения или "", если образования нет
     */
    public static String generateEducation(Connection connection, String unionID, String IDPERSONA, String shifr, boolean isDoc, InfobjectEducation infobjectEducation) {
        String buf = "";
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT VIDOBR, NAMEORG, YEARENDOBR, VIDDOCOBR, SERDOCOBR, NUMDOCOBR, DATEDOCOBR FROM PERSONA_OBR WHERE IDPERSONA=? AND SHIFROBJ=? ORDER BY NUMPP")) {
            preparedStatement.setString(1, IDPERSONA);
            preparedStatement.setString(2, shifr);
            ResultSet result = preparedStatement.executeQuery();
            while (result.next()) {
                // A null VIDOBR starts the entry empty. NAMEORG is appended only when its printing
                // is on.
                String item = result.getString("VIDOBR") == null ? "" : result.getString("VIDOBR");
                if (infobjectEducation.isPrintNameorg() && result.getString("NAMEORG") != null && !"".equals(result.getString("NAMEORG"))) {
                    item += ", " + result.getString("NAMEORG");
                }
                ArrayList<String> fields = new ArrayList<>();
                fields.add("YEARENDOBR");
                // Without isDoc only the graduation year can follow; the document details are
                // never printed.
                if (isDoc) {
                    fields.add("VIDDOCOBR");
                    fields.add("SERDOCOBR");
                    fields.add("NUMDOCOBR");
                    fields.add("DATEDOCOBR");
                }
                for (String field : fields) {
                    String namePrint = infobjectEducation.getNamePrint(field);
                    // A field prints only when it has a print name and a non-empty value. The
                    // print name is glued directly in front of the value, so any separator must be
                    // part of the name.
                    if (namePrint != null && result.getString(field) != null && !"".equals(result.getString(field))) {
                        if ("DATEDOCOBR".equals(field)) {
                            item += namePrint + ReportInterface.RU_DATE.format(result.getDate(field));
                        } else {
                            item += namePrint + result.getString(field);
                        }
                    }
                }
                // Every row adds an entry, joined with "; ", even when the entry is empty.
                buf += ("".equals(buf) ? "" : "; ") + item;
            }
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return buf;
    }

    /**
     * Запрос из списка полей и общей части
     * @param nameFields  - поля
     * @param isUppercase - признаки вывода поля в верхнем регистре ("1")
     * @param select      - общая часть запроса (FROM ...)
     * @return текст запроса
     */
    public static String generateSelect(ArrayList<String> nameFields, ArrayList<String> isUppercase, String select) {
        // isUppercase must be at least as long as nameFields, or get(i) throws. select is appended
        // as is, so it must start with a space. Example: [FAM, NAM], ["1","0"], " FROM PERSONA"
        // gives "SELECT UPPER(FAM), NAM FROM PERSONA".
        String buf = "SELECT ";
        for (int i = 0; i < nameFields.size(); i++) {
            if (i > 0) {
                buf += ", ";
            }
            if ("1".equals(isUppercase.get(i))) {
                buf += "UPPER(" + nameFields.get(i) + ")";
            } else {
                buf += nameFields.get(i);
            }
        }
        return buf + select;
    }

    /**
     * Сколькомандатный округ
     * @param NUMOKR - номер округа
     * @param padej  - падеж
     * @return "одномандатный", "двухмандатный" и т.д.
     */
    public static String getNumMandate(Connection connection, String IDVBR, String NUMOKR, ReportInterface.Padej padej) {
        String[] numbers = {"одно", "двух", "трех", "четырех", "пяти", "шести", "семи", "восьми", "девяти", "десяти"};
        int nMandate = 1;
        // An empty result (no row, NULL or SQL error) leaves the count at 1.
        String sMandate = sqlImmediate(connection, "SELECT KOLMANDAT FROM TVD WHERE IDVBR=? AND NUMOKR=?", IDVBR, NUMOKR);
        if (!sMandate.isEmpty()) {
            // KOLMANDAT must be integer text, or parseInt throws NumberFormatException.
            nMandate = Integer.parseInt(sMandate);
        }
        // Counts 1 to 10 use words: 2 gives "двухмандатный". 11 gives "11-мандатный". KOLMANDAT
        // must be at least 1, since 0 would index before the array.
        return (nMandate <= numbers.length ? numbers[nMandate - 1] : nMandate + "-") + "мандатный";//именительный падеж
    }

    /**
     * Есть ли в тексте буквы
     */
    public static boolean isAlphabet(String text) {
        for (char c : text.toCharArray()) {
            // Letters of any script count. Empty text or digits and punctuation alone give false.
            if (Character.isLetter(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Есть ли столбец в таблице БД
     */
    public static boolean isExistDBColumn(Connection connection, String table, String column) {
        // WHERE 1=0 returns no rows, so only the result metadata is read.
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + table + " WHERE 1=0")) {
            ResultSet result = preparedStatement.executeQuery();
            for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                // The comparison ignores case. A missing table raises SQLException, which is
                // logged and gives false.
                if (column.equalsIgnoreCase(result.getMetaData().getColumnName(i))) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Первое значение запроса
     * @param params - параметры запроса
     * @return значение или "", если нет
     */
    public static String sqlImmediate(Connection connection, String sql, String... params) {
        try (PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // Parameters are bound as strings, in order, starting at index 1.
                preparedStatement.setString(i + 1, params[i]);
            }
            ResultSet result = preparedStatement.executeQuery();
            // Only the first column of the first row is read. No row, NULL or an SQL error all
            // give "", so callers cannot tell them apart.
            if (result.next() && result.getString(1) != null) {
                return result.getString(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "";
    }
}

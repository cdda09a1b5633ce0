/*
 * Loads which education fields (PERSONA_OBR columns) INFOBJECT_TXT marks as printable for one
 * election and object code, and exposes their print labels through getNamePrint, plus a settable
 * flag for printing the organization name. The settings are read once, in the constructor, and
 * then serve every later lookup.
 */
package reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Настройки печати полей образования (PERSONA_OBR) объекта из INFOBJECT_TXT
 */
public class InfobjectEducation {

    Connection connection;
    String IDVBR;
    String SHIFR;
    Utils.TypeReport typeReport;
    boolean isPrintNameorg = false;                                             //Выводить наименование организации
    /**
     * Keys are column names with the "PERSONA_OBR." prefix stripped, so "PERSONA_OBR.NAMEORG" is
     * stored as "NAMEORG". A null label is stored as "", so an empty value still means the field
     * is printed.
     */
    TreeMap<String, String> namePrint = new TreeMap<>();                        //Печатаемые поля и их подписи

    public InfobjectEducation(Connection connection, String IDVBR, String SHIFR, Utils.TypeReport typeReport) {
        this.connection = connection;
        this.IDVBR = IDVBR;
        this.SHIFR = SHIFR;
        this.typeReport = typeReport;
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, NAMEPRINT FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINT=1 AND NAMEFIELDDB LIKE 'PERSONA_OBR.%'")) {
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, SHIFR);
            ResultSet result = preparedStatement.executeQuery();
            while (result.next()) {
                namePrint.put(result.getString("NAMEFIELDDB").substring("PERSONA_OBR.".length()),
                              result.getString("NAMEPRINT") == null ? "" : result.getString("NAMEPRINT"));
            }
        } catch (SQLException ex) {
            // A query failure is only logged. The object is still built with an empty map, and
            // getNamePrint then returns null for every field.
            Logger.getLogger(InfobjectEducation.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void setPrintNameorg(boolean isPrintNameorg) {
        this.isPrintNameorg = isPrintNameorg;
    }

    public boolean isPrintNameorg() {
        return isPrintNameorg;
    }

    /**
     * Подпись поля при печати
     * @param field - поле PERSONA_OBR
     * @return подпись или null, если поле не печатается
     */
    public String getNamePrint(String field) {
        return namePrint.get(field);
    }
}

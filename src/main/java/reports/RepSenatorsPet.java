/*
 * Builds the text of the consent document for one person record, the T_DOVERUPOL row given as
 * IDDU, inside a union record; the output file is named by fileOutput. The constructor finds
 * IDPERSONA from that row, and IDVBR, NAMEIZBIROBJ and CODESUBJVIDV from T_UNION, and sets up a
 * query tail filtered by the record ID. getName returns the record's name followed by " - ".
 * extractText fills the commission heading, the record's name, the nomination wording, the linked
 * person's name and birth date, the convocation name and a "<list>" text built from the fields
 * INFOBJECT_TXT marks for printing in this form. The constructor must run first; the other extract
 * methods return empty maps.
 */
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

public class RepSenatorsPet implements ReportInterface{
    /**
     * date1 prints only the day of the month; date2 prints the month name and the year using
     * RU_SYMBOLS.
     */
    SimpleDateFormat date1, date2;
    Connection connection;
    /**
     * IDDU picks the T_DOVERUPOL row, and SHIFR is the object code for the layout query. After the
     * constructor, NAMEIZBIROBJ is never null, while CODESUBJVIDV takes the column value whenever
     * a row is found.
     */
    String unionID, IDVBR, CODESUBJVIDV = "", NAMEIZBIROBJ, IDDU, IDPERSONA, SHIFR;
    /**
     * One statement and result field is shared by every query in this class, so the methods must
     * not run at the same time on one instance.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Согласие быть сенатором";
    /**
     * select starts as the query tail and is replaced by the full generated query in extractText.
     */
    String select, reportCode;
    
    //персоны
    ArrayList<String> nameFields = new ArrayList<>();               // поставляет названия полей, таблиц для запроса
    ArrayList<String> typeField = new ArrayList<>();                // поставляет тип поля, таблиц для запроса
    ArrayList<String> namePrint = new ArrayList<>();                // поставляет название поля при печати в бланке
    /**
     * One inner list per result row, with one string per field in nameFields order; an empty value
     * is stored as "".
     */
    ArrayList<ArrayList<String>> dataFields = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();             // признак отображения в верхнем регистре
    
    
    /**
     * Runs four single-row lookups, one on T_DOVERUPOL and three on T_UNION, and logs any
     * SQLException before rethrowing it wrapped in a plain Exception.
     */
    public RepSenatorsPet(Connection connection, String unionID, String IDDU, String SHIFR, String sCommision, String reportCode ) throws Exception{
        this.connection = connection;
        this.unionID = unionID;
        this.IDDU = IDDU;
        this.SHIFR = SHIFR;
        this.reportCode = reportCode;
        // The months are set before date2 is created, because SimpleDateFormat takes its own copy
        // of the symbols at that point.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        
        try{
            // получение общей информации
            preparedStatement = connection.prepareStatement("SELECT IDPERSONA FROM T_DOVERUPOL WHERE ID=?");
            // Only the first matching row is read; with no row, IDPERSONA stays null.
            preparedStatement.setString(1, this.IDDU);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                IDPERSONA = result.getString("IDPERSONA");
            }
            preparedStatement.close();
            
            preparedStatement = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                IDVBR = result.getString("IDVBR");
            }
            preparedStatement.close();
        
            preparedStatement = connection.prepareStatement("SELECT NAMEIZBIROBJ FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            // Because && stops early, a missing row or a null column both give "", so extractText
            // can call startsWith on NAMEIZBIROBJ without a null check.
            if( result.next() && result.getString("NAMEIZBIROBJ") != null ){
                NAMEIZBIROBJ = result.getString("NAMEIZBIROBJ");
            }else{
                NAMEIZBIROBJ = "";
            }
            preparedStatement.close();
            
            preparedStatement = connection.prepareStatement("SELECT CODESUBJVIDV FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                // With a matching row, CODESUBJVIDV takes the column value even if it is null;
                // with no row it keeps "".
                CODESUBJVIDV = result.getString("CODESUBJVIDV");
            }
            preparedStatement.close();
        }catch( SQLException ex ){
            Logger.getLogger(RepSenatorsPet.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
        
        //общая часть запроса
        select = " FROM T_DOVERUPOL " +
            "LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC " +
            "WHERE T_DOVERUPOL.ID=?";
    }
    
    @Override
    public String getFileOutput(){
        return fileOutput;
    }
    
    @Override
    public String getName(){
        // Builds the name from the same three columns as extractText, joining the non-empty parts
        // with spaces.
        String buf;
        
        try{
            // кандидат
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM T_DOVERUPOL WHERE ID=?");
            preparedStatement.setString(1, IDDU);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                buf = "";
                if( result.getString("FAM") != null && !"".equals(result.getString("FAM")) ){
                    buf += result.getString("FAM");
                }
                if( result.getString("IMIA") != null && !"".equals(result.getString("IMIA")) ){
                    buf += (" " + result.getString("IMIA"));
                }
                if( result.getString("OTCH") != null && !"".equals(result.getString("OTCH")) ){
                    buf += (" " + result.getString("OTCH"));
                }
            }else{
                buf = "";
            }
            preparedStatement.close();
            
            // The " - " separator is added only when a name was found; "A B" becomes "A B - ", and
            // no name gives "".
            if( buf != null && !"".equals(buf) ){
                buf += " - ";
            }
            return(buf);
         }catch( SQLException ex ){
            // A database failure is only logged, and control falls through to return an empty
            // name.
            Logger.getLogger(RepSenatorsPet.class.getName()).log(Level.SEVERE, null, ex);
        }
        return ("");
    }
    
    @Override
    public TreeMap<String, String> extractText() throws Exception{
        
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "", sList;
        
        try{
            // выборы
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                if( result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN")) ){
                    // The heading is "В " followed by the commission name; it is "" when there is
                    // no row or the name is empty.
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
            }else{
                buf = "";
            }
            preparedStatement.close();
            arrayText.put("<text_komiss>", buf);
            
            // кандидат
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH FROM T_DOVERUPOL WHERE ID=?");
            preparedStatement.setString(1, IDDU);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                buf = "";
                if( result.getString("FAM") != null && !"".equals(result.getString("FAM")) ){
                    buf = result.getString("FAM");
                }
                if( result.getString("IMIA") != null && !"".equals(result.getString("IMIA")) ){
                    buf += (" " + result.getString("IMIA"));
                }
                if( result.getString("OTCH") != null && !"".equals(result.getString("OTCH")) ){
                    buf += (" " + result.getString("OTCH"));
                }
                arrayText.put("<text_fio>", buf);
            }
            preparedStatement.close();
            // For code "ПП" the text names the association in quotes: a name X gives
            // `избирательным объединением "X"`. A leading quote already in the name is kept, and
            // the closing quote is added only when the text does not already end with one. Any
            // other code, including null, gives the self-nomination wording.
            if( "ПП".equals(CODESUBJVIDV) ){
                buf = "избирательным объединением ";
                if( NAMEIZBIROBJ.startsWith("\"") ){
                    buf += NAMEIZBIROBJ;
                }else{
                    buf += "\"" + NAMEIZBIROBJ;
                }
                if( !buf.endsWith("\"") ){
                    buf +="\"";
                }
                arrayText.put("<text_subjvidv>", buf);
            }else{
                buf = "в порядке самовыдвижения";
                arrayText.put("<text_subjvidv>", buf);
            }
            
            // кандидат
            String buf2 = "";
            buf = "";
            // The linked person from PERSONA: buf2 collects the name, and buf collects the birth
            // date as the day, a non-breaking space and date2's text, with no suffix.
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                if( result.getString("FAM") != null && !"".equals(result.getString("FAM")) ){
                    buf2 += result.getString("FAM");
                }
                if( result.getString("IMIA") != null && !"".equals(result.getString("IMIA")) ){
                    buf2 += (" " + result.getString("IMIA"));
                }
                if( result.getString("OTCH") != null && !"".equals(result.getString("OTCH")) ){
                    buf2 += (" " + result.getString("OTCH"));
                }
                if( result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ")) ){
                    buf = date1.format(result.getDate("DATEROJ")) + "\u00a0" + date2.format(result.getDate("DATEROJ"));
                }
            }else{
                buf = "";
                buf2 = "";
            }
            preparedStatement.close();
            // Both keys are always put, as "" when there is no person row.
            arrayText.put("<text_fio_cand>",buf2);
            arrayText.put("<text_dateroj_cand>", buf);
            
            preparedStatement = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                // The convocation name is stored as read, so a null column is stored as null; with
                // no row the key gets "".
                buf = result.getString("NAMESOZIVROD");
                arrayText.put("<text_name_soziv_rod>", buf);
            }else{
                arrayText.put("<text_name_soziv_rod>", "");
            }
            preparedStatement.close();
            arrayText.put("<list>", "");
            sList = "";
            buf = "";
            
        }catch( SQLException ex ){
            Logger.getLogger(RepSenatorsPet.class.getName()).log(Level.SEVERE, null, ex);            throw new Exception(ex);
        }
        
        try{
            // Uses the form-specific columns (PRPRINTZAYAV, NAMEPRINTZAYAV, PRUPPERCASEZAYAV) and
            // the object code passed in as SHIFR, in NUMPRINTZAYAV order.
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINTZAYAV, PRUPPERCASEZAYAV FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=? AND PRPRINTZAYAV=1 ORDER BY NUMPRINTZAYAV");
            preparedStatement.setString(1, IDVBR);
            preparedStatement.setString(2, SHIFR);
            result = preparedStatement.executeQuery();
            while( result.next() ){
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                if( result.getString("NAMEPRINTZAYAV") != null && !"".equals(result.getString("NAMEPRINTZAYAV")) ){
                    // Hyphens in labels become en dashes, and a missing label is stored as "" so
                    // the lists stay the same length.
                    namePrint.add(result.getString("NAMEPRINTZAYAV").replace("-", "–"));
                }else{
                    namePrint.add("");
                }
                isUppercase.add(result.getString("PRUPPERCASEZAYAV"));
            }
            preparedStatement.close();
            
            // The tail has a single ? for T_DOVERUPOL.ID, which is bound to IDDU.
            select = Utils.generateSelect( nameFields, isUppercase, select);
            
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, IDDU);
            result = preparedStatement.executeQuery();
            int i = 0;
            while( result.next() ){
                ArrayList<String> row = new ArrayList<>();
                // Column j+1 holds field j. The birth date is written with non-breaking spaces
                // before "года", other type "D" fields use RU_DATE, and other fields are copied as
                // they are.
                for( int j = 0; j < nameFields.size(); j++){
                    if( result.getString(j+1) != null && !"".equals(result.getString(j+1)) ){
                        if( "T_DOVERUPOL.DATEROJ".equals(nameFields.get(j)) ){
                            row.add( date1.format(result.getDate(j+1)) + "\u00a0" + date2.format(result.getDate(j+1)) + "\u00a0года" );
                        }else if( "D".equals(typeField.get(j)) ){
                            row.add( RU_DATE.format(result.getDate(j+1)) );
                        }else{
                            row.add( result.getString(j+1) );
                        }
                    }else{
                        row.add("");
                    }
                }
                dataFields.add(row);
                i++;
            }
            preparedStatement.close();
                        
            // cData is the number of rows stored in dataFields.
            int cData = i;
            for( i = 0; i < cData; i ++ ){
                for( int j = 0; j < nameFields.size(); j++){
                    if( dataFields.get(i).get(j) != null && !"".equals(dataFields.get(i).get(j)) ){
                        // The country is printed only when its upper-cased value is not "РОССИЯ";
                        // "Россия" is skipped, and any other country is printed with its label.
                        if("T_DOVERUPOL.IDSTATE".equals(nameFields.get(j)) ){
                            if( !"РОССИЯ".equals(dataFields.get(i).get(j).toUpperCase()) ){
                                buf += ( namePrint.get(j)+dataFields.get(i).get(j) );
                            }
                        }else if( "T_DOVERUPOL.DOLRAB".equals(nameFields.get(j)) ){     // особая работа с должностью
                            if( Utils.isAlphabet(namePrint.get(j)) ){
                                buf += ( namePrint.get(j)+dataFields.get(i).get(j) );
                            }else{
                                if("T_DOVERUPOL.MESTORAB".equals(nameFields.get(j-1)) && (dataFields.get(i).get(j-1) == null || "".equals(dataFields.get(i).get(j-1))) ){
                                    buf += ( namePrint.get(j-1)+dataFields.get(i).get(j) );
                                }else{
                                    buf += ( namePrint.get(j)+dataFields.get(i).get(j) );
                                }
                            }
                        }else{
                            // Any other non-empty field is printed as its label followed by its
                            // value, and empty fields add nothing.
                            buf += (namePrint.get(j)+dataFields.get(i).get(j));
                        }
                    }
                }
                // sList takes the text of the row just built, so after the loop it holds the last
                // row's text, or "" when no rows were returned.
                sList = buf;
                buf = "";
            }
        }catch( SQLException ex ){
            Logger.getLogger(RepSenatorsPet.class.getName()).log(Level.SEVERE, null, ex);            throw new Exception(ex);
        }
        
        // This put replaces the empty "<list>" value put earlier.
        arrayText.put("<list>", sList);
        return(arrayText);
    }
    
    @Override
    public TreeMap<String, String> extractCells() throws Exception{
        
        TreeMap<String, String> arrayTableCell = new TreeMap<>();
        
        // This report has no table cells.
        return(arrayTableCell);
    }
    
    @Override
    public TreeMap<String, ArrayList<ArrayList<String>>> extractRows() throws Exception{
        
        TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow = new TreeMap<>();
        
        // This report has no table rows.
        return(arrayTableRow);
    }
    
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubRows() throws Exception{
        
        TreeMap<String, ArrayList<PersonsList>> arraySubRow = new TreeMap<>();
        
        // This report has no sub-rows.
        return(arraySubRow);
    }
    
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractLists() throws Exception{
        
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        
        
        // This report has no separate lists; its field text goes into "<list>" in extractText.
        return(arrayLists);
    }
    
    @Override
    public TreeMap<String, ArrayList<PersonsList>> extractSubLists() throws Exception{
        
        TreeMap<String, ArrayList<PersonsList>> arraySublists = new TreeMap<>();
        
        // This report has no sub-lists.
        return(arraySublists);
    }
    
    @Override
    public TreeMap<String, ArrayList<SignatoryList>> extractListTables() throws Exception{
        
        TreeMap<String, ArrayList<SignatoryList>> arrayTabList = new TreeMap<>();
        
        // This report has no signatory tables.
        return(arrayTabList);
    }
    
    @Override
    public TreeMap<String, ArrayList<Machine>> extractMachine() throws Exception{
        
        TreeMap<String, ArrayList<Machine>> arrayMachine = new TreeMap<>();
        
        // This report has no machine data.
        return(arrayMachine);
    }
}

/*
 * Builds the placeholder texts and the numbered person list for the report whose output file is
 * named by fileOutput, all for one union record. The constructor looks up the election (IDVBR),
 * the person (IDPERSONA) and SUBJCOD from the union ID, and sets up the shared FROM/WHERE/ORDER BY
 * tail of the list query. extractText fills the commission heading and the person's name and birth
 * date. extractLists reads the print layout from INFOBJECT_TXT, builds the full query with
 * Utils.generateSelect and turns each returned row into one numbered line. The constructor must
 * run first, because both methods read IDVBR and IDPERSONA; the other extract methods return empty
 * maps.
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

public class RepSenatorsList implements ReportInterface{
    /**
     * date1 prints only the day of the month; date2 prints the month name and the year using
     * RU_SYMBOLS.
     */
    SimpleDateFormat date1, date2;
    Connection connection;
    /**
     * Set by the constructor: IDVBR and IDPERSONA stay null when no T_UNION row matches, and
     * SUBJCOD keeps "" when no VBRS row matches.
     */
    String unionID, IDVBR, IDPERSONA, SUBJCOD = "";
    /**
     * Every query in this class reuses this one statement and result field in turn, so the methods
     * must not run at the same time on one instance.
     */
    PreparedStatement preparedStatement;
    ResultSet result;
    static String fileOutput = "Список кандидатур в Совет Федерации";
    /**
     * Starts as the tail of the list query built in the constructor, which ends in ORDER BY FAM,
     * IMIA, OTCH and has one ? for IDUNION; extractLists replaces it with the full generated
     * query.
     */
    String select;
    
    //персоны
    ArrayList<String> nameFields = new ArrayList<>();               // поставляет названия полей, таблиц для запроса
    /**
     * nameFields, typeField, namePrint and isUppercase are filled together in extractLists, one
     * entry per printable field, so index i in each list refers to the same field.
     */
    ArrayList<String> typeField = new ArrayList<>();                // поставляет тип поля, таблиц для запроса
    ArrayList<String> namePrint = new ArrayList<>();                // поставляет название поля при печати в бланке
    ArrayList<String> numField = new ArrayList<>();
    ArrayList<String> isUppercase = new ArrayList<>();             // признак отображения в верхнем регистре
    
    
    /**
     * Runs two lookups, first T_UNION by union ID and then VBRS by the IDVBR just found, and logs
     * any SQLException before rethrowing it wrapped in a plain Exception.
     */
    public RepSenatorsList( Connection connection, String unionID ) throws Exception{
        this.connection = connection;
        this.unionID = unionID;
        // The months are set on RU_SYMBOLS before date2 is created, because SimpleDateFormat takes
        // its own copy of the symbols when it is constructed.
        RU_SYMBOLS.setMonths(RU_MONTHS);
        date1 = new SimpleDateFormat("d");
        date2 = new SimpleDateFormat("MMMM yyyy", RU_SYMBOLS);
        
        
        try{
            // получение общей информации
            preparedStatement = connection.prepareStatement("SELECT IDVBR, IDPERSONA FROM T_UNION WHERE IDUNION=?");
            // Only the first matching union row is read; if there is none, the second query binds
            // a null IDVBR and finds nothing.
            preparedStatement.setString(1, this.unionID);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                IDPERSONA = result.getString("IDPERSONA");
                IDVBR = result.getString("IDVBR");
            }
            // The first statement is closed here because the field is about to be reassigned; the
            // finally block closes only the statement that is current at that point.
            preparedStatement.close();
            
            preparedStatement = connection.prepareStatement("SELECT SUBJCOD FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                SUBJCOD = result.getString("SUBJCOD");
            }
        }catch( SQLException ex ){
            Logger.getLogger(RepSenatorsList.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }finally{
            if( preparedStatement != null ){
                preparedStatement.close();
            }
        }
        
        //общая часть запроса
        select = " FROM T_DOVERUPOL " +
            "LEFT JOIN DOCTYPES ON DOCTYPES.VALUE=T_DOVERUPOL.VIDDOC " +
            "WHERE SHIFR=376 " +
            "AND IDUNION=? " +
            "ORDER BY FAM, IMIA, OTCH";
    }
    
    @Override
    public String getFileOutput(){
        // Static, so every instance returns the same file name.
        return fileOutput;
    }
    
    @Override
    public String getName(){
        // This report adds no per-person name, so the name is always empty.
        return ("");
    }
    
    @Override
    public TreeMap<String, String> extractText() throws Exception{
        
        // The keys are template placeholders written in angle brackets, and the values are the
        // texts put in their place.
        TreeMap<String, String> arrayText = new TreeMap<>();
        String buf = "";
        
        try{
            // выборы
            preparedStatement = connection.prepareStatement("SELECT KOMISSORGNAMEVN FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                // The heading is "В " followed by the commission name; it stays "" when there is
                // no VBRS row or the name is null or empty.
                if( result.getString("KOMISSORGNAMEVN") != null && !"".equals(result.getString("KOMISSORGNAMEVN")) ){
                    buf = "В " + result.getString("KOMISSORGNAMEVN");
                }
            }
            preparedStatement.close();
            arrayText.put("<text_komiss>", buf);
            
            // кандидат
            buf = "";
            // Reads the person found by the constructor from T_UNION, not a row of T_DOVERUPOL.
            preparedStatement = connection.prepareStatement("SELECT FAM, IMIA, OTCH, DATEROJ FROM PERSONA WHERE IDPERSONA=?");
            preparedStatement.setString(1, IDPERSONA);
            result = preparedStatement.executeQuery();
            if( result.next() ){
                // Each non-empty part is appended, and every part after the surname gets a leading
                // space; for example FAM "A", IMIA null and OTCH "C" give "A C".
                if( result.getString("FAM") != null && !"".equals(result.getString("FAM")) ){
                    buf += result.getString("FAM");
                }
                if( result.getString("IMIA") != null && !"".equals(result.getString("IMIA")) ){
                    buf += (" " + result.getString("IMIA"));
                }
                if( result.getString("OTCH") != null && !"".equals(result.getString("OTCH")) ){
                    buf += (" " + result.getString("OTCH"));
                }
                // The name is stored before buf is reused for the birth date text.
                arrayText.put("<text_fiocand>", buf);
                if( result.getString("DATEROJ") != null && !"".equals(result.getString("DATEROJ")) ){
                    // Gives a comma, the day number, a space, date2's month-and-year text and "
                    // г.р."; when there is no birth date the key gets "".
                    buf = ", " + date1.format(result.getDate("DATEROJ")) + " " + date2.format(result.getDate("DATEROJ"))+" г.р.";
                }else{
                    buf = "";
                }
                arrayText.put("<text_drcand>", buf);
            }else{
                // With no person row, both keys are still put as "", so their placeholders are
                // cleared in the output.
                arrayText.put("<text_fiocand>","");
                arrayText.put("<text_drcand>", "");
            }
            preparedStatement.close();
            
        }catch( SQLException ex ){
            Logger.getLogger(RepSenatorsList.class.getName()).log(Level.SEVERE, null, ex);            throw new Exception(ex);
        }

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
        
        // Every printed line goes into one PersonsList, and that PersonsList is the only element
        // of dataList.
        ArrayList<PersonsList> dataList = new ArrayList<>();
        TreeMap<String, ArrayList<PersonsList>> arrayLists = new TreeMap<>();
        PersonsList agents;
        String buf = "";
        // Running line number, starting at 1 and going up by one for each result row.
        int nP = 1;
                
        try{
            // Loads the fields marked for printing (PRPRINT=1) for this election and object code
            // 376, in NUMPRINT order, which sets the order of the fields inside each line.
            preparedStatement = connection.prepareStatement("SELECT NAMEFIELDDB, TYPEFIL, NAMEPRINT, NUMPRINT, PRUPPERCASE FROM INFOBJECT_TXT WHERE IDVBR=? AND SHIFROBJ=376 AND PRPRINT=1 ORDER BY NUMPRINT");
            preparedStatement.setString(1, IDVBR);
            result = preparedStatement.executeQuery();
            while( result.next() ){
                nameFields.add(result.getString("NAMEFIELDDB"));
                typeField.add(result.getString("TYPEFIL"));
                if( result.getString("NAMEPRINT") != null && !"".equals(result.getString("NAMEPRINT")) ){
                    // Hyphens in labels become en dashes; a null or empty label is stored as "" so
                    // that namePrint stays the same length as nameFields.
                    namePrint.add(result.getString("NAMEPRINT").replace("-", "–"));
                }else{
                    namePrint.add("");
                }
                numField.add(String.valueOf(result.getInt("NUMPRINT")));
                isUppercase.add(result.getString("PRUPPERCASE"));
            }
            preparedStatement.close();
            
            //генерация запроса
            select = Utils.generateSelect( nameFields, isUppercase, select);
            
            //получение данных согласно запросу
            agents = new PersonsList();
            // Only parameter 1 is bound, with unionID, for the IDUNION placeholder in the tail.
            preparedStatement = connection.prepareStatement(select);
            preparedStatement.setString(1, unionID);
            result = preparedStatement.executeQuery();
            while( result.next() ){
                //считываем поля и собираем строку списка
                for( int i = 0; i < nameFields.size(); i++){
                    // The number is added once per row, before the first field, even when that
                    // field's value is empty; the third row starts with "3.".
                    if( i == 0 ){
                        buf += String.valueOf(nP)+".";        // поставляет нумерацию строк
                        nP++;
                    }
                    // A null or empty value is skipped along with its label.
                    if( result.getString(i+1) != null && !"".equals(result.getString(i+1)) ){
                        if( "T_DOVERUPOL.DOLRAB".equals(nameFields.get(i)) ){     // особая работа с должностью
                            // When Utils.isAlphabet accepts the position's own label, that label
                            // is used. Otherwise, if the field before is MESTORAB and its value
                            // (column i, which is field i-1) is empty, MESTORAB's label goes
                            // before the position in its place.
                            if( Utils.isAlphabet(namePrint.get(i)) ){
                                buf += ( namePrint.get(i)+result.getString(i+1) );
                            }else{
                                if("T_DOVERUPOL.MESTORAB".equals(nameFields.get(i-1)) && (result.getString(i) == null || "".equals(result.getString(i))) ){
                                    buf += ( namePrint.get(i-1)+result.getString(i+1) );
                                }else{
                                    buf += ( namePrint.get(i)+result.getString(i+1) );
                                }
                            }
                        }else if( "T_DOVERUPOL.DATEROJ".equals(nameFields.get(i)) ){
                            // The birth date is written as the day, a space, date2's
                            // month-and-year text and " года".
                            buf += (namePrint.get(i) + date1.format(result.getDate(i+1)) + " " + date2.format(result.getDate(i+1)) + " года");
                        }else if( "D".equals(typeField.get(i)) ){
                            // Any other field of type "D" is formatted with RU_DATE.
                            buf += (namePrint.get(i)+RU_DATE.format(result.getDate(i+1)));
                        }else{
                            buf += (namePrint.get(i)+result.getString(i+1));
                        }
                    }
                }
                // Each result row gives one line; buf is reset so the next row starts empty.
                agents.getDataLists().add(buf);
                buf = "";
            }
            // The PersonsList is added even when the query returns no rows, so "<list>" then holds
            // one empty list.
            dataList.add(agents);
            
        } catch( SQLException ex ){
            Logger.getLogger(RepSenatorsList.class.getName()).log(Level.SEVERE, null, ex);            throw new Exception(ex);
        } finally{
            // The finally block closes whichever statement is current.
            preparedStatement.close();
        }
        
        arrayLists.put("<list>", dataList);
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

/*
 * Builds election report files from DOCX or XLSX templates by filling tags with data supplied by
 * report objects. The constructor fixes the connection, paths, font and preview mode. Run calls
 * reportInit to set flags from the numeric report code and load election parameters, then produces
 * one report or one report per person: reportCreate picks the ReportInterface implementation,
 * generateInputFilename resolves the template, and the extract methods fill the tag maps.
 * reportGenerate opens the template and applies each non-empty map through the buildTag methods,
 * and reportSave writes the file and converts or copies it. The document, workbook, statement,
 * result set and tag maps are instance fields shared by these methods, so they rely on this call
 * order.
 */
package reports;

import convert.ConvertPDF;

import java.awt.Desktop;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import kdsys.RptArrObj;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.VerticalAlign;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.impl.values.XmlValueDisconnectedException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFonts;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STVerticalJc;

/**
 * Keeps both the configuration set in the constructor and the working state that Run refreshes for
 * every report it produces; the buildTag methods read these fields instead of taking parameters,
 * so they are meaningful only after reportGenerate has loaded doc or workBook and Run has filled
 * the maps.
 */
public class ListsForImportReport {
    
    /**
     * Replaced on every pass of Run; in per-person mode each person gets a new object, and only
     * its naming getters and extract methods are used here.
     */
    ReportInterface report;
    Connection connection;
    String unionID;                                                             //ID объединения для сбора информации
    String reportCode;                                                          //Код создаваемого отчета из справочника REPORT_DESCR столбец RPTCODE
    /**
     * May be replaced by reportInit: filled from the database when isAllPersons is set and the
     * list is empty, and rebuilt with related persons when withRelations is set; it must not be
     * null.
     */
    ArrayList<RptArrObj> personsList;                                           //Список лиц для которых формируется отчет
    boolean isView;                                                             //Показывать отчет после создания
    boolean isPreview;                                                          //Признак предпросмотра отчета
    String reportPath;                                                          //Путь к папке, в которую сохраняется отчет
    String applicationPath;                                                     //Путь к папке программы
    /**
     * Both "Templates" and "TemplatesPreview" map to "Templates" here; any other constructor value
     * is kept as the folder name and switches on preview mode.
     */
    String TemplatesPath;                                                       //Папка из которой будут браться шаблоны, 
                                                                                //если значение "Templates" то из папки с исполняемой программой, возможны и другие папки.
    String typeComission;                                                       //Тип комиссии
    /**
     * Every query method reassigns this statement and the result below, so they hold only the most
     * recent query; closing the statement also closes its result set under JDBC rules.
     */
    PreparedStatement preparedStatement;                                        //Объект для работы с БД
    ResultSet result;                                                           //Результат запроса к БД
    XWPFDocument doc;                                                           //Документ DOCX отчета
    XSSFWorkbook workBook;                                                      //Книга отчета, если это Excel документ
    boolean withRelations;                                                      //Признак включения в список лиц на формирование отчета связанных лиц
    boolean isAllPersons;                                                       //Признак формирования отчета по всем лицам объединения
    boolean isSingle;                                                           //Признак создания одного отчета для всех лиц сразу
    boolean isExcel;                                                            //Признак того, что шаблон Excel
    boolean isNoTemplate;                                                       //Признак того, что шаблон не требуется
    boolean isPDF;                                                              //Признак того, что нужно конвертировать в PDF
    boolean isFootnote;                                                         //Признак вывода сносок
    String IDVBR;                                                               //Идентификатор выборов
    String UROVPROVED;                                                          //Уровень выборов
    String VIDVIBREF;                                                           //Вид выборов
    /**
     * Stays "" unless buildTagSublist reads a non-empty value; only the value "1" hides the
     * territory line in subheaders of reports 1 and 40.
     */
    String PRNOTVIEWPROPSOSTRG = "";                                            //Признак скрытия территории в заголовках подсписков
    String PRNOTVIEWMAJNAMEOKR = "";                                            //Признак скрытия наименования округа в заголовках подсписков
    
    //Файл шаблона
    public static String fileInput;
    /**
     * Holds the path without extension; reportSave appends ".xlsx" or ".docx" to this field before
     * writing. The template path used by reportGenerate is kept in the static fileInput field,
     * which every instance shares.
     */
    String fileOutput;                                                          //Файл для вывода отчета
    String fileOutputPDF;                                                       //Файл для вывода PDF
    String fileSeparator;                                                       //Разделитель папок пути (\ или /)
    /**
     * Default delay in seconds; Run overwrites it with the Pause value from config.ini when that
     * file already exists.
     */
    int nPause = 5;                                                             //Количество секунд задержки перед созданием PDF отчета
    /**
     * Chosen in the constructor from the report code: "3" centres the inserted list paragraphs,
     * "15" aligns them left, every other code justifies them (BOTH).
     */
    STJc.Enum alList;                                                           //Выравнивание вводимых списков
    /**
     * All tag maps are TreeMaps, so keys are visited in sorted string order; buildTagRow and
     * buildTagSubRow depend on that order matching the top-to-bottom order of the tags in the
     * sheet.
     */
    TreeMap<String, String> arrayText;                                            //Массив в котором в виде паттерн(ключ значение)
    TreeMap<String, String> arrayTableCell;
    TreeMap<String, ArrayList<ArrayList<String>>> arrayTableRow;                 //Массив в котором в виде паттерн(ключ, значение - массив строк)
    TreeMap<String, ArrayList<PersonsList>> arrayTableSubRow;
    TreeMap<String, ArrayList<PersonsList>> arrayList;
    TreeMap<String, ArrayList<PersonsList>> arraySubList;
    TreeMap<String, ArrayList<SignatoryList>> arrayListTables;                   //в виде паттерн(ключ и структурированные данные для создания внтури вставляемой таблицы)
    TreeMap<String, ArrayList<Machine>> arrayMachines;
    /**
     * Set from the application path rather than from os.name, and drives both the font choice and
     * the Windows-only font conversion of XLSX templates.
     */
    private boolean IS_WINDOWS_OS;                                              //Признак Windows ОС
    private String DEFAULT_FONT_NAME;                                           //Шрифт по умолчанию для шаблонов
    
    /**
     * 
     * @param dbConnection  - Подключение к базе данных
     * @param sIDUnion      - ID объединения
     * @param sReportCode   - Код создаваемого отчета из справочника REPORT_DESCR столбец RPTCODE
     * @param sPersonsList  - Список лиц для которых формируется отчет
     * @param bView         - Флаг для показа созданного отчета
     * @param sPath         - Путь к папке в которую сохраняется отчет
     * @param sCommision    - Тип комиссии
     * @param sAppPath      - Путь к папке приложения
     * @param sTemplatesPath- Путь к папке с шаблонами отчетов, либо шаблон применяется для предварительного просмотра("TemplatesPreview")
     */
    public ListsForImportReport(Connection dbConnection, String sIDUnion, String sReportCode,
                    ArrayList<RptArrObj> sPersonsList, boolean bView, String sPath, String sCommision, String sAppPath, String sTemplatesPath) {
        // Prints os.name for logging only; the OS decision on the next line does not use it.
        System.out.println("ОС os.name = "+ System.getProperty("os.name"));
        // Any path not starting with "/" counts as Windows: "C:\app" gives true, "/opt/app" gives
        // false. sAppPath must not be null.
        IS_WINDOWS_OS = sAppPath.startsWith("/") ? false : true;//Определяем Windows или Linux ОС
        // The font name chosen here is applied to every run and cell style the build methods
        // create, and to the template fonts in reportGenerate.
        if(IS_WINDOWS_OS){//Определяем устанавливаемый для шаблона шрифт
            DEFAULT_FONT_NAME = "Times New Roman";
            System.out.println("Операционная система Windows, шрифт: " + DEFAULT_FONT_NAME);
        }else{
            DEFAULT_FONT_NAME = "PT Astra Serif";
            System.out.println("Операционная система Linux, шрифт: " + DEFAULT_FONT_NAME);
        }
        connection      = dbConnection;
        unionID         = sIDUnion;
        reportCode      = sReportCode;
        personsList     = sPersonsList;
        isView          = bView;
        reportPath      = sPath;
        // Three modes: "Templates" is working mode; "TemplatesPreview" is preview using the
        // Templates folder; any other value is preview using that folder name. In preview mode,
        // the source and template folders are resolved next to the parent folder of reportPath
        // instead of the application folder.
        if("Templates".equals(sTemplatesPath)){
            isPreview = false;
            TemplatesPath = "Templates";
        }else{
            if("TemplatesPreview".equals(sTemplatesPath)){
                isPreview = true;
                TemplatesPath = "Templates";
            }else{
                isPreview = true;
                TemplatesPath = sTemplatesPath;
            }
        }
        // Drops one trailing backslash so joins with fileSeparator don't double it: "C:\app\"
        // becomes "C:\app". A trailing "/" is left as is.
        if(sAppPath.endsWith("\\"))
            applicationPath = sAppPath.substring(0, sAppPath.length()-1);
        else
            applicationPath = sAppPath;
        typeComission = sCommision;
        // "\" on Windows and "/" on Linux; every path below is built with it, and preview mode
        // also uses it to find the parent folder of reportPath.
        fileSeparator = System.getProperty("file.separator");
        //Присваиваем значения по умолчанию
        withRelations   = false;    
        isAllPersons    = false;
        isSingle        = true;
        isExcel         = false;
        isNoTemplate    = false;
        // Working mode asks for PDF by default and preview never does. reportInit can only clear
        // isPDF, never set it, so preview output always stays DOCX or XLSX.
        isPDF           = !isPreview;//Предпросмотр показываем как docx или xlsx
        //Формируем признак выравнивания вставляемых списков по коду отчета
        if("3".equals(reportCode))
            alList = STJc.CENTER;
        else if("15".equals(reportCode))
            alList = STJc.LEFT;
        else
            alList = STJc.BOTH;
    }
    
    /**
     * Метод для получения отчета, сначала проверка параметров и определение функции для создания отчета,
     * а затем создание самого отчета и сохранение.
     * @return true - если отчет успешно создан, false - в иных случаях
     */
    public boolean Run(){
        //Проверяем соединение с БД
        if(connection==null){
            // Reports with no connection in a modal dialog with no parent window, then stops
            // before any file or folder is touched.
            JOptionPane.showMessageDialog(null, "Отчет не создан. Не могу установить соединение с БД.", "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //Инициализируем параметры отчета
        if(!reportInit(reportCode)){
            // Reached when reportInit fails. reportInit must run before everything below: it sets
            // isSingle, isExcel, isPDF and VIDVIBREF, which reportCreate uses, and it may replace
            // personsList.
            JOptionPane.showMessageDialog(null, "Отчет не создан. Не могу инициализировать отчет.", "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //Если путь не задан, отчет сохраняется в папку out
        if(reportPath==null || "".equals(reportPath)){
            // With no report path given, output goes to "out" under the application folder, which
            // is created if missing; preview mode then resolves the source and template folders
            // next to the application folder itself.
            reportPath = applicationPath + fileSeparator + "out";
            File dir = new File(reportPath);                                    //Создаем папку, если ее нет
            if (!dir.exists()) dir.mkdirs();
        }
        // The "source" folder receives the intermediate DOCX/XLSX files that reportSave writes
        // before converting or copying them.
        File dir;
        if (!isPreview){//Если рабочий не предпросмотр
            dir = new File(applicationPath + fileSeparator + "source");         //применяется папка source в папке программы
        }else{//Если предпросмотр
            // Parent of reportPath plus "source": a reportPath of "/data/rep/out" gives
            // "/data/rep/source". This requires reportPath to contain fileSeparator.
            dir = new File(reportPath.substring(0, reportPath.lastIndexOf(fileSeparator)) + fileSeparator + "source");//папка source рядом с папкой отчета
        }
        if (!dir.exists()) dir.mkdirs();                                        //Если отсуствует папка source, то она создаётся  

        // config.ini in the application folder carries the delay that reportSave waits before PDF
        // conversion.
        Properties props = new Properties();
        File f = new File(applicationPath + fileSeparator + "config.ini");//файл настроек в папке программы
        try{
            // createNewFile returns true only when no file existed; the new file is then written
            // with Pause=5 and nPause keeps its default of 5.
            if (f.createNewFile()) {
                props.put("Pause", "5");
                FileOutputStream fOut = new FileOutputStream(f);
                props.store(fOut, "Reports delay");//записывается задержка 5
                fOut.close();//закрытие соединения
            }else{//иначе загрузка из файла
                FileInputStream fIn = new FileInputStream(f);
                props.load(fIn);
                fIn.close();
                // A missing Pause key falls back to "5"; the value must parse as an int, because
                // only IOException is caught below.
                nPause = Integer.parseInt(props.getProperty("Pause", "5"));//присваивается значение из файла
            }
        }catch(IOException ex){
            // I/O failures are only logged, and the run continues with the current nPause.
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
        }
               
        // Single mode builds one report for the whole union: reportCreate gets no person, and the
        // loop below is skipped.
        if(isSingle){//Если один отчет для всех
            try{
                report = reportCreate(null, null);
                // Returns "" when REPORT_DESCR has no row for the code; a template-based report
                // then fails when reportGenerate opens the empty path.
                fileInput       = generateInputFilename(reportCode);//получение имени файла шаблона
                Random random   = new Random();
                // The random number keeps files from separate runs apart. Math.abs of
                // Integer.MIN_VALUE stays negative, so such a suffix would just carry a minus
                // sign.
                String sRand    = String.valueOf(Math.abs(random.nextInt()));   //Случайное значение для уникальности имени файлов
                // No extension yet: e.g. "/opt/app/source/" + name + output part + " (12345)";
                // reportSave adds ".docx" or ".xlsx".
                if(!isPreview) {//Генерация пути создаваемого документа для рабочего режима
                    fileOutput      = applicationPath + fileSeparator
                                      + "source" + fileSeparator
                                      + report.getName() + report.getFileOutput() + " (" + sRand + ")";
                }else{//Генерация пути создаваемого документа для режима предпросмотра 
                    fileOutput      = reportPath.substring(0, reportPath.lastIndexOf(fileSeparator)) + fileSeparator
                                      + "source" + fileSeparator      
                                      + report.getName() + report.getFileOutput() + " (" + sRand + ")";
                }
                // The PDF goes straight into reportPath; when no PDF is made, reportSave cuts the
                // ".pdf" from this path and uses the rest as the name of the copied DOCX/XLSX.
                fileOutputPDF   = reportPath + fileSeparator +
                                    report.getName() + report.getFileOutput() + " (" + sRand + ").pdf";
                // Any extract method may return null or an empty map; reportGenerate skips those
                // maps, so a report fills only the tag kinds it provides.
                arrayText       = report.extractText();
                arrayTableRow   = report.extractRows();
                arrayTableCell  = report.extractCells();
                arrayTableSubRow= report.extractSubRows();
                arrayList       = report.extractLists();
                arraySubList    = report.extractSubLists();
                arrayListTables = report.extractListTables();
                arrayMachines   = report.extractMachine();
                // Loads the template and fills it; this must come after the maps and fileInput are
                // set, and before reportSave, which writes doc or workBook.
                reportGenerate();
                reportSave(isView);
            }catch(Exception ex){
                // Any failure while building or saving ends Run with false after a dialog; no
                // exception leaves this block.
                JOptionPane.showMessageDialog(null, "Отчет не создан (" + ex + ")", "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }else{//Если для каждого отдельно
            //Проходимся по всем лицам и строим для каждого отчет
            for(int i=0; i<personsList.size(); i++){
                try{
                    RptArrObj arrayPerson = personsList.get(i);                 //Обрабатываемое лицо и таблица
                    // The person id and table code are passed so the report object can load that
                    // person's data; output names get a new random suffix each pass.
                    report = reportCreate(arrayPerson.sId, arrayPerson.sShifr);
                    fileInput       = generateInputFilename(reportCode);//получение имени файла шаблона
                    Random random   = new Random();
                    String sRand    = String.valueOf(Math.abs(random.nextInt()));//Случайное значение для уникальности имени файлов
                    if(!isPreview){//Генерация пути создаваемого документа для рабочего режима
                        fileOutput      = applicationPath + fileSeparator 
                                          + "source" + fileSeparator                                             
                                          + report.getName() + report.getFileOutput() + " (" + sRand + ")";
                    }else{//Генерация пути создаваемого документа для режима предпросмотра 
                        fileOutput      = reportPath.substring(0, reportPath.lastIndexOf(fileSeparator)) + fileSeparator
                                          + "source" + fileSeparator                                              
                                          + report.getName() + report.getFileOutput() + " (" + sRand + ")";
                    }
                    fileOutputPDF   = reportPath + fileSeparator + 
                                        report.getName() + report.getFileOutput() + " (" + sRand + ").pdf";
                    arrayText       = report.extractText();
                    arrayTableRow   = report.extractRows();
                    arrayTableCell  = report.extractCells();
                    arrayTableSubRow= report.extractSubRows();
                    arrayList       = report.extractLists();
                    arraySubList    = report.extractSubLists();
                    arrayListTables = report.extractListTables();
                    arrayMachines   = report.extractMachine();
                    reportGenerate();
                    reportSave(isView);
                }catch(Exception ex){
                    // A failure for one person stops the loop: later persons get no report, while
                    // files already written for earlier ones remain.
                    JOptionPane.showMessageDialog(null, "Отчет не создан (" + ex + ")", "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        // Reached only when every report was generated and saved.
        return true;
    }
    
    /**
     * Инициализация признаков отчета по его коду и загрузка параметров выборов
     * @param sReportCode - Код отчета
     * @return true - инициализация прошла успешно, false - в иных случаях
     */
    private boolean reportInit(String sReportCode){
        // reportCode must be a numeric string; a non-numeric code throws NumberFormatException
        // here, and Run does not catch it. Several cases below fall through on purpose, so one
        // code can set flags from more than one group.
        switch(Integer.parseInt(sReportCode)){//в зависимости от кода задаются признаки отчета
            case  1:
            case  3:
            case  5:
            case  6:
            case  8:
            case  9:
            case 15:
            case 34:
            case 40:
            case 41:
                // These codes keep the defaults: one DOCX report for all, converted to PDF outside
                // preview.
                break;
            case  2:
                // Code 2 stays a single DOCX report but is never converted to PDF.
                isPDF = false;
                break;
            case 13:
            case 14:
                // No break: codes 13 and 14 also fall into the next group and get isSingle false,
                // so they make one report per person and their related persons.
                withRelations = true;                                           //В отчет включаются связанные лица
            case  4:
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                // Per-person DOCX reports; the person list comes from the caller or from the
                // relation expansion below.
                isSingle = false;
                break;
            case 20:
                // No break: code 20 also becomes an Excel report, so it is per-person XLSX, while
                // 7, 18 and 19 are single XLSX reports.
                isSingle = false;
            case  7:
            case 18:
            case 19:
                isExcel = true;
                break;
            // Codes 42 and 44 set isExcel to false, which is already the default, so they act like
            // the first group.
            case 42:
                isExcel = false;
                break;
            case 43:
                isSingle = false;
                break;
            case 44:
                isExcel = false;
                break;
            // 1009 and 1011 fall through three groups and end up per person, for all persons of
            // the union, without template, as Excel, with no PDF.
            case 1009:
            case 1011:
                isSingle = false;                                               //Отчет для каждого лица отдельно
                isAllPersons = true;                                            //По всем лицам указанного объединения
            // These codes fall into the next group too: a blank workbook with no template, Excel,
            // no PDF.
            case 1001:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1010:
            case 1012:
            case 1013:
                isNoTemplate = true;
            // 1007 and 1008 are Excel with a template and no PDF conversion.
            case 1007:
            case 1008:
                isExcel = true;
                isPDF = false;
                break;
            // Per-person Excel from a template for every person of the union, with no PDF.
            case 1014:
            case 1015:
            case 1016:
                isSingle = false;
                isAllPersons = true;
                isExcel = true;
                isPDF = false;
                break;
            // Unknown codes stop here; Run then shows its own second dialog.
            default:
                JOptionPane.showMessageDialog(null, "Некорректный код отчета", "Генератор отчетов", JOptionPane.ERROR_MESSAGE);
                return false;
        }
        // Three chained lookups: the union's election id, then level and type from VBRS, then the
        // footnote setting. If the union row is missing, IDVBR stays null and the later queries
        // bind null, so their fields stay unset.
        try{
            preparedStatement   = connection.prepareStatement("SELECT IDVBR FROM T_UNION WHERE IDUNION=?");
            preparedStatement.setString(1, unionID);
            result              = preparedStatement.executeQuery();
            if(result.next())
                IDVBR = result.getString("IDVBR");
            preparedStatement.close();
            // UROVPROVED later decides whether buildTagSublist loads header-hiding flags;
            // VIDVIBREF decides the person tables below and is passed to two report classes.
            preparedStatement   = connection.prepareStatement("SELECT UROVPROVED, VIDVIBREF FROM VBRS WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result              = preparedStatement.executeQuery();
            if(result.next()){
                UROVPROVED  = result.getString("UROVPROVED");
                VIDVIBREF   = result.getString("VIDVIBREF");
            }
            preparedStatement.close();
            preparedStatement   = connection.prepareStatement("SELECT PRSETDIFOOTNOTE FROM DOCPARAMNASTR WHERE IDVBR=?");
            preparedStatement.setString(1, IDVBR);
            result              = preparedStatement.executeQuery();
            // Footnotes are on only for the exact value "1"; any other value or a missing row
            // leaves isFootnote false.
            if(result.next())
                isFootnote = "1".equals(result.getString("PRSETDIFOOTNOTE"));
            preparedStatement.close();
        }catch(SQLException ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        // Filled only when the caller gave an empty list; a non-empty list is used as given even
        // for all-persons codes.
        if(isAllPersons && personsList.isEmpty()){//Если нужно заполнить список по всем лицам объединения
            try{
                // Every entry gets table code "148", whichever query supplied the ids.
                personsList = new ArrayList<>();
                // For election type "1" the ids are the IDPERSONA values of T_UNION rows for the
                // union; otherwise the ID column of T_148 is read, aliased to IDPERSONA so the
                // loop reads both the same way.
                if("1".equals(VIDVIBREF)){
                    preparedStatement   = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                }else{                                                          //Для иных видов выборов лица берутся из таблицы T_148
                    preparedStatement   = connection.prepareStatement("SELECT ID IDPERSONA FROM T_148 WHERE IDUNION=?");               
                }
                preparedStatement.setString(1, unionID);
                result = preparedStatement.executeQuery();
                while(result.next()){
                    personsList.add(new RptArrObj(result.getString("IDPERSONA"), "148"));
                }
                preparedStatement.close();
            }catch(SQLException ex){
                Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        // Rebuilds the list as each person followed by their related persons from PERSONA_RO; e.g.
        // persons A and B with A related to C give A, C, B.
        if(withRelations){                                                      //Заменяем список лиц на список с их связанными лицами
            try{
                //Получаем всех кандидатов и связанных с ними лиц
                ArrayList<RptArrObj> personsListTmp = new ArrayList<>();
                // Each statement is closed before the next is prepared in the same iteration,
                // because both share the preparedStatement field.
                for(int i=0; i<personsList.size(); i++){
                    RptArrObj Person = personsList.get(i);
                    //Кандидат и его связи
                    if("1".equals(VIDVIBREF)){                                      
                        // For election type "1" the lookup ignores the person and takes the first
                        // IDPERSONA row of the union, so each entry resolves to that same person.
                        preparedStatement   = connection.prepareStatement("SELECT IDPERSONA FROM T_UNION WHERE IDUNION=?");
                        preparedStatement.setString(1, unionID);
                    }else{
                        // The table name comes from the person's code: sShifr "148" queries T_148.
                        // Only the id is a bound parameter.
                        preparedStatement   = connection.prepareStatement("SELECT IDPERSONA FROM T_" + Person.sShifr + " WHERE ID=?");
                        preparedStatement.setString(1, Person.sId);
                    }
                    result = preparedStatement.executeQuery();
                    // The found IDPERSONA replaces sId on the caller's object too. With no row the
                    // person is not added, but the relation query below still runs with the
                    // unchanged sId.
                    if(result.next()){
                        Person.sId = result.getString("IDPERSONA");
                        personsListTmp.add(new RptArrObj(Person.sId, Person.sShifr));
                    }
                    preparedStatement.close();
                    preparedStatement = connection.prepareStatement("SELECT IDPERSONARO FROM PERSONA_RO WHERE IDPERSONA=?");
                    preparedStatement.setString(1, Person.sId);
                    result = preparedStatement.executeQuery();
                    while(result.next()){
                        personsListTmp.add(new RptArrObj(result.getString("IDPERSONARO"), Person.sShifr));
                    }
                    preparedStatement.close();
                }
                // Swapped in only after every person was processed; an SQLException leaves the
                // earlier list and makes reportInit return false.
                personsList = personsListTmp;
            }catch(SQLException ex){
                Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Метод создающий класс отчет под шаблон
     * @param sPerson   - Лицо, для которого формируется отчет
     * @param sCode     - Шифр таблицы лица
     * @return объект отчета
     */
    private ReportInterface reportCreate(String sPerson, String sCode) throws Exception{
        // Picks the report class from the code; every code accepted by reportInit has a case here.
        // In single mode sPerson and sCode are null, and classes that take a person receive those
        // nulls.
        switch(Integer.parseInt(reportCode)){
            case 20:
                return new RepAttachCand(connection, unionID, sPerson, sCode);
            case 19:
                return new RepAttachMajList(connection, unionID);
            case 18:   
                return new RepAttachPropList(connection, unionID);
            case 17:
                return new RepAuthCandList(connection, unionID, sPerson, typeComission);
            case 16:
            case 23:
            case 30:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                // One class serves several codes; the code is passed so the class can tell them
                // apart.
                return new RepConsProxyStat(connection, unionID, sPerson, sCode, typeComission, reportCode);
            case 15:
                return new RepPartyMembList(connection, unionID);
            case 14:
                // VIDVIBREF comes from reportInit, so this has to run after it.
                return new RepCostInfo(connection, unionID, sPerson, sCode, VIDVIBREF);
            case 13:
                return new RepForeignRealInfo(connection, unionID, sPerson, sCode, VIDVIBREF);
            case 12:
                return new RepNoForeignStat(connection, unionID, sPerson, sCode, typeComission);
            case 11:
            case 33:
            case 32:
            case 31:
            case 29:
                return new RepConsCandStat(connection, unionID, sPerson, sCode, typeComission);
            case 10:
                return new RepProxyCandList(connection, unionID, sPerson, typeComission);
            case 9: 
            case 41:
                // Codes 9 and 41 share a class that also receives the report code.
                return new RepMajList(connection, unionID, reportCode);
            case 8:
                return new RepProxyPartyList(connection, unionID);
            case 7:
            case 42:
                return new RepListSignTab(connection, unionID);
            case 6:
                return new RepAuthROList(connection, unionID);
            case 5:
                return new RepAuthPPList(connection, unionID);
            case 43:
                return new RepSenatorsPet(connection, unionID, sPerson, sCode, typeComission, reportCode);
            case 44:
                return new RepSenatorsTab(connection, unionID);
            case 4:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 1014:
            case 1015:
            case 1016:
                return new RepIncPropInfo(connection, unionID, sPerson, sCode, reportCode);
            case 3:
                return new RepRegGr(connection, unionID);
            case 2:
                return new RepSignList(connection, unionID);
            case 40:
            case 1:
                return new RepPropList(connection, unionID, reportCode);
            case 34:
                return new RepSenatorsList(connection, unionID);
            case 1001:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
                // Template-free machine reports share one class; in the per-person codes 1009 and
                // 1011 it receives each person.
                return new RepMach(connection, unionID, sPerson, sCode, reportCode);
            case 1007:
                return new RepMachSignList(connection, unionID);
            case 1008:
                return new RepMachRegGr(connection, unionID);
            // Only reached for a code reportInit would reject; Run shows the message in its
            // dialog.
            default:
                throw new Exception("Неверный код отчета \"" + reportCode + "\".");
        }
    }
    
    /**
     * Метод создающий имя файла шаблона для раскладки данных
     * @param sReportCode   - Код отчета
     * @return полный путь к файлу шаблона или пустая строка, если шаблон не найден
     * @throws Exception  - При ошибке обращения к БД для определения имени файла шаблона 
     */
    public String generateInputFilename(String sReportCode) throws Exception {
        // Template path = base folder + TemplatesPath + FILENAME from REPORT_DESCR. For example, a
        // base of "/opt/app", "Templates" and "a.docx" gives "/opt/app/Templates/a.docx"; in
        // preview the base is the parent of reportPath.
        try{
            // Определяем имя файла формы из настроек
            preparedStatement = connection.prepareStatement("SELECT FILENAME FROM REPORT_DESCR WHERE RPTCODE=?");
            preparedStatement.setString(1, sReportCode);
            result = preparedStatement.executeQuery();
            // Only the first matching row counts; with no row the method falls through to return
            // "".
            if(result.next()) {
                if (!isPreview){//Если рабочий не предпросмотр
                    return applicationPath + fileSeparator + TemplatesPath + fileSeparator + result.getString(1);
                }else{//Если предпросмотр
                    return reportPath.substring(0, reportPath.lastIndexOf(fileSeparator)) + fileSeparator + TemplatesPath + fileSeparator + result.getString(1);
                }
            }
        }catch(SQLException ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            // The SQL error is logged and turned into a plain Exception, which Run's catch shows
            // in its dialog.
            throw new Exception("Ошибка при получении имени отчета.");
        }finally{
            // Runs after a return as well, so the statement and its result set are closed on every
            // path that got past prepareStatement.
            preparedStatement.close();
        }
        // Empty string when the report code is not in REPORT_DESCR.
        return "";
    }
    
    //------------------------------------------------------------НАЧАЛО DOCX/XLS МЕТОДОВ----------------------------------------------------------//
    /**
     * Метод заменяет текстовые теги в документе
     * @throws Exception
     */
    private void buildTagText() throws Exception {
        // Replaces every occurrence of each text tag with its value. Keys are tried one after
        // another on the already changed text, so a value containing a later key would be replaced
        // too. A key mapped to null clears the whole cell or run text, not just the tag.
        try {
            if (isExcel) {//Если документ Excel
                // Only the first sheet is processed. Each build method sets landscape printing and
                // fit-to-one-page width again.
                XSSFSheet sheet = workBook.getSheetAt(0);
                XSSFPrintSetup print = sheet.getPrintSetup();//Параметры печати
                print.setLandscape(true);
                print.setFitWidth((short)1);
                sheet.setFitToPage(true);
                Iterator<Row> rowIter = sheet.rowIterator();
                while(rowIter.hasNext()){
                    XSSFRow row = (XSSFRow)rowIter.next();                      //Взяли очередную строку
                    Iterator<Cell> cellIter = row.cellIterator();
                    while(cellIter.hasNext()){
                        XSSFCell cell = (XSSFCell)cellIter.next();
                        // Only string cells are examined; numeric, formula and blank cells keep
                        // their content.
                        if(cell.getCellType()== Cell.CELL_TYPE_STRING){         //Если строка
                            String cellText = cell.getStringCellValue();
                            if(cellText!=null){
                                Iterator<String> srchIter = arrayText.keySet().iterator();//Итерируемый ключом
                                while(srchIter.hasNext()){
                                    String searchTerm = srchIter.next();        //Тег для замены
                                    if(cellText.contains(searchTerm)){//Если есть тег
                                        // With value null the text becomes "", e.g. "Date: <d>"
                                        // with <d> null ends up empty.
                                        if(arrayText.get(searchTerm)!=null)     //то вместо него записыватся текст
                                            cellText = cellText.replace(searchTerm, arrayText.get(searchTerm));
                                        else
                                            cellText = "";
                                        cell.setCellValue(cellText);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {//Если документ DOCX
                // Only body paragraphs are scanned; table cells are handled by buildTagCell. A tag
                // must lie inside the first text segment of one run, since runs are checked
                // separately.
                Iterator<XWPFParagraph> parasIter = doc.getParagraphsIterator();
                while(parasIter.hasNext()){
                    XWPFParagraph para = parasIter.next();
                    Iterator<XWPFRun> runsIter = para.getRuns().iterator();
                    while(runsIter.hasNext()){
                        XWPFRun run = runsIter.next();
                        // getText(0) reads only the run's first text segment; runs without text
                        // return null and are skipped.
                        String runText = run.getText(0);
                        if(runText!=null){
                            Iterator<String> srchIter = arrayText.keySet().iterator();
                            while(srchIter.hasNext()){
                                String searchTerm = srchIter.next();            //в виде тега для замены
                                if(runText.contains(searchTerm)){               //и если нашли его
                                    if(arrayText.get(searchTerm)!=null)         //То вместо него записывается значение из таблицы заполнения
                                        runText = runText.replace(searchTerm, arrayText.get(searchTerm));
                                    else
                                        runText = "";
                                    // Writes back to segment 0 after each matching key, so the run
                                    // ends with all keys applied.
                                    run.setText(runText, 0);
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            // Wraps any failure after logging; Run reports it.
            throw new Exception(ex);
        }
    }
    
    /**
     * Метод заполняет ячейки по тегу
     * @throws Exception 
     */
    private void buildTagCell() throws Exception {
        try{
            // The Excel branch works like buildTagText but with the cell map; the DOCX branch
            // below rebuilds matching table cells instead of editing runs.
            if (isExcel) {                                                      //Если документ Excel
                XSSFSheet sheet = workBook.getSheetAt(0);                       //Подключаем первый лист
                XSSFPrintSetup print = sheet.getPrintSetup();
                print.setLandscape(true);
                print.setFitWidth((short)1);
                sheet.setFitToPage(true);
                Iterator<Row> rowIter = sheet.rowIterator();                    //Итератор строк
                while(rowIter.hasNext()){
                    XSSFRow row = (XSSFRow)rowIter.next();
                    Iterator<Cell> cellIter = row.cellIterator();
                    while(cellIter.hasNext()){
                        XSSFCell cell = (XSSFCell)cellIter.next();
                        if(cell.getCellType()== Cell.CELL_TYPE_STRING){         //Если строка текста
                            String cellText = cell.getStringCellValue();        //Определяем её значение
                            if(cellText!=null){
                                Iterator<String> srchIter = arrayTableCell.keySet().iterator();
                                while(srchIter.hasNext()){
                                    String searchTerm = srchIter.next();        //полученный тег
                                    if(cellText.contains(searchTerm)){          //если тег есть то заменяет на значение для ячейки из массива
                                        if(arrayTableCell.get(searchTerm)!=null)
                                            cellText = cellText.replace(searchTerm, arrayTableCell.get(searchTerm));
                                        else
                                            cellText = "";
                                        cell.setCellValue(cellText);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {                                                            //Если документ DOCX
                // Only top-level body tables are visited; cell text is the joined text of all its
                // paragraphs, so a tag split over runs is still found here.
                Iterator<XWPFTable> tableIter = doc.getTablesIterator();
                while(tableIter.hasNext()){
                    XWPFTable table = tableIter.next();
                    Iterator<XWPFTableRow> rowIter = table.getRows().iterator();//операция над строками
                    while(rowIter.hasNext()){
                        XWPFTableRow row = rowIter.next();
                        Iterator<XWPFTableCell> cellIter = row.getTableCells().iterator();
                        while(cellIter.hasNext()){
                            XWPFTableCell cell = cellIter.next();
                            String cellText = cell.getText();                   //получение её данных
                            if(cellText!=null){
                                Iterator<String> srchIter = arrayTableCell.keySet().iterator();
                                while(srchIter.hasNext()){
                                    String searchTerm = srchIter.next();        //тег для замены
                                    if(cellText.contains(searchTerm)){          //проведение проверки на тег
                                        if(arrayTableCell.get(searchTerm)!=null)
                                            cellText = cellText.replace(searchTerm, arrayTableCell.get(searchTerm));
                                        else
                                            cellText = "";
                                        // The first paragraph is removed and a new one appended
                                        // with the full text. When a second key matches the same
                                        // cell, it repeats this, removing the paragraph written
                                        // for the first key, so the cell ends with one paragraph
                                        // holding all replacements.
                                        cell.removeParagraph(0);
                                        XWPFParagraph par = cell.addParagraph();
                                        //проверяется на конкретные теги и запускается выравнивание по правому краю
                                        if(("8".equals(reportCode) && "<cell4>".equals(searchTerm)) ||
                                           ("15".equals(reportCode) && "<cell2>".equals(searchTerm)) ||
                                           ("15".equals(reportCode) && "<cell_fio>".equals(searchTerm)))
                                            par.setAlignment(ParagraphAlignment.RIGHT);//тег записывается по правому краю
                                        // Every rebuilt cell gets a new run with the default font;
                                        // the alignment blocks below then choose size and
                                        // alignment by report code.
                                        XWPFRun run = par.createRun();
                                        run.setFontFamily(DEFAULT_FONT_NAME);
                                        setDocxRunFont(run);
                                        // For codes 4 and 21 to 28 the value is 8 pt, centred and
                                        // top-aligned; cellText is then cleared, so no later key
                                        // can match this cell again.
                                        if ("4".equals(reportCode)||//Для этих отчетов значение записывается с выравниванием по центру колонки
                                            "21".equals(reportCode) || "22".equals(reportCode) || "24".equals(reportCode) || "25".equals(reportCode) ||
                                            "26".equals(reportCode) || "27".equals(reportCode) || "28".equals(reportCode)) {
                                            par.setAlignment(ParagraphAlignment.CENTER);//Выравнивание по центру
                                            cell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);//вертикально выравнивание по верхнему краю
                                            run.setFontSize(8);//размер шрифта
                                            run.setText(cellText);
                                            // Clearing also makes the superscript run empty for
                                            // tags other than cell1 and cell2.
                                            cellText = "";
                                            //номера сносок, определяемые по тегам колонок
                                            if (isFootnote) {
                                                // The footnote number is a second, superscript run
                                                // after the value: report 28 gives "3" for cell1 and
                                                // "4" for cell2, other codes give "2" and "3".
                                                run = par.createRun();
                                                run.setFontFamily(DEFAULT_FONT_NAME);
                                                setDocxRunFont(run);
                                                run.setFontSize(8);
                                                run.setSubscript(VerticalAlign.SUPERSCRIPT);
                                                if("28".equals(reportCode)){//Для отчета 28 свои номера сносок
                                                    if("<cell1>".equals(searchTerm))
                                                        cellText = "3";
                                                    else if("<cell2>".equals(searchTerm))
                                                        cellText = "4";
                                                }else{
                                                    if("<cell1>".equals(searchTerm))
                                                        cellText = "2";
                                                    else if("<cell2>".equals(searchTerm))
                                                        cellText = "3";
                                                }
                                                run.setText(cellText);
                                            }
                                        }else if("5".equals(reportCode)) {
                                            // Report 5 values go top-left at 14 pt.
                                            par.setAlignment(ParagraphAlignment.LEFT);//Выравнивание по левому краю
                                            cell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);//вертикально выравнивание по верхнему краю
                                            run.setFontSize(14);//размер шрифта
                                            run.setText(cellText);
                                        }else {
                                            // All other codes use 14 pt and keep the paragraph's
                                            // default alignment, unless the right-alignment rule
                                            // above applied.
                                            run.setFontSize(14);//размер шрифта
                                            run.setText(cellText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    /**
    * Метод для заполнения строк таблиц по тегам
    * @throws Exception - ошибки
    */
    private void buildTagRow() throws Exception {
        // Summed widths of merged column ranges in report 20; set when rows for <row2> or <row3>
        // are created, and used to count wrapped lines for text that spans those merged cells.
        int colGH = 0;//Ширины объединенных колонок
        int colIO = 0;
        int colGO = 0;
        try{
            if(isExcel){                                                        //Если таблица Excel
                // First pass: record the column and row of each row tag. If a tag occurs in
                // several cells, the last one found wins; each key must appear somewhere on the
                // sheet, since a missing key gives no point.
                TreeMap<String, Point> points = new TreeMap<>();                //координаты найденных тегов
                XSSFSheet sheet = workBook.getSheetAt(0);
                XSSFPrintSetup print = sheet.getPrintSetup();
                print.setLandscape(true);
                print.setFitWidth((short)1);
                sheet.setFitToPage(true);                    
                Iterator<Row> rowIter = sheet.rowIterator();
                while(rowIter.hasNext()){
                    XSSFRow row = (XSSFRow)rowIter.next();
                    Iterator<Cell> cellIter = row.cellIterator();
                    while(cellIter.hasNext()){
                        XSSFCell cell = (XSSFCell)cellIter.next();
                        if(cell.getCellType()== Cell.CELL_TYPE_STRING){         //Если строка текста
                            String cellText = cell.getStringCellValue();
                            if(cellText!=null){
                                Iterator<String> srchIter = arrayTableRow.keySet().iterator();
                                while(srchIter.hasNext()){
                                    String searchTerm = srchIter.next();        //Тег для замены
                                    if(cellText.contains(searchTerm)){          //если ячейка содержит тег
                                        // x is the column of the tag cell, where data filling
                                        // starts; y is its row, which the first data row
                                        // overwrites.
                                        points.put(searchTerm, new Point(cell.getColumnIndex(), row.getRowNum()));//запись новой точки
                                    }
                                }
                            }
                        }
                    }
                }
                // Second pass in sorted key order. rowsShift adds up the rows inserted for earlier
                // tags, so a tag recorded at row 10 is filled at row 12 after an earlier tag
                // inserted 2 extra rows; the keys' sort order must match their top-to-bottom
                // order.
                Iterator<String> srchIter = arrayTableRow.keySet().iterator();
                int rowsShift = 0;//суммарный сдвиг строк от уже вставленных данных
                while(srchIter.hasNext()){
                    String searchTerm = srchIter.next();
                    // Positions come from the first pass, before any shifting, which is why
                    // rowsShift is added to y.
                    int x = points.get(searchTerm).x;//получение координат х и у строки
                    int y = points.get(searchTerm).y + rowsShift;//с учетом уже выполненного сдвига rowsShift
                    //Если требуется сдвигать строки, то сдвигаем что бы не пришлось удалять, делаем
                    //дополнительные строки
                    if(arrayTableRow.get(searchTerm).size()>1){                 //если не одна строка
                        // For n data rows, the rows below the tag row are moved down by n-1. The
                        // tag row itself takes the first data row and the gap takes the rest; with
                        // one data row nothing moves.
                        if(sheet.getLastRowNum()+rowsShift>y+1){                //Нужен ли сдвиг строк
                            sheet.shiftRows(y + 1, sheet.getLastRowNum() + rowsShift,//сдвиг строк вниз на число добавляемых строк
                                            arrayTableRow.get(searchTerm).size()-1);
                            rowsShift += arrayTableRow.get(searchTerm).size()-1;//изменение rowsShift
                        }
                    }
                    // Rows y to y+n-1 are created anew, the first one at the tag's own row, so the
                    // tag text disappears.
                    for(int i=y; i<y+arrayTableRow.get(searchTerm).size(); i++){//заполнение всех строк данных
                        XSSFRow newRow = sheet.createRow(i);                    //создание новой строки 
                        // Report 20 merges cells per row: <row2> as 1-2, 3-8 and 9-14; <row3> as
                        // 0-3, 4-5 and 6-14. The widths of the merged ranges are summed for the
                        // line count below.
                        if ("20".equals(reportCode)) {
                            if ("<row2>".equals(searchTerm)) {
                                sheet.addMergedRegion(new CellRangeAddress(i, i, 1, 2));//объединение ячеек строки
                                sheet.addMergedRegion(new CellRangeAddress(i, i, 3, 8));
                                sheet.addMergedRegion(new CellRangeAddress(i, i, 9, 14));
                                colGH = sheet.getColumnWidth(3) + sheet.getColumnWidth(4) + sheet.getColumnWidth(5) + sheet.getColumnWidth(6) + sheet.getColumnWidth(7) + sheet.getColumnWidth(8);
                                colIO = sheet.getColumnWidth(9) + sheet.getColumnWidth(10) + sheet.getColumnWidth(11) + sheet.getColumnWidth(12) + sheet.getColumnWidth(13) + sheet.getColumnWidth(14);
                            } else if ("<row3>".equals(searchTerm)) {
                                sheet.addMergedRegion(new CellRangeAddress(i, i, 0, 3));
                                sheet.addMergedRegion(new CellRangeAddress(i, i, 4, 5));
                                sheet.addMergedRegion(new CellRangeAddress(i, i, 6, 14));
                                colGO = sheet.getColumnWidth(6) + sheet.getColumnWidth(7) + sheet.getColumnWidth(8) + sheet.getColumnWidth(9) + sheet.getColumnWidth(10) + sheet.getColumnWidth(11) + sheet.getColumnWidth(12) + sheet.getColumnWidth(13) + sheet.getColumnWidth(14);
                                // For the first <row3> data row, the header row just above it is
                                // set to 900 twips, i.e. 45 pt.
                                if (i == y) {
                                    XSSFRow headerRow = sheet.getRow(y - 1);
                                    headerRow.setHeight((short) 900);
                                }
                            }
                        }
                        // Highest estimated line count over this row's cells; the row height is
                        // multiplied by it once after all cells are filled.
                        int maxLines = 1;
                        // The column count comes from the first data row; a shorter later row
                        // throws IndexOutOfBoundsException, which is rethrown below.
                        for(int j = x; j < x + arrayTableRow.get(searchTerm).get(0).size(); j++){//заполнение ячеек данными и стилем
                            XSSFCell newCell = newRow.createCell(j);
                            newCell.setCellValue(arrayTableRow.get(searchTerm).get(i - y).get(j - x));
                            // Empty strings don't raise the line count, so an all-empty row keeps
                            // its default height.
                            if (!arrayTableRow.get(searchTerm).get(i - y).get(j - x).isEmpty()) {
                                int nLines;
                                if ("20".equals(reportCode) && "<row2>".equals(searchTerm) && j >= 3 && j <= 8) {
                                    nLines = Utils.calcRowHeight(arrayTableRow.get(searchTerm).get(i - y).get(j - x), colGH);//колонка GH
                                    // The estimate for columns 3-8 of <row2> is reduced by a third
                                    // and a tenth with integer division: 10 lines become 10-3-1 =
                                    // 6, and 2 lines stay 2.
                                    nLines = nLines - nLines / 3 - nLines / 10;
                                } else if ("20".equals(reportCode) && "<row2>".equals(searchTerm) && j >= 9 && j <= 14) {
                                    nLines = Utils.calcRowHeight(arrayTableRow.get(searchTerm).get(i - y).get(j - x), colIO);//колонка IO
                                } else if ("20".equals(reportCode) && "<row3>".equals(searchTerm) && j >= 6 && j <= 14) {
                                    nLines = Utils.calcRowHeight(arrayTableRow.get(searchTerm).get(i - y).get(j - x), colGO);//колонка GO
                                } else {
                                    // Outside those report 20 ranges, the cell's own column width
                                    // is used.
                                    nLines = Utils.calcRowHeight(arrayTableRow.get(searchTerm).get(i - y).get(j - x), sheet.getColumnWidth(j));
                                }
                                if (nLines > maxLines) {
                                    maxLines = nLines;
                                }
                            }
                            // A new style and font are created for every cell, so the number of
                            // styles in the workbook grows with the number of cells filled.
                            XSSFCellStyle myStyle = workBook.createCellStyle();
                            XSSFFont font = workBook.createFont();
                            font.setFontName(DEFAULT_FONT_NAME);
                            font.setFontHeightInPoints((short) 8);
                            myStyle.setFont(font);
                            myStyle.setWrapText(true);
                            //Определяем выравнивание тегов
                            if ("4".equals(reportCode)||
                                "21".equals(reportCode) || "22".equals(reportCode) || "24".equals(reportCode) || "25".equals(reportCode) ||
                                "26".equals(reportCode) || "27".equals(reportCode) || "28".equals(reportCode)) {
                                //выравнивание
                                myStyle.setAlignment(HorizontalAlignment.LEFT);
                                myStyle.setVerticalAlignment(VerticalAlignment.TOP);
                            } else {
                                // In report 20 the first data column is left-aligned and
                                // vertically centred; the other columns are centred both ways.
                                if ("20".equals(reportCode) && j == x) {
                                    myStyle.setAlignment(HorizontalAlignment.LEFT);
                                    myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                                } else {
                                    myStyle.setAlignment(HorizontalAlignment.CENTER);
                                    myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                                }
                            }
                            //заполнение стиля бордюров
                            myStyle.setBorderBottom(BorderStyle.THIN);
                            myStyle.setBorderLeft(BorderStyle.THIN);
                            myStyle.setBorderRight(BorderStyle.THIN);
                            myStyle.setBorderTop(BorderStyle.THIN);
                            newCell.setCellStyle(myStyle);
                        }
                        // Default height times maxLines: e.g. a height of 300 with 3 lines becomes
                        // 900 twips.
                        newRow.setHeight((short)(newRow.getHeight() * maxLines));
                    }
                }
            }else{                                                              //Если таблица DOCX
                // DOCX branch: a row is a template row when its first cell contains a row tag;
                // that row gives the layout for one inserted row per data row.
                Iterator<XWPFTable> tableIter = doc.getTablesIterator();
                while(tableIter.hasNext()){
                    XWPFTable table = tableIter.next();
                    for(int i=0; i<table.getNumberOfRows(); i++){
                        XWPFTableRow row = table.getRow(i);
                        // Only the first cell is checked, so a tag placed in any other cell is
                        // ignored.
                        String cellText = row.getCell(0).getText();             //Строка текста для определения тега
                        if(cellText!=null){
                            Iterator<String> srchIter = arrayTableRow.keySet().iterator();
                            while(srchIter.hasNext()){
                                String searchTerm = srchIter.next();            //Определяем полученный тег
                                if(cellText.contains(searchTerm)){              //если строка содержит тег
                                    // The row's XML is the source each new row is built from; the
                                    // tag paragraph of its first cell is removed first, so the new
                                    // rows don't carry the tag text.
                                    CTRow ctr = row.getCtRow();                 //строка-шаблон
                                    row.getCell(0).removeParagraph(0);
                                    for(int j=0; j<arrayTableRow.get(searchTerm).size(); j++){
                                        // Data row j goes in at index i+j; the cell count for each
                                        // new row comes from the template row.
                                        table.addRow(new XWPFTableRow(ctr, table), i+j);//добавляем строку по шаблону
                                        for(int k=0; k<row.getTableCells().size(); k++){
                                            XWPFTableCell cell = table.getRow(i+j).getCell(k);//каждая ячейка
                                            cell.removeParagraph(0);//удаляется старое
                                            XWPFParagraph par = cell.addParagraph();//добавляется новое
                                            XWPFRun run = par.createRun();
                                            run.setFontFamily(DEFAULT_FONT_NAME);
                                            setDocxRunFont(run);
                                            // Codes 21 to 28 use 8 pt top-left; report 4 is split
                                            // into paragraphs below; all other codes use 12 pt
                                            // top-left.
                                            if ("21".equals(reportCode) || "22".equals(reportCode) || "24".equals(reportCode) || "25".equals(reportCode) ||
                                                "26".equals(reportCode) || "27".equals(reportCode) || "28".equals(reportCode)) {
                                                par.setAlignment(ParagraphAlignment.LEFT);
                                                cell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
                                                run.setFontSize(8);
                                            } else {
                                                //Для отчета 4 ячейка разбивается на отдельные абзацы
                                                if ("4".equals(reportCode)) {
                                                    // Report 4 removes the paragraph just added, so the
                                                    // run created above is not used; the text goes into
                                                    // one paragraph per item instead, and its value must
                                                    // not be null because it is split before the null
                                                    // check below.
                                                    cell.removeParagraph(0);
                                                    String cellTextContain = arrayTableRow.get(searchTerm).get(j).get(k);
                                                    cell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
                                                    // Items are separated by ";\n\n". For example,
                                                    // "A;\n\nB" becomes the paragraphs "A;", " " and
                                                    // "B", with the blank paragraph between items and
                                                    // the semicolon restored on all but the last.
                                                    String[] cellItems = cellTextContain.split(";\n\n");//разделение ячейки на отдельные элементы по ;
                                                    for (int iItem = 0; iItem < cellItems.length; iItem++) {
                                                        String cellItemText = cellItems[iItem];
                                                        if (iItem > 0) {
                                                            XWPFParagraph parItemCellEmpty = cell.addParagraph();
                                                            XWPFRun runItemCellEmpty = parItemCellEmpty.createRun();
                                                            runItemCellEmpty.setFontFamily(DEFAULT_FONT_NAME);
                                                            setDocxRunFont(runItemCellEmpty);
                                                            runItemCellEmpty.setText(" ");
                                                            runItemCellEmpty.setFontSize(8);
                                                        }
                                                        XWPFParagraph parItemCell = cell.addParagraph();
                                                        XWPFRun runItemCell = parItemCell.createRun();
                                                        runItemCell.setFontFamily(DEFAULT_FONT_NAME);
                                                        setDocxRunFont(runItemCell);
                                                        runItemCell.setFontSize(8);
                                                        runItemCell.setText(cellItemText);
                                                        if (iItem < cellItems.length - 1) {
                                                            runItemCell.setText(";");
                                                        }
                                                        parItemCell.setAlignment(ParagraphAlignment.LEFT);
                                                    }
                                                }else{
                                                    par.setAlignment(ParagraphAlignment.LEFT);
                                                    cell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
                                                    run.setFontSize(12);
                                                }
                                                
                                            }
                                            // A null value is written as an empty run.
                                            if(arrayTableRow.get(searchTerm).get(j).get(k)!=null) {
                                                if (!("4".equals(reportCode))) {//Для отчета 4 текст уже заполнен
                                                    run.setText(arrayTableRow.get(searchTerm).get(j).get(k));
                                                }
                                            }else
                                                run.setText("");
                                        }
                                    }
                                    // After the inserted rows, the row at index i is removed.
                                    table.removeRow(i);                         //удаляется строка-шаблон
                                    // Moves i past the inserted rows, together with the loop's own
                                    // i++, so rows just added are not scanned for tags again.
                                    i += arrayTableRow.get(searchTerm).size() - 1;//вставленные строки не просматриваются
                                }
                            }
                        }
                    }
                }
            }
        }catch(IndexOutOfBoundsException ex){
            // Only IndexOutOfBoundsException is wrapped here; other exceptions leave the method
            // unchanged and are caught in Run.
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * Метод для заполнения подстрок с заголовками по тегу
     * @throws Exception
     */
    private void buildTagSubRow() throws Exception{
        // Excel only: works on the first sheet of workBook without checking isExcel, so only Excel
        // reports may supply sub-row data. Each tag expands into groups, each with a header of one
        // or two merged rows followed by its data rows.
        try{
            // Points are stored in sheet scan order, row by row, and matched to keys by index n in
            // sorted key order; each key must appear exactly once and in that order, otherwise
            // points.get(n) fails or pairs a key with the wrong place.
            ArrayList<Point> points = new ArrayList<>();                        //координаты найденных тегов
            XSSFSheet sheet = workBook.getSheetAt(0);
            XSSFPrintSetup print = sheet.getPrintSetup();
            print.setLandscape(true);
            print.setFitWidth((short)1);
            sheet.setFitToPage(true);                    
            Iterator<Row> rowIter = sheet.rowIterator();
            while(rowIter.hasNext()){
                XSSFRow row = (XSSFRow)rowIter.next();
                Iterator<Cell> cellIter = row.cellIterator();
                while(cellIter.hasNext()){
                    XSSFCell cell = (XSSFCell)cellIter.next();
                    if(cell.getCellType()== Cell.CELL_TYPE_STRING){             //Если строка
                        String cellText = cell.getStringCellValue();
                        if(cellText!=null){
                            Iterator<String> srchIter = arrayTableSubRow.keySet().iterator();
                            while(srchIter.hasNext()){
                                String searchTerm = srchIter.next();
                                if(cellText.contains(searchTerm)){              //Если ячейка содержит тег, запоминаем столбец и строку
                                    points.add(new Point(cell.getColumnIndex(), row.getRowNum()));
                                }
                            }
                        }
                    }
                }
            }
            // Unlike buildTagRow, no shift is carried from one key to the next; each y is the
            // position from the scan.
            Iterator<String> srchIter = arrayTableSubRow.keySet().iterator();
            int n = 0;
            while(srchIter.hasNext()){
                String searchTerm = srchIter.next();
                int x = points.get(n).x;                                        //координаты тега
                int y = points.get(n).y;
                int nRow = 0;                                                   //число вставляемых строк
                // Header rows per group: 1, or 2 for report 19, which adds a subheader row.
                int nHeader = 1;                                                //число строк заголовка
                if("19".equals(reportCode))
                    nHeader = 2;
                // Total rows = the sum of data rows plus header rows over all groups; for example,
                // groups of 3 and 1 data rows with one header each give 6.
                for(int i=0;i<arrayTableSubRow.get(searchTerm).size(); i++)     //определение размеров по информации по строкам и заголовкам
                    nRow += arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().size()+nHeader;
                // Rows below the tag are moved down by total-1, so the tag row becomes the first
                // header and the rest fill the gap.
                if (nRow>1 && y<sheet.getLastRowNum()){                         //сдвигаем нижележащие строки
                    if(sheet.getLastRowNum()>y+1)
                        sheet.shiftRows(y + 1, sheet.getLastRowNum(), nRow-1);
                }
                // nRow is reused as the running offset of the next group's header from y.
                nRow = 0;
                for(int i=0; i<arrayTableSubRow.get(searchTerm).size(); i++){
                    XSSFRow headerRow = sheet.createRow(y + nRow);
                    // Headers are merged across columns 0-14 whatever column the tag was in.
                    sheet.addMergedRegion(new CellRangeAddress(y + nRow, y + nRow, 0, 14));
                    XSSFCell headerCell = headerRow.createCell(0);
                    // Report 18 headers hold the number and, on a new line, the territory.
                    if("18".equals(reportCode)){//Заголовок из номера и территории
                        int colAO = sheet.getColumnWidth(1) + sheet.getColumnWidth(2) + sheet.getColumnWidth(3) +
                                    sheet.getColumnWidth(4) + sheet.getColumnWidth(5) + sheet.getColumnWidth(6) + sheet.getColumnWidth(7) +
                                    sheet.getColumnWidth(8) + sheet.getColumnWidth(9) + sheet.getColumnWidth(10) +
                                    sheet.getColumnWidth(11) + sheet.getColumnWidth(12) + sheet.getColumnWidth(13) +
                                    sheet.getColumnWidth(14);
                        // Line count of the territory over the summed width of columns 1-14, plus
                        // one for the number line: an estimate of 2 gives a height of 3 times the
                        // default.
                        int nLines = Utils.calcRowHeight(arrayTableSubRow.get(searchTerm).get(i).getTerrRG(), colAO) + 1;
                        headerRow.setHeight((short)(headerRow.getHeight() * nLines));
                        headerCell.setCellValue(arrayTableSubRow.get(searchTerm).get(i).getNumRG() +
                                                "\n" + arrayTableSubRow.get(searchTerm).get(i).getTerrRG());
                    }else if("19".equals(reportCode)){
                        //Создается заголовок и подзаголовок
                        headerCell.setCellValue(arrayTableSubRow.get(searchTerm).get(i).getSubject());
                        // The subheader row sits right after the header and is merged the same
                        // way; it gets its own bold style with side borders only.
                        XSSFRow subHeaderRow = sheet.createRow(y + nRow + 1);
                        sheet.addMergedRegion(new CellRangeAddress(y + nRow + 1, y + nRow + 1, 0, 14));
                        XSSFCell subHeaderCell = subHeaderRow.createCell(0);
                        subHeaderCell.setCellValue(arrayTableSubRow.get(searchTerm).get(i).getNameIO());
                        XSSFCellStyle myStyle = workBook.createCellStyle();
                        XSSFFont font = workBook.createFont();//новый шрифт
                        font.setFontName(DEFAULT_FONT_NAME);
                        font.setFontHeightInPoints((short)8);
                        font.setBold(true);
                        myStyle.setFont(font);
                        myStyle.setWrapText(true);                              //перенос текста
                        myStyle.setAlignment(HorizontalAlignment.CENTER_SELECTION);//выравнивание по центру выделения
                        myStyle.setVerticalAlignment(VerticalAlignment.CENTER); 
                        myStyle.setBorderBottom(BorderStyle.NONE);              //скрываем границы
                        myStyle.setBorderLeft(BorderStyle.THIN);
                        myStyle.setBorderRight(BorderStyle.THIN);
                        myStyle.setBorderTop(BorderStyle.NONE);
                        subHeaderCell.setCellStyle(myStyle);
                        // An extra styled cell at column 14 gives the merged subheader a right
                        // border.
                        subHeaderCell = headerRow.createCell(14);               //создаем дополнительную ячейку
                        myStyle = workBook.createCellStyle();                   //задаем стиль
                        myStyle.setBorderRight(BorderStyle.THIN);
                        subHeaderCell.setCellStyle(myStyle);
                    }
                    // Bold 8 pt, centred across the selection, with left and right borders only,
                    // so header rows read as a band inside the table; applied for every report
                    // code.
                    XSSFCellStyle myStyle = workBook.createCellStyle();         //стиль заголовка
                    XSSFFont font = workBook.createFont();
                    font.setFontName(DEFAULT_FONT_NAME);
                    font.setFontHeightInPoints((short)8);
                    font.setBold(true);
                    myStyle.setFont(font);
                    myStyle.setWrapText(true);
                    myStyle.setAlignment(HorizontalAlignment.CENTER_SELECTION);
                    myStyle.setVerticalAlignment(VerticalAlignment.CENTER); 
                    myStyle.setBorderBottom(BorderStyle.NONE);
                    myStyle.setBorderLeft(BorderStyle.THIN);
                    myStyle.setBorderRight(BorderStyle.THIN);
                    myStyle.setBorderTop(BorderStyle.NONE);
                    headerCell.setCellStyle(myStyle);
                    // The same right-border cell at column 14 is added to the header row;
                    // headerCell is reused to hold it.
                    headerCell = headerRow.createCell(14);
                    myStyle = workBook.createCellStyle();
                    myStyle.setBorderRight(BorderStyle.THIN);
                    headerCell.setCellStyle(myStyle);
                    for(int j=0; j<arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().size(); j++){
                        // Data rows start after the header rows: row y + nRow + nHeader + j.
                        XSSFRow newRow = sheet.createRow(y + nRow + j + nHeader);
                        for(int k=x; k<x+arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().get(j).size(); k++){
                            XSSFCell newCell = newRow.createCell(k);
                            newCell.setCellValue(arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().get(j).get(k - x));
                            if(!arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().get(j).get(k - x).isEmpty()){
                                // The line estimate always uses column 0's width, and the height
                                // is multiplied once per non-empty cell, so the factors compound:
                                // two cells of 2 lines each make the row 4 times the default
                                // height.
                                int nLines = Utils.calcRowHeight(arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().get(j).get(k - x), sheet.getColumnWidth(0));
                                newRow.setHeight((short)(newRow.getHeight() * nLines));
                            }
                            myStyle = workBook.createCellStyle();
                            font = workBook.createFont();
                            font.setFontName(DEFAULT_FONT_NAME);
                            font.setFontHeightInPoints((short)8);
                            myStyle.setFont(font);
                            myStyle.setWrapText(true);
                            myStyle.setAlignment(HorizontalAlignment.CENTER_SELECTION);
                            myStyle.setVerticalAlignment(VerticalAlignment.CENTER); 
                            myStyle.setBorderBottom(BorderStyle.THIN);
                            myStyle.setBorderLeft(BorderStyle.THIN);
                            myStyle.setBorderRight(BorderStyle.THIN);
                            myStyle.setBorderTop(BorderStyle.THIN);
                            newCell.setCellStyle(myStyle);
                        }
                    }
                    // Moves the offset past this group's header and data rows.
                    nRow += arrayTableSubRow.get(searchTerm).get(i).getDataTableRow().size() + nHeader;
                }
                n++;
            }
        }catch(IndexOutOfBoundsException ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * Вставка таблиц по тегу списка таблиц
     * @throws Exception
     */
    private void buildTagTablist() throws Exception {
        // Handles only the first run that contains a list-table tag with data: the tag text is
        // cleared, and the titled tables and signature block are appended at the end of the
        // document, not at the tag's position.
        try{
            // Returning right after the first match also keeps the paragraph iterator from being
            // advanced after createParagraph has changed the paragraph list.
            Iterator<XWPFParagraph> parasIter = doc.getParagraphsIterator();
            while(parasIter.hasNext()){
                XWPFParagraph para = parasIter.next();
                Iterator<XWPFRun> runsIter = para.getRuns().iterator();
                while(runsIter.hasNext()){
                    XWPFRun run = runsIter.next();
                    String runText = run.getText(0);
                    if(runText!=null){
                        Iterator<String> srchIter = arrayListTables.keySet().iterator();
                        while(srchIter.hasNext()){
                            String searchTerm = srchIter.next();
                            if(runText.contains(searchTerm)){
                                // A key mapped to null is skipped, and the next key is tried on
                                // the same run.
                                if(arrayListTables.get(searchTerm) == null)     //Пропускаем теги без данных
                                    continue;
                                run.setText("", 0);//очистка тега
                                for(int k=0; k<arrayListTables.get(searchTerm).size(); k++){//по всем таблицам тега
                                    //Заголовок таблицы
                                    XWPFParagraph para2 = doc.createParagraph();
                                    // Each table is preceded by a centred title paragraph; the
                                    // breaks before and after the region name leave a blank line
                                    // around it.
                                    XWPFRun run2 = para2.createRun();
                                    run2.setFontFamily(DEFAULT_FONT_NAME);
                                    setDocxRunFont(run2);
                                    para2.setAlignment(ParagraphAlignment.CENTER);//запускаем выравнивание по центру
                                    run2.addBreak();
                                    run2.setText(arrayListTables.get(searchTerm).get(k).getNameRegion());
                                    run2.addBreak();
                                    //Создание таблицы
                                    XWPFTable table = doc.createTable();
                                    // Left and right cell margins of 28 twips.
                                    table.setCellMargins(0, 28, 0, 28);
                                    // Table width 14560 twips (DXA, twentieths of a point), i.e.
                                    // 728 pt.
                                    CTTblWidth w = table.getCTTbl().addNewTblPr().addNewTblW();
                                    w.setType(STTblWidth.DXA);
                                    w.setW(BigInteger.valueOf(14560));
                                    // Each entry of the data list becomes one table row, each
                                    // string one cell.
                                    for(int i=0; i<arrayListTables.get(searchTerm).get(k).getDataListTables().size(); i++){
                                        CTRow ctRow;
                                        // A new table already has one row with one cell, so row 0
                                        // reuses it and other rows are added.
                                        if(i==0)                                //Первая строка уже есть в новой таблице
                                            ctRow = table.getCTTbl().getTrArray(i);
                                        else//если нет
                                            ctRow = table.getCTTbl().addNewTr();
                                        for(int j=0; j<arrayListTables.get(searchTerm).get(k).getDataListTables().get(i).size(); j++){
                                            CTTc ctTc;
                                            if(i==0 && j==0){                   
                                                ctTc = ctRow.getTcArray(j);
                                                // The existing first cell's empty paragraph is
                                                // removed before a new one is added, so that cell
                                                // doesn't start with a blank line.
                                                ctTc.removeP(0);
                                            }else//ячейки по итератору
                                                ctTc = ctRow.addNewTc();
                                            CTP ctP = ctTc.addNewP();
                                            CTR ctR = ctP.addNewR();
                                            CTText ctText = ctR.addNewT();
                                            ctText.setStringValue(arrayListTables.get(searchTerm).get(k).getDataListTables().get(i).get(j));
                                            // Column width = tab width times 560 twips; for
                                            // example, 2.5 gives 1400.
                                            long width = (long)(arrayListTables.get(searchTerm).get(k).getTabWidths()[j]*560.0);
                                            CTTcPr tcPr = ctTc.addNewTcPr();    //свойства ячейки
                                            tcPr.addNewTcW().setType(STTblWidth.DXA);//ширина 
                                            tcPr.getTcW().setW(BigInteger.valueOf(width));
                                            ctP.addNewPPr().addNewJc().setVal(STJc.CENTER);//подключаем выравнивание
                                            tcPr.addNewVAlign().setVal(STVerticalJc.CENTER);//выравнивание по вертикали
                                            // Row 0 of every table is bold, and row 1 only in the
                                            // first table.
                                            if(i==0 || (i==1 && k==0))          //жирный шрифт для заголовочных строк
                                                ctR.addNewRPr().addNewB();
                                        }
                                    }
                                }
                                //Подпись после всех таблиц
                                XWPFParagraph para2    = doc.createParagraph();
                                // The caption paragraph after all tables is left-aligned with a
                                // first-line indent of 560 twips and set at 14 pt.
                                XWPFRun run2           = para2.createRun();
                                run2.setFontFamily(DEFAULT_FONT_NAME);
                                setDocxRunFont(run2);
                                para2.setAlignment(ParagraphAlignment.LEFT);
                                para2.setIndentationFirstLine(560);
                                String buf = "";
                                try{
                                    // Reads the name for the caption; on an SQL error it is only
                                    // logged and the caption is written with an empty name.
                                    preparedStatement   = connection.prepareStatement("SELECT NAMESOZIVROD FROM VBRS a, " +                                           //Наименование созыва для выборов объединения
                                                                        "(SELECT IDVBR FROM T_UNION WHERE IDUNION=?) b " + 
                                                                        "WHERE a.IDVBR=b.IDVBR");
                                    preparedStatement.setString(1, unionID);
                                    result              = preparedStatement.executeQuery();
                                    if(result.next())
                                        buf = result.getString("NAMESOZIVROD");
                                    preparedStatement.close();
                                }catch(SQLException ex){
                                    Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                run2.setFontSize(14);
                                run2.setText("Кандидат на должность " + buf);
                                para2 = doc.createParagraph();
                                run2 = para2.createRun();
                                run2.setFontFamily(DEFAULT_FONT_NAME);
                                setDocxRunFont(run2);
                                para2.setAlignment(ParagraphAlignment.RIGHT);
                                // Right-aligned blank lines for signing, followed by an 8 pt
                                // caption run in the same paragraph.
                                run2.setText("____________________   ___________   _________________");
                                run2.addBreak();
                                run2 = para2.createRun();
                                run2.setFontFamily(DEFAULT_FONT_NAME);
                                setDocxRunFont(run2);
                                run2.setFontSize(8);
                                para2.setAlignment(ParagraphAlignment.RIGHT);
                                run2.setText("(фамилия, имя, отчество)                     (подпись)                   (дата внесения подписи)");
                                // Later tags and paragraphs are not processed.
                                return;
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * Метод для вставки списка по тегу
     * @throws Exception
     */
    private void buildTagList() throws Exception {
        // Replaces the first paragraph whose run contains a list tag with one paragraph per list
        // item, inserted at the tag's position. The tag paragraph is then removed.
        try{
            // The document changes during the scan, so the method returns right after the first
            // match instead of continuing the iteration.
            Iterator<XWPFParagraph> parasIter = doc.getParagraphsIterator();
            while(parasIter.hasNext()){
                XWPFParagraph para = parasIter.next();
                Iterator<XWPFRun> runsIter = para.getRuns().iterator();
                while(runsIter.hasNext()){
                    XWPFRun run = runsIter.next();
                    String runText = run.getText(0);
                    if(runText!=null){
                        Iterator<String> srchIter = arrayList.keySet().iterator();
                        while(srchIter.hasNext()){
                            String searchTerm = srchIter.next();
                            if(runText.contains(searchTerm)){
                                // A null list is skipped, and the next key is tried on the same
                                // run.
                                if(arrayList.get(searchTerm) == null)
                                    continue;
                                // insertNewParagraph puts the new paragraph before the cursor, and
                                // the cursor then moves onto it. Walking the items backwards
                                // therefore gives forward order: C, B, A inserted produce A, B, C,
                                // tag.
                                XmlCursor cursor = para.getCTP().newCursor();
                                // Report 3 writes the number and territory of every list entry;
                                // all other codes use only the data lines of the first entry.
                                if ("3".equals(reportCode)) {//для отчета 3 выводятся номер и территория
                                    for(int i=arrayList.get(searchTerm).size()-1; i>=0; i--){//в обратном порядке перед тегом
                                        XWPFParagraph newPara = doc.insertNewParagraph(cursor);
                                        newPara.setAlignment(ParagraphAlignment.CENTER);//выравнивание по центру
                                        XWPFRun newRun = newPara.createRun();
                                        // Each paragraph starts with a line break, then the
                                        // number, another break and the territory.
                                        newRun.setText("", 0);
                                        newRun.setFontSize(14);
                                        newRun.setFontFamily(DEFAULT_FONT_NAME);
                                        setDocxRunFont(newRun);
                                        newRun.addBreak();
                                        newRun.setText(arrayList.get(searchTerm).get(i).getNumRG());
                                        newRun.addBreak();
                                        newRun.setText(arrayList.get(searchTerm).get(i).getTerrRG());
                                        cursor = newPara.getCTP().newCursor();
                                    }
                                }else{//для остальных списков
                                    // Only the first list entry's data lines are used; further
                                    // entries in the list are ignored.
                                    for(int i=arrayList.get(searchTerm).get(0).getDataLists().size()-1; i>=0; i--){//в обратном порядке перед тегом
                                        XWPFParagraph newPara = doc.insertNewParagraph(cursor);
                                        CTP p = newPara.getCTP();
                                            CTPPr ppr = p.addNewPPr();
                                            CTJc align = ppr.addNewJc();
                                            // Alignment comes from alList, set by report code in
                                            // the constructor.
                                            align.setVal(alList);
                                            CTSpacing spacing = ppr.addNewSpacing();
                                            spacing.setLineRule(STLineSpacingRule.AUTO);
                                            // With the AUTO rule the line value is in 240ths of a
                                            // line, so 360 means 1.5 line spacing.
                                            spacing.setLine(BigInteger.valueOf(360));
                                            CTInd ind = ppr.addNewInd();
                                        // These codes get no first-line indent; all others get 700
                                        // twips.
                                        if("11".equals(reportCode) || "29".equals(reportCode) ||
                                           "31".equals(reportCode) || "16".equals(reportCode) || "23".equals(reportCode) ||
                                           "30".equals(reportCode) || "35".equals(reportCode) || "36".equals(reportCode) ||
                                           "37".equals(reportCode) ||"38".equals(reportCode) ||"39".equals(reportCode) ||
                                           "33".equals(reportCode) || "5".equals(reportCode)  || "8".equals(reportCode)  || 
                                           "10".equals(reportCode) || "17".equals(reportCode))
                                                ind.setFirstLine(BigInteger.valueOf(0));//убираем отступы
                                        else//иначе отступ первой строки
                                            ind.setFirstLine(BigInteger.valueOf(700));

                                        XWPFRun newRun = newPara.createRun();
                                        newRun.setText("", 0);
                                        newRun.setFontSize(14);
                                        newRun.setFontFamily(DEFAULT_FONT_NAME);
                                        setDocxRunFont(newRun);
                                        // Each item is trimmed and given a full stop: "  item "
                                        // becomes "item.".
                                        newRun.setText(arrayList.get(searchTerm).get(0).getDataLists().get(i).trim()+".");
                                        cursor = newPara.getCTP().newCursor();
                                    }
                                }
                                // The tag paragraph is removed as a whole, unlike buildTagSublist,
                                // which only clears the tag run.
                                doc.removeBodyElement(doc.getPosOfParagraph(para));
                                return;
                            }
                        }
                    }
                }
            }
            
        }catch(Exception ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * Метод по заполнению списков по тегу
     * @throws Exception
     */
    private void buildTagSublist() throws Exception {
        // Fills the first sublist tag found: the tag text is cleared and, before its paragraph,
        // each group is inserted as a bold centred header followed by its lines. Header content
        // depends on the report code and on two hiding flags.
        try{
            // The hiding flags are loaded only when UROVPROVED isn't "1"; otherwise they stay ""
            // and headers show everything.
            if(!"1".equals(UROVPROVED)){//Загружаем признаки скрытия заголовков
                preparedStatement   = connection.prepareStatement("SELECT PRNOTVIEWPROPSOSTRG, PRNOTVIEWMAJNAMEOKR " +
                                            "FROM DOCPARAMNASTR WHERE IDVBR=?");
                preparedStatement.setString(1, IDVBR);
                result              = preparedStatement.executeQuery();
                if(result.next()){
                    // Only non-empty values replace the "" default.
                    if(result.getString("PRNOTVIEWPROPSOSTRG")!=null && !"".equals(result.getString("PRNOTVIEWPROPSOSTRG")))
                        PRNOTVIEWPROPSOSTRG = result.getString("PRNOTVIEWPROPSOSTRG");
                    if(result.getString("PRNOTVIEWMAJNAMEOKR")!=null && !"".equals(result.getString("PRNOTVIEWMAJNAMEOKR")))
                        PRNOTVIEWMAJNAMEOKR = result.getString("PRNOTVIEWMAJNAMEOKR");
                }
                preparedStatement.close();
            }
            Iterator<XWPFParagraph> parasIter = doc.getParagraphsIterator();
            while(parasIter.hasNext()){
                XWPFParagraph para = parasIter.next();
                Iterator<XWPFRun> runsIter = para.getRuns().iterator();
                while(runsIter.hasNext()){
                    XWPFRun run = runsIter.next();
                    String runText = run.getText(0);
                    if(runText!=null){
                        Iterator<String> srchIter = arraySubList.keySet().iterator();
                        while(srchIter.hasNext()){
                            String searchTerm = srchIter.next();
                            if(runText.contains(searchTerm)){
                                if(arraySubList.get(searchTerm) == null)
                                    continue;
                                //Пустая строка вместо тега
                                run.setText("", 0);
                                // Every insertion goes before the cursor, which then moves to the
                                // new paragraph. Groups and lines are walked backwards, and the
                                // header goes in last for each group, so G1[a,b] and G2[c] come
                                // out as G1 header, a, b, G2 header, c, then the cleared tag
                                // paragraph.
                                XmlCursor cursor = para.getCTP().newCursor();
                                for(int i=arraySubList.get(searchTerm).size()-1; i>=0; i--){//Для каждого подсписка
                                    for(int j=arraySubList.get(searchTerm).get(i).getDataLists().size()-1; j>=0; j--){//Для каждой строки подсписка
                                        //Определяем начало списка во вновь созданных параграфах документа
                                        XWPFParagraph newPara2 = doc.insertNewParagraph(cursor);
                                        // Same paragraph setup as buildTagList: alignment from
                                        // alList and 1.5 line spacing.
                                        CTP p = newPara2.getCTP();
                                        CTPPr ppr = p.addNewPPr();
                                        CTJc align = ppr.addNewJc();
                                        align.setVal(alList);
                                        CTSpacing spacing = ppr.addNewSpacing();
                                        spacing.setLineRule(STLineSpacingRule.AUTO);
                                        spacing.setLine(BigInteger.valueOf(360));
                                        // Report 6 has no first-line indent; all other codes use
                                        // 700 twips.
                                        CTInd ind = ppr.addNewInd();
                                        //Отступ первой строки
                                        if("6".equals(reportCode))
                                            ind.setFirstLine(BigInteger.valueOf(0));//убираем отступы
                                        else
                                            ind.setFirstLine(BigInteger.valueOf(700));
                                        //Заполнение информацией
                                        XWPFRun newRun2 = newPara2.createRun();
                                        newRun2.setFontSize(14);
                                        newRun2.setFontFamily(DEFAULT_FONT_NAME);
                                        setDocxRunFont(newRun2);
                                        // Each line is trimmed and ends with a full stop.
                                        newRun2.setText(arraySubList.get(searchTerm).get(i).getDataLists().get(j).trim() + ".");
                                        cursor = newPara2.getCTP().newCursor();
                                    }
                                    //Заголовок подсписка
                                    XWPFParagraph newPara = doc.insertNewParagraph(cursor);
                                    // The header paragraph is created for every group, even when
                                    // the switch below writes nothing into it.
                                    newPara.setAlignment(ParagraphAlignment.CENTER);
                                    XWPFRun newRun = newPara.createRun();
                                    newRun.setFontSize(14);
                                    newRun.setFontFamily(DEFAULT_FONT_NAME);
                                    setDocxRunFont(newRun);
                                    newRun.setBold(true);
                                    // Header text by report code; codes without a case get an
                                    // empty bold paragraph. Each written line ends with a break,
                                    // which leaves a blank line before the group's items.
                                    switch(Integer.parseInt(reportCode)){//С учетом кода отчета
                                        // Report 6 headers show the name returned by getNameRO.
                                        case  6:
                                            newRun.setText(arraySubList.get(searchTerm).get(i).getNameRO());
                                            newRun.addBreak();
                                            break;
                                        case 40:
                                        case  1:
                                            // Reports 1 and 40 write the number, and the territory
                                            // unless PRNOTVIEWPROPSOSTRG is "1", only for groups
                                            // with data lines; an empty group leaves the header
                                            // blank.
                                            if(arraySubList.get(searchTerm).get(i).getDataLists().size()>0){
                                                    newRun.setText(arraySubList.get(searchTerm).get(i).getNumRG());
                                                    newRun.addBreak();
                                                if(!"1".equals(PRNOTVIEWPROPSOSTRG)){
                                                    newRun.setText(arraySubList.get(searchTerm).get(i).getTerrRG());
                                                    newRun.addBreak();
                                                }
                                            }
                                            break;
                                        // Report 15 writes only the number, again only for groups
                                        // with data lines.
                                        case 15:
                                            if(arraySubList.get(searchTerm).get(i).getDataLists().size()>0){
                                                newRun.setText(arraySubList.get(searchTerm).get(i).getNumRG());
                                                newRun.addBreak();
                                            }
                                            break;
                                        // Reports 9 and 41 write the name unless
                                        // PRNOTVIEWMAJNAMEOKR is "1", whether or not the group has
                                        // lines.
                                        case  9:
                                        case 41:
                                            if(!"1".equals(PRNOTVIEWMAJNAMEOKR)){
                                                newRun.setText(arraySubList.get(searchTerm).get(i).getNameIO());
                                                newRun.addBreak();
                                            }
                                        break;
                                    }
                                    cursor = newPara.getCTP().newCursor();
                                }
                                // Only the first matching tag is handled.
                                return;
                            }
                        }
                    }
                }
            }
            
        }catch(Exception ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    
    /**
     * Метод заполнения таблицы на новом листе Excel
     * @throws Exception
     */
    private void buildTagMachine() throws Exception{
        // Builds a table on a new sheet from the first Machine under the fixed key "<machine>":
        // merged bold header rows first, then bordered data cells. The map must hold that key with
        // at least one entry that has a data table.
        try{
            String searchTerm = "<machine>";
            int rowStart = 0;
            // Creates a new sheet; in a blank workbook it is the only one, and after a template it
            // follows the existing sheets. POI rejects a sheet name that already exists.
            XSSFSheet sheet = workBook.createSheet("Лист1");
            XSSFPrintSetup print = sheet.getPrintSetup();
            print.setLandscape(true);
            print.setFitWidth((short)1);
            // Printed landscape, one page wide and up to 100 pages tall.
            print.setFitHeight((short)100);
            sheet.setFitToPage(true);                    
            //Заголовок
            for(int i=0; i<arrayMachines.get(searchTerm).get(0).getHeader().size(); i++){
                // Each header line is merged across as many columns as the first data row has.
                CellRangeAddress region = new CellRangeAddress(i, i, 0, arrayMachines.get(searchTerm).get(0).getDataTable().get(0).size()-1);
                sheet.addMergedRegion(region);
                XSSFRow row = sheet.createRow(i);
                XSSFCell cell = row.createCell(0);
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue(arrayMachines.get(searchTerm).get(0).getHeader().get(i));
                                    
                //Стиль
                XSSFCellStyle myStyle = workBook.createCellStyle();
                XSSFFont font = workBook.createFont();                          //новый шрифт
                font.setBold(true);
                font.setFontName(DEFAULT_FONT_NAME);
                font.setFontHeightInPoints((short)12);
                myStyle.setFont(font);
                myStyle.setAlignment(HorizontalAlignment.CENTER);
                myStyle.setWrapText(true);
                cell.setCellStyle(myStyle);
                // rowStart ends equal to the number of header lines, so the table starts right
                // after them.
                rowStart++;
            }
            //Таблица
            for(int i=0; i<arrayMachines.get(searchTerm).get(0).getDataTable().size(); i++){
                XSSFRow row = sheet.createRow(i+rowStart);
                // The column count comes from the first row; longer rows are cut and shorter rows
                // throw IndexOutOfBoundsException.
                for(int j=0; j<arrayMachines.get(searchTerm).get(0).getDataTable().get(0).size(); j++){
                    XSSFCell cell = row.createCell(j);
                    cell.setCellValue(arrayMachines.get(searchTerm).get(0).getDataTable().get(i).get(j));
                    XSSFCellStyle myStyle = workBook.createCellStyle();         //Формирование стиля
                    XSSFFont font = workBook.createFont();
                    font.setFontName(DEFAULT_FONT_NAME);
                    font.setFontHeightInPoints((short)10);
                    myStyle.setFont(font);
                    myStyle.setWrapText(true);
                    myStyle.setAlignment(HorizontalAlignment.CENTER);
                    myStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                    // Only the first table row is rotated by 90 degrees, giving vertical column
                    // titles.
                    if(i==0)                                                    //Первая строка с вертикальным текстом
                        myStyle.setRotation((short)90);                         //Поворот на 90 градусов
                    myStyle.setBorderBottom(BorderStyle.THIN);
                    myStyle.setBorderLeft(BorderStyle.THIN);
                    myStyle.setBorderRight(BorderStyle.THIN);
                    myStyle.setBorderTop(BorderStyle.THIN);
                    cell.setCellStyle(myStyle);
                }
            }
        }catch(Exception ex){
            // Any failure is wrapped and reaches Run.
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            throw new Exception(ex);
        }
    }
    //-----------------------------------------------------------КОНЕЦ DOCX/XLS МЕТОДОВ---------------------------------------------------------//
    
    /**
     * Метод получения шаблона файла и его заполнение данными
     */
    private void reportGenerate() throws Exception {
        // Loads or creates the document and applies the tag maps in a fixed order; each step scans
        // the document as the previous steps left it.
        InputStream is = null;
        try {
            // Excel reports use workBook and DOCX reports use doc; the build methods follow the
            // same isExcel flag.
            if(isExcel) {                                                       //Если отчет Excel
                if(isNoTemplate){                                               //если шаблон не требуется
                    // A blank workbook has no sheets, so among the build methods only
                    // buildTagMachine, which creates its own sheet, can work on it.
                    workBook        = new XSSFWorkbook();                       //Создание новой книги
                    System.out.println("New workbook created");
                }else{
                    is          = new FileInputStream(fileInput);
                    // The template is read from fileInput, set by Run just before; after loading,
                    // convertXlsxFont changes its fonts on Windows only.
                    workBook    = new XSSFWorkbook(is);                      //Загрузка шаблона
                    System.out.println("Workbook opened");
                    // Меняем шрифт под текущую ОС
                    workBook = convertXlsxFont(workBook, IS_WINDOWS_OS);
                }
            } else{                                                             //Если речь о docx
                is      = new FileInputStream(fileInput);                    //Загрузка шаблона
                // After loading, convertDocFont sets the OS font on every run of the body and the
                // top-level tables.
                doc     = new XWPFDocument(is);
                System.out.println("Document opened");
                // Меняем шрифт под текущую ОС
                doc = convertDocFont(doc, IS_WINDOWS_OS);
            }
        }catch (FileNotFoundException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("File " + fileInput + " not found");
            throw new Exception(ex);
        } catch (IOException ex) {
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("I/O error " + ex);
            throw new Exception(ex);
        } finally {
            // The input stream is closed whether loading worked or not; a close error is only
            // logged.
            try {
                if(is != null)
                    is.close();
            } catch (IOException ex) {
                Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("Error closing " + fileInput + " " + ex);
            }
        }
        // Each step runs only when its map is non-null and non-empty.
        if (arrayText      != null && !arrayText.isEmpty())        buildTagText();//Применения всех тегов
        if (arrayTableCell != null && !arrayTableCell.isEmpty())   buildTagCell();
        if (arrayTableRow  != null && !arrayTableRow.isEmpty())    buildTagRow();
        if (arrayTableSubRow != null && !arrayTableSubRow.isEmpty()) buildTagSubRow();
        if (arrayList      != null && !arrayList.isEmpty())        buildTagList();
        if (arraySubList   != null && !arraySubList.isEmpty())     buildTagSublist();
        if (arrayListTables != null && !arrayListTables.isEmpty()) buildTagTablist();
        if (arrayMachines  != null && !arrayMachines.isEmpty())    buildTagMachine();
    }
    
    /**
     * Сохранение файла сначала в docx/xlsx, потом если требуется то pdf
     * @param bShow - Признак показа получившегося документа
     */
    private void reportSave(Boolean bShow) throws Exception {
        // Writes the document into the source folder, then either converts it to PDF in reportPath
        // or copies it there, and may open the result.
        OutputStream outStream = null;
        try {
            if(isExcel){                                                        //В случае если сохранение ведется в экселе
                // Appends the extension to the field itself, so later code and the viewer see the
                // full name.
                fileOutput = fileOutput + ".xlsx";
                outStream   = new FileOutputStream(fileOutput);
                workBook.write(outStream);
                System.out.println("Workbook writed");
                if(isPDF){
                    // Waits nPause seconds before conversion, e.g. 5 gives 5000 ms.
                    Thread.sleep(nPause*1000);                                  //Пауза перед конвертацией в PDF
                    // The converter gets the application folder and the written file and writes
                    // the PDF to fileOutputPDF.
                    ConvertPDF converter = new ConvertPDF(applicationPath, fileOutput);
                    converter.export_to_pdf(fileOutputPDF);
                }
                else{                                                           //Иначе копируем документ в папку отчета
                    // With no PDF, the file is copied into reportPath under the PDF's name with
                    // the extension swapped: "/rep/X (123).pdf" gives "/rep/X (123).xlsx"; the
                    // original stays in the source folder.
                    File f1 = new File(fileOutput);
                    File f2 = new File(fileOutputPDF.substring(0, fileOutputPDF.length() - 4) + ".xlsx");
                    FileUtils.copyFile(f1, f2);
                }
            }else{                                                              //сохранение docx файла
                fileOutput = fileOutput + ".docx";
                outStream = new FileOutputStream(fileOutput);
                doc.write(outStream);
                System.out.println("Document writed");
                if(isPDF){
                    Thread.sleep(nPause*1000);                                  //Пауза перед конвертацией в PDF
                    ConvertPDF converter = new ConvertPDF(applicationPath, fileOutput);
                    converter.export_to_pdf(fileOutputPDF);
                }
                else{
                    File f1 = new File(fileOutput);
                    // Same name derivation for DOCX: ".pdf" is cut off and ".docx" added.
                    File f2 = new File(fileOutputPDF.substring(0, fileOutputPDF.length() - 4) + ".docx");
                    FileUtils.copyFile(f1, f2);
                }
            }
            // Opens the PDF when one was made; otherwise it opens the file in the source folder,
            // not the copy in reportPath.
            if(bShow){
                if(isPDF)
                    Desktop.getDesktop().open(new File(fileOutputPDF));
                else
                    Desktop.getDesktop().open(new File(fileOutput));
            }
        }catch(FileNotFoundException ex){                                     
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("File not found " + ex);
            throw new Exception(ex);
        }catch(IOException ex){
            Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("I/O error " + ex);
            throw new Exception(ex);
        }finally{
            // The output stream is closed here in every case; a close error is only logged.
            try {
                if(outStream != null)
                    outStream.close();
            } catch (IOException ex) {
                Logger.getLogger(ListsForImportReport.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("Error closing " + fileOutput);
            }
        }
    }

    /**
     * Установка конкретного шрифта для XWPF
     * @param run
     */
    private void setDocxRunFont(XWPFRun run) {
        // Sets the ASCII and high-ANSI font slots of the run to the default font.
        CTFonts fonts = CTFonts.Factory.newInstance();
        fonts.setAscii(DEFAULT_FONT_NAME);
        fonts.setHAnsi(DEFAULT_FONT_NAME);
        CTRPr rpr = run.getCTR().getRPr();
        // The fonts are set only if the run already has properties; every caller here calls
        // setFontFamily or setFontSize first, and those create them.
        if (rpr != null) rpr.setRFonts(fonts);
    }
    
    /**
     * Конвертация шрифта для DOCX для корректного отображения в PDF
     * @param doc Файл docx
     * @param isWindows true - windows, false - Linux
     * @return
     */
    private XWPFDocument convertDocFont(XWPFDocument doc, boolean isWindows) {
        // One font element is applied to every run of body paragraphs and of top-level table
        // cells. The isWindows argument is not read; the font is always DEFAULT_FONT_NAME.
        CTFonts fonts = CTFonts.Factory.newInstance();
        fonts.setAscii(DEFAULT_FONT_NAME);
        fonts.setHAnsi(DEFAULT_FONT_NAME);
        for (XWPFParagraph p : doc.getParagraphs()) {
            List<XWPFRun> runs = p.getRuns();
            for (XWPFRun run : runs) {
                run.getText(0);
                CTRPr rpr = run.getCTR().getRPr();
                // Runs without properties skip this step, and setFontFamily then sets the font
                // family on its own.
                if (rpr != null) rpr.setRFonts(fonts);
                run.setFontFamily(DEFAULT_FONT_NAME);
            }
        }
        // Nested tables inside cells are not visited.
        for (XWPFTable tbl : doc.getTables()) {
            for (XWPFTableRow row : tbl.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    for (XWPFParagraph p : cell.getParagraphs()) {
                        for (XWPFRun run : p.getRuns()) {
                            CTRPr rpr = run.getCTR().getRPr();
                            if (rpr != null) rpr.setRFonts(fonts);
                            run.setFontFamily(DEFAULT_FONT_NAME);
                        }
                    }
                }
            }
        }
        // Returns the same document object it was given.
        System.out.println("Document font converted on " + DEFAULT_FONT_NAME);
        return doc;
    }
    
    /**
     * Пост обработка перед созданием DOCX документа (Оптимизация размера шрифта)
     */
    private void runPostConverterDocx(){
        // Counts runs across all table cells; the check before each change means indexes 0 to 50
        // get 7 pt, i.e. 51 runs, before the method returns.
        int index = 0;
        // Для Linux и отчета 4 уменьшаем размер шрифта не более чем у 50 фрагментов
        if(!IS_WINDOWS_OS && "4".equals(reportCode)){
            // Acts only on Linux for report 4; otherwise it only prints the message.
            for (XWPFTable tbl : doc.getTables()) {
                for (XWPFTableRow row : tbl.getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        for (XWPFParagraph p : cell.getParagraphs()) {
                            for (XWPFRun run : p.getRuns()) {
                                if (index > 50) return;
                                try {
                                    // Runs whose XML was detached throw
                                    // XmlValueDisconnectedException; that is printed, and the run
                                    // still counts toward the limit.
                                    run.setFontSize(7);
                                } catch (XmlValueDisconnectedException ex) {
                                    System.out.println(ex);
                                }
                                index++;
                            }
                        }
                    }
                }
            }
        }
        System.out.println("процесс пост конвертирования завершен");
    }
    
    /**
     * Конвертация шрифта для XLSX для корректного отображения в PDF
     * @param xlsx Файл xlsx
     * @param isWindows true - windows, false - Linux
     * @return
     */
    private XSSFWorkbook convertXlsxFont(XSSFWorkbook xlsx, boolean isWindows) {
        // Для Linux шрифт не меняется
        if (!isWindows) return xlsx;
        // Reads the workBook field instead of the xlsx parameter; at its call in reportGenerate
        // both refer to the workbook just loaded.
        XSSFSheet sheet = workBook.getSheetAt(0);
        String fontWindowsName = DEFAULT_FONT_NAME; // "Times New Roman"
        XSSFCellStyle cellStyle = null;
        XSSFFont font = null;
        // Only string cells on the first sheet are changed. Fonts are shared through styles, so
        // any other cell using the same style or font changes too.
        Iterator<Row> rowIter = sheet.rowIterator();
        while(rowIter.hasNext()){
            XSSFRow row = (XSSFRow)rowIter.next();
            Iterator<Cell> cellIter = row.cellIterator();
            while(cellIter.hasNext()){
                XSSFCell cell = (XSSFCell)cellIter.next();
                // Cells that aren't strings keep their font unless they share a style or font with
                // a changed cell.
                if(cell.getCellType() == Cell.CELL_TYPE_STRING) {
                    String cellText = cell.getStringCellValue();
                    if(cellText!=null){
                        cellStyle = cell.getCellStyle();
                        font = cellStyle.getFont();
                        font.setFontName(fontWindowsName);
                        cellStyle.setFont(font);
                        cell.setCellStyle(cellStyle);
                    }
                }
            }
        }
        System.out.println("Document xlsx font converted");
        return xlsx;
    }
    
    /**
     * Применение шрифта ко всем абзацам документа через стиль Normal
     *
     * @param doc doc
     * @param fontName Название шрифта
     */
    private void setDefaultFontFamily(XWPFDocument doc, String fontName) {
     
        // Creates the styles part when the document has none.
        XWPFStyles styles = doc.getStyles();
        if (styles == null) styles = doc.createStyles();
        XWPFStyle normalStyle = styles.getStyle("Normal");
        // An existing Normal style is left as it is; only a missing one is created with the font
        // in all four font slots.
        if (normalStyle == null) {
            CTStyle ctStyle = CTStyle.Factory.newInstance();
            ctStyle.setStyleId("Normal");
            // A freshly created CTStyle has no name yet, so the first branch adds one.
            if (!ctStyle.isSetName()) {
                ctStyle.addNewName().setVal("Normal");
            } else {
                ctStyle.getName().setVal("Normal");
            }
            CTRPr rpr = ctStyle.addNewRPr();
            CTFonts fonts = rpr.addNewRFonts();
            fonts.setAscii(fontName);
            fonts.setHAnsi(fontName);
            fonts.setEastAsia(fontName);
            fonts.setCs(fontName);
            normalStyle = new XWPFStyle(ctStyle);
            styles.addStyle(normalStyle);
        }
        // Applies the style to body paragraphs only; table cell paragraphs are not changed.
        for (XWPFParagraph paragraph : doc.getParagraphs()) {
            paragraph.setStyle("Normal");
        }
    }
}

/*
 * Shared setup and helpers for the report tests. Once per class it opens a demo database under a
 * unique name, copies the Templates folder into a temporary program folder and writes config.ini
 * with Pause=0; all of it is removed after the class. run builds a ListsForImportReport over a
 * tracked connection and requires Run() to succeed and every statement it opened to be closed. It
 * returns only the files that call added to the out folder, which source, text and assertNoTags
 * then locate and read.
 */
package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kdsys.RptArrObj;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import example.Example;

/**
 * Общая часть тестов: демонстрационная БД, папка программы с шаблонами и config.ini (Pause=0),
 * запуск отчета так, как его запускает программа, и чтение созданных документов
 */
public abstract class ReportTestBase {

    /**
     * Shared by every test of a subclass, so a test that modifies rows must restore them.
     */
    protected static Connection connection;
    protected static File appDir;

    @BeforeClass
    public static void openDatabase() throws Exception {
        // The nanoTime suffix gives each test class its own database name, so classes do not see
        // each other's changes.
        connection = Example.openDemoDatabase("test" + System.nanoTime());
        appDir = Files.createTempDirectory("reports").toFile();
        FileUtils.copyDirectory(new File("Templates"), new File(appDir, "Templates"));
        FileUtils.writeStringToFile(new File(appDir, "config.ini"), "Pause=0\n", StandardCharsets.UTF_8);
    }

    @AfterClass
    public static void closeDatabase() throws Exception {
        connection.close();
        FileUtils.deleteQuietly(appDir);
    }

    /**
     * Соединение для отчета: запоминает открытые им запросы, чтобы проверить, что отчет их закрыл;
     * запрос, текст которого содержит failingSql, не готовится (ошибка БД)
     */
    protected static Connection tracked(List<Statement> statements, String failingSql) {
        // Dynamic proxy: each Connection call is forwarded to the shared connection. Any returned
        // Statement is recorded, including PreparedStatement and CallableStatement, which extend
        // it.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
            // The check reads the first argument of any method, so it fires for prepareStatement
            // and any other call whose first argument text contains failingSql. A null failingSql
            // disables it.
            if (failingSql != null && args != null && String.valueOf(args[0]).contains(failingSql)) {
                throw new SQLException("Ошибка БД в запросе " + args[0]);
            }
            try {
                Object value = method.invoke(connection, args);
                if (value instanceof Statement) {
                    statements.add((Statement) value);
                }
                return value;
            } catch (InvocationTargetException ex) {
                // Unwraps the reflective wrapper so callers see the real SQLException and not
                // InvocationTargetException.
                throw ex.getCause();
            }
        });
    }

    /** Список лиц для кода отчета, как его строит пример */
    protected static ArrayList<RptArrObj> persons(String code, String union) throws Exception {
        return Example.persons(connection, union, code);
    }

    /**
     * Запускает отчет, проверяет успех и закрытие всех его запросов и возвращает файлы, появившиеся в папке out
     */
    protected static List<File> run(String code, String union, ArrayList<RptArrObj> persons) throws Exception {
        File out = new File(appDir, "out");
        // Listing the folder before the run lets the result exclude files left by earlier tests.
        List<File> before = out.exists() ? Arrays.asList(out.listFiles()) : new ArrayList<File>();
        List<Statement> statements = new ArrayList<>();
        boolean isCreated = new ListsForImportReport(tracked(statements, null), union, code, persons, false, "", "ТИК",
                appDir.getAbsolutePath(), "Templates").Run();
        assertTrue("Run() вернул false для кода " + code, isCreated);
        for (Statement statement : statements) {
            // Only statements created through the proxied connection are checked; result sets
            // opened from them are not tracked.
            assertTrue("Код " + code + " не закрыл запрос " + statement, statement.isClosed());
        }
        List<File> created = new ArrayList<>(Arrays.asList(out.listFiles()));
        created.removeAll(before);
        // Natural File order, by path, makes document indexes predictable, and tests rely on that.
        created.sort(null);
        return created;
    }

    /** Заполненный DOCX/XLSX из папки source, из которого сделан файл отчета */
    protected static File source(File report) {
        // For "List.pdf" the base name is "List", and the first file in source starting with
        // "List." is returned. The trailing dot keeps a name such as "List2.docx" from matching.
        String name = report.getName().substring(0, report.getName().lastIndexOf('.'));
        for (File f : new File(appDir, "source").listFiles()) {
            if (f.getName().startsWith(name + ".")) {
                return f;
            }
        }
        throw new AssertionError("Нет исходного документа для " + report);
    }

    /** Текст документа DOCX, XLSX (ячейки через перевод строки) или PDF */
    protected static String text(File f) throws IOException {
        try (InputStream is = new FileInputStream(f)) {
            // The reader is chosen by extension; any other file is treated as PDF.
            if (f.getName().endsWith(".docx")) {
                return new XWPFWordExtractor(new XWPFDocument(is)).getText();
            }
            if (f.getName().endsWith(".xlsx")) {
                // Each cell of each sheet goes on its own line, so a test expecting "name\n" means
                // the name fills a whole cell.
                StringBuilder buf = new StringBuilder();
                for (Sheet sheet : new XSSFWorkbook(is)) {
                    for (Row row : sheet) {
                        for (Cell cell : row) {
                            buf.append(cell.toString()).append('\n');
                        }
                    }
                }
                return buf.toString();
            }
        }
        // Runs the external pdftotext tool with output to standard output ("-"); -layout keeps the
        // column layout of the page.
        Process process = new ProcessBuilder("pdftotext", "-layout", f.getPath(), "-").start();
        return IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
    }

    /** Проверяет, что в тексте не осталось тегов шаблона */
    protected static void assertNoTags(String text) {
        Matcher m = Pattern.compile("<[a-z][a-z0-9_]*>").matcher(text);
        // The message argument is evaluated first and its find() already consumes a match, so
        // reset() is needed for the asserted find to search from the start again.
        assertFalse("Остался тег " + (m.find() ? m.group() : ""), m.reset().find());
    }
}

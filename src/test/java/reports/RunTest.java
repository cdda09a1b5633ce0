/*
 * Tests Run() outcomes that show Swing dialogs: preview mode, an unknown report code, no
 * connection, an output folder that does not exist, and missing templates. runWithDialogs starts a
 * polling thread that reads the message of each visible dialog and disposes it, so dialogs do not
 * hold up Run(). The tests then assert the collected messages together with Run()'s result.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import kdsys.RptArrObj;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Режим предпросмотра и ошибки Run(): сообщение диалога читается и диалог закрывается
 */
public class RunTest extends ReportTestBase {

    /** Запускает отчет, закрывая его диалоги; возвращает результат Run() и тексты сообщений */
    static List<String> runWithDialogs(ListsForImportReport report, boolean[] isCreated) throws Exception {
        List<String> messages = new ArrayList<>();
        Thread closer = new Thread(() -> {
            // Polls every 100 ms until interrupted. The interrupt after Run() ends the loop either
            // at this check or through InterruptedException during sleep.
            while (!Thread.currentThread().isInterrupted()) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        // The cast holds for dialogs built by JOptionPane, whose content pane
                        // holds the option pane as its first component.
                        JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                        messages.add(String.valueOf(pane.getMessage()));
                        window.dispose();
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        closer.start();
        isCreated[0] = report.Run();
        closer.interrupt();
        // join waits for the closer to end, which also makes the messages it added visible to this
        // thread before they are returned.
        closer.join();
        return messages;
    }

    ListsForImportReport report(String code, ArrayList<RptArrObj> persons, String app, String templates) {
        // Always uses union 1 and writes output into the out folder under the given program path.
        return new ListsForImportReport(connection, "1", code, persons, false, app + File.separator + "out", "ТИК", app, templates);
    }

    @Test
    public void previewSavesDocxNextToReportFolder() throws Exception {
        ListsForImportReport report = report("15", new ArrayList<>(), appDir.getPath(), "TemplatesPreview");
        File out = new File(appDir, "out");
        out.mkdirs();
        int before = out.list().length;
        assertTrue(report.Run());
        File[] docx = out.listFiles((dir, name) -> name.startsWith("Список членов партии") && name.endsWith(".docx"));
        assertEquals(1, docx.length);
        // Exactly one file is added to out, so preview writes the DOCX and nothing else.
        assertEquals(before + 1, out.list().length);
        assertTrue(text(docx[0]).contains("Иванов Иван Иванович"));
    }

    @Test
    public void unknownCodeIsRefused() throws Exception {
        boolean[] isCreated = new boolean[1];
        List<String> messages = runWithDialogs(report("1002", new ArrayList<>(), appDir.getPath(), "Templates"), isCreated);
        assertFalse(isCreated[0]);
        // Code 1002 must produce two messages in this order and no report.
        assertEquals("[Некорректный код отчета, Отчет не создан. Не могу инициализировать отчет.]", messages.toString());
    }

    @Test
    public void noConnectionIsRefused() throws Exception {
        boolean[] isCreated = new boolean[1];
        List<String> messages = runWithDialogs(new ListsForImportReport(null, "1", "1", new ArrayList<>(), false, "", "ТИК",
                appDir.getPath(), "Templates"), isCreated);
        assertFalse(isCreated[0]);
        assertEquals("[Отчет не создан. Не могу установить соединение с БД.]", messages.toString());
    }

    @Test
    public void reportNotSavedIsRefused() throws Exception {
        boolean[] isCreated = new boolean[1];
        // The output path names a folder that does not exist, so saving fails and a single message
        // reports it.
        List<String> messages = runWithDialogs(new ListsForImportReport(connection, "1", "5", new ArrayList<>(), false,
                new File(appDir, "нет папки").getPath(), "ТИК", appDir.getPath(), "Templates"), isCreated);
        assertFalse(isCreated[0]);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("Отчет не создан ("));
    }

    @Test
    public void missingTemplateStopsRun() throws Exception {
        // Only config.ini is copied into noTemplates, so the Templates folder resolved against it
        // does not exist.
        File app = new File(appDir, "noTemplates");
        FileUtils.copyFile(new File(appDir, "config.ini"), new File(app, "config.ini"));
        boolean[] isCreated = new boolean[1];
        List<String> messages = runWithDialogs(report("34", new ArrayList<>(), app.getPath(), "Templates"), isCreated);
        assertFalse(isCreated[0]);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("Отчет не создан ("));
    }
}

/*
 * Converts a document to PDF by running soffice headless into a temporary output directory, then
 * moves the result to the requested path. The constructor stores the source path. export_to_pdf
 * does the conversion using its own temporary profile directory, and both temporary directories
 * are deleted in finally whether or not the conversion succeeded.
 */
package convert;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;

/**
 * Конвертация DOCX/XLSX в PDF через LibreOffice (soffice --headless)
 */
public class ConvertPDF {

    String appPath;                                                             //Папка программы
    String fileInput;                                                           //Конвертируемый документ

    public ConvertPDF(String appPath, String fileInput) {
        this.appPath = appPath;
        this.fileInput = fileInput;
    }

    /**
     * Создает PDF документа и кладет его по указанному пути
     * @param fileOutputPDF - путь к PDF
     */
    public void export_to_pdf(String fileOutputPDF) throws IOException, InterruptedException {
        Path outDir = Files.createTempDirectory("pdf");
        Path profile = Files.createTempDirectory("soffice");                    //Отдельный профиль, чтобы не мешать запущенному офису
        try {
            Process process = new ProcessBuilder("soffice", "-env:UserInstallation=" + profile.toUri(),
                    "--headless", "--convert-to", "pdf", "--outdir", outDir.toString(), fileInput)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            // The exit value is not read; success is judged only by whether the expected PDF
            // exists.
            process.waitFor();
            String name = new File(fileInput).getName();
            // soffice names its output after the input with the extension replaced, e.g.
            // "report.docx" becomes "report.pdf"; a name without a dot makes substring throw.
            Path pdf = outDir.resolve(name.substring(0, name.lastIndexOf('.')) + ".pdf");
            if (!Files.exists(pdf)) {
                throw new IOException("PDF не создан: " + fileInput);
            }
            // REPLACE_EXISTING overwrites any file already at the target path.
            Files.move(pdf, new File(fileOutputPDF).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            FileUtils.deleteQuietly(outDir.toFile());
            FileUtils.deleteQuietly(profile.toFile());
        }
    }
}

// Stand-in for android.print.PdfConverter, an HTML-to-PDF helper that apps copy into their own
// source (no artifact). This one writes the HTML's text, without its layout or images, as A4 pages
// through android.graphics.pdf.PdfDocument. Where PdfDocument cannot run (it is native code, so
// not on the JVM under Robolectric) it writes the same pages as a plain PDF 1.4 in Helvetica.
// The outcome is sent to the given Handler: what = DONE with the File as obj, or what = FAILED
// with the exception as obj.
package android.print;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PdfConverter {

    public static final int DONE = 1;
    public static final int FAILED = 0;

    // A4 in points, with 2 cm margins; 11 pt text on 15 pt lines, at most 78 characters a line.
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 57;
    private static final int TEXT_SIZE = 11;
    private static final int LINE_HEIGHT = 15;
    private static final int LINE_CHARS = 78;
    private static final int LINES_PER_PAGE = (PAGE_HEIGHT - 2 * MARGIN) / LINE_HEIGHT;

    private static PdfConverter instance;

    private PdfConverter() {
    }

    public static synchronized PdfConverter getInstance() {
        if (instance == null) {
            instance = new PdfConverter();
        }
        return instance;
    }

    /** Writes the PDF now, on the calling thread; the outcome is posted to the handler. */
    public void convert(Context context, String htmlString, File file, Handler handler) {
        Object result;
        int what;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            List<List<String>> pages = pages(htmlString == null ? "" : htmlString);
            try {
                writeWithPdfDocument(pages, file);
            } catch (IllegalStateException noNativePdf) {
                writePlainPdf(pages, file);
            }
            what = DONE;
            result = file;
        } catch (IOException | RuntimeException e) {
            what = FAILED;
            result = e;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, result));
        }
    }

    private static void writeWithPdfDocument(List<List<String>> pages, File file) throws IOException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        PdfDocument document = new PdfDocument();
        try {
            for (int p = 0; p < pages.size(); p++) {
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, p + 1).create());
                Canvas canvas = page.getCanvas();
                float y = MARGIN + TEXT_SIZE;
                for (String line : pages.get(p)) {
                    canvas.drawText(line, MARGIN, y, paint);
                    y += LINE_HEIGHT;
                }
                document.finishPage(page);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } finally {
            document.close();
        }
    }

    /** The same pages as a PDF 1.4 file written by hand, Helvetica in WinAnsi encoding. */
    private static void writePlainPdf(List<List<String>> pages, File file) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int objects = 3 + 2 * pages.size();
        put(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages.size(); p++) {
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT + "]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            StringBuilder text = new StringBuilder("BT /F1 " + TEXT_SIZE + " Tf " + LINE_HEIGHT + " TL "
                    + MARGIN + " " + (PAGE_HEIGHT - MARGIN - TEXT_SIZE) + " Td\n");
            for (String line : pages.get(p)) {
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                        .append(") Tj T*\n");
            }
            byte[] stream = text.append("ET").toString().getBytes(StandardCharsets.ISO_8859_1);
            offsets.add(pdf.size());
            put(pdf, offsets.size() + " 0 obj\n<< /Length " + stream.length + " >>\nstream\n");
            pdf.write(stream);
            put(pdf, "\nendstream\nendobj\n");
        }
        int xref = pdf.size();
        put(pdf, "xref\n0 " + (objects + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            put(pdf, String.format("%010d 00000 n \n", offset));
        }
        put(pdf, "trailer\n<< /Size " + (objects + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        try (OutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
        }
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        offsets.add(pdf.size());
        put(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    /** Characters outside Latin-1 become '?'. */
    private static void put(ByteArrayOutputStream pdf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        pdf.write(bytes, 0, bytes.length);
    }

    /** The HTML's text in lines broken at spaces, LINES_PER_PAGE lines to a page; at least one page. */
    private static List<List<String>> pages(String html) {
        // Html.fromHtml knows no tables: keep cells apart and put each row on its own line.
        String flat = html.replaceAll("(?i)</t([dh])>", "&nbsp;&nbsp;&nbsp;</t$1>").replaceAll("(?i)</tr>", "<br></tr>");
        String text = Html.fromHtml(flat, Html.FROM_HTML_MODE_LEGACY).toString();
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.replace('\u00a0', ' ').replace('\ufffc', ' ').split("\n", -1)) {
            String rest = paragraph.trim();
            if (rest.isEmpty()) {
                lines.add("");
            }
            while (!rest.isEmpty()) {
                int cut = rest.length() <= LINE_CHARS ? rest.length() : rest.lastIndexOf(' ', LINE_CHARS);
                if (cut <= 0) {
                    cut = Math.min(LINE_CHARS, rest.length());
                }
                lines.add(rest.substring(0, cut).trim());
                rest = rest.substring(cut).trim();
            }
        }
        // Block elements end with blank lines; those at the end carry nothing.
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += LINES_PER_PAGE) {
            pages.add(lines.subList(i, Math.min(lines.size(), i + LINES_PER_PAGE)));
        }
        if (pages.isEmpty()) {
            pages.add(new ArrayList<String>());
        }
        return pages;
    }
}

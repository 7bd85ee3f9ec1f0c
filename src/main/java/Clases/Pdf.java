/*
 * Writes a PDF setlist for one concert: a title page with venue and date, then one line per song
 * with title and performer. The constructor fetches the concert once from the given Persistencia.
 * generar then opens the document, adds metadata, title and content in that order, and closes it.
 */
package Clases;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;

public class Pdf {

    /**
     * Field initializers, including the two fonts declared below the constructor, run before the
     * constructor body, which then replaces these defaults.
     */
    private Persistencia persistencia = new Persistencia();
    private int idConcierto = 0;
    private Concierto concierto = new Concierto();

    public Pdf(int idConcierto, Persistencia p) {
        persistencia = p;
        this.idConcierto = idConcierto;
        concierto = persistencia.getConcierto(idConcierto);
    }

    private Font title = new Font(Font.FontFamily.TIMES_ROMAN, 40, Font.BOLD);
    private Font song = new Font(Font.FontFamily.TIMES_ROMAN, 35, Font.BOLD);

    public void generar()
    {
        try {
            // The file is named after the venue and placed in the jar's directory, so concerts
            // sharing a venue share one file name. Any failure, including a null concert, is only
            // printed.
            String FILE = persistencia.rutaDelJar() + concierto.getLocal() + ".pdf";
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(FILE));
            document.open();
            addMetaData(document);
            addTitlePage(document);
            addContent(document);
            document.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // iText allows to add metadata to the PDF which can be viewed in your Adobe
    // Reader
    // under File -> Properties
    private void addMetaData(Document document) {
        document.addTitle("TrackListator");
        document.addSubject(concierto.getLocal());
        document.addKeywords("Java, PDF, iText");
    }

    private void addTitlePage(Document document)
            throws DocumentException {
        Paragraph preface = new Paragraph();
        // We add one empty line
        addEmptyLine(preface, 1);
        // Lets write a big header
        String titulo = concierto.getLocal() + " (" + concierto.getFecha() + ")";
        preface.add(new Paragraph(titulo, title));

        addEmptyLine(preface, 1);

        document.add(preface);
    }

    private void addContent(Document document)
            throws DocumentException {
        // Song lines are nested in one outer paragraph in setlist order, each written as -Titulo
        // (Interprete).
        Paragraph para = new Paragraph("", song);
        for (Cancion c : persistencia.getCanciones(idConcierto))
        {
            para.add(new Paragraph("-" + c.getTitulo() + " (" + c.getInterprete() + ")" ));
        }
        document.add(para);
    }

    private void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }
}

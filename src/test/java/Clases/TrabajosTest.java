/*
 * Checks each public operation of Persistencia, Pdf, Graficador and Cancion against a new SQLite
 * file, built before every test from the /dbtrack.sql resource plus fixed rows. Most tests change
 * data through the shared instance p and then read it back through a second instance from
 * cargar(), so they check both the in-memory effect and what reached the file. A concert's song
 * order follows its Concierto_Cancion rows, which the fixture inserts as 20, 10, 30 so that link
 * order differs from id order.
 */
package Clases;

import static org.junit.jupiter.api.Assertions.*;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each job the library offers, on a temporary SQLite file made from the shipped
 * schema. Concert 1 (Sala B) holds Dos, Uno, Tres in link-row order; concert 2 (Sala A) holds Uno.
 */
class TrabajosTest {

    /**
     * JUnit gives each test its own empty directory, so no test sees another test's database.
     */
    @TempDir
    Path dir;
    private String ruta;
    private Persistencia p;

    @BeforeEach
    void crearBaseDeDatos() throws Exception {
        // The database file has no extension, and this same path is passed to Persistencia through
        // setRuta.
        ruta = dir.resolve("dbtrack").toString();
        String esquema;
        try (InputStream in = getClass().getResourceAsStream("/dbtrack.sql")) {
            esquema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Song values run id, title, performer, duration, character, difficulty, and the link rows
        // fix concert 1's order as Dos, Uno, Tres.
        sql(esquema
                + "INSERT INTO Cancion VALUES (10,'Uno','Ana',3.5,'tranquilo',2), (20,'Dos','Beto',4,'alto',5),"
                + " (30,'Tres','Ana',2,'medio',3);"
                + "INSERT INTO Concierto VALUES (1,'Sala B','01/01/2026'), (2,'Sala A','02/02/2026');"
                + "INSERT INTO Concierto_Cancion VALUES (1,20), (1,10), (1,30), (2,10);");
        p = cargar();
    }

    /**
     * Runs a script one statement at a time by splitting on every semicolon, so neither the schema
     * nor the fixture may hold a semicolon inside a literal or trigger body. Blank pieces, such as
     * the one after the last semicolon, are skipped.
     */
    private void sql(String sentencias) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta);
             Statement stmt = conn.createStatement()) {
            for (String s : sentencias.split(";")) {
                if (!s.isBlank()) {
                    stmt.execute(s);
                }
            }
        }
    }

    /**
     * Builds a separate Persistencia on the same file and asserts that it loads, so a test can
     * read back what the other instance saved.
     */
    private Persistencia cargar() {
        Persistencia nueva = new Persistencia();
        nueva.setRuta(ruta);
        assertTrue(nueva.cargarDatos());
        return nueva;
    }

    private static List<String> titulos(List<Cancion> canciones) {
        List<String> res = new ArrayList<>();
        for (Cancion c : canciones) {
            res.add(c.getTitulo());
        }
        return res;
    }

    @Test
    void cargarBaseDeDatos() throws Exception {
        // getCanciones() lists songs in id order (10, 20, 30), while the concert list puts Sala A
        // (id 2) before Sala B (id 1).
        assertEquals(Arrays.asList("Uno", "Dos", "Tres"), titulos(p.getCanciones()));
        assertEquals("Sala A", p.getConciertos().get(0).getLocal());
        assertEquals("Sala B", p.getConciertos().get(1).getLocal());
        assertEquals(Arrays.asList("Dos", "Uno", "Tres"), titulos(p.getCanciones(1)));

        // A row whose character is 'rapido' makes the next load report failure.
        sql("INSERT INTO Cancion VALUES (40,'Mala','Ana',1,'rapido',1)");
        assertFalse(p.cargarDatos());
    }

    @Test
    void cargarDosVecesNoDuplicaLasCanciones() {
        // A second load on the same instance must replace each concert's list rather than append
        // to it, and a save afterwards must not write extra link rows.
        assertTrue(p.cargarDatos());
        assertEquals(Arrays.asList("Dos", "Uno", "Tres"), titulos(p.getCanciones(1)));
        assertTrue(p.guardarLista());
        assertEquals(Arrays.asList("Dos", "Uno", "Tres"), titulos(cargar().getCanciones(1)));
    }

    @Test
    void anyadirConcierto() {
        assertTrue(p.anyadirConcierto("Sala C", "03/03/2026"));
        // The duplicate check ignores the case of the venue name.
        assertFalse(p.anyadirConcierto("sala c", "03/03/2026"));
        assertTrue(cargar().existe("Sala C", "03/03/2026"));
    }

    @Test
    void modificarConcierto() {
        p.modificarConcierto(1, "Sala Z", "09/09/2026");
        assertEquals("Sala Z", p.getConcierto(1).getLocal());
        Concierto c = cargar().getConcierto(1);
        assertEquals("Sala Z", c.getLocal());
        assertEquals("09/09/2026", c.getFecha());
    }

    @Test
    void eliminarConcierto() {
        // Removing a concert drops its links in memory and on disk but keeps the songs themselves.
        p.eliminarConcierto("Sala B");
        assertTrue(p.getCanciones(1).isEmpty());
        Persistencia q = cargar();
        assertNull(q.getConcierto(1));
        assertTrue(q.getCanciones(1).isEmpty());
        assertEquals(3, q.getCanciones().size());
    }

    @Test
    void anyadirCancionNueva() {
        // The new song goes after Uno in concert 2. The second call is refused because its title
        // and performer match a stored song when case is ignored.
        assertTrue(p.anyadirCancionNueva("2", "Cuatro", "Dani", "3", "medioAlto", "4"));
        assertFalse(p.anyadirCancionNueva("2", "UNO", "ana", "1", "alto", "1"));
        Persistencia q = cargar();
        assertEquals(Arrays.asList("Uno", "Cuatro"), titulos(q.getCanciones(2)));
        assertEquals(4, q.getCanciones().size());
    }

    @Test
    void anyadirCancionExistente() {
        // Links a song that is already stored, found by title and performer, and appends it to
        // concert 2.
        p.anyadirCancionExistente("2", "Tres", "Ana");
        assertEquals(Arrays.asList("Uno", "Tres"), titulos(cargar().getCanciones(2)));
    }

    @Test
    void modificarCancion() {
        // Arguments are old and new title, old and new performer, then character, difficulty and
        // duration. The song keeps its place in concert 1.
        p.modificarCancion("Uno", "Uno bis", "Ana", "Ana M", "alto", "4", "5.5");
        Persistencia q = cargar();
        Cancion c = q.getCancion(10);
        assertEquals("Uno bis", c.getTitulo());
        assertEquals("Ana M", c.getInterprete());
        assertEquals(Cancion.Tcaracter.alto, c.getCaracter());
        assertEquals(4, c.getDificultad());
        assertEquals(5.5, c.getDuracion());
        assertEquals(Arrays.asList("Dos", "Uno bis", "Tres"), titulos(q.getCanciones(1)));
    }

    @Test
    void eliminarCancion() {
        // Deleting a song also removes it from every concert.
        p.eliminarCancion("Uno", "Ana");
        Persistencia q = cargar();
        assertNull(q.getCancion(10));
        assertEquals(Arrays.asList("Dos", "Tres"), titulos(q.getCanciones(1)));
        assertTrue(q.getCanciones(2).isEmpty());
    }

    @Test
    void eliminarCancionConcierto() {
        // Unlinks the song from every concert, not just one, while the song row stays.
        p.eliminarCancionConcierto("Uno", "Ana");
        Persistencia q = cargar();
        assertNotNull(q.getCancion(10));
        assertEquals(Arrays.asList("Dos", "Tres"), titulos(q.getCanciones(1)));
        assertTrue(q.getCanciones(2).isEmpty());
    }

    @Test
    void cambiarCancionYGuardarLista() {
        // An empty first title leaves the order unchanged.
        p.cambiarCancion("", "Tres", "1", "", "Ana");
        assertEquals(Arrays.asList("Dos", "Uno", "Tres"), titulos(p.getCanciones(1)));
        // Swapping Dos and Tres gives Tres, Uno, Dos. The swap is saved with guardarLista and must
        // leave concert 2 as it was.
        p.cambiarCancion("Dos", "Tres", "1", "Beto", "Ana");
        assertTrue(p.guardarLista());
        Persistencia q = cargar();
        assertEquals(Arrays.asList("Tres", "Uno", "Dos"), titulos(q.getCanciones(1)));
        assertEquals(Arrays.asList("Uno"), titulos(q.getCanciones(2)));
    }

    @Test
    void consultas() {
        // Lookups by title and performer, or by venue, match case exactly. existeCancion and
        // existeConcierto ignore case, yet the date must match as written, and existe matches the
        // venue case-sensitively.
        assertEquals(10, p.getCancion("Uno", "Ana").getId());
        assertNull(p.getCancion("uno", "Ana"));
        assertEquals("Dos", p.getCancion(20).getTitulo());
        assertEquals(2, p.getConcierto("Sala A").getId());
        assertNull(p.getConcierto("sala a"));
        assertEquals("Sala B", p.getConcierto(1).getLocal());
        assertTrue(p.existeCancion("UNO", "ANA"));
        assertTrue(p.existeConcierto("sala a", "02/02/2026"));
        assertFalse(p.existeConcierto("Sala A", "2/2/2026"));
        assertFalse(p.existe("sala a", "02/02/2026"));
        assertEquals(Arrays.asList(Cancion.Tcaracter.values()), p.getCaracteres());
        // generarId must return an id that no stored song uses.
        int id = p.generarId();
        assertNull(p.getCancion(id));

        List<Cancion> orden = new ArrayList<>(p.getCanciones());
        orden.add(new Cancion("50", "Uno", "Aaron", "1", "alto", "1"));
        orden.add(new Cancion("60", "dos", "Ana", "1", "alto", "1"));
        // Sorting goes by title with uppercase before lowercase, then by performer, so Aaron's Uno
        // comes before Ana's.
        Collections.sort(orden);
        assertEquals(Arrays.asList("Dos", "Tres", "Uno", "Uno", "dos"), titulos(orden));
        assertEquals("Aaron", orden.get(2).getInterprete());
    }

    @Test
    void imprimirListaDeUnConcierto() throws Exception {
        // The PDF is written beside the jar, named after the venue plus ".pdf", outside the temp
        // directory; hence the delete in finally.
        new Pdf(1, p).generar();
        File pdf = new File(p.rutaDelJar() + "Sala B.pdf");
        try {
            PdfReader reader = new PdfReader(pdf.getPath());
            String texto = PdfTextExtractor.getTextFromPage(reader, 1);
            reader.close();
            // Page one holds a "venue (date)" header and one "-title (performer)" line per song in
            // set-list order. The split drops whitespace around line breaks.
            assertEquals(Arrays.asList("Sala B (01/01/2026)", "-Dos (Beto)", "-Uno (Ana)", "-Tres (Ana)"),
                    Arrays.asList(texto.strip().split("\\s*\\n\\s*")));
        } finally {
            pdf.delete();
        }
    }

    @Test
    void graficarUnConcierto() {
        // Graficador is a JFrame, so showing it needs a display, and chart.jpg is expected beside
        // the jar once it is shown.
        Graficador g = new Graficador(1, p);
        File jpg = new File(g.rutaDelJar() + "chart.jpg");
        try {
            g.setVisible(true);
            assertTrue(g.isShowing());
            assertTrue(jpg.length() > 0);
            ChartPanel panel = (ChartPanel) g.getContentPane().getComponent(0);
            XYSeriesCollection datos = (XYSeriesCollection) panel.getChart().getXYPlot().getDataset();
            // The chart title has no space before the parenthesis, unlike the PDF header.
            assertEquals("Sala B(01/01/2026)", panel.getChart().getTitle().getText());
            XYSeries dificultad = datos.getSeries("Dificultad");
            XYSeries caracter = datos.getSeries("Caracter");
            // x is each song's start time, the sum of the durations before it: Dos starts at 0,
            // Uno at 4 and Tres at 4 + 3.5 = 7.5. Difficulty gives 5, 2, 3, and character maps
            // alto to 5, tranquilo to 1 and medio to 3.
            double[] x = {0, 4, 7.5};
            double[] yDificultad = {5, 2, 3};
            double[] yCaracter = {5, 1, 3};
            assertEquals(3, dificultad.getItemCount());
            assertEquals(3, caracter.getItemCount());
            for (int i = 0; i < 3; i++) {
                assertEquals(x[i], dificultad.getX(i).doubleValue());
                assertEquals(yDificultad[i], dificultad.getY(i).doubleValue());
                assertEquals(x[i], caracter.getX(i).doubleValue());
                assertEquals(yCaracter[i], caracter.getY(i).doubleValue());
            }
        } finally {
            // Disposing the frame and deleting the image stop later tests and runs from seeing
            // them.
            g.dispose();
            jpg.delete();
        }
    }
}

/*
 * Builds a window with a line chart of one concert's setlist, plotting each song's difficulty and
 * character against the time at which it starts, and also saves that chart as a JPEG next to the
 * jar. Songs come from Persistencia in link order, so the times accumulate durations in that
 * order.
 */
package Clases;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class Graficador extends JFrame {

    /**
     * Returns the class-path entry ending in tracklistatorv2.jar with those 19 characters cut off,
     * leaving its directory: lib/tracklistatorv2.jar gives lib/. With no such entry it returns an
     * empty string, so the file lands in the working directory.
     */
    public String rutaDelJar(){
        String[] elems = System.getProperty("java.class.path").
                split(File.pathSeparator);
        for (String s : elems )
        {
            if(s.endsWith("tracklistatorv2.jar"))
            {
                s = s.substring(0,s.length() - 19);
                return s;
            }
        }
        return "";
    }

    public Graficador(int idConcierto, Persistencia p) {
        super("Graficador");
        Concierto c = p.getConcierto(idConcierto);
        double t = 0.00;
        String localFecha = c.getLocal() + "(" + c.getFecha() + ")";
        XYSeries dificultad = new XYSeries("Dificultad");
        XYSeries caracter = new XYSeries("Caracter");
        // The x value is the song's start time: with durations 3.5 and 4.0 the points sit at 0 and
        // 3.5. idConcierto must exist, since getConcierto returns null otherwise.
        for(Cancion cn : p.getCanciones(idConcierto))
        {
            caracter.add(t, cn.getCaracter().ordinal() + 1);
            dificultad.add(t, cn.getDificultad());
            t += cn.getDuracion();
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(dificultad);
        dataset.addSeries(caracter);
        JFreeChart chart = ChartFactory.createXYLineChart
                (localFecha,"Tiempo","Caracter|Dificultad", dataset, PlotOrientation.VERTICAL, true, true, false);
        try {
            // A failed write is only printed; the window is still built from the same chart.
            ChartUtilities.saveChartAsJPEG(new File(rutaDelJar() + "chart.jpg"), chart, 600, 300);
        } catch (IOException e) {
            System.err.println("Problem occurred creating chart.");
            System.err.println(e);
        }
        ChartPanel chartPanel = new ChartPanel(chart);
        this.add(chartPanel);
        this.pack();
    }

}

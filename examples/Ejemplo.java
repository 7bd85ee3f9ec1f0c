import Clases.Cancion;
import Clases.Concierto;
import Clases.Graficador;
import Clases.Pdf;
import Clases.Persistencia;

import javax.swing.JFrame;

/**
 * Joins the library's classes the way a caller does: loads dbtrack, adds a concert and three
 * songs, swaps two of them, writes the set list as a PDF and shows the chart. Closing the chart
 * window ends the program. On a second run the concert and songs are refused as duplicates and
 * the stored ones are used.
 */
public class Ejemplo {

    public static void main(String[] args) {
        Persistencia p = new Persistencia();
        System.out.println("cargarDatos: " + p.cargarDatos());

        String local = "Sala Ejemplo", fecha = "20/12/2026";
        System.out.println("anyadirConcierto: " + p.anyadirConcierto(local, fecha));
        Concierto c = p.getConcierto(local);
        String id = String.valueOf(c.getId());

        System.out.println("anyadirCancionNueva: " + p.anyadirCancionNueva(id, "Intro", "Banda", "3.5", "tranquilo", "2"));
        System.out.println("anyadirCancionNueva: " + p.anyadirCancionNueva(id, "Rapida", "Banda", "4", "alto", "5"));
        System.out.println("anyadirCancionNueva: " + p.anyadirCancionNueva(id, "Final", "Banda", "5.25", "medio", "3"));

        p.cambiarCancion("Intro", "Final", id, "Banda", "Banda");
        System.out.println("guardarLista: " + p.guardarLista());
        for (Cancion cn : p.getCanciones(c.getId()))
        {
            System.out.println("  " + cn.getTitulo() + " (" + cn.getInterprete() + ")");
        }

        new Pdf(c.getId(), p).generar();
        System.out.println("PDF: " + p.rutaDelJar() + local + ".pdf");

        Graficador g = new Graficador(c.getId(), p);
        g.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        g.setVisible(true);
    }
}

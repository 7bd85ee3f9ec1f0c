/*
 * Holds one song's data (id, duration, performer, title, a five-level character and a difficulty)
 * and orders songs by title and then performer. The loader in Persistencia fills a song field by
 * field, while a form builds one through the parsing constructor. Persistencia caches the songs,
 * and the chart and PDF code read them.
 */
package Clases;

public class Cancion implements Comparable
{
    private int id, dificultad;
    private double duracion;
    private String interprete, titulo;
    /**
     * Graficador plots this as its ordinal plus one, so tranquilo maps to 1 and alto to 5.
     */
    private Tcaracter caracter; //(tranquilo, tranquiloMedio, medio, medioAlto, alto)


    /**
     * Sorts by title, then by performer to break ties, using String.compareTo, so upper and lower
     * case sort differently; passing anything other than a Cancion throws ClassCastException.
     */
    public int compareTo(Object o)
    {
        Cancion c = (Cancion)o;
        int res = this.getTitulo().compareTo(c.getTitulo());
        if(res == 0)
        {
            res = this.getInterprete().compareTo(c.getInterprete());
        }
        return res;
    }

    public enum Tcaracter
    {
        tranquilo, tranquiloMedio, medio,  medioAlto,  alto;
    }

    public Cancion() {
        id = 0;
        duracion = 0;
        interprete = "Sin interprete";
        titulo ="Sin titulo";
        caracter = Tcaracter.tranquilo;
        dificultad = 1;
    }

    /**
     * Each numeric string must parse or a NumberFormatException escapes; caracter must match a
     * constant name exactly, case included, or valueOf throws IllegalArgumentException.
     */
    public Cancion(String id, String titulo, String interprete, String duracion, String caracter, String dificultad) {
        this.id = Integer.parseInt(id);
        this.duracion = Double.parseDouble(duracion);
        this.interprete = interprete;
        this.titulo = titulo;
        this.caracter = Tcaracter.valueOf(caracter);
        this.dificultad = Integer.parseInt(dificultad);
    }

    public int getId() { return id; }

    public double getDuracion() {
        return duracion;
    }

    public String getInterprete() {
        return interprete;
    }

    public String getTitulo() {
        return titulo;
    }

    public Tcaracter getCaracter() {
        return caracter;
    }

    public int getDificultad() {
        return dificultad;
    }

    public void setId(int id) { this.id = id; }

    public void setDuracion(double duracion) { this.duracion = duracion; }

    public void setInterprete(String interprete) { this.interprete = interprete; }

    public void setTitulo(String titulo) { this.titulo = titulo; }

    public void setCaracter(Tcaracter caracter) { this.caracter = caracter; }

    public void setDificultad(int dificultad) { this.dificultad = dificultad; }

    @Override
    public String toString() {
        // Fields come out as id, duracion, interprete, titulo, caracter, dificultad, which is not
        // the order of the string constructor's parameters.
        return id + "," + duracion + "," + interprete + "," + titulo + "," + caracter.toString() + "," + dificultad;
    }
}

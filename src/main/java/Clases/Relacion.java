/*
 * Pairs one concert id with one song id as an entry in Persistencia's link list. It defines no
 * equals, so removing it from a list matches the exact object.
 */
package Clases;

public class Relacion {
    int idConcierto;
    int idCancion;

    public Relacion()
    {
        idConcierto = 0;
        idCancion = 0;
    }

    public Relacion(int idConcierto, int idCancion)
    {
        this.idConcierto = idConcierto;
        this.idCancion = idCancion;
    }

    public void setIdConcierto(int idConcierto) {
        this.idConcierto = idConcierto;
    }

    public void setIdCancion(int idCancion) {
        this.idCancion = idCancion;
    }

    public int getIdConcierto() {
        return idConcierto;
    }

    public int getIdCancion() {
        return idCancion;
    }
}

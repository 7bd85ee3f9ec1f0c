/*
 * Holds one concert: its numeric id, its venue and its date. The date stays a plain string, and
 * only the string constructor parses the id, throwing NumberFormatException on bad text.
 */
package Clases;

public class Concierto
{
    private String local, fecha;
    private int id;

    public Concierto() {
        local = "";
        fecha = "";
        id = 0;
    }

    public Concierto(String id, String local, String fecha) {
        this.id = Integer.parseInt(id);
        this.local = local;
        this.fecha = fecha;
    }

    public String getLocal() { return local; }

    public String getFecha() {
        return fecha;
    }

    public int getId() { return id; }

    public void setLocal(String local) { this.local = local; }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setId(int id) { this.id = id; }
}

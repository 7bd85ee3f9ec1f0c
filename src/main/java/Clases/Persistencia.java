/*
 * Keeps songs, concerts and the links between them in three in-memory lists mirrored against an
 * SQLite file named dbtrack beside the jar. cargarDatos fills the lists from the tables. Each
 * method that writes to the database opens its own connection, writes first and updates the lists
 * afterwards. The order of the link list is the setlist order: cambiarCancion reorders it only in
 * memory, and guardarLista rewrites the link table from it. Errors are printed rather than
 * rethrown, and some methods report them by returning false.
 */
package Clases;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Random;

public class Persistencia {

    /**
     * Same lookup as Graficador.rutaDelJar: it strips the 19 characters of tracklistatorv2.jar
     * from the matching class-path entry, or returns an empty string so that paths become relative
     * to the working directory.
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

    private ArrayList<Cancion> canciones;
    private ArrayList<Concierto> conciertos;
    /**
     * Each entry pairs a concert id with a song id; entries for one concert appear in setlist
     * order, which getCanciones(int) and guardarLista rely on.
     */
    private ArrayList<Relacion> concierto_cancion;
    /**
     * Computed once when the object is built; setRuta changes the file for every later connection.
     */
    private String ruta = rutaDelJar() + "dbtrack";

    public Persistencia()
    {
        canciones = new ArrayList<Cancion>();
        conciertos = new ArrayList<Concierto>();
        concierto_cancion = new ArrayList<Relacion>();
    }

    /**
     * Returns false on any failure. vaciar runs only after the first query succeeds, so a missing
     * file or table keeps the previous lists, while a failure later in the load leaves them partly
     * filled.
     */
    public boolean cargarDatos()
    {
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta))
        {
            System.out.println("Carga...");
            Class.forName("org.sqlite.JDBC");
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT * FROM Cancion");
            vaciar(); //Por si se ha cargado en tiempo de ejecucion
            while (rs.next())
            {
                Cancion c = new Cancion();
                // Columns are read as strings and parsed, so a number that does not parse, or a
                // caracter that names no Tcaracter constant, ends the whole load in the catch.
                String
                        id = rs.getString("id"),
                        titulo = rs.getString("titulo"),
                        interprete = rs.getString("interprete"),
                        duracion = rs.getString("duracion"),
                        caracter = rs.getString("caracter"),
                        dificultad = rs.getString("dificultad");
                c.setId(Integer.parseInt(id));
                c.setTitulo(titulo);
                c.setInterprete(interprete);
                c.setDuracion(Double.parseDouble(duracion));
                c.setCaracter(Cancion.Tcaracter.valueOf(caracter));
                c.setDificultad(Integer.parseInt(dificultad));
                canciones.add(c);
            }
            // Concerts loaded here are sorted by venue; concerts added later by anyadirConcierto
            // are appended after them.
            rs = stmt.executeQuery("SELECT * FROM Concierto ORDER BY local");
            while(rs.next()) {

                Concierto cn = new Concierto();
                String fecha = rs.getString("fecha");
                String idS = rs.getString("id");
                String local = rs.getString("local");
                cn.setId( Integer.parseInt(idS));
                cn.setLocal(local);
                cn.setFecha(fecha);
                conciertos.add(cn);
            }
            // There is no ORDER BY, so the setlist order is the order in which SQLite returns the
            // rows; guardarLista writes them back in list order.
            rs = stmt.executeQuery("SELECT * FROM Concierto_Cancion");
            while(rs.next()){
                Relacion relacion = new Relacion();
                relacion.setIdConcierto(Integer.valueOf(rs.getString("idConcierto")));
                relacion.setIdCancion(Integer.valueOf(rs.getString("idCancion")));
                concierto_cancion.add(relacion);
            }
            conn.close();
            System.out.println("Carga completa.");
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
            return false; //No se ha podido cargar la base de datos
        }
        return true; //La base de datos se ha cargado bien
    }

    /**
     * Returns the list itself, so changes made by a caller change this cache.
     */
    public ArrayList<Concierto> getConciertos() {
        return conciertos;
    }

    public ArrayList<Cancion> getCanciones() {
        return canciones;
    }

    /**
     * Walks the links in order and resolves each song id, so the result follows the setlist order.
     * A link whose song id is not in canciones adds a null entry, and an unknown concert id yields
     * an empty list.
     */
    public ArrayList<Cancion> getCanciones(int idConcierto){
        ArrayList<Cancion> cancionesDeConcierto = new ArrayList<Cancion>();
        for(Relacion r : concierto_cancion)
        {
            if (r.getIdConcierto() == idConcierto)
            {
                cancionesDeConcierto.add(getCancion(r.getIdCancion()));
            }
        }
        return cancionesDeConcierto;
    }

    /**
     * Exact, case-sensitive match that returns the first hit or null, unlike existeCancion, which
     * ignores case.
     */
    public Cancion getCancion(String titulo, String interprete) {
        for(Cancion c : canciones)
        {
            if(c.getTitulo().equals(titulo) && c.getInterprete().equals(interprete))
                return c;
        }
        return null;
    }

    public Cancion getCancion(int id) {
        for(Cancion c : canciones)
        {
            if(c.getId() == id)
                return c;
        }
        return null;
    }

    /**
     * Matches the venue only, returning the first concert in list order; the date plays no part.
     */
    public Concierto getConcierto(String local) {
        for(Concierto cn : conciertos)
        {
            if(cn.getLocal().equals(local))
                return cn;
        }
        return null;
    }

    public Concierto getConcierto(int idConcierto) {
        for(Concierto cn : conciertos)
        {
            if(cn.getId() == idConcierto)
                return cn;
        }
        return null;
    }

    /**
     * Lists every Tcaracter constant in declaration order, from tranquilo to alto.
     */
    public ArrayList<Cancion.Tcaracter> getCaracteres()
    {
        ArrayList<Cancion.Tcaracter> crs = new ArrayList<>();
        for(Cancion.Tcaracter c : Cancion.Tcaracter.values())
        {
            crs.add(c);
        }
        return crs;
    }

    /**
     * Ignores case on both title and performer, so "Song" and "SONG" by the same performer count
     * as one song.
     */
    public boolean existeCancion(String titulo, String interprete)
    {
        for(Cancion c : canciones)
        {
            if(c.getTitulo().equalsIgnoreCase(titulo) && c.getInterprete().equalsIgnoreCase(interprete))
                return true;
        }

        return false;
    }

    /**
     * Compares the venue ignoring case and the date exactly; anyadirConcierto uses this to refuse
     * duplicates.
     */
    public boolean existeConcierto(String local, String fecha)
    {
        for(Concierto c : conciertos)
        {
            if(c.getLocal().equalsIgnoreCase(local) && c.getFecha().equals(fecha))
                return true;
        }
        return false;
    }

    /**
     * Same as existeConcierto, but the venue is compared case-sensitively too.
     */
    public boolean existe(String local, String fecha)
    {
        for(Concierto c : conciertos)
        {
            if(c.getLocal().equals(local) && c.getFecha().equals(fecha))
                return true;
        }
        return false;
    }

    /**
     * Draws a random int, which may be negative, and redraws until it equals no cached song id;
     * with no songs the first draw is returned. anyadirConcierto also uses it, and concert ids are
     * not compared.
     */
    public int generarId()
    {
        int id = new Random().nextInt();
        boolean encontrado = false, salir = false;
        do
        {
            // The !encontrado condition stops the scan at the first match; the flag is reset
            // before the next pass.
            for (int i = 0; i < canciones.size() && !encontrado; i++)
            {
                if(id == canciones.get(i).getId())
                {
                    encontrado = true;
                }
            }

            if(encontrado)
            {
                id = new Random().nextInt();
                encontrado = false;
            }
            else
            {
                salir = true;
            }
        }while(!salir);

        return id;
    }

    /**
     * Returns false if a song with the same title and performer already exists (ignoring case) or
     * on any error. The song row and its link to idConcierto are inserted over one connection, and
     * the caches change only after both inserts, so the new song lands last in that concert's
     * setlist.
     */
    public boolean anyadirCancionNueva(String idConcierto, String titulo, String interprete, String duracion, String caracter, String dificultad){
        String idCancion = String.valueOf(generarId());
        if(existeCancion(titulo, interprete))
            return false;
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta))
        {
            Class.forName("org.sqlite.JDBC");
            PreparedStatement stmt = conn.prepareStatement("INSERT INTO Cancion ('id','titulo','interprete','duracion','caracter','dificultad') VALUES (?,?,?,?,?,?)");
            stmt.setString(1, idCancion);
            stmt.setString(2, titulo);
            stmt.setString(3, interprete);
            stmt.setString(4, duracion);
            stmt.setString(5, caracter);
            stmt.setString(6, dificultad);
            stmt.execute();
            PreparedStatement rel = conn.prepareStatement("INSERT INTO Concierto_Cancion('idConcierto','idCancion') VALUES (?,?)");
            rel.setString(1, idConcierto);
            rel.setString(2, idCancion);
            rel.execute();
            conn.close();
            canciones.add(new Cancion(idCancion,titulo,interprete,duracion,caracter,dificultad));
            Relacion r = new Relacion(Integer.valueOf(idConcierto), Integer.valueOf(idCancion));
            concierto_cancion.add(r);
            return true;
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
        }
        return false;
    }

    /**
     * Links an already cached song to a concert by appending a link, which puts it last in that
     * setlist. getCancion matches exactly and c.getId() runs outside the try, so a title and
     * performer with no exact match throws NullPointerException to the caller.
     */
    public void anyadirCancionExistente(String idConcierto, String titulo, String interprete) //previamente se ha comprobado que existe la cancion
    {
        Cancion c = getCancion(titulo, interprete);
        int idCancion = c.getId();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta))
        {
            Class.forName("org.sqlite.JDBC");
            PreparedStatement stmt = conn.prepareStatement("INSERT INTO Concierto_Cancion('idConcierto','idCancion') VALUES (?,?)");
            stmt.setString(1, idConcierto);
            stmt.setString(2, String.valueOf(idCancion));
            stmt.execute();
            conn.close();
            Relacion r = new Relacion(Integer.valueOf(idConcierto), idCancion);
            concierto_cancion.add(r);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
        }
    }

    /**
     * Finds the song by its old title and performer, updates its row by id, then copies the new
     * values into the cached object, so every list holding that object sees the change. Any
     * exception, including a song that is not found, is caught and printed.
     */
    public void modificarCancion(String tituloViejo, String titulo, String interpreteViejo, String interprete, String caracter, String dificultad, String duracion) {
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta))
        {
            Cancion old = getCancion(tituloViejo, interpreteViejo);
            int id = old.getId();
            Class.forName("org.sqlite.JDBC");
            PreparedStatement stmt = conn.prepareStatement("UPDATE Cancion SET titulo=?,interprete=?,duracion=?,caracter=?,dificultad=?" +
                    " WHERE id=?");
            stmt.setString(1, titulo);
            stmt.setString(2, interprete);
            stmt.setString(3, duracion);
            stmt.setString(4, caracter);
            stmt.setString(5, dificultad);
            stmt.setString(6, String.valueOf(id));
            stmt.executeUpdate();
            conn.close();
            old.setTitulo(titulo);
            old.setInterprete(interprete);
            old.setCaracter(Cancion.Tcaracter.valueOf(caracter));
            old.setDificultad(Integer.valueOf(dificultad));
            old.setDuracion(Double.valueOf(duracion));
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
        }
    }

    /**
     * Returns false when existeConcierto finds the venue and date already present, or on any
     * error; otherwise the row is inserted and the concert is appended to the cache.
     */
    public boolean anyadirConcierto(String local, String fecha){
        String id = String.valueOf(generarId());
        if(existeConcierto(local, fecha))
            return false;
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta))
        {
            Class.forName("org.sqlite.JDBC");
            PreparedStatement stmt = conn.prepareStatement("INSERT INTO Concierto ('fecha','id','local') VALUES (?,?,?)");
            stmt.setString(1, fecha);
            stmt.setString(2, id);
            stmt.setString(3, local);
            stmt.execute();
            conn.close();
            conciertos.add(new Concierto(id,local,fecha));
            return true;
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
        }
        return false;
    }

    /**
     * Swaps two songs' places in one concert's setlist in memory only; guardarLista must run to
     * persist the change. i and j end as the index of each song's first link for that concert, or
     * as the list size if there is none. Example: links A, B, C and a swap of A with C give i = 0
     * and j = 2, and the list becomes C, B, A.
     */
    public void cambiarCancion(String titulo1, String titulo2, String idConcierto, String interprete1, String interprete2)
    {
        int i = 0;
        int j = 0;
        // An empty title on either side means nothing to swap. If getCancion returns null for
        // either pair, the NullPointerException reaches the caller, since nothing here catches it.
        if (titulo1.equals("") || titulo2.equals("")) return;
        Cancion aux1 = getCancion(titulo1, interprete1);
        Cancion aux2 = getCancion(titulo2, interprete2);
        Relacion rel1 = new Relacion(Integer.valueOf(idConcierto), aux1.getId());
        Relacion rel2 = new Relacion(Integer.valueOf(idConcierto), aux2.getId());
        for (Relacion r : concierto_cancion)
        {
            if (r.getIdCancion() == aux1.getId() && r.getIdConcierto() == Integer.valueOf(idConcierto))
                break;
            ++i;
        }
        for (Relacion r : concierto_cancion)
        {
            if (r.getIdCancion() == aux2.getId() && r.getIdConcierto() == Integer.valueOf(idConcierto))
                break;
            ++j;
        }
        if(i < concierto_cancion.size() && j < concierto_cancion.size()) //que se encuentren de verdad
        {
            // Fresh Relacion objects with the same concert id are written, so rel1 at j and rel2
            // at i complete the swap; links of other concerts keep their places.
            concierto_cancion.set(j, rel1);
            concierto_cancion.set(i, rel2);
        }

        return;
    }

    /**
     * Deletes the song row, then every link to it in any concert, then the same entries from the
     * caches. The cached song supplies the id used for the link delete and for the cache removal.
     */
    public void eliminarCancion(String titulo, String interprete){
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta)) {
            Class.forName("org.sqlite.JDBC");
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM Cancion WHERE titulo=? AND" +
                    " interprete=?");
            stmt.setString(1, titulo);
            stmt.setString(2, interprete);
            stmt.execute();

            Cancion c1 = getCancion(titulo, interprete);

            PreparedStatement rel = conn.prepareStatement("DELETE FROM Concierto_Cancion WHERE idCancion=?");
            rel.setString(1, String.valueOf(c1.getId()));
            rel.execute();

            conn.close();

            canciones.remove(c1);
            // Links are collected first and removed afterwards, because removing from
            // concierto_cancion while the for-each walks it would throw
            // ConcurrentModificationException. Relacion defines no equals, so remove drops these
            // exact objects.
            ArrayList<Relacion> borrar = new ArrayList<>();
            for(Relacion r : concierto_cancion) {
                if (r.getIdCancion() == c1.getId())
                    borrar.add(r);
            }
            for(Relacion r : borrar)
            {
                concierto_cancion.remove(r);
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
        }
    }

    /**
     * No concert id is taken and the query filters on idCancion only, so the song's links to every
     * concert are removed from the table and the cache; the song itself stays.
     */
    public void eliminarCancionConcierto(String titulo, String interprete){ //elimina la relacion con el concierto, no la propia cancion de la bbdd
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta)) {
            Class.forName("org.sqlite.JDBC");
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM Concierto_Cancion WHERE idCancion=?");
            Cancion c1 = getCancion(titulo, interprete);

            stmt.setString(1, String.valueOf(c1.getId()));
            stmt.execute();

            conn.close();

            ArrayList<Relacion> borrar = new ArrayList<>();
            for(Relacion r : concierto_cancion) {
                if (r.getIdCancion() == c1.getId())
                    borrar.add(r);
            }
            for(Relacion r : borrar)
            {
                concierto_cancion.remove(r);
            }
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
        }
    }

    /**
     * Clears songs, concerts and their links.
     */
    public void vaciar()
    {
        canciones.clear();
        conciertos.clear();
        concierto_cancion.clear();
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    /**
     * Looks the concert up by exact venue, deletes its links before its row, and then clears both
     * from the caches. If no concert has that venue, the resulting exception is caught and
     * printed.
     */
    public void eliminarConcierto(String local) {
        Concierto c = getConcierto(local);
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta)) {
            Class.forName("org.sqlite.JDBC");
            PreparedStatement rel = conn.prepareStatement("DELETE FROM Concierto_Cancion WHERE idConcierto=?");
            rel.setString(1, String.valueOf(c.getId()));
            rel.execute();
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM Concierto WHERE id=?");
            stmt.setString(1, String.valueOf(c.getId()));
            stmt.execute();
            conn.close();
            conciertos.remove(c);
            // removeIf drops every link of this concert in one pass, without the
            // collect-then-remove step the song methods use.
            concierto_cancion.removeIf(r -> r.getIdConcierto() == c.getId());
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
        }
    }

    /**
     * Updates the row by id, then the cached concert's venue and date in place; the list is not
     * re-sorted by venue.
     */
    public void modificarConcierto(int idConcierto, String local, String fecha) {
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta))
        {
            Class.forName("org.sqlite.JDBC");
            PreparedStatement stmt = conn.prepareStatement("UPDATE Concierto SET local=?,fecha=?" +
                    " WHERE id=?");
            stmt.setString(1, local);
            stmt.setString(2, fecha);
            stmt.setString(3, String.valueOf(idConcierto));
            stmt.executeUpdate();
            conn.close();
            Concierto c1 = getConcierto(idConcierto);
            c1.setLocal(local);
            c1.setFecha(fecha);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
        }
    }

    /**
     * Persists the in-memory setlist order, including swaps made by cambiarCancion. Every link row
     * is deleted, then the links are inserted one by one in list order, reusing one prepared
     * statement. Returns false on any error.
     */
    public boolean guardarLista() {
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + ruta)) {
            Class.forName("org.sqlite.JDBC");
            Statement stmt = conn.createStatement();
            stmt.execute("DELETE FROM Concierto_Cancion");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO Concierto_Cancion ('idConcierto','idCancion') VALUES (?,?)");
            for(Relacion r : concierto_cancion)
            {
                insert.setString(1, String.valueOf(r.getIdConcierto()));
                insert.setString(2, String.valueOf(r.getIdCancion()));
                insert.execute();
            }
            conn.close();
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            System.out.println(e.toString());
            return false;
        }
        return true;
    }
}

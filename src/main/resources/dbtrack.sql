CREATE TABLE IF NOT EXISTS Cancion(id INTEGER, titulo TEXT, interprete TEXT, duracion REAL, caracter TEXT, dificultad INTEGER);
CREATE TABLE IF NOT EXISTS Concierto(id INTEGER, local TEXT, fecha TEXT);
CREATE TABLE IF NOT EXISTS Concierto_Cancion(idConcierto INTEGER, idCancion INTEGER);

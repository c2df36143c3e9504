-- The app's SQLite database: tables, and the rows that the code reads before anything writes them.
-- MyDb runs each statement (separated by ';') when it creates the database.
-- Circuitos, Coches, Motos, Karts, Setups and Unidades are filled by the SQL that the server sends.
CREATE TABLE Usuario (id INTEGER PRIMARY KEY, nombre TEXT DEFAULT '', contraseña TEXT DEFAULT '', recordar INTEGER DEFAULT 0, id_usuario INTEGER DEFAULT 0, vercircuitos INTEGER DEFAULT 1, fecha_up_cir TEXT DEFAULT '0');
INSERT INTO Usuario (id) VALUES (1);
CREATE TABLE Idiomas (id INTEGER PRIMARY KEY, Android TEXT);
INSERT INTO Idiomas (id, Android) VALUES (1, 'es');
INSERT INTO Idiomas (id, Android) VALUES (3, 'en');
CREATE TABLE TiposUser (User INTEGER, Version INTEGER);
CREATE TABLE Opciones (id INTEGER PRIMARY KEY, solo INTEGER DEFAULT 0, online INTEGER DEFAULT 0, unidades INTEGER DEFAULT 0, bloqueo INTEGER DEFAULT 0, brillo INTEGER DEFAULT 0);
INSERT INTO Opciones (id) VALUES (1);
CREATE TABLE Peticiones (Peticion TEXT);
CREATE TABLE Circuitos (Id INTEGER PRIMARY KEY, Name TEXT, Layout TEXT DEFAULT '', Long REAL DEFAULT 0, Clock INTEGER DEFAULT 0, Ciudad TEXT, Country TEXT, extra1 TEXT, Search TEXT,
  MLat1 REAL, MLog1 REAL, MLat2 REAL, MLog2 REAL, Mdir REAL,
  S1Lat1 REAL, S1Log1 REAL, S1Lat2 REAL, S1Log2 REAL, S1dir REAL,
  S2Lat1 REAL, S2Log1 REAL, S2Lat2 REAL, S2Log2 REAL, S2dir REAL,
  S3Lat1 REAL, S3Log1 REAL, S3Lat2 REAL, S3Log2 REAL, S3dir REAL, rollo INTEGER DEFAULT 0);
CREATE TABLE Ultimos (id INTEGER PRIMARY KEY AUTOINCREMENT, IdCir INTEGER);
CREATE TABLE Coches (id INTEGER PRIMARY KEY, name TEXT, clase TEXT, rank INTEGER, marca TEXT);
CREATE TABLE Motos (id INTEGER PRIMARY KEY, name TEXT, clase TEXT, rank INTEGER, marca TEXT);
CREATE TABLE Karts (id INTEGER PRIMARY KEY, name TEXT, clase TEXT, marca TEXT);
CREATE TABLE Setups (id INTEGER PRIMARY KEY, name TEXT, tipo INTEGER);
CREATE TABLE Unidades (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE Sesiones (Id INTEGER PRIMARY KEY, Vueltas INTEGER DEFAULT 0, Estado INTEGER DEFAULT 0, MejorT INTEGER DEFAULT 0, S1 INTEGER DEFAULT 0, S2 INTEGER DEFAULT 0, Fecha TEXT, Nombre TEXT, IdCir INTEGER,
  veh INTEGER, vehTipo INTEGER, setup INTEGER, sesion_sesion INTEGER, user INTEGER, Sesion TEXT, privacidad INTEGER DEFAULT 0, IdWeb INTEGER DEFAULT 0, id_Tanda INTEGER DEFAULT 0, tandas TEXT)

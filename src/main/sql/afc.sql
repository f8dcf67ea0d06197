-- Schema of the AFC database (afc.db), the places that the locator screens read through the
-- providers. The version that the app checks is PRAGMA user_version: year * 1000 + N for "year.N".
CREATE TABLE regioni (
    id_regione INTEGER PRIMARY KEY,
    id_stato INTEGER,
    nome TEXT NOT NULL,
    id_regione_mobile INTEGER
);
CREATE TABLE provincie (
    id_provincia INTEGER PRIMARY KEY,
    id_regione INTEGER NOT NULL REFERENCES regioni (id_regione),
    nome TEXT NOT NULL,
    sigla TEXT NOT NULL
);
CREATE TABLE strutture (
    id_struttura INTEGER PRIMARY KEY,
    id_provincia INTEGER NOT NULL REFERENCES provincie (id_provincia),
    denominazione TEXT NOT NULL,
    indirizzo TEXT NOT NULL DEFAULT '',
    cap TEXT NOT NULL DEFAULT '',
    localita TEXT NOT NULL DEFAULT '',
    telefono TEXT,
    cellulare TEXT,
    indirizzo_web TEXT,
    email TEXT,
    latitudine REAL NOT NULL,
    longitudine REAL NOT NULL,
    altezza INTEGER,
    giorno_riposo TEXT,
    costo_medio_pasto TEXT,
    note TEXT,
    descrizione TEXT
);
CREATE TABLE categorie_expo (
    id_categoria_expo INTEGER PRIMARY KEY,
    nome_it TEXT NOT NULL,
    nome_en TEXT NOT NULL,
    weight INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE appartiene_categoria_expo (
    id_struttura INTEGER NOT NULL REFERENCES strutture (id_struttura),
    id_categoria_expo INTEGER NOT NULL REFERENCES categorie_expo (id_categoria_expo),
    PRIMARY KEY (id_struttura, id_categoria_expo)
);
CREATE TABLE tipologie (
    id_tipologia INTEGER PRIMARY KEY,
    nome TEXT NOT NULL,
    descrizione TEXT,
    sigla TEXT
);
CREATE TABLE ha_tipologia (
    id_struttura INTEGER NOT NULL REFERENCES strutture (id_struttura),
    id_tipologia INTEGER NOT NULL REFERENCES tipologie (id_tipologia),
    PRIMARY KEY (id_struttura, id_tipologia)
);
CREATE TABLE informazioni_aggiuntive (
    id_informazione_aggiuntiva INTEGER PRIMARY KEY,
    nome_it TEXT NOT NULL,
    nome_en TEXT NOT NULL,
    weight INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE strutture_informazioni (
    id_struttura INTEGER NOT NULL REFERENCES strutture (id_struttura),
    id_informazione_aggiuntiva INTEGER NOT NULL REFERENCES informazioni_aggiuntive (id_informazione_aggiuntiva),
    testo_it TEXT,
    testo_en TEXT,
    PRIMARY KEY (id_struttura, id_informazione_aggiuntiva)
);
CREATE TABLE strutture_ratings (
    id_struttura INTEGER NOT NULL REFERENCES strutture (id_struttura),
    keyrate TEXT NOT NULL,
    count INTEGER NOT NULL DEFAULT 0,
    value REAL NOT NULL DEFAULT 0,
    PRIMARY KEY (id_struttura, keyrate)
);
CREATE TABLE media (
    id_media INTEGER PRIMARY KEY,
    id_struttura INTEGER NOT NULL REFERENCES strutture (id_struttura),
    tipo TEXT NOT NULL,
    uri TEXT NOT NULL
);
PRAGMA user_version = 2015033;

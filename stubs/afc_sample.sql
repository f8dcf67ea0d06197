-- Sample data set of the update server stand-in: loaded into afc.db after src/main/sql/afc.sql.
INSERT INTO regioni VALUES (1, 1, 'Lombardia', 9), (2, 1, 'Piemonte', 1), (3, 1, 'Lazio', 12);
INSERT INTO provincie VALUES (1, 1, 'Milano', 'MI'), (2, 1, 'Monza e della Brianza', 'MB'), (3, 2, 'Torino', 'TO'), (4, 3, 'Roma', 'RM');
INSERT INTO categorie_expo VALUES
 (1, 'Altro', 'Other', 11), (2, 'Pizzeria', 'Pizzeria', 2), (3, 'Ristorante', 'Restaurant', 1),
 (4, 'Ristorazione veloce', 'Fast food', 3), (5, 'Hotel e B&B', 'Hotels and B&B', 4), (6, 'Gelateria', 'Ice cream parlour', 5),
 (7, 'Laboratorio artigianale', 'Artisan bakery', 6), (8, 'Viaggi', 'Travel', 7), (9, 'Catering', 'Catering', 8),
 (10, 'Punto vendita', 'Shop', 9), (11, 'Espositore Expo', 'Expo exhibitor', 10);
INSERT INTO strutture (id_struttura, id_provincia, denominazione, indirizzo, cap, localita, telefono, cellulare, indirizzo_web, email,
  latitudine, longitudine, altezza, giorno_riposo, costo_medio_pasto, note, descrizione) VALUES
 (1, 1, 'Pizzeria Da Gino', 'Via Torino 20', '20123', 'Milano', '02 8051234', '333 1234567', 'www.pizzeriadagino.example', 'info@pizzeriadagino.example',
  45.4610, 9.1850, 120, 'Lunedì', '20 €', 'Prenotazione consigliata il fine settimana',
  'Pizzeria nel centro di Milano con forno dedicato alle pizze senza glutine.
Impasti preparati ogni mattina in un laboratorio separato.
Il personale ha seguito il corso di formazione sulla celiachia.
Anche birre e dolci senza glutine.
Menu per bambini.
Tavoli all''aperto nella bella stagione.
Ampia scelta di antipasti.'),
 (2, 1, 'Trattoria Milanese', 'Via Santa Marta 11', '20123', 'Milano', '02 8645991', NULL, 'http://www.trattoriamilanese.example', 'trattoria@milanese.example',
  45.4629, 9.1822, 121, 'Domenica', '35 €', NULL, 'Cucina tradizionale milanese, risotto e cotoletta anche senza glutine.'),
 (3, 1, 'Burger Senza', 'Corso Buenos Aires 5', '20124', 'Milano', '02 2940011', NULL, NULL, NULL,
  45.4780, 9.2060, 122, NULL, '12 €', NULL, 'Panini e fritti senza glutine in friggitrice dedicata.'),
 (4, 1, 'Hotel Navigli', 'Via Ascanio Sforza 11', '20136', 'Milano', '02 5810022', NULL, 'www.hotelnavigli.example', 'booking@hotelnavigli.example',
  45.4520, 9.1770, 118, NULL, NULL, 'Colazione senza glutine su richiesta', 'Albergo sui Navigli con ristorante interno.'),
 (5, 1, 'Gelateria Sarpi', 'Via Paolo Sarpi 30', '20154', 'Milano', '02 3310987', NULL, NULL, 'ciao@gelateriasarpi.example',
  45.4790, 9.1760, 123, 'Martedì', NULL, NULL, 'Coni e gelati senza glutine.'),
 (6, 1, 'Laboratorio Dolce Forno', 'Via Tortona 8', '20144', 'Milano', '02 4239876', NULL, 'dolceforno.example', NULL,
  45.4540, 9.1650, 119, 'Domenica', NULL, NULL, 'Pane, focacce e dolci prodotti in un laboratorio interamente senza glutine.'),
 (7, 1, 'Agenzia Viaggi Sereni', 'Piazza del Duomo 1', '20121', 'Milano', '02 7201111', NULL, NULL, 'viaggi@sereni.example',
  45.4641, 9.1919, 122, 'Domenica', NULL, NULL, 'Viaggi organizzati con ristoranti informati sulla celiachia.'),
 (8, 1, 'Catering Brera', 'Via Brera 14', '20121', 'Milano', '02 8699001', NULL, NULL, NULL,
  45.4719, 9.1877, 122, NULL, '40 €', NULL, 'Catering per eventi con menu senza glutine.'),
 (9, 1, 'Bottega Senza Glutine', 'Viale Monza 40', '20127', 'Milano', '02 2610505', NULL, NULL, NULL,
  45.4920, 9.2160, 125, 'Lunedì', NULL, NULL, 'Negozio di alimenti senza glutine.'),
 (10, 1, 'Padiglione Expo Gusto', 'Strada Statale del Sempione 28', '20017', 'Rho', '02 4997000', NULL, 'www.expogusto.example', 'info@expogusto.example',
  45.5200, 9.0820, 150, NULL, NULL, NULL, 'Espositore dei prodotti senza glutine in fiera.'),
 (11, 1, 'Ristorante Isola', 'Via Borsieri 3', '', 'Milano', NULL, NULL, NULL, NULL,
  45.4870, 9.1900, 124, NULL, NULL, NULL, NULL),
 (12, 1, 'Pizzeria Porta Romana', 'Corso di Porta Romana 90', '20122', 'Milano', '02 5830303', NULL, NULL, NULL,
  45.4530, 9.2020, 120, 'Mercoledì', '18 €', NULL, 'Pizza al trancio anche senza glutine.'),
 (13, 1, 'Bar Centrale', 'Piazza Cordusio 2', '20123', 'Milano', '02 8060606', NULL, NULL, NULL,
  45.4654, 9.1860, 121, NULL, '8 €', NULL, 'Colazioni e aperitivi senza glutine.'),
 (14, 2, 'Ristorante Villa Reale', 'Viale Brianza 2', '20900', 'Monza', '039 3221100', NULL, NULL, NULL,
  45.5845, 9.2744, 162, 'Lunedì', '45 €', NULL, 'Ristorante vicino al parco di Monza.'),
 (15, 3, 'Pizzeria Mole', 'Via Montebello 4', '10124', 'Torino', '011 8123456', NULL, NULL, NULL,
  45.0690, 7.6930, 239, 'Martedì', '15 €', NULL, 'Pizzeria con forno separato.'),
 (16, 4, 'Trattoria Trastevere', 'Via della Lungaretta 50', '00153', 'Roma', '06 5812345', NULL, NULL, NULL,
  41.8890, 12.4700, 20, 'Mercoledì', '30 €', NULL, 'Cucina romana anche senza glutine.');
INSERT INTO appartiene_categoria_expo VALUES
 (1, 2), (2, 3), (3, 4), (4, 5), (4, 3), (5, 6), (6, 7), (7, 8), (8, 9), (9, 10), (10, 11), (11, 3), (12, 2), (13, 1), (14, 3), (15, 2), (16, 3);
INSERT INTO tipologie VALUES (1, 'Ristorante', 'Ristoranti e trattorie', 'RIS'), (2, 'Pizzeria', 'Pizzerie', 'PIZ'), (3, 'Albergo', 'Alberghi e B&B', 'ALB');
INSERT INTO ha_tipologia VALUES (1, 2), (2, 1), (4, 3), (4, 1), (11, 1), (12, 2), (14, 1), (15, 2), (16, 1);
INSERT INTO informazioni_aggiuntive VALUES (1, 'Menu senza glutine', 'Gluten-free menu', 1), (2, 'Cucina separata', 'Separate kitchen', 2), (3, 'Personale formato', 'Trained staff', 3);
INSERT INTO strutture_informazioni VALUES
 (1, 1, 'Pizze, antipasti e dolci', 'Pizzas, starters and desserts'), (1, 2, 'Forno dedicato', 'Dedicated oven'),
 (2, 1, 'Tutto il menu', 'The whole menu'), (2, 3, 'Corso AIC 2014', 'AIC course 2014'), (4, 1, 'Colazione e cena', 'Breakfast and dinner');
INSERT INTO strutture_ratings VALUES
 (1, 'AFCEXPO_1', 12, 4.5), (1, 'AFCEXPO_2', 12, 4.0), (1, 'AFCEXPO_3', 12, 3.5), (1, 'AFCEXPO_4', 12, 5.0),
 (2, 'AFCEXPO_1', 5, 3.0), (2, 'AFCEXPO_2', 5, 4.0), (2, 'AFCEXPO_3', 5, 4.0), (2, 'AFCEXPO_4', 5, 3.0);
INSERT INTO media VALUES
 (1, 1, 'image', 'http://updates.example/afcexpo/images/1-1.png'), (2, 1, 'image', 'http://updates.example/afcexpo/images/1-2.png'),
 (3, 1, 'video', 'http://updates.example/afcexpo/video/1.mp4'),
 (4, 2, 'image', 'http://updates.example/afcexpo/images/2-1.png'), (5, 2, 'image', 'http://updates.example/afcexpo/images/2-2.png');

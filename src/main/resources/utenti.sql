-- Users managed by the "Utenti" and "Gestione utenti" windows.
-- Load it into a database with: mysql -u root NOME_DB < src/main/resources/utenti.sql
CREATE TABLE utenti (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    nick VARCHAR(45) NOT NULL,
    username VARCHAR(45) NOT NULL,
    pass VARCHAR(45) NOT NULL,
    bloccato TINYINT NOT NULL DEFAULT 0,
    livello INT NOT NULL DEFAULT 0,
    prezzo INT NOT NULL DEFAULT 100
);

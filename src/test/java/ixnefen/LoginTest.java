/*
 * Drives the login window against a live database server through the shared Gui helpers, reading
 * each outcome from the panel's last label or from the server itself. The first test connects with
 * a wrong password and then an empty one. The second creates the same database twice. The third
 * checks which typed fields a freshly opened login window shows again. Each test works on its own
 * database name.
 */
package ixnefen;

import static ixnefen.Gui.*;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class LoginTest {

    /**
     * Reads the text of the last JLabel in the panel, which these tests use as the status message;
     * the panel must hold at least one label.
     */
    private static String esito(log_panel l) {
        List<JLabel> etichette = tutti(l, JLabel.class);
        return etichette.get(etichette.size() - 1).getText();
    }

    @Test
    public void connettiConDatiGiustiApreLaGestioneConDatiErratiNo() {
        Gui.creaDb("ixnefen_prova_login");
        log_panel l = apriLogin();
        // The failed attempt leaves the same panel open, so it is filled again with an empty
        // password, which the test expects the server to accept.
        compila(l, "ixnefen_prova_login", "sbagliata");
        clicca(con(l, JButton.class, "Connetti"));
        assertEquals("Controllare i dati.", esito(l));

        compila(l, "ixnefen_prova_login", "");
        clicca(con(l, JButton.class, "Connetti"));
        // Any open manage_panel is accepted; its database name shows the login reached the chosen
        // database.
        manage_panel m = finestra(manage_panel.class, x -> true);
        assertEquals("ixnefen_prova_login", m.getDBName());
        esegui("", "DROP DATABASE ixnefen_prova_login");
    }

    @Test
    public void creaDbUnaVoltaSola() {
        // IF EXISTS keeps a leftover database from making the first press fail.
        esegui("", "DROP DATABASE IF EXISTS ixnefen_prova_crea");
        log_panel l = apriLogin();
        compila(l, "ixnefen_prova_crea", "");
        clicca(con(l, JButton.class, "Crea DB"));
        assertEquals("Database creato.", esito(l));
        // SHOW DATABASES LIKE yields the name itself when the database exists.
        assertEquals("ixnefen_prova_crea", valore("", "SHOW DATABASES LIKE 'ixnefen_prova_crea'"));

        // The second press on an existing name must report the creation error.
        clicca(con(l, JButton.class, "Crea DB"));
        assertEquals("Errore nella creazione del database.", esito(l));
        esegui("", "DROP DATABASE ixnefen_prova_crea");
    }

    @Test
    public void ricordaUtenteIndirizzoEDatabaseMaNonLaPassword() {
        // Removing the file first means any values shown later come from this test's input.
        new File("credenziali.txt").delete();
        log_panel l = apriLogin();
        // Field order is assumed to be database, user, password, host.
        edt(() -> {
            List<JTextField> campi = tutti(l, JTextField.class);
            campi.get(0).setText("ixnefen_ricordato");
            campi.get(1).setText("utente_ricordato");
            campi.get(2).setText("segreta");
            campi.get(3).setText("127.0.0.1");
        });
        clicca(con(l, JButton.class, "Connetti"));

        // The remembered values are read from a second, newly opened login window.
        List<JTextField> campi = tutti(apriLogin(), JTextField.class);
        assertEquals("ixnefen_ricordato", campi.get(0).getText());
        assertEquals("utente_ricordato", campi.get(1).getText());
        assertEquals("", campi.get(2).getText());
        assertEquals("127.0.0.1", campi.get(3).getText());
    }
}

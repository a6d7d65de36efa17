/*
 * Tests the table tools and user windows against a database holding animali, whose row 7 has NULL
 * zampe, and utenti, whose schema comes from the utenti.sql resource and is seeded with two users.
 * All tests share one login and the data they change, so rows such as id 3, topo, 5 and the
 * renamed 2 and 7 remain for later tests. Before each test the animali tab is selected, because
 * the insert and search windows act on the selected table. Prompts are answered with rispondi in
 * the order they appear. Results are checked by querying the database directly.
 */
package ixnefen;

import static ixnefen.Gui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The insert, search-and-update and user windows, opened from the manage window's menu. */
public class StrumentiTest {

    private static final String DB = "ixnefen_prova_strumenti";
    private static manage_panel m;

    @BeforeClass
    public static void apri() {
        // The \A delimiter makes the whole resource one token, so the full schema text is passed
        // as a single statement string.
        InputStream schema = StrumentiTest.class.getResourceAsStream("/utenti.sql");
        creaDb(DB, "CREATE TABLE animali (id INT AUTO_INCREMENT PRIMARY KEY, nome VARCHAR(45), zampe INT)",
                "INSERT INTO animali VALUES (1, 'gatto', 4), (2, 'gallo', 2), (7, 'verme', NULL)",
                new Scanner(schema).useDelimiter("\\A").next(),
                "INSERT INTO utenti (nick, username, pass) VALUES ('ada', 'ada_u', 'pa'), ('bea', 'bea_u', 'pb')");
        m = accedi(DB, 2);
    }

    @AfterClass
    public static void chiudi() {
        esegui("", "DROP DATABASE " + DB);
    }

    @Before
    public void tabAnimali() {
        // The last test leaves the Logger tab selected, so any test run after it needs this reset.
        tab(m, "animali");
    }

    /**
     * Returns one column of the user with that nick, or null when no such row exists, as the
     * deletion checks rely on.
     */
    private static String utente(String colonna, String nick) {
        return valore(DB, "SELECT " + colonna + " FROM utenti WHERE nick = '" + nick + "'");
    }

    @Test
    public void inserisciRiga() {
        menu(m, "Inserisci riga");
        JTable riga = tutti(finestra(insertModule.class, x -> true), JTable.class).get(0);
        // Kept as a Runnable so the same row, id 3, can be entered again later to cause a
        // duplicate key. The selection is put on the last column so that Enter submits.
        Runnable compila = () -> {
            riga.setValueAt("3", 0, 0);
            riga.setValueAt("cane", 0, 1);
            riga.setValueAt("4", 0, 2);
            riga.changeSelection(0, 2, false, false);
        };
        edt(compila);
        invio(riga);
        assertEquals("cane", valore(DB, "SELECT nome FROM animali WHERE id = 3"));

        // Enter wrapped the selection to id and emptied it: an empty cell goes as null, so AUTO_INCREMENT sets id.
        assertEquals("", riga.getValueAt(0, 0));
        edt(() -> {
            riga.setValueAt("topo", 0, 1);
            riga.changeSelection(0, 2, false, false);
        });
        invio(riga);
        // zampe is 4 because that cell kept its earlier value; only id was emptied.
        assertEquals("4", valore(DB, "SELECT zampe FROM animali WHERE nome = 'topo'"));

        edt(compila);
        // Re-entering id 3 fails, the error reaches the logger, and the manage window is expected
        // on tab 0, the Logger.
        invio(riga);
        assertTrue(logger(m).contains("SQLException: Duplicate entry '3'"));
        assertEquals(0, m.getOpenedTab());
    }

    @Test
    public void inserimentoAvanzato() {
        menu(m, "Inserimento avanzato");
        // The window is found by a title that names the selected table.
        JFrame f = finestra(JFrame.class, x -> x.getTitle().equals("Modulo Inserimento in animali"));
        List<JTextField> campi = tutti(f, JTextField.class);
        edt(() -> {
            // Fields follow column order: id, nome, zampe. The action event submits, and success
            // turns the id field green.
            campi.get(0).setText("5");
            campi.get(1).setText("ape");
            campi.get(2).setText("6");
            campi.get(2).postActionEvent();
        });
        assertEquals("ape", valore(DB, "SELECT nome FROM animali WHERE id = 5"));
        assertEquals(Color.green, campi.get(0).getBackground());

        edt(() -> {
            campi.get(0).setText("6");
            campi.get(2).setText("sei");
            // Here "sei" goes into the INT column zampe, and the event is posted on the id field.
            // The nome field turns red, the error label appears, and no row 6 exists.
            campi.get(0).postActionEvent();
        });
        assertEquals(Color.red, campi.get(1).getBackground());
        con(f, JLabel.class, "Errore nell' inserimento.");
        assertNull(valore(DB, "SELECT nome FROM animali WHERE id = 6"));
    }

    @Test
    public void cercaEModifica() {
        menu(m, "Cerca e modifica");
        JFrame f = finestra(JFrame.class, x -> x.getTitle().equals("Quick Search&Update"));
        // The second combo box takes the search key, and Enter loads that row; the third text
        // field shows nome.
        JComboBox<?> cerca = tutti(f, JComboBox.class).get(1);
        List<JTextField> campi = tutti(f, JTextField.class);
        edt(() -> cerca.getEditor().setItem("2"));
        invio(cerca.getEditor().getEditorComponent());
        assertEquals("gallo", campi.get(2).getText());

        edt(() -> campi.get(2).setText("gallina"));
        // Aggiorna writes the edited name back to the row that was loaded.
        clicca(con(f, JButton.class, "Aggiorna"));
        assertEquals("gallina", valore(DB, "SELECT nome FROM animali WHERE id = 2"));

        // The loaded NULL is matched with IS NULL, so the row does change.
        edt(() -> cerca.getEditor().setItem("7"));
        invio(cerca.getEditor().getEditorComponent());
        edt(() -> campi.get(2).setText("lombrico"));
        clicca(con(f, JButton.class, "Aggiorna"));
        // A count of 1 shows row 7 was updated and its zampe stayed NULL.
        assertEquals("1", valore(DB, "SELECT COUNT(*) FROM animali WHERE nome = 'lombrico' AND zampe IS NULL"));

        edt(() -> cerca.getEditor().setItem("99"));
        invio(cerca.getEditor().getEditorComponent());
        // An unknown id produces a label rather than loading a row.
        con(f, JLabel.class, "Dato non trovato.");
    }

    @Test
    public void utenti() {
        menu(m, "Utenti");
        gestUser g = finestra(gestUser.class, x -> true);
        // Crea asks three times: nick, username and password.
        clicca(con(g, JButton.class, "Crea"));
        rispondi("cleo");
        rispondi("cleo_u");
        rispondi("pc");
        assertEquals("cleo_u", utente("username", "cleo"));

        JTable t = tutti(g, JTable.class).get(0);
        // Each step holds the button, an optional prompt answer, the column to check and the
        // expected value. Before every step, cleo's row is searched for and selected again instead
        // of keeping a row index.
        String[][] passi = {{"Blocca", null, "bloccato", "1"}, {"Sblocca", null, "bloccato", "0"}, {"Prezzo", "80", "prezzo", "80"},
            {"Cambia PSSW", "nuova", "pass", "nuova"}};
        for (String[] passo : passi) {
            edt(() -> {
                for (int r = 0; r < t.getRowCount(); r++)
                    if (t.getValueAt(r, 0).equals("cleo"))
                        t.changeSelection(r, 0, false, false);
            });
            clicca(con(g, JButton.class, passo[0]));
            if (passo[1] != null)
                rispondi(passo[1]);
            assertEquals(passo[0], passo[3], utente(passo[2], "cleo"));
        }
        clicca(con(g, JButton.class, "Prezzo"));
        // A non-numeric price shows an error and leaves the stored 80.
        rispondi("ottanta");
        con(g, JLabel.class, "Errore");
        assertEquals("80", utente("prezzo", "cleo"));

        // Elimina acts on cleo's row, still selected from the last step, and the null nick shows
        // the row is gone.
        clicca(con(g, JButton.class, "Elimina"));
        assertNull(utente("nick", "cleo"));
    }

    @Test
    public void gestioneUtenti() {
        menu(m, "Gestione utenti");
        // gestUser shares this title, so it is excluded. The window opens flush against the manage
        // window's right edge.
        JFrame f = finestra(JFrame.class, x -> x.getTitle().equals("Gestione utenti") && !(x instanceof gestUser));
        assertEquals(m.getX() + m.getWidth(), f.getX());
        clicca(con(f, JButton.class, "Nuovo utente"));
        rispondi("dino");
        rispondi("dino_u");
        rispondi("pd");
        // A per-user window with the same title, told apart by a button carrying the new nick.
        JFrame g = finestra(JFrame.class, x -> x.getTitle().equals("Gestione utenti") && !tutti(x, JButton.class).isEmpty()
                && tutti(x, JButton.class).stream().anyMatch(b -> "dino".equals(b.getText())));
        clicca(con(g, JButton.class, "dino"));
        con(g, JLabel.class, "user: dino_u");
        con(g, JLabel.class, "pass: pd");

        JButton blocca = con(g, JButton.class, "Blocca");
        clicca(blocca);
        // The same button turns into Sblocca once the user is blocked.
        assertEquals("Sblocca", blocca.getText());
        assertEquals("1", utente("bloccato", "dino"));

        clicca(con(g, JButton.class, "Mod. PSW"));
        rispondi("pz");
        con(g, JLabel.class, "pass: pz");
        assertEquals("pz", utente("pass", "dino"));
        clicca(con(g, JButton.class, "Prezzo"));
        rispondi("60");
        assertEquals("60", utente("prezzo", "dino"));

        clicca(con(g, JButton.class, "Elimina"));
        assertNull(utente("nick", "dino"));
        // ada's password is unchanged, so the edits and the deletion touched only dino.
        assertEquals("pa", utente("pass", "ada"));
    }

    @Test
    public void finestraDiTabellaSenzaTabellaSelezionata() {
        tab(m, "Logger");
        // With the Logger tab selected, the window count must not grow, and the status line asks
        // for a table.
        int finestre = Window.getWindows().length;
        menu(m, "Inserimento avanzato");
        assertEquals("Selezionare una tabella.", stato(m));
        assertEquals(finestre, Window.getWindows().length);
    }
}

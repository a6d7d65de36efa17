/*
 * Exercises the manage window against one database built once for the whole class: persone with
 * two rows and numeri with 600. A single login in the class setup yields the manage_panel that
 * every test shares. Data changes made by one test, such as the edited name or the inserted 601,
 * stay for the others. Tabs are addressed by position: 0 Logger, 1 Query, 2 numeri, 3 persone.
 * Each test first waits until all four exist.
 */
package ixnefen;

import static ixnefen.Gui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ManageTest {

    private static final String DB = "ixnefen_prova_manage";
    private static manage_panel m;

    @BeforeClass
    public static void apri() {
        // Builds one multi-row INSERT of 1 to 600, enough for three pages of 250 rows.
        String numeri = "INSERT INTO numeri VALUES (1)";
        for (int i = 2; i <= 600; i++)
            numeri += ", (" + i + ")";
        creaDb(DB, "CREATE TABLE persone (id INT PRIMARY KEY, nome VARCHAR(45))", "INSERT INTO persone VALUES (1, 'Ada'), (2, 'Bea')",
                "CREATE TABLE numeri (n INT)", numeri);
        m = accedi(DB, 2);
    }

    @AfterClass
    public static void chiudi() {
        esegui("", "DROP DATABASE " + DB);
    }

    @Before
    public void tabelleCaricate() {
        // Table tabs appear after login, so each test waits for four: Logger, Query and the two
        // tables.
        aspettaTabs(m, 4);
    }

    /**
     * A table tab is a JScrollPane whose viewport view is the JTable; the cast would fail on the
     * Query tab.
     */
    private static JTable tavola(int tab) {
        return (JTable) ((JScrollPane) m.jTabbedPane1.getComponentAt(tab)).getViewport().getView();
    }

    /**
     * Types into the first text field of the Query tab and presses the execute button, which is a
     * static field of archivio rather than of m.
     */
    private static void query(String sql) {
        edt(() -> tutti(m.jTabbedPane1.getComponentAt(1), JTextField.class).get(0).setText(sql));
        clicca(archivio.doQueryButton);
    }

    @Test
    public void unaTabPerTabellaConLeSueRighe() {
        assertEquals("Logger Query numeri persone", m.getNTableAt(0) + " " + m.getNTableAt(1) + " " + m.getNTableAt(2) + " " + m.getNTableAt(3));
        JTable persone = tavola(3);
        assertEquals(2, persone.getRowCount());
        // Headers join column name and type in brackets, and cells come back as strings.
        assertEquals("id [INT(11)]", persone.getColumnName(0));
        assertEquals("2", persone.getValueAt(1, 0));
        // Only the first page of numeri is loaded: 250 of 600 rows.
        assertEquals(250, tavola(2).getRowCount());
    }

    @Test
    public void sqlScritto() {
        tab(m, "Query");
        query("SELECT nome FROM persone WHERE id = 2");
        JTable risultato = tutti(m.jTabbedPane1.getComponentAt(1), JTable.class).get(0);
        assertEquals(1, risultato.getRowCount());
        assertEquals("Bea", risultato.getValueAt(0, 0));

        // A select matching nothing reports through the status line.
        query("SELECT nome FROM persone WHERE id = 99");
        assertEquals("Nessun risultato.", stato(m));

        // A data change reports its row count in the status line, and the statement is appended at
        // the end of the history list.
        query("INSERT INTO numeri VALUES (601)");
        assertEquals("Una colonna e' stata aggiornata.", stato(m));
        JList<?> storia = tutti(m.jTabbedPane1.getComponentAt(1), JList.class).get(0);
        assertEquals("INSERT INTO numeri VALUES (601)", storia.getModel().getElementAt(storia.getModel().getSize() - 1));

        // The logger text is the assertion message, so a failure shows what was logged.
        query("SELEC sbagliata");
        assertTrue(logger(m), logger(m).contains("SQLException: "));

        // COMMIT changes nothing, which gives the zero, plural wording.
        query("COMMIT");
        assertEquals("0 colonne sono state aggiornate.", stato(m));
    }

    @Test
    public void cellaModificataConInvio() {
        tab(m, "persone");
        JTable t = tavola(3);
        // Selects and clicks cell (0,1), the nome of id 1, and then edits it. Enter must save the
        // edit to the database; the count of 2 shows no row was added.
        edt(() -> t.changeSelection(0, 1, false, false));
        clicca(t);
        edt(() -> {
            t.editCellAt(0, 1);
            ((JTextField) t.getEditorComponent()).setText("Ada Lovelace");
        });
        invio(t);
        assertEquals("Ada Lovelace", valore(DB, "SELECT nome FROM persone WHERE id = 1"));
        assertEquals("2", valore(DB, "SELECT COUNT(*) FROM persone"));
    }

    @Test
    public void paginePrecedenteESuccessiva() {
        tab(m, "numeri");
        // "<" on the first page keeps row 1 first. ">" then shows 251 to 500, and 600 rows of 250
        // per page make 3 pages.
        clicca(con(m, JButton.class, "<"));
        assertEquals("1", tavola(2).getValueAt(0, 0));
        clicca(con(m, JButton.class, ">"));
        JTable t = tavola(2);
        assertEquals(250, t.getRowCount());
        assertEquals("251", t.getValueAt(0, 0));
        assertEquals("500", t.getValueAt(249, 0));
        assertEquals("Pagina 2 di 3", stato(m));
    }

    @Test
    public void caricamentoChiusoDaEnd() {
        // loading is run on the event thread, and its frame is found by its progress bar; end must
        // hide it.
        loading l = new loading();
        edt(l);
        JFrame f = finestra(JFrame.class, x -> !tutti(x, JProgressBar.class).isEmpty());
        edt(l::end);
        assertFalse(f.isShowing());
    }
}

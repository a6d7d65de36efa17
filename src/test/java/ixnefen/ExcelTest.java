/*
 * Drives the manage window through its Strumenti menu with the Gui helpers. It exports a table to
 * .xls and imports it back with chosen types, imports hand-made sheets, cancels an import, saves
 * the history and the Logger, and checks the column letters gestExcel reads back. One login and
 * one window serve every test, so tables made by one test remain for the next. Each test therefore
 * first waits for updater to finish rebuilding the tabs. Files go in a temporary folder that is
 * renewed for each test.
 */
package ixnefen;

import static ixnefen.Gui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Excel import and export, and saving the history and the Logger, from the manage window. */
public class ExcelTest {

    private static final String DB = "ixnefen_prova_excel";
    private static manage_panel m;

    @Rule
    public TemporaryFolder cartella = new TemporaryFolder();

    @BeforeClass
    public static void apri() {
        // Row 2 holds NULL, so the round trip can check that an empty cell comes back as NULL.
        creaDb(DB, "CREATE TABLE merci (id INT, nome VARCHAR(45))", "INSERT INTO merci VALUES (1, 'pane'), (2, NULL), (3, 'sale')");
        m = accedi(DB, 1);
    }

    @AfterClass
    public static void chiudi() {
        esegui("", "DROP DATABASE " + DB);
    }

    @Before
    public void tabelleCaricate() {
        // The expected count is the two fixed tabs plus the tables now in the schema. It is read
        // live because earlier tests may have added merci2 or merci4.
        aspettaTabs(m, 2 + Integer.parseInt(valore(DB, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = '" + DB + "'")));
    }

    /** Opens "Importa da Excel" on file xls for table nome, up to the type dialog. */
    private static JDialog importa(File xls, String nome) {
        menu(m, "Importa da Excel");
        scegli(xls);
        rispondi(nome);
        // The import asks for the file, then the table name, and then opens the type dialog
        // returned here.
        return finestra(JDialog.class, x -> x.getTitle().equals("Tipo dati"));
    }

    private static String[] righe(String tabella) {
        String[] ris = esegui(DB, "SELECT * FROM " + tabella);
        // Drops slot 0 and two headers, so it suits two-column tables only, leaving the values row
        // by row.
        return Arrays.copyOfRange(ris, 3, ris.length);
    }

    private File foglio(String... titoli) throws Exception {
        File xls = cartella.newFile();
        // newFile only reserves a unique name; deleting it leaves gestExcel a path with no file
        // behind it.
        xls.delete();
        gestExcel g = new gestExcel(xls.getPath());
        g.newSheet("s");
        for (int c = 0; c < titoli.length; c++)
            g.setValueAt("s", 0, c, titoli[c]);
        g.flush();
        return xls;
    }

    @Test
    public void esportaPoiReimportaConITipiScelti() throws Exception {
        tab(m, "merci");
        File xls = new File(cartella.getRoot(), "merci.xls");
        menu(m, "Esporta in Excel");
        scegli(xls);
        assertEquals("Tabella merci salvata in " + xls.getPath(), stato(m));

        JDialog tipi = importa(xls, "merci2");
        List<JComboBox> scelte = tutti(tipi, JComboBox.class);
        edt(() -> {
            // The combo boxes come in column order, id then nome; the last assertion reads id's
            // type back as bigint.
            scelte.get(0).setSelectedItem("INTERO GRANDE");
            scelte.get(1).setSelectedItem("STRINGA");
        });
        clicca(con(tipi, JButton.class, "Ok"));
        attendi(() -> !tipi.isShowing());
        // An empty task on the event thread runs after whatever the closed dialog queued, so the
        // status line is final when it is read.
        edt(() -> {});
        assertEquals("3 righe inserite in merci2.", stato(m));
        // After export and import, every value matches, the NULL in row 2 included.
        assertArrayEquals(righe("merci"), righe("merci2"));
        assertEquals("2", valore(DB, "SELECT id FROM merci2 WHERE nome IS NULL"));
        assertEquals("bigint", valore(DB, "SELECT data_type FROM information_schema.columns WHERE table_name = 'merci2' AND column_name = 'id'"));
    }

    @Test
    public void unaRigaVuotaChiudeIlFoglio() throws Exception {
        File xls = foglio("a", "b");
        gestExcel g = new gestExcel(xls.getPath());
        g.setValueAt("s", 1, 0, "1");
        g.setValueAt("s", 1, 1, "2");
        g.setValueAt("s", 2, 3, "nota a lato");
        g.setValueAt("s", 3, 0, "3");
        g.flush();
        // Row 2 has a cell only beside the table, so it is empty and reading stops there.
        JDialog tipi = importa(xls, "merci4");
        clicca(con(tipi, JButton.class, "Ok"));
        attendi(() -> !tipi.isShowing());
        edt(() -> {});
        assertEquals("1 righe inserite in merci4.", stato(m));
    }

    @Test
    public void tipiAnnullatiNonCreanoNulla() throws Exception {
        JDialog tipi = importa(foglio("a", "b"), "merci3");
        // Cancelling makes getFromXLS fail, so its reason reaches the Logger and no CREATE is run.
        clicca(con(tipi, JButton.class, "Annulla"));
        attendi(() -> !tipi.isShowing());
        edt(() -> {});
        assertTrue(logger(m).contains("Procedure inserimento fallita."));
        assertNull(valore(DB, "SHOW TABLES LIKE 'merci3'"));
    }

    @Test
    public void salvaHistoryELogger() throws Exception {
        // The first text field of tab 1 is the query line; an invalid query still enters the
        // history.
        edt(() -> tutti(m.jTabbedPane1.getComponentAt(1), JTextField.class).get(0).setText("SELEC rotta"));
        clicca(archivio.doQueryButton);
        LocalDate oggi = LocalDate.now();

        File storia = cartella.newFile();
        menu(m, "Salva history");
        scegli(storia);
        String testo = Files.readString(storia.toPath());
        // The saved history carries a day/month/year date header without zero padding, and the
        // queries one per line.
        assertTrue(testo, testo.contains("-- Data: " + oggi.getDayOfMonth() + "/" + oggi.getMonthValue() + "/" + oggi.getYear()));
        assertTrue(testo, testo.contains("\nSELEC rotta\n"));

        File log = cartella.newFile();
        menu(m, "Salva logger");
        scegli(log);
        testo = Files.readString(log.toPath());
        // The Logger file gets a header block with the program name, the title and the database,
        // followed by the Logger text as shown.
        assertTrue(testo, testo.contains("| IxneFen v0.0.1beta\n| Logger\n"));
        assertTrue(testo, testo.contains("| DB: " + DB + "\n"));
        assertTrue(testo, testo.contains(logger(m)));
    }

    @Test
    public void lettereDiColonna() throws Exception {
        // 27 titles reach past Z: index 0 is A, 25 is Z and 26 is AA.
        String[] titoli = new String[27];
        Arrays.fill(titoli, "x");
        titoli[0] = "prima";
        titoli[25] = "ventiseiesima";
        titoli[26] = "ventisettesima";
        gestExcel g = new gestExcel(foglio(titoli).getPath());
        assertEquals("prima", g.getValueAt("s", 0, "A"));
        assertEquals("ventiseiesima", g.getValueAt("s", 0, "Z"));
        assertEquals("ventisettesima", g.getValueAt("s", 0, "AA"));
    }
}

/*
 * Main window after login. Queries here go through doQuery to IxneFen, and each result comes back
 * as one String array. Its slot 0 is null when there are no rows; otherwise it holds a message, a
 * text containing "Exception", or the column count followed by headers and row-major values. Tabs
 * 0 and 1 are fixed, so table tab n maps to archivio entry n - 2, the index shared with the
 * updater thread started in the constructor. Actions that may change the schema set
 * archivio.canUpdate to true, and removeTabs clears it. The Strumenti menu, the paging buttons and
 * the Excel helpers read the selected tab to know which table to act on.
 */
package ixnefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * Manage window: tab 0 "Logger", tab 1 "Query" (typed SQL, its result and history), then one tab
 * per table of the database, filled by updater through gestTable.
 */
public class manage_panel extends JFrame {

    /**
     * Public; index 0 is Logger, 1 is Query, and table tabs start at 2.
     */
    public JTabbedPane jTabbedPane1;
    private IxneFen nucleo;
    private JTextArea logger;
    private JTextField query;
    private JTable risultati;
    /**
     * Holds, in run order, every query run from the Query tab plus the CREATE and INSERT texts of
     * an import; "Salva history" writes it out.
     */
    private DefaultListModel<String> storia;
    /**
     * Status line at the bottom; each message replaces the one before.
     */
    private JLabel com;

    public manage_panel(IxneFen parNucleo) {
        nucleo = parNucleo;
        initComponents();
        // Started only after initComponents, so the tabbed pane reached through this already
        // exists.
        new Thread(new updater(this)).start();
    }

    private void initComponents() {
        logger = new JTextArea();
        logger.setEditable(false);
        query = new JTextField();
        risultati = new JTable();
        storia = new DefaultListModel<String>();
        JList<String> lista_storia = new JList<String>(storia);
        lista_storia.setVisibleRowCount(6);

        JButton esegui = new JButton("Esegui");
        // Stored in archivio, where other code can reach the button; ExcelTest clicks it from
        // there.
        archivio.doQueryButton = esegui;
        esegui.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                eseguiMouseClicked();
            }
        });

        JPanel riga_query = new JPanel(new BorderLayout());
        riga_query.add(query, BorderLayout.CENTER);
        riga_query.add(esegui, BorderLayout.EAST);
        JPanel tab_query = new JPanel(new BorderLayout());
        tab_query.add(riga_query, BorderLayout.NORTH);
        tab_query.add(new JScrollPane(risultati), BorderLayout.CENTER);
        tab_query.add(new JScrollPane(lista_storia), BorderLayout.SOUTH);

        jTabbedPane1 = new JTabbedPane();
        jTabbedPane1.addTab("Logger", new JScrollPane(logger));
        jTabbedPane1.addTab("Query", tab_query);

        com = new JLabel(" ");
        com.setForeground(Color.white);
        JButton indietro = new JButton("<");
        indietro.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                cambiaPagina(-1);
            }
        });
        JButton avanti = new JButton(">");
        avanti.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                cambiaPagina(1);
            }
        });
        JPanel pagine = new JPanel(new GridLayout(1, 2));
        pagine.add(indietro);
        pagine.add(avanti);
        JPanel stato = new JPanel(new BorderLayout());
        stato.setBackground(new Color(0, 0, 102));
        stato.add(com, BorderLayout.CENTER);
        stato.add(pagine, BorderLayout.EAST);

        JMenu strumenti = new JMenu("Strumenti");
        ActionListener azione = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                strumentiActionPerformed(evt.getActionCommand());
            }
        };
        // A menu item's text is its action command, so strumentiActionPerformed dispatches on
        // these exact strings.
        String[] voci = {"Inserisci riga", "Inserimento avanzato", "Cerca e modifica", "Utenti", "Gestione utenti",
            "Importa da Excel", "Esporta in Excel", "Salva history", "Salva logger"};
        for (String voce : voci) {
            JMenuItem item = new JMenuItem(voce);
            item.addActionListener(azione);
            strumenti.add(item);
        }
        JMenuBar barra = new JMenuBar();
        barra.add(strumenti);
        setJMenuBar(barra);

        // nucleo is assigned before initComponents runs, so these getters see the session just
        // opened.
        setTitle("IxneFen - " + nucleo.getUser() + "@" + nucleo.getAddress() + " / " + nucleo.getDBName());
        // The window does not close by itself: the listener ends the connection first and then
        // stops the whole program with System.exit, updater thread included.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                nucleo.endConn();
                System.exit(0);
            }
        });
        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
        getContentPane().add(stato, BorderLayout.SOUTH);
        setSize(800, 600);
    }

    /**
     * Runs the typed query. Afterwards the table tabs are rebuilt, so that a created, dropped or
     * changed table shows up.
     */
    private void eseguiMouseClicked() {
        String q = query.getText();
        // Layout example, from DbTest: SELECT * on a two-column table gives "2", two "name [TYPE]"
        // headers, then the values row by row.
        String[] ris = doQuery(q);
        addHistory(q);
        // Slot 0 is null when a SELECT finds no rows, because doQuery then returns an array of
        // nulls.
        if (ris[0] == null)
            setCom("Nessun risultato.");
        else if (ris[0].indexOf("Exception") != -1) {
            setRis(ris[0]);
            setCom("Errore. Controllare tab Logger per maggiori info.");
        }
        else if (ris[0].matches("[0-9]+"))
            new gestTable(this, risultati).componi(ris);
        else {
            // Any other slot 0 is a message from a non-SELECT statement, such as a count of
            // updated rows; it goes to both the status line and the Logger.
            setCom(ris[0]);
            setRis(ris[0]);
        }
        archivio.canUpdate = true;
    }

    /**
     * Opens the window of a "Strumenti" item. The table windows act on the selected table tab.
     */
    private void strumentiActionPerformed(String voce) {
        // Read up front but checked only after the items that need no table. "Utenti", "Gestione
        // utenti", both "Salva" items and "Importa da Excel" work from any tab; the rest need a
        // table tab, index 2 or more.
        int n = getOpenedTab();
        if (voce.equals("Utenti")) {
            gestUser g = new gestUser(this, "SELECT nick, bloccato FROM utenti");
            g.disegna();
            g.setVisible(true);
        }
        else if (voce.equals("Gestione utenti"))
            new manUser(this, getX() + getWidth(), getY(), getHeight());
        else if (voce.startsWith("Salva"))
            salva(voce);
        else if (voce.equals("Importa da Excel"))
            importaExcel();
        else if (n < 2)
            setCom("Selezionare una tabella.");
        else if (voce.equals("Inserisci riga")) {
            insertModule m = new insertModule(this, nucleo);
            m.componiTable();
            m.setVisible(true);
        }
        else if (voce.equals("Inserimento avanzato"))
            new advancedInsert(getNTableAt(n), archivio.getTavolaAt(n - 2).getModel(), this).componi();
        else if (voce.equals("Cerca e modifica"))
            new searChange(getNTableAt(n), archivio.getTavolaAt(n - 2).getModel(), this).componi();
        else
            esportaExcel(n);
    }

    private String scegliFile(boolean salva) {
        JFileChooser fc = new JFileChooser(".");
        // Both dialogs start in the working directory. Cancelling or closing gives null, and every
        // caller then returns without acting.
        int scelta = salva ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
        if (scelta != JFileChooser.APPROVE_OPTION)
            return null;
        return fc.getSelectedFile().getPath();
    }

    private void salva(String voce) {
        String path = scegliFile(true);
        if (path == null)
            return;
        // The history is joined with one query per line.
        if (voce.equals("Salva history"))
            FileIO.outText(path, false, String.join("\n", Collections.list(storia.elements())));
        else
            FileIO.outLog(path, true, logger.getText(), getDBName(), "Logger");
        setCom("Salvato in " + path);
    }

    /**
     * Makes a new table from sheet 0 of an .xls file: the types come from getFromXLS's dialog, the
     * cells go in as parameters ("NULL" binds SQL NULL).
     */
    private void importaExcel() {
        String path = scegliFile(false);
        if (path == null)
            return;
        String tabella = JOptionPane.showInputDialog(this, "Nome della nuova tabella:");
        if (tabella == null)
            return;
        String[] dati = new getFromXLS(path, 0, this).getData();
        // getFromXLS signals failure with "-1" in slot 0 and the reason in slot 1. The reason goes
        // to the Logger and nothing is created.
        if (dati[0].equals("-1")) {
            setRis(dati[1]);
            return;
        }
        // Otherwise slot 0 is the column count, slots 1 to nC hold the column definitions, and the
        // cells follow row by row.
        int nC = Integer.parseInt(dati[0]);
        String crea = "CREATE TABLE " + tabella + " (";
        String insert = "INSERT INTO " + tabella + " VALUES (";
        for (int i = 1; i <= nC; i++) {
            // Each definition loses its last character and its " [" becomes a space, so a header
            // such as "id [INT]" becomes "id INT". The last column closes the parenthesis instead
            // of adding a comma.
            crea += dati[i].substring(0, dati[i].length() - 1).replace(" [", " ") + (i < nC ? ", " : ")");
            insert += i < nC ? "?, " : "?)";
        }
        String[] ris = doQuery(crea);
        addHistory(crea);
        int righe = 0;
        // Rows are taken nC cells at a time while a full row remains and no statement has failed;
        // the first failure, the CREATE's included, ends the loop. Example: with nC = 2 and 7
        // slots, r = 3 and r = 5 are inserted, and r = 7 stops because 9 > 7.
        for (int r = nC + 1; ris[0].indexOf("Exception") == -1 && r + nC <= dati.length; r += nC) {
            Object[] valori = new Object[nC];
            for (int c = 0; c < nC; c++)
                valori[c] = dati[r + c].equals("NULL") ? null : dati[r + c];
            ris = doQuery(insert, valori);
            if (ris[0].indexOf("Exception") == -1)
                righe++;
        }
        // The parameterised INSERT is added to the history once, and only if some row went in.
        if (righe > 0)
            addHistory(insert);
        // ris holds the last statement run, so an error reported here is the one that stopped the
        // loop.
        if (ris[0].indexOf("Exception") != -1) {
            setRis(ris[0]);
            setCom("Errore nell' importazione. Controllare tab Logger per maggiori info.");
        }
        else
            setCom(righe + " righe inserite in " + tabella + ".");
        archivio.canUpdate = true;
    }

    /**
     * Writes every row of the table of tab n (all pages) to an .xls sheet named after it; row 0
     * holds the column names, a NULL cell stays empty.
     */
    private void esportaExcel(int n) {
        String path = scegliFile(true);
        if (path == null)
            return;
        String tabella = getNTableAt(n);
        // The columns come from the model of archivio table n - 2, as shown on screen, while the
        // rows come from a fresh SELECT of the whole table below.
        TableModel m = archivio.getTavolaAt(n - 2).getModel();
        int nC = m.getColumnCount();
        gestExcel xls = new gestExcel(path);
        xls.newSheet(tabella);
        for (int c = 0; c < nC && xls.isOk(); c++) {
            String titolo = m.getColumnName(c);
            // Headers carry the type after " ["; cutting there keeps the bare name, so "nome
            // [VARCHAR(45)]" becomes "nome".
            xls.setValueAt(tabella, 0, c, titolo.substring(0, titolo.indexOf(" [")));
        }
        String[] ris = doQuery("SELECT * FROM " + tabella);
        // Values start after the count and the nC headers. Slot j goes to row (j - nC - 1) / nC +
        // 1 and column (j - nC - 1) % nC; with nC = 2, slot 3 is row 1 column 0 and slot 5 is row
        // 2 column 0. A null slot 0 (no rows) skips the loop, and a "NULL" value leaves its cell
        // unwritten.
        for (int j = nC + 1; ris[0] != null && xls.isOk() && j < ris.length; j++)
            if (!ris[j].equals("NULL"))
                xls.setValueAt(tabella, (j - nC - 1) / nC + 1, (j - nC - 1) % nC, ris[j]);
        if (xls.isOk()) {
            // flush runs only while isOk holds; otherwise the status line reports an error.
            xls.setWidthAt(tabella, 0, nC, 20 * 256);
            xls.flush();
        }
        setCom(xls.isOk() ? "Tabella " + tabella + " salvata in " + path : "Errore nel salvataggio del file.");
    }

    private void cambiaPagina(int passo) {
        int n = getOpenedTab();
        if (n < 2)
            return;
        int pagina = archivio.getSelectedPagAt(n - 2) + passo;
        // Page indexes run from 0 to getNumPagAt inclusive, so that value is the last index, not a
        // count; moves past either end are ignored.
        if (pagina < 0 || pagina > archivio.getNumPagAt(n - 2))
            return;
        archivio.setSelectedPag(n - 2, pagina);
        refreshAt(n);
        // Shown one-based: index 1 with last index 3 reads "Pagina 2 di 4".
        setCom("Pagina " + (pagina + 1) + " di " + (archivio.getNumPagAt(n - 2) + 1));
    }

    /**
     * Reloads table tab n in place, with the 250 rows of its selected page.
     */
    public void refreshAt(int n) {
        // The offset is the page times 250: page 2 starts at offset 500, so it shows rows 501 to
        // 750.
        String[] ris = doQuery("SELECT * FROM " + getNTableAt(n) + " LIMIT ?, 250", archivio.getSelectedPagAt(n - 2) * 250);
        // Recomposes the existing table of that tab instead of adding a new tab.
        new gestTable(this, archivio.getTavolaAt(n - 2)).componi(ris);
    }

    public void setRis(String s) {
        // Appends to the Logger tab, one message per line; the Query tab's result table is filled
        // only through gestTable.
        logger.append(s + "\n");
    }

    public void setCom(String s) {
        com.setText(s);
    }

    public void addHistory(String q) {
        storia.addElement(q);
    }

    public String[] doQuery(String q, Object... valori) {
        // The values bind to the ? marks in order; a call with no values passes an empty array.
        return nucleo.doQuery(q, valori);
    }

    public String getDBName() {
        return nucleo.getDBName();
    }

    public int getOpenedTab() {
        return jTabbedPane1.getSelectedIndex();
    }

    public String getNTableAt(int i) {
        // Callers put this title straight into SQL as the table name.
        return jTabbedPane1.getTitleAt(i);
    }

    public void aggTab(JScrollPane p, String titolo) {
        jTabbedPane1.addTab(titolo, p);
    }

    /**
     * Removes the table tabs; updater rebuilds them only once canUpdate is set again.
     */
    public void removeTabs() {
        archivio.canUpdate = false;
        // Removing index 2 repeatedly works because later tabs shift down each time; Logger and
        // Query stay.
        while (jTabbedPane1.getTabCount() > 2)
            jTabbedPane1.removeTabAt(2);
    }
}

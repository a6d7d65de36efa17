package ixnefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the program's real windows from the test thread, and makes the test databases on the
 * local server (root, empty password).
 */
class Gui {

    // MouseEvent's class set-up takes the AWT lock. Done on the event thread by the first click,
    // it can wait for that lock while the X thread holds it to make a MouseEvent of its own, and
    // both hang; done here, before any window opens, it meets no X event.
    static {
        try {
            Class.forName("java.awt.event.MouseEvent");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Drops and makes database nome, then runs the statements in it. */
    static void creaDb(String nome, String... sql) {
        esegui("", "DROP DATABASE IF EXISTS " + nome, "CREATE DATABASE " + nome);
        esegui(nome, sql);
    }

    static String[] esegui(String nome, String... sql) {
        db d = new db(nome, "root", "", "localhost");
        assertEquals(0, d.connetti());
        String[] ris = null;
        for (String q : sql) {
            ris = d.doQuery(q);
            assertFalse(q + ": " + ris[0], String.valueOf(ris[0]).contains("Exception"));
        }
        d.endConn();
        return ris;
    }

    /** The first value of the query's result, or null with no rows. */
    static String valore(String nome, String query) {
        String[] ris = esegui(nome, query);
        return ris.length > 2 ? ris[2] : null;
    }

    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs r on the event thread; returns once it is done or a modal dialog it opened is up. */
    static void dopo(Runnable r) {
        SwingUtilities.invokeLater(r);
        edt(() -> {});
    }

    static void clicca(Component c) {
        dopo(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
    }

    static void invio(Component c) {
        edt(() -> {
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    static void attendi(BooleanSupplier condizione) {
        long fine = System.currentTimeMillis() + 30000;
        while (!condizione.getAsBoolean()) {
            assertTrue("tempo scaduto", System.currentTimeMillis() < fine);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Component> List<T> tutti(Component c, Class<T> tipo) {
        List<T> l = new ArrayList<>();
        if (tipo.isInstance(c))
            l.add(tipo.cast(c));
        if (c instanceof Container)
            for (Component figlio : ((Container) c).getComponents())
                l.addAll(tutti(figlio, tipo));
        return l;
    }

    /** The button or label under c with that text. */
    static <T extends Component> T con(Component c, Class<T> tipo, String testo) {
        for (T x : tutti(c, tipo))
            if (testo.equals(x instanceof JLabel ? ((JLabel) x).getText() : ((AbstractButton) x).getText()))
                return x;
        throw new AssertionError("manca " + testo);
    }

    static <T extends Window> T finestra(Class<T> tipo, Predicate<T> p) {
        List<T> trovate = new ArrayList<>();
        attendi(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && tipo.isInstance(w) && p.test(tipo.cast(w)))
                    return trovate.add(tipo.cast(w));
            return false;
        });
        return trovate.get(0);
    }

    /** Answers the open input dialog with testo and OK. */
    static void rispondi(String testo) {
        JDialog d = finestra(JDialog.class, x -> !tutti(x, JOptionPane.class).isEmpty());
        edt(() -> {
            tutti(d, JTextField.class).get(0).setText(testo);
            tutti(d, JButton.class).get(0).doClick();
        });
        attendi(() -> !d.isShowing());
        edt(() -> {});
    }

    /** Picks file f in the open file chooser. */
    static void scegli(File f) {
        JDialog d = finestra(JDialog.class, x -> !tutti(x, JFileChooser.class).isEmpty());
        edt(() -> {
            JFileChooser fc = tutti(d, JFileChooser.class).get(0);
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
        attendi(() -> !d.isShowing());
        edt(() -> {});
    }

    /** Opens a new login window, as IxneFen.main does, closing the older ones. */
    static log_panel apriLogin() {
        edt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof log_panel)
                    w.dispose();
            new IxneFen().start();
        });
        return finestra(log_panel.class, x -> true);
    }

    static void compila(log_panel l, String nome, String pass) {
        edt(() -> {
            List<JTextField> campi = tutti(l, JTextField.class);
            campi.get(0).setText(nome);
            campi.get(1).setText("root");
            campi.get(2).setText(pass);
            campi.get(3).setText("localhost");
        });
    }

    /** Logs in to database nome, and waits for the tabs of its tabelle tables. */
    static manage_panel accedi(String nome, int tabelle) {
        log_panel l = apriLogin();
        compila(l, nome, "");
        clicca(con(l, JButton.class, "Connetti"));
        manage_panel m = finestra(manage_panel.class, x -> true);
        aspettaTabs(m, tabelle + 2);
        return m;
    }

    /** Waits until updater has rebuilt the table tabs and stopped. */
    static void aspettaTabs(manage_panel m, int n) {
        attendi(() -> !archivio.canUpdate && m.jTabbedPane1.getTabCount() == n);
    }

    static void menu(manage_panel m, String voce) {
        for (Component c : m.getJMenuBar().getMenu(0).getMenuComponents())
            if (((JMenuItem) c).getText().equals(voce))
                dopo(((JMenuItem) c)::doClick);
    }

    static void tab(manage_panel m, String titolo) {
        edt(() -> m.jTabbedPane1.setSelectedIndex(m.jTabbedPane1.indexOfTab(titolo)));
    }

    /** The status line at the bottom of the manage window. */
    static String stato(manage_panel m) {
        return ((JLabel) con(m, JButton.class, "<").getParent().getParent().getComponent(0)).getText();
    }

    static String logger(manage_panel m) {
        return tutti(m.jTabbedPane1.getComponentAt(0), JTextArea.class).get(0).getText();
    }
}

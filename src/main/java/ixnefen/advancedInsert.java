/*
 * Opens a form for inserting one row into a table: each column of the given table model gets a
 * label and a text field, and Enter in any field turns all fields into an INSERT statement that
 * runs through the manage panel. Every field then turns red or green, the panel reports the
 * outcome and adds the statement to its history, and on success the tab selected when the form was
 * built is refreshed.
 */
package ixnefen;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public class advancedInsert {

    private TableModel m;
    private JTextField[] aree_inserimento;
    private JLabel[] nomi_colonne;
    private manage_panel pannello;
    private String nome_tabella;
    private JLabel comunicazioni;
    /**
     * Index of the tab selected at construction. It is refreshed after a successful insert even if
     * the user has switched tabs since.
     */
    private int n_tab_aperto;

    public advancedInsert(String par_nome_tabella, TableModel parM, manage_panel parPannello) {
        m = parM;
        pannello = parPannello;
        nome_tabella = par_nome_tabella;
        n_tab_aperto = parPannello.jTabbedPane1.getSelectedIndex();


    }

    public void componi() {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        int width;
        int height;
        JFrame f = new JFrame("Modulo Inserimento in " + nome_tabella);
        f.setResizable(false);
        comunicazioni = new JLabel("");
        comunicazioni.setForeground(Color.white);

        Container con = f.getContentPane();
        con.setBackground(new Color(0, 0, 102));
        f.setContentPane(con);

        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        int nC = m.getColumnCount();
        width = 350;
        // One 50-pixel row per column plus a final row for the two status labels; five columns
        // give a 350 by 300 frame with a 6 by 2 grid.
        height = (nC + 1) * 50;
        f.setBounds(0, 0, width, height);
        f.setLayout(new GridLayout(nC + 1, 2));
        centra.centraFrame(f);
        aree_inserimento = new JTextField[nC];
        nomi_colonne = new JLabel[nC];
        for (int i = 0; i < nC; i++) {
            nomi_colonne[i] = new JLabel(m.getColumnName(i));
            nomi_colonne[i].setHorizontalAlignment(JLabel.CENTER);
            nomi_colonne[i].getText().substring(0, nomi_colonne[i].getText().indexOf("[") - 1);


            nomi_colonne[i].setForeground(Color.white);
            f.add(nomi_colonne[i]);

            aree_inserimento[i] = new JTextField();
            aree_inserimento[i].addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {
                }

                @Override
                public void keyPressed(KeyEvent e) {
                }

                @Override
                public void keyReleased(KeyEvent e) {

                    // Any key except Enter clears the red or green result colouring, so the
                    // colours describe only the last attempt until the user edits again.
                    if (e.getKeyCode() != KeyEvent.VK_ENTER) {
                        int nC = m.getColumnCount();
                        for (int i = 0; i < nC; i++) {
                            aree_inserimento[i].setBackground(Color.white);
                        }
                    }

                }
            });
            // A text field fires its action on Enter, so any field submits the values of all
            // fields.
            aree_inserimento[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String insert = "INSERT INTO " + nome_tabella + " VALUES " + getValues();
                    System.out.println("insert=" + insert);
                    String[] ris = pannello.doQuery(insert);
                    // A first result element containing "Exception" counts as failure; the full
                    // message goes to the panel and the panel switches to its first tab.
                    if (ris[0].indexOf("Exception") != -1) {
                        pannello.setRis(ris[0]);
                        pannello.jTabbedPane1.setSelectedIndex(0);
                        pannello.setCom("Errore nell' inserimento. Controllare tab Logger per maggiori info.");
                        int nC = m.getColumnCount();
                        for (int i = 0; i < nC; i++) {
                            aree_inserimento[i].setBackground(Color.red);

                        }
                        comunicazioni.setText("Errore nell' inserimento.");
                    } else {
                        pannello.setCom(ris[0]);
                        int nC = m.getColumnCount();
                        for (int i = 0; i < nC; i++) {
                            aree_inserimento[i].setBackground(Color.green);

                        }
                        comunicazioni.setText("Inserimento riuscito.");
                        pannello.refreshAt(n_tab_aperto);
                    }
                    pannello.addHistory(insert);
                }
            });
            f.add(aree_inserimento[i]);
        }
        JLabel xk_asterisco = new JLabel();
        xk_asterisco.setForeground(Color.GRAY);

        f.add(xk_asterisco);
        f.add(comunicazioni);
        f.setVisible(true);

    }

    /**
     * Builds the VALUES list in column order. For columns id [INT(11)], note [VARCHAR(10)] and
     * name [VARCHAR(20)] with fields "5", empty and O'Neil, the result is (5,null,'O''Neil').
     */
    public String getValues() {
        String values = "(";
        int nC = m.getColumnCount();
        for (int i = 0; i < nC; i++) {
            String temp = aree_inserimento[i].getText();

            if (temp.equals("")) {
                temp = "null";

            } else if (temp.toLowerCase().equals("null")) {
                // Any spelling of null is sent as the bare SQL keyword, never quoted, so a text
                // column cannot receive the literal word null.
                temp = temp.toLowerCase();

            } else {
                String tCol = nomi_colonne[i].getText().toLowerCase();
                // Keeps only the bracketed type part of the label, such as "[varchar(45)]", so the
                // column name cannot affect quoting; each label must contain '['.
                tCol = tCol.substring(tCol.indexOf("["));
                if (needApici(tCol)) {
                    // raddoppia gli apici interni per non chiudere la stringa SQL
                    temp = "'" + temp.replace("'", "''") + "'";
                }
            }
            if (i == nC - 1) {
                values = values + temp + ")";
            } else {
                values = values + temp + ",";
            }
        }
        return values;
    }

    public boolean needApici(String tCol) {

        tCol = tCol.toLowerCase();
        // Quotes every type whose name contains none of these words, so "[int(11)]" and
        // "[bigint(20)]" stay bare while "[varchar(45)]" or "[date(10)]" are quoted.
        if (tCol.indexOf("int") == -1 && tCol.indexOf("bit") == -1 && tCol.indexOf("float") == -1 && tCol.indexOf("double") == -1 && tCol.indexOf("decimal") == -1) {
            return true;
        }
        return false;
    }
}

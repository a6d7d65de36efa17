/*
 * Collects connection details and hands them to IxneFen. "Connetti" first writes user, address and
 * database name to the credentials file and then calls setConnessione. "Crea DB" calls
 * createDatabase and shows the outcome in the ris label at the bottom. The constructor builds the
 * widgets before reading the saved file, since the fields must exist before they can be filled. A
 * missing file or a null result from getCredenziali leaves the defaults: an empty form with
 * address "localhost".
 */
package ixnefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Login window: database name, user, password and address, with "Connetti" and "Crea DB". User,
 * address and database name of the last "Connetti" are kept in credenziali.txt (never the
 * password) and filled in again when the window opens.
 */
public class log_panel extends JFrame {

    /**
     * A relative path, so it is resolved against the directory the program is started from.
     */
    private static final String CREDENZIALI = "credenziali.txt";

    private IxneFen nucleo;
    private JTextField nome_db;
    private JTextField user;
    private JPasswordField pass;
    private JTextField address;
    private JLabel ris;

    public log_panel(IxneFen parNucleo) {
        nucleo = parNucleo;
        initComponents();
        if (new File(CREDENZIALI).exists()) {
            // The array is read back in the order saveCredenziali is given it below: user,
            // address, database name.
            String[] cred = FileIO.getCredenziali(CREDENZIALI);
            if (cred != null) {
                user.setText(cred[0]);
                address.setText(cred[1]);
                nome_db.setText(cred[2]);
            }
        }
    }

    public void setRis(String s) {
        ris.setText(s);
    }

    private void initComponents() {
        nome_db = new JTextField();
        user = new JTextField();
        pass = new JPasswordField();
        address = new JTextField("localhost");
        // A single space rather than empty text, so the label keeps a line's height in the south
        // slot before any message arrives.
        ris = new JLabel(" ");
        ris.setForeground(Color.white);
        ris.setHorizontalAlignment(SwingConstants.CENTER);

        JButton b_connetti = designBottone(new JButton("Connetti"));
        b_connetti.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                FileIO.saveCredenziali(CREDENZIALI, user.getText(), address.getText(), nome_db.getText());
                // setConnessione takes name, user, password, address, while createDatabase below
                // takes the address first; the two argument orders differ.
                nucleo.setConnessione(nome_db.getText(), user.getText(), new String(pass.getPassword()), address.getText());
            }
        });
        JButton b_crea = designBottone(new JButton("Crea DB"));
        b_crea.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (nucleo.createDatabase(address.getText(), nome_db.getText(), user.getText(), new String(pass.getPassword())))
                    setRis("Database creato.");
                else
                    setRis("Errore nella creazione del database.");
            }
        });

        // Five rows of two: four label and field pairs, then the two buttons side by side.
        JPanel campi = new JPanel(new GridLayout(5, 2, 5, 5));
        campi.setBackground(new Color(0, 0, 102));
        aggiungi(campi, "Database:", nome_db);
        aggiungi(campi, "User:", user);
        aggiungi(campi, "Password:", pass);
        aggiungi(campi, "Indirizzo:", address);
        campi.add(b_connetti);
        campi.add(b_crea);

        setTitle("IxneFen - Connessione");
        // Closing disposes of this window only; it does not stop the program.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        getContentPane().setBackground(new Color(0, 0, 102));
        getContentPane().add(campi, BorderLayout.CENTER);
        getContentPane().add(ris, BorderLayout.SOUTH);
        setSize(340, 230);
    }

    /**
     * Adds a white label and then its field, so each call fills one row of the two-column grid in
     * call order.
     */
    private void aggiungi(JPanel campi, String testo, JTextField campo) {
        JLabel etichetta = new JLabel(testo);
        etichetta.setForeground(Color.white);
        campi.add(etichetta);
        campi.add(campo);
    }

    private JButton designBottone(JButton b) {
        b.setBackground(new Color(0, 0, 102));
        b.setForeground(Color.white);
        return b;
    }
}

/*
 * Shows a fixed-width Swing window that lists each user nick from the utenti table as a button,
 * under a top button that creates a new user. Clicking a nick inserts four option rows right under
 * it. They show that user's username and password and hold block/unblock, delete, password-change
 * and price-percentage buttons; clicking the same nick again collapses them. Every action builds
 * an SQL statement, runs it through the manage_panel's doQuery, treats a first result entry
 * containing "Exception" as failure, and reports the outcome through setRis. Creating or deleting
 * a user disposes the window and rebuilds it by calling initComponents then initBottoncini, the
 * same order the constructor uses.
 */
package ixnefen;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * One instance drives one window at a time; its fields hold the current components and the
 * selection state, and the components are replaced whenever the window is rebuilt.
 */
public class manUser
{
    private JFrame f;
    private JPanel  p;  // pannello interno con i vari componenti
    private manage_panel pannello;
    /**
     * Origin and height of the window as given by the caller; the width is fixed at 235 in
     * initComponents.
     */
    private int x, y, height;
    /**
     * The four action buttons shown in the option rows: index 0 block/unblock, 1 delete, 2
     * password change, 3 price. The same instances are moved into whichever option rows are
     * current.
     */
    private JButton[]      bottoncini;
    /**
     * One button per user; bottoni[i] sits at component index i+1 in p, because create_user always
     * occupies index 0.
     */
    private JButton[]      bottoni;
    
    /**
     * Number of user buttons, taken from the query result length minus two in initComponents.
     */
    private int    nUsers;
    
    /**
     * Nick of the expanded user; null before any click and set to "" when a selection is
     * collapsed. Hover and click handlers compare button text against it.
     */
    private String selected_user_name;
    /**
     * Index into bottoni of the expanded user, as returned by togliBordi; it positions the option
     * rows and picks the button removed on delete.
     */
    private int    selected_user_n = -1;
   
    private JScrollPane pannello_utenti;
    
    /**
     * Rows inserted beneath the selected nick; null until the first selection, then replaced by
     * newPanels on every new selection.
     */
    private JPanel p_option1, p_option2, p_option3, p_option4;
    /**
     * Kept as a field so the password handler can update the shown text after a successful change.
     */
    private JLabel password;
    private JButton create_user;
    
    /**
     * Stores position and size, then builds the window and afterwards the action buttons;
     * initComponents already makes the window visible.
     */
    public manUser(manage_panel parPannello, int parX, int parY, int parHeight)
    {
        this.pannello = parPannello;
        this.x = parX;
        this.y = parY;
        this.height = parHeight;
        
        initComponents();
        initBottoncini();
    }
    
    private void initComponents()
    {
        // nuova jframe
        f = new JFrame("Gestione utenti");
        Container             c = f.getContentPane();
        c.setBackground(new Color( 0, 0, 102));
        f.setContentPane(c);
        f.setResizable(false);
        
        // numero di utenti
        String   users[] = pannello.doQuery("SELECT nick FROM utenti");
        
        // The first two entries of the result are skipped and entries from index 2 onward are
        // treated as nicks, so a result of length 5 yields three user buttons.
        this.nUsers = (users.length - 2);
        
        // jframe design
        f.setLayout(new GridLayout(1,1));
        f.setBounds(x, y, 235, height);
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setBackground(new Color( 0, 0, 102));
        
        // Sized before the loop below, which fills bottoni[i-2] for i from 2 up to users.length-1.
        bottoni = new JButton[nUsers];
        
        // pannello che contiene il pannello principale
        pannello_utenti = new JScrollPane();
        pannello_utenti.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        pannello_utenti.setBounds(0, 0, 210, (52*nUsers));
        pannello_utenti.setForeground(new Color(0, 0, 102));
        
        // pannello principale da inserire all'interno di pannello_utenti.
        p = new JPanel();
        // One row for the create button plus one per user; a selection widens this to nUsers+5 so
        // the four option rows fit.
        p.setLayout(new GridLayout((nUsers+1), 1));
        p.setForeground(new Color(0, 0, 102));  
        
        // BOTTONE PER CREARE UN NUOVO UTENTE
        create_user = new JButton("Nuovo utente");
        create_user = designBottone(create_user, false); 
        create_user.addMouseListener(new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Each input dialog returns null on cancel, so cancelling any of the three prompts
                // ends the handler before any query runs.
                String new_nick = JOptionPane.showInputDialog("Nick:");
                if (new_nick != null)
                {
                    String new_user = JOptionPane.showInputDialog("Username:");
                    if (new_user != null)
                    {
                        String new_pass = JOptionPane.showInputDialog("Password:");
                        if(new_pass != null)
                        {
                            // Nick, username and password pass through escape so embedded quotes
                            // stay inside the SQL literals; the trailing 100 matches the price
                            // prompt, where 100 means full price.
                            String q = "INSERT INTO utenti VALUES (0, '"+escape(new_nick)+"', '"+escape(new_user)+"', '"+escape(new_pass)+"'"
                                    + ", 0, 0, 100)";
                            String ris[] = pannello.doQuery(q);
                            
                            // Success is judged only by the absence of "Exception" in the first
                            // result entry.
                            if(ris[0].indexOf("Exception") == -1)
                            {
                                pannello.setRis(new_user + " aggiunto.");
                                nUsers++;
                                // The old window is disposed and a new one is built from a fresh
                                // query, so the new user appears; initComponents recomputes nUsers
                                // from that query.
                                f.dispose();
                                initComponents(); 
                                initBottoncini();
                            }
                            else
                                pannello.setRis("Errore inserimento.");
                        }
                        
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {   }

            @Override
            public void mouseReleased(MouseEvent e)
            {   }

            @Override
            public void mouseEntered(MouseEvent e)
            {    create_user.setBorderPainted(true);  }

            @Override
            public void mouseExited(MouseEvent e)
            {    create_user.setBorderPainted(false);  }
        });
        p.add(create_user);

        int l = users.length;
        for(int i = 2; i < l; i++)
        {
            bottoni[i-2] = new JButton();
            bottoni[i-2].setText(users[i]);
            
            // A new plain 15-point font is created for each user button.
            Font f1= new Font(null, Font.PLAIN, 15);
            bottoni[i-2].setFont(f1);
            bottoni[i-2] = designBottone(bottoni[i-2], false);
            
            bottoni[i-2].addMouseListener(new MouseListener()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // The handler reads the clicked button from the event source, so the text
                    // compared below is that button's nick.
                    JButton bottone = (JButton) e.getSource();
                    
                    if(bottone.getText().equals(selected_user_name)) // se lo schiaccio 2 volte di seguito
                    {                                               // spengo il pannello definitivamente.
                        // Passing "" resets the look of every button whose text is non-empty,
                        // clearing the highlight.
                        togliBordi("");
                        
                        pulisciPannelli();
                        removeAllPanel();

                        // The grid shrinks back to nUsers+1 rows once the option rows are gone,
                        // and the viewport is set again to refresh the view.
                        p.setLayout(new GridLayout((nUsers+1), 1));
                        pannello_utenti.setViewportView(p);
                        f.setVisible(true);
                        selected_user_name = "";
                    }
                    
                    else
                    {
                        // quindi, se pritmo il pulsante di un altro utente
                        p.setLayout(new GridLayout(nUsers+5, 1));
                        
                        // The scroll position is saved because setViewportView below replaces the
                        // view; it is restored at the end so the list does not jump.
                        int pos  = pannello_utenti.getVerticalScrollBar().getValue();

                        // p_option1 is null only before the first selection; after that, the
                        // previous user's rows are emptied and detached before new ones are built.
                        if(p_option1 != null)
                        {
                            // rimuovo tutti i componenti all'interno dei sottopannelli
                            pulisciPannelli();

                            // remove dei singoli pannelli
                            removeAllPanel();

                            // reimposto la vista del pannello
                            pannello_utenti.setViewportView(p);
                        }

                        selected_user_name = bottone.getText();
                        
                        // setto a false il bordo del vecchio utente selezionato
                        selected_user_n    = togliBordi(selected_user_name); 

                        bottone.setBorderPainted(true);
                        // The highlight swaps colours: the text takes the old background colour
                        // and the background becomes white.
                        bottone.setForeground(bottone.getBackground());
                        bottone.setBackground(Color.WHITE);
                        
                        // creo nuovi pannelli
                        newPanels();

                        // p_optionDesign sets colour and a 1x2 grid; rows 1 and 2 are switched to
                        // 1x1 below because they hold a single label.
                        p_option1 = p_optionDesign(p_option1);
                        p_option2 = p_optionDesign(p_option2);
                        p_option3 = p_optionDesign(p_option3);
                        p_option4 = p_optionDesign(p_option4);

                        // Each lookup reads entry 2 of the result, the same position where the
                        // nick list starts in initComponents, so it takes the value from the
                        // single row the LIMIT allows.
                        String query = "SELECT username FROM utenti WHERE nick = '"+escape(selected_user_name)+"' LIMIT 1";
                        String user = getFromquery(query, 2);

                        query = "SELECT pass FROM utenti WHERE nick = '"+escape(selected_user_name)+"' LIMIT 1";
                        String pass = getFromquery(query, 2);

                        p_option1.setLayout(new GridLayout(1, 1));
                        JLabel username = new JLabel("user: " + user);
                        username.setForeground(Color.WHITE);
                        username.setHorizontalAlignment(JLabel.CENTER);
                        p_option1.add(username);

                        p_option2.setLayout(new GridLayout(1, 1));
                        password = new JLabel("pass: " + pass);
                        password.setForeground(Color.WHITE);
                        password.setHorizontalAlignment(JLabel.CENTER);
                        p_option2.add(password);

                        p_option3.setLayout(new GridLayout(1, 2));
                        p_option4.setLayout(new GridLayout(1, 2));

                        query      = "SELECT bloccato FROM utenti WHERE nick='"+escape(selected_user_name)+"' LIMIT 1";
                        String r   = getFromquery(query, 2);  

                        // gestisco il nome del tasto blocca|sblocca
                        String text;
                        // A bloccato value of "0" means not blocked, so the button offers Blocca
                        // with the lock icon; any other value offers Sblocca.
                        if(r.equals("0"))  
                        {
                            text = "Blocca";
                            bottoncini[0].setIcon(new ImageIcon(getClass().getResource("/lock.png")));
                        }
                        else          
                        {
                            text = "Sblocca";
                            bottoncini[0].setIcon(new ImageIcon(getClass().getResource("/unlock.png")));
                        }                            

                        bottoncini[0].setText(text);               
                        // The action buttons are reused instances; adding them here moves them out
                        // of any earlier row, since a Swing component has only one parent.
                        p_option3.add(bottoncini[0]);
                        p_option3.add(bottoncini[1]);
                        p_option4.add(bottoncini[2]);
                        p_option4.add(bottoncini[3]);

                        // il bottone selezionato è in posizione selected_user_n + 1,
                        // i pannelli vanno subito dopo
                        p.add(p_option1, (selected_user_n + 2));
                        p.add(p_option2, (selected_user_n + 3));
                        p.add(p_option3, (selected_user_n + 4));
                        p.add(p_option4, (selected_user_n + 5));
                        
                        pannello_utenti.setViewportView(p);
                        pannello_utenti.getVerticalScrollBar().setValue(pos);
                    }
                }

                @Override
                public void mousePressed(MouseEvent e)
                {   }

                @Override
                public void mouseReleased(MouseEvent e)
                {   }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                    JButton bottone = (JButton) e.getSource();
                    // The hover border is toggled only on unselected buttons, so leaving the
                    // selected button keeps its border.
                    if(!bottone.getText().equals(selected_user_name))
                        bottone.setBorderPainted(true);
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                    JButton bottone = (JButton) e.getSource();
                    if(!bottone.getText().equals(selected_user_name))
                        bottone.setBorderPainted(false);
                }
            });
            p.add(bottoni[i-2]);
        }
        
        pannello_utenti.setViewportView(p);
        f.add(pannello_utenti);
        
        //mostro il pannello inizialmente
        f.setVisible(true);
    }
    
    /**
     * Returns the same button it was given, so callers can configure and assign in one statement.
     */
    public JButton designBottone(JButton b, boolean bordi)
    {
        b.setBackground(new Color(0, 0, 102));
        b.setForeground(Color.white);
        b.setBorderPainted(bordi);
        return b;
    }
    
    /**
     * Requires the four rows to exist; the collapse branch calls it only after the same nick was
     * expanded, which created them.
     */
    public void pulisciPannelli()
    {
        p_option1.removeAll();
        p_option2.removeAll();
        p_option3.removeAll();
        p_option4.removeAll();
    }
     
    public void removeAllPanel()
    {
        p.remove(p_option1);
        p.remove(p_option2);
        p.remove(p_option3);
        p.remove(p_option4);
    }
    
    public void newPanels()
    {
        p_option1 = new JPanel();
        p_option2 = new JPanel();
        p_option3 = new JPanel();
        p_option4 = new JPanel();
    }
    
    /**
     * The parameter p shadows the field p, so this styles the panel passed in, not the user list.
     */
    public JPanel p_optionDesign(JPanel p)
    {
        p.setBackground(new Color(0, 0, 102));
        p.setLayout(new GridLayout(1, 2));
        return p;
    }
    
    /**
     * Resets every button whose text differs from s and returns the index of the button whose text
     * equals s. With duplicate nicks the last match wins, and 0 is returned when nothing matches.
     */
    public int togliBordi(String s)
    {
        int selected = 0;
        
        for(int i = 0; i < nUsers; i++)
        {
            // se non sono quelli che ho selezionato, gli tolgo i bordi
            if(!(bottoni[i].getText().equals(s)))
            {
                bottoni[i].setBorderPainted(false);
                bottoni[i].setForeground(Color.WHITE);
                bottoni[i].setBackground(new Color(0, 0, 102));
            }
            // invece lasciati con il bordo
            else
            {
                selected = i;
            }
        }
        return selected;
    }
    
    /**
     * Four fresh buttons are created on each rebuild; their handlers read selected_user_name at
     * click time, so they act on whichever user is expanded then.
     */
    public void initBottoncini()
    {
       // init pulsanti
        bottoncini = new JButton[4];
        
        bottoncini[0] = new JButton();   
        bottoncini[0] = designBottone(bottoncini[0], true);
        bottoncini[0].addMouseListener(new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The button text holds the current state: Blocca sets bloccato to 1, anything
                // else sets it to 0. On success, text and icon flip so the next click does the
                // opposite.
                if(bottoncini[0].getText().equals("Blocca"))
                {
                    String q = "UPDATE utenti SET bloccato = 1 WHERE nick = '"+escape(selected_user_name)+"' LIMIT 1";
                    String ris[] = pannello.doQuery(q);
                    if(ris[0].indexOf("Exception") == -1)
                    {
                        pannello.setRis(selected_user_name + " bloccato.");
                        bottoncini[0].setText("Sblocca");
                        bottoncini[0].setIcon(new ImageIcon(getClass().getResource("/unlock.png")));
                    }
                    else
                        pannello.setRis("Errore");
                }
                else
                {
                    String q = "UPDATE utenti SET bloccato = 0 WHERE nick = '"+escape(selected_user_name)+"' LIMIT 1";
                    String ris[] = pannello.doQuery(q);
                    if(ris[0].indexOf("Exception") == -1)
                    {
                        pannello.setRis(selected_user_name + " sbloccato.");
                        bottoncini[0].setText("Blocca");
                        bottoncini[0].setIcon(new ImageIcon(getClass().getResource("/lock.png")));
                    }
                    else
                        pannello.setRis("Errore");
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {   }

            @Override
            public void mouseReleased(MouseEvent e)
            {   }

            @Override
            public void mouseEntered(MouseEvent e)
            {   }

            @Override
            public void mouseExited(MouseEvent e)
            {   }
        });
        
        bottoncini[1] = new JButton("Elimina");
        bottoncini[1] = designBottone(bottoncini[1], true);
        bottoncini[1].setIcon(new ImageIcon(getClass().getResource("/delete_black.png")));
        bottoncini[1].addMouseListener(new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Deletes the row of the expanded user; selected_user_name is the nick last
                // clicked.
                String q = "DELETE FROM utenti WHERE nick = '"+escape(selected_user_name)+"' LIMIT 1";
                String ris[] = pannello.doQuery(q);
                if(ris[0].indexOf("Exception") == -1)
                {
                    pannello.setRis(selected_user_name + " eliminato.");
                    // The selected button sits at component index selected_user_n+1 because
                    // create_user is at 0; the whole window is then rebuilt from a new query
                    // anyway.
                    p.remove(selected_user_n+1);
                    nUsers--;
                    f.dispose();
                    initComponents(); 
                    initBottoncini();
                }
                else
                    pannello.setRis("Errore");
            }

            @Override
            public void mousePressed(MouseEvent e)
            {   }

            @Override
            public void mouseReleased(MouseEvent e)
            {   }

            @Override
            public void mouseEntered(MouseEvent e)
            {   }

            @Override
            public void mouseExited(MouseEvent e)
            {   }
        });
              
        bottoncini[2] = new JButton("Mod. PSW");
        bottoncini[2] = designBottone(bottoncini[2], true);
        bottoncini[2].addMouseListener(new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Cancelling the dialog returns null and leaves the password unchanged.
                String new_pass = JOptionPane.showInputDialog("Nuova password:");
                if(new_pass != null)
                {
                    String q = "UPDATE utenti SET pass = '"+escape(new_pass)+"' WHERE nick = '"+escape(selected_user_name)+"' LIMIT 1";
                    String ris[] = pannello.doQuery(q);
                    if(ris[0].indexOf("Exception") == -1)
                    {
                        // Only the visible label is updated, without querying again, and only
                        // after the update reports no exception.
                        password.setText("pass: " + new_pass);
                        pannello.setRis(selected_user_name + " password aggiornata.");
                    }
                    else
                        pannello.setRis("Errore");
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {   }

            @Override
            public void mouseReleased(MouseEvent e)
            {   }

            @Override
            public void mouseEntered(MouseEvent e)
            {   }

            @Override
            public void mouseExited(MouseEvent e)
            {   }
        });
        
        bottoncini[3] = new JButton("Prezzo");
        bottoncini[3] = designBottone(bottoncini[3], true);
        bottoncini[3].addMouseListener(new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                String new_prezzo = JOptionPane.showInputDialog("Nuova perc. prezzo(100 = PREZZO INTERO):");
                if(new_prezzo != null)
                {
                    // il valore va nella query senza apici: accetto solo numeri
                    try
                    {
                        // The number is parsed only to reject non-numeric input; the parsed value
                        // is discarded and the original string is what goes into the statement.
                        new java.math.BigDecimal(new_prezzo.trim());
                    }
                    catch(NumberFormatException ex)
                    {
                        pannello.setRis("Errore");
                        return;
                    }
                    String q = "UPDATE utenti SET prezzo = " + new_prezzo + " WHERE nick = '"+escape(selected_user_name)+"'";
                    String ris[] = pannello.doQuery(q);
                    if(ris[0].indexOf("Exception") == -1)
                    {
                        pannello.setRis(selected_user_name + " perc. prezzo modificato.");
                    }
                    else
                        pannello.setRis("Errore");
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {   }

            @Override
            public void mouseReleased(MouseEvent e)
            {   }

            @Override
            public void mouseEntered(MouseEvent e)
            {   }

            @Override
            public void mouseExited(MouseEvent e)
            {   }
        });
        
    }
     
    /**
     * Returns one entry of the doQuery result; a result with fewer than pos+1 entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getFromquery(String query, int pos)
    {
        String ris[] = pannello.doQuery(query);
        return ris[pos];
    }

    // raddoppia backslash e apici per usare il valore dentro una stringa SQL
    private String escape(String s)
    {
        // A null input is returned unchanged rather than escaped.
        if(s == null)
            return null;
        // Example: O'Neil becomes O''Neil and a\b becomes a\\b, so neither character can end the
        // surrounding quoted literal.
        return s.replace("\\", "\\\\").replace("'", "''");
    }
}

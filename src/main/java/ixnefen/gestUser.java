/*
 * A window that lists and edits user accounts in the utenti table. disegna runs the query passed
 * to the constructor, turns 0 and 1 cells into NO and SI, renders the result through
 * gestTable.componi into the frame's own table, and then names the first two columns. Each button
 * handler takes the nick from column 0 of the selected row, sends one statement through
 * pannello.doQuery, treats a first result element containing "Exception" as a failure, and reports
 * the outcome in the label through setRis. Most successful changes redraw the list with disegna.
 */
package ixnefen;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class gestUser extends JFrame {

    /**
     * Panel whose doQuery runs every statement issued from this window.
     */
    public manage_panel pannello;
    /**
     * Listing query run again by disegna on every redraw; its first two columns are shown as
     * Nickname and Bloccato.
     */
    public String query;    

    /**
     * Builds the widgets only; the table keeps the four placeholder columns from initComponents
     * until disegna is called.
     */
    public gestUser(manage_panel parPannello,String parQuery) {
        pannello=parPannello;
        query=parQuery;
        initComponents();
        
        Container c=getContentPane();
        c.setBackground(new Color(0, 0, 102));

        setContentPane(c);
        setTitle("Gestione utenti");
        

    }
    
    public void disegna()
    {
        // Wraps this frame's table so componi fills it instead of a new tab; the helper takes its
        // table name from the panel's opened tab, which componi only uses when the result is
        // empty.
        gestTable gestore=new gestTable(pannello,tavola);               
        gestore.componi(aggiusta(pannello.doQuery(query)));
        
        // Widths are set after componi, which has just given every column 150 px.
        tavola.getColumnModel().getColumn(0).setPreferredWidth(150); 
        tavola.getColumnModel().getColumn(1).setPreferredWidth(61);   
        // Header values are replaced on the column model, so the titles from the result change on
        // screen but not in the table model.
        tavola.getColumnModel().getColumn(0).setHeaderValue("Nickname"); 
        tavola.getColumnModel().getColumn(1).setHeaderValue("Bloccato"); 
        
    }
     
    /**
     * Sets the label text; callers pass "<html><CENTER>" strings to get two centred lines.
     */
    public void setRis(String s)
    {
        ris.setText(s);
    }
    
    /**
     * Rewrites the array in place, turning each element that is exactly "0" into "NO" and each "1"
     * into "SI", then returns the same array; every element must be non-null, because equals is
     * called on each one.
     */
    public String[] aggiusta(String[] vet)
    {
        int l=vet.length;
        for (int i=0;i<l;i++)
        {
            if(vet[i].equals("0"))
                vet[i]="NO";
            else
                if(vet[i].equals("1"))
                    vet[i]="SI";
                
        }
        return vet;
    }
       
    /**
     * Creates the widgets: a table 215 px wide on the left, a column of equal-width buttons on the
     * right, and the result label beneath them. From top to bottom the buttons are Crea, Cambia
     * PSSW, Elimina, Blocca, Sblocca and Prezzo, followed by a 45 px gap and the label.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        tavola = new JTable();
        b_crea = new JButton();
        b_pass = new JButton();
        b_blocca = new JButton();
        b_sblocca = new JButton();
        p_prezzo = new JButton();
        ris = new JLabel();
        del_user = new JButton();

        // Closing disposes only this frame.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBackground(new Color(0, 0, 102));
        setName("Gestione utenti"); // NOI18N
        setResizable(false);

        // Placeholder model, replaced by the first call to disegna.
        tavola.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(tavola);

        b_crea.setBackground(new Color(0, 0, 102));
        b_crea.setForeground(new Color(255, 255, 255));
        b_crea.setText("Crea");
        // Handlers are attached to mouseClicked rather than to an ActionListener, so only a mouse
        // click triggers them.
        b_crea.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                b_creaMouseClicked(evt);
            }
        });

        b_pass.setBackground(new Color(0, 0, 102));
        b_pass.setForeground(new Color(255, 255, 255));
        b_pass.setText("Cambia PSSW");
        b_pass.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                b_passMouseClicked(evt);
            }
        });

        b_blocca.setBackground(new Color(0, 0, 102));
        b_blocca.setForeground(new Color(255, 255, 255));
        b_blocca.setText("Blocca");
        b_blocca.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                b_bloccaMouseClicked(evt);
            }
        });

        b_sblocca.setBackground(new Color(0, 0, 102));
        b_sblocca.setForeground(new Color(255, 255, 255));
        b_sblocca.setText("Sblocca");
        b_sblocca.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                b_sbloccaMouseClicked(evt);
            }
        });

        p_prezzo.setBackground(new Color(0, 0, 102));
        p_prezzo.setForeground(new Color(255, 255, 255));
        p_prezzo.setText("Prezzo");
        p_prezzo.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                p_prezzoMouseClicked(evt);
            }
        });

        ris.setForeground(new Color(255, 255, 255));
        ris.setHorizontalAlignment(SwingConstants.CENTER);

        del_user.setBackground(new Color(0, 0, 102));
        del_user.setForeground(new Color(255, 255, 255));
        del_user.setText("Elimina");
        del_user.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                del_userMouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(p_prezzo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, b_crea, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, b_pass, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, b_blocca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, b_sblocca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(del_user, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(ris, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
                .add(0, 8, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(b_crea)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(b_pass)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(del_user)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(b_blocca)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(b_sblocca)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(p_prezzo)
                .add(45, 45, 45)
                .add(ris, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack sizes the non-resizable frame to the layout's preferred sizes.
        pack();
    }

    /**
     * Asks for nick, username and password in turn; cancelling any dialog returns null and stops
     * before any query. The three inputs are escaped and quoted, while the other four values of
     * the new row are fixed constants.
     */
    private void b_creaMouseClicked(MouseEvent evt) {
        String new_nick=JOptionPane.showInputDialog("Nick:");
       
        if(new_nick!=null)
        {
            String new_user=JOptionPane.showInputDialog("Username:");
            if(new_user!= null)
            {
                String new_pass=JOptionPane.showInputDialog("Password:");
                if(new_pass!=null)
                {
                    String q="INSERT INTO utenti VALUES (0, '"+escapeLiteral(new_nick)+"', '" + escapeLiteral(new_user) + "', '" + escapeLiteral(new_pass) + "', 0, 0, 100)";
                    String[] ris=pannello.doQuery(q);
                    // Success means no "Exception" in the first result element, and the list is
                    // then redrawn.
                    if((ris[0].indexOf("Exception")==-1))
                    {
                        setRis("<html><CENTER>"+new_user+"<br>"+"[utente aggiunto]");
                        disegna();
                    }
                    else
                        setRis("Errore inserimento.");
                       
                }
            }
        }
            
    }

    /**
     * Sets a new password for the nick of the selected row; nothing happens without a selection or
     * when the dialog is cancelled, and no redraw follows.
     */
    private void b_passMouseClicked(MouseEvent evt) {
        int clicked=tavola.getSelectedRow();
        if(clicked!=-1)
        {           
            String new_pass=JOptionPane.showInputDialog("Nuova passoword:");
            if(new_pass!=null)
            {
                String q = "UPDATE utenti SET pass = '"+escapeLiteral(new_pass)+"' WHERE nick = '"+escapeLiteral(String.valueOf(tavola.getModel().getValueAt(clicked, 0)))+"'";
                String[] ris=pannello.doQuery(q);
                System.out.println("query=" + q);
                System.out.println("ris[0]=" + ris[0]);
                if(ris[0].indexOf("Exception")==-1)
                    setRis("<html><CENTER>"+tavola.getModel().getValueAt(clicked, 0)+"<br>"+"[Pswd aggiornata]");
                   
                else
                    setRis("Errore");
            }           
            
        }        
    }

    /**
     * Sets bloccato to 1 for the nick of the selected row, then redraws the list.
     */
    private void b_bloccaMouseClicked(MouseEvent evt) {
        int clicked=tavola.getSelectedRow();
        if(clicked!=-1)
        {
            String q="UPDATE utenti SET bloccato = 1 WHERE nick = '"+escapeLiteral(String.valueOf(tavola.getModel().getValueAt(clicked, 0)))+"'";
            String[] ris=pannello.doQuery(q);
            if(ris[0].indexOf("Exception")==-1)
            {
                setRis("<html><CENTER>"+tavola.getModel().getValueAt(clicked, 0)+"<br>"+"[utente bloccato]");
                disegna();
            }
            else
                setRis("Errore");
         
            
        }
        
    }

    /**
     * Works like blocking but sets bloccato back to 0.
     */
    private void b_sbloccaMouseClicked(MouseEvent evt) {
        int clicked=tavola.getSelectedRow();
        if(clicked!=-1)
        {
            String q="UPDATE utenti SET bloccato = 0 WHERE nick = '"+escapeLiteral(String.valueOf(tavola.getModel().getValueAt(clicked, 0)))+"'";
            String[] ris=pannello.doQuery(q);
            if(ris[0].indexOf("Exception")==-1)
            {
                setRis("<html><CENTER>"+tavola.getModel().getValueAt(clicked, 0)+"<br>"+"[utente sbloccato]");
                disegna();
            }    
            else
                setRis("Errore");
            
        }
    }

    /**
     * Sets a new prezzo for the selected nick; the input goes through BigDecimal, so only a number
     * reaches the statement, where it is left unquoted.
     */
    private void p_prezzoMouseClicked(MouseEvent evt) {

        int clicked=tavola.getSelectedRow();
        if(clicked!=-1)
        {
            String new_prezzo=JOptionPane.showInputDialog("Nuova perc. prezzo:");
            if(new_prezzo!=null)
            {
                String prezzo;
                try
                {
                    // Input is trimmed and rewritten without an exponent, e.g. " 1E+1 " becomes
                    // "10"; text that is not a number stops here with "Errore" and no query.
                    prezzo=new BigDecimal(new_prezzo.trim()).toPlainString();
                }
                catch(NumberFormatException e)
                {
                    setRis("Errore");
                    return;
                }
                String q = "UPDATE utenti SET prezzo = "+prezzo+" WHERE nick = '"+escapeLiteral(String.valueOf(tavola.getModel().getValueAt(clicked, 0)))+"'";
                String[] ris=pannello.doQuery(q);            
                if(ris[0].indexOf("Exception")==-1)
                {
                    setRis("<html><CENTER>"+tavola.getModel().getValueAt(clicked, 0)+"<br>"+"[prezzo modif.]");                   
                    disegna();
                }
                else
                    setRis("Errore");
            }
        }        
        
    }

    private void del_userMouseClicked(MouseEvent evt) {
        int clicked=tavola.getSelectedRow();
        if(clicked!=-1)
        {
            // Deletes by nick, removing at most one row because of LIMIT 1, then redraws the list.
            String q="DELETE FROM utenti WHERE nick = '"+escapeLiteral(String.valueOf(tavola.getModel().getValueAt(clicked, 0)))+"' LIMIT 1";
            String[] ris=pannello.doQuery(q);
            if(ris[0].indexOf("Exception")==-1)
            {
                setRis("<html><CENTER>"+tavola.getModel().getValueAt(clicked, 0)+"<br>"+"[user eliminato]");
                disegna();
            }    
            else                
                setRis("Errore");
            
        }
        
    }

    
      public static void main(String args[]) {
          
    }

    /**
     * Backslashes are escaped first and quotes second, so the backslash added for a quote is not
     * itself doubled; e.g. O'Neil becomes O\'Neil.
     */
    private static String escapeLiteral(String s)
    {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

 
    private JButton b_blocca;
    private JButton b_crea;
    private JButton b_pass;
    private JButton b_sblocca;
    private JButton del_user;
    private JScrollPane jScrollPane1;
    private JButton p_prezzo;
    private JLabel ris;
    /**
     * Created by initComponents and handed to gestTable by disegna, which fills it from the
     * listing query.
     */
    private JTable tavola;
    
}

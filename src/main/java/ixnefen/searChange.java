/*
 * Opens a small window for finding a single row of a table by one column and editing that row in
 * place. The column selector and the editable search box build queries that run through the
 * panel's doQuery. Each typed key fetches up to five prefix matches into the box's list. Enter, or
 * picking a list entry, fetches the exact row and copies its values into one text field per
 * column, keeping a copy in old_data. The Aggiorna button is enabled only after such a load; it
 * sends an UPDATE that matches the row by all its old values, then refreshes the panel tab that
 * was selected when this object was built. componi must run before pulisciAree or getValues, since
 * they read fields it creates.
 */
package ixnefen;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;

public class searChange {

    private TableModel m;                      //Il Modello della tabella di partenza;
    private JTextField[] aree_inserimento;     //Le Aree di Inserimento;
    private JLabel[] nomi_colonne;             //I Nomi delle Colonne;
    private manage_panel pannello;             //Pannello della Tabella Corrente;
    private String nome_tabella;               //Il Nome della Tabella Corrente;
    private JLabel comunicazioni;              //Messaggi di feedback sull'operazione compiuta;
    
    /**
     * Captured once in the constructor, so a successful update refreshes this tab even if another
     * tab has since been selected.
     */
    private int n_tab_aperto;                  //Numero delle Tabella Aperto dal Pannello di Controllo;
    private JComboBox lista_colonne;           //La Lista di selettori delle colonne;
    private JComboBox searcher;                //Il Cercatore di Record;
    private DefaultComboBoxModel modello_search;//Il modello da aggiornare per le opzioni di ricerca della tabella;
    /**
     * Filled when a row is loaded and rewritten after each successful update; the UPDATE's WHERE
     * clause is built from it.
     */
    private String[] old_data;                 //Il Vecchio contenuto dei Fields;
    /**
     * Set false while the key listener hides the popup itself, so the popup-closing handler skips
     * its exact lookup for that close.
     */
    private boolean enabled = true;            //Può cambiare la visibilità della Popup??;
    private JButton modifica;                  //Il Bottone Modifica;
    
    //Costruttore. Inizializza le variabili dell'istanza con quelle passate, 
    //prendendo i dati riguardo la tabella di cui è il summary;
    public searChange(String par_nome_tabella, TableModel parM, manage_panel parPannello){
        m = parM;
        pannello = parPannello;
        nome_tabella = par_nome_tabella;
        n_tab_aperto = parPannello.jTabbedPane1.getSelectedIndex();
    }
    
    //Prepara il Layout di tutti i componenti; Poi rende visibile il frame;
    public void componi(){
    //Dichiarazioni Dei COmponenti e Prime Inizializzazioni;
        JFrame f = new JFrame("Quick Search&Update");
        f.setResizable(false);
        comunicazioni = new JLabel("");
        comunicazioni.setForeground(Color.white);
        Container con = f.getContentPane();
        con.setBackground(new Color(0, 0, 102));
        f.setContentPane(con);
        // Closing disposes only this window, not the panel that opened it.
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        int nC = m.getColumnCount();
        int width = 350;
        int height = ((nC + 1) * 50);
        f.setBounds(0, 0, width, height);
        // One grid row holds the selector and the search box, one row per column holds its label
        // and field, and the last row holds the message and the button, hence nC + 2 rows; e.g. 4
        // columns give 6 rows and a height of (4+1)*50 = 250 pixels.
        f.setLayout(new GridLayout(nC + 2, 2));
        
        //Centra il frame;
        centra.centraFrame(f);
        
        lista_colonne = new JComboBox();
        // The selector shows names with the type suffix stripped, so the selected item can go
        // straight into the queries' WHERE clause.
        DefaultComboBoxModel modello_colonne = riempiModelloColonne(m);
        lista_colonne.setModel(modello_colonne);
        f.add(lista_colonne);
        
        searcher = new JComboBox();
        searcher.setEditable(true);
        searcher.getEditor().getEditorComponent().setIgnoreRepaint(false);
        modello_search = new DefaultComboBoxModel();
        searcher.setModel(modello_search);
        searcher.addPopupMenuListener(new PopupMenuListener() {
            
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Runs whenever the list closes, including after a click on an entry; it skips an
                // empty list, the no-result placeholder, and closes made by the key listener
                // (enabled false), then looks up the editor text exactly.
                if(((modello_search.getElementAt(0)==null)==false)&&((modello_search.getElementAt(0).equals("(nessun risultato)"))==false)
                        &&(enabled)){
                    String query = "SELECT * FROM " + nome_tabella + " WHERE " + lista_colonne.getSelectedItem() + " = '" + escapeApici(searcher.getEditor().getItem())+"'";
                    String[] ris = pannello.doQuery(query);
                    if(ris[0]!=null){
                        // ris[0] is read as the column count n, and row values start after n
                        // further entries, n per row; e.g. n = 3 and length 10 give (10-1-3)/3 = 2
                        // rows.
                        int nR = (ris.length-1-Integer.parseInt(ris[0]))/Integer.parseInt(ris[0]);
                        if(nR==1){
                            int l = ris.length;
                            int k = 0;
                            old_data = new String[m.getColumnCount()];
                            // Copies the row into the fields in column order, and old_data keeps
                            // the same values for the WHERE clause of a later update.
                            for(int i=Integer.parseInt(ris[0])+1;i<l;i++){
                                aree_inserimento[k].setText(ris[i]);
                                old_data[k] = ris[i];
                                System.out.println("old_data[k]="+old_data[k]);
                                k++;
                            }
                            modifica.setEnabled(true);
                        }
                        else{comunicazioni.setText("Dato non univoco.");}
                    }
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
        // Listens on the editor's text component, where the typing happens, and acts on key
        // release, so the editor already holds the new text.
        searcher.getEditor().getEditorComponent().addKeyListener(new KeyListener(){

            @Override
            public void keyTyped(KeyEvent e) {}

            @Override
            public void keyPressed(KeyEvent e) {}

            @Override
            public void keyReleased(KeyEvent e) {
                if(e.getKeyCode()==KeyEvent.VK_ENTER){
                    // When exactly one suggestion is listed, Enter takes it as the search value,
                    // completing a typed prefix.
                    if(searcher.getModel().getSize()==1){searcher.getEditor().setItem(searcher.getModel().getElementAt(0));}
                    String query = "SELECT * FROM " + nome_tabella + " WHERE " + lista_colonne.getSelectedItem() + " = '" + escapeApici(searcher.getEditor().getItem())+"'";
                    String[] ris = pannello.doQuery(query);
                    // A null first entry means the exact lookup found no row.
                    if(ris[0]==null){
                        comunicazioni.setText("Dato non trovato.");
                        pulisciAree();
                        modifica.setEnabled(false);
                    }
                    else{
                        int nR = (ris.length-1-Integer.parseInt(ris[0]))/Integer.parseInt(ris[0]);
                        // Several matches clear the fields and disable the button, so values from
                        // an earlier row cannot be saved against this search.
                        if(nR>1){
                            comunicazioni.setText("Dato non univoco.");
                            pulisciAree();
                            modifica.setEnabled(false);
                        }
                        else{
                            int l = ris.length;
                            int k = 0;
                            old_data = new String[m.getColumnCount()];
                            for(int i=Integer.parseInt(ris[0])+1;i<l;i++){
                                aree_inserimento[k].setText(ris[i]);
                                old_data[k] = ris[i];
                                k++;
                            }
                            modifica.setEnabled(true);
                        }
                    }
                }
                
                else if(searcher.getEditor().getItem().equals("")){
                            enabled = false;
                            searcher.setPopupVisible(false); 
                            enabled = true;
                        }
                else{
                        enabled = false;
                        searcher.setPopupVisible(false); 
                        enabled = true;
                        // Prefix search on the selected column; e.g. typing Ro asks for up to five
                        // values matching LIKE 'Ro%'.
                        String query = "SELECT " + lista_colonne.getSelectedItem() + " FROM " + nome_tabella + " WHERE " + lista_colonne.getSelectedItem() + " LIKE '" + escapeApici(searcher.getEditor().getItem())+"%' LIMIT 0, 5";
                        String[] ris = pannello.doQuery(query);
                        // The typed text is saved before the model is emptied and refilled, then
                        // restored, because changing the model can replace the editor's text.
                        String prev = (String)searcher.getEditor().getItem();
                        modello_search.removeAllElements();
                        // Placeholder entry, which the popup-closing handler recognises and
                        // ignores.
                        if(ris[0]==null){modello_search.insertElementAt("(nessun risultato)", 0);}
                        else{modello_search = riempiModello(modello_search, ris);}
                        searcher.setPopupVisible(true); 
                        searcher.getEditor().setItem(prev);
                }
            }
            
        });
        f.add(searcher);
        
        aree_inserimento = new JTextField[nC];
        nomi_colonne = new JLabel[nC];
        for(int i=0;i<nC;i++){
            nomi_colonne[i] = new JLabel(m.getColumnName(i));
            nomi_colonne[i].setHorizontalAlignment(SwingConstants.CENTER);
            nomi_colonne[i].setForeground(Color.white);
            f.add(nomi_colonne[i]);
            aree_inserimento[i] = new JTextField();
            aree_inserimento[i].addKeyListener(new KeyListener(){
                
                @Override
                public void keyTyped(KeyEvent e) {}

                @Override
                public void keyPressed(KeyEvent e) {}

                @Override
                public void keyReleased(KeyEvent e) {
                    // Any key other than Enter in any field turns every field white again,
                    // clearing the green or red result of the last update.
                    int nC = m.getColumnCount();
                    if(e.getKeyCode()!=KeyEvent.VK_ENTER){
                        for(int i=0;i<nC;i++){
                            aree_inserimento[i].setBackground(Color.white);
                        }
                    }
                }

            });
            f.add(aree_inserimento[i]);
        }
        
        ImageIcon icona = new ImageIcon(getClass().getResource("/save.png"));
        modifica = new JButton("Aggiorna",icona);
        modifica.addMouseListener(new MouseListener(){

            @Override
            public void mouseClicked(MouseEvent e) {
                //Preparazione della Update;
                if(modifica.isEnabled()){
                    String testa = "UPDATE " + nome_tabella + " SET ";
                    String coda = "WHERE ";
                    int nC = m.getColumnCount();
                    Color colore;
                    // The values go as parameters: the new ones for SET, then the old ones for WHERE;
                    List<Object> valori = new ArrayList<Object>();
                    List<Object> vecchi = new ArrayList<Object>();
                    for(int i=0;i<nC;i++){
                        // Labels look like "name [type]": the name ends one character before the
                        // bracket and the type keeps it, e.g. "age [int]" gives "age" and "[int]".
                        String colonna = nomi_colonne[i].getText().substring(0, nomi_colonne[i].getText().indexOf("[")-1);
                        String tipo = nomi_colonne[i].getText().substring(nomi_colonne[i].getText().indexOf("["));
                        testa+= colonna + " = ?";
                        valori.add(valore(aree_inserimento[i].getText(), tipo));
                        // The WHERE clause matches every column against the values loaded earlier,
                        // not only a key; a NULL one only matches with IS NULL;
                        Object vecchio = valore(old_data[i], tipo);
                        // A null old value adds no parameter, so the vecchi list holds only the
                        // non-null old values.
                        if(vecchio==null){
                            coda+= colonna + " IS NULL";
                        }
                        else{
                            coda+= colonna + " = ?";
                            vecchi.add(vecchio);
                        }
                        if((nC-1)!=i){
                            testa +=", ";
                            coda +=" AND ";
                        }
                        else{
                            testa += " ";
                        }
                    }
                    // Parameters follow placeholder order, first every new value for SET, then the
                    // non-null old values for WHERE; e.g. columns a, b with b empty in old_data
                    // give "UPDATE t SET a = ?, b = ? WHERE a = ? AND b IS NULL" and three
                    // parameters.
                    valori.addAll(vecchi);
                    String[] ris = pannello.doQuery(testa + coda, valori.toArray());
                    pannello.addHistory(testa + coda);
                    // A first result entry containing "Exception" counts as failure; anything else
                    // counts as success.
                    if(ris[0].indexOf("Exception")==-1){
                        colore = Color.GREEN;
                        comunicazioni.setText("Aggiornamento riuscito.");
                        pannello.setRis(nome_tabella + "[tabella] aggiornata.");
                        pannello.refreshAt(n_tab_aperto);
                        for(int i=0;i<nC;i++){
                            // The fields now hold the stored row, so their texts become the old
                            // values that a following update must match.
                            old_data[i] = aree_inserimento[i].getText();
                            System.out.println("old_data[i]= "+old_data[i]);
                        }
                        // Suggestions are dropped, since they may list values that the update has
                        // replaced.
                        modello_search.removeAllElements();
                    }
                    else{
                            pannello.setRis("Aggiornamento della tabella fallito.");
                            comunicazioni.setText("Aggiornamento fallito.");
                            colore=Color.RED;
                        }
                    // Every field shows the outcome colour until the next non-Enter key in any
                    // field.
                    for(int i=0;i<nC;i++){
                        aree_inserimento[i].setBackground(colore);
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {}

            @Override
            public void mouseReleased(MouseEvent e) {}

            @Override
            public void mouseEntered(MouseEvent e) {
                // The hover border appears only while the button is enabled.
                if(modifica.isEnabled()){
                    modifica.setBorderPainted(true);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if(modifica.isEnabled()){
                    modifica.setBorderPainted(false);
                }
            }
            
        });
        // Disabled until a single row is loaded, so a click never builds an UPDATE before old_data
        // is filled.
        modifica.setEnabled(false);
        comunicazioni.setHorizontalAlignment(SwingConstants.CENTER);
        f.add(comunicazioni);
        modifica.setBackground(null);
        modifica.setBorderPainted(false);
        modifica.setForeground(Color.WHITE);
        f.add(modifica);
        //Visualizza il frame costruito;
        f.setVisible(true);
    }
    
    //Raddoppia gli apici (e i backslash) di un valore da inserire tra apici nella query;
    private String escapeApici(Object valore){
        // Backslashes and single quotes are both doubled, e.g. a'b\c becomes a''b\\c;
        // String.valueOf turns a null argument into the text null.
        return String.valueOf(valore).replace("\\", "\\\\").replace("'", "''");
    }
    
    //Il valore di un campo per il parametro della sua colonna: "null" (in ogni forma) e un campo
    //numerico vuoto diventano NULL, un numero in una colonna numerica va come numero;
    private Object valore(String testo, String tipo){
        // "NULL" in any letter case gives NULL for every column, "" gives NULL only for a numeric
        // type and stays an empty string otherwise, "12.5" in a [decimal] column becomes a
        // BigDecimal, and non-numeric text in a numeric column is passed as text.
        if(testo.toLowerCase().equals("null") || (testo.equals("") && !needApici(tipo))){
            return null;
        }
        if(!needApici(tipo)){
            try{
                return new BigDecimal(testo);
            }catch(NumberFormatException e){}
        }
        return testo;
    }
    
    //Riempie il Modello di Default delle Opzioni di Ricerca;
    public DefaultComboBoxModel riempiModello(DefaultComboBoxModel m, String[] ris){
        int l = ris.length;
        // Skips ris[0] and the n entries after it; every remaining entry becomes one list item,
        // added to the model passed in, which is also returned.
        for(int i=Integer.parseInt(ris[0])+1;i<l;i++){
            m.addElement(ris[i]);
        }
        return m;
    }
    
    //Costruisce una stringa di valori per il DB, leggendo le aree di inserimento;
    public String getValues(){
        // Builds a parenthesised list such as "(5,'O''Neil',null)" for columns [int], [varchar]
        // and [date] holding "5", "O'Neil" and "".
        String values = "(";
        int nC = m.getColumnCount();
        for(int i=0;i<nC;i++){
            String temp = aree_inserimento[i].getText();
            // An empty field becomes an unquoted null literal, whatever the column type.
            if((temp.equals(""))){
                temp = "null";
            }
            else if((temp.toLowerCase().equals("null"))){
                temp = temp.toLowerCase();
            }
            else{
                String tCol = nomi_colonne[i].getText().toLowerCase();
                // Keeps the "[type]" part of the label for the quoting check.
                tCol = tCol.substring(tCol.indexOf("[")); 
                if(needApici(tCol)){temp = "'"+ escapeApici(temp) + "'";}
            }
            if(i==nC-1){
                values+= temp + ")";
            }
            else{
                values+= temp + ",";
            }
        }
        return values;
    }
    
    //Si occupa di ottenere il nome delle colonne e mostrarle nel selettore,
    //preparando il Modello per il selettore;
    public DefaultComboBoxModel riempiModelloColonne(TableModel m){
        DefaultComboBoxModel listModel = new DefaultComboBoxModel();
        int nC = m.getColumnCount();
        for(int i=0;i<nC;i++){
            String colonna = m.getColumnName(i);
            // Cuts the name one character before the bracket, e.g. "id [int]" becomes "id".
            colonna = colonna.substring(0, colonna.indexOf("[")-1);
            listModel.addElement(colonna);
        }
        return listModel;
    }
    
    //Verifica se il Tipo della colonna ha bisogno di apici nella query (INT, BIT, FLOAT, etc.);
    public boolean needApici(String tCol){
        tCol = tCol.toLowerCase();
        // Matching is by substring, so [bigint], [tinyint] and [bit] count as numeric and go
        // unquoted; every other type is quoted.
        if((tCol.indexOf("int")!=-1)||(tCol.indexOf("bit")!=-1)||(tCol.indexOf("float")!=-1)||
           (tCol.indexOf("double")!=-1)||(tCol.indexOf("decimal")!=-1)){
            return false;
        }
        else{
            return true;
        }
    }
    
    //Svuota tutti i Campi di Inserimento (aree_inserimento);
    public void pulisciAree(){
        // Only the fields are emptied; old_data keeps the last loaded row.
        int nC = m.getColumnCount();
        for(int i=0;i<nC;i++){
            aree_inserimento[i].setText("");
        }
    }
}

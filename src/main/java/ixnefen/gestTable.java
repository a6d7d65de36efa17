/*
 * Loads every table of the current database into its own JTable tab and lets a selected row be
 * edited in place and written back with an UPDATE. run drives the load: it lists the tables,
 * counts and fetches up to 250 rows of each, and hands each result array to componi, which builds
 * the model through setTitle, setCells and setData. Result arrays from pannello.doQuery are read
 * as index 0 holding the column count, then that many titles, then the cell values row by row.
 * Editing depends on getOldData snapshotting a row (prec, coda, old_data) before it changes, so
 * the Enter handler can match the old row in its WHERE clause and restore it if the update fails.
 */
package ixnefen;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Classe per la costruzione di pannelli
 */
public class gestTable implements Runnable {
    
    private manage_panel pannello;
    /**
     * Table that componi fills; run replaces it with a new JTable for each database table, so
     * after run it refers to the last one built.
     */
    private JTable tavola;
    private String[] vet;
    /**
     * Scratch array for the "column = value" terms that getOldData builds.
     */
    private String[] dati;
    
    /**
     * Row index last snapshotted by getOldData; -1 means no snapshot, so the next click or key
     * press on any row takes a fresh one.
     */
    private int prec=-1;
    /**
     * Table name used by the information_schema lookups in componi and as the UPDATE target; set
     * from the opened tab at construction, for each table in run, and again on Enter.
     */
    private String n_tabella;
    private int row_selected;
    /**
     * WHERE clause built from the snapshotted values, e.g. " WHERE id = 5 AND nome = 'Ada'", and
     * appended to the UPDATE.
     */
    private String coda;
    /**
     * Raw cell values of the snapshotted row, written back into the model when the UPDATE reports
     * an exception.
     */
    private String[] old_data;
    
    private String[] ris=null;
    private int n_tab_aperto;
    
    
    /**
     * Wraps an existing table, as gestUser does, so componi fills tavola directly.
     */
    public gestTable(manage_panel parPannello,JTable parTavola)
    {
        pannello=parPannello;
        tavola=parTavola;
        n_tabella=pannello.getNTableAt(pannello.getOpenedTab());              
    }
        
    /**
     * Used when run creates its own tables; tavola stays null until run assigns it.
     */
    public gestTable(manage_panel parPannello)
    {
        pannello=parPannello;
        
        n_tabella=pannello.getNTableAt(pannello.getOpenedTab());              
    }

    public void run()
    {
         
            pannello.setCom("Attendere mentre carico tabelle...");
            
            archivio.deleteTavola();
            System.out.println("SHOW TABLES FROM " + pannello.getDBName());
            vet=pannello.doQuery("SHOW TABLES FROM " + pannello.getDBName());            
            
            
            // Starts at 2 because index 0 holds the column count and index 1 the single column
            // title of SHOW TABLES, the layout setTitle reads, so the table names follow.
            int l=vet.length;
            for (int i=2;i<l;i++)
            {          
                n_tabella=vet[i];   
                String query="SELECT * FROM " + n_tabella;
                
                // COUNT(*) yields one column, so after the count field and the title, ris[2] holds
                // the number of rows.
                ris=pannello.doQuery("SELECT COUNT(*) FROM " + n_tabella);              
                
                int n_record=Integer.parseInt(ris[2]);
                // Only the first 250 rows are loaded; e.g. 600 rows give LIMIT 0, 250 and
                // setNumPag(2) through integer division.
                if(n_record>250)
                    query+=" LIMIT 0, 250";
                
                archivio.setNumPag(n_record/250);
                
                // A fresh JTable for each database table; componi, addTavola and addAction all act
                // on this field, so they must run in this order before the next iteration replaces
                // it.
                tavola=new JTable();                
                
                componi(pannello.doQuery(query));          
                
                archivio.addTavola(tavola);
                
                addAction();
                
                // Columns keep a fixed 150 px width with auto resize off, so the horizontal bar is
                // always shown.
                JScrollPane p=new JScrollPane(tavola,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                p.setViewportView(tavola);
                
                pannello.aggTab(p, n_tabella);
                            
            }        
      
        pannello.setCom("");
    }
    
    /**
     * Attaches the editing listeners to the current tavola. The handlers look up the table for the
     * opened tab in archivio at tab index minus 2 instead of using tavola, because later
     * iterations of run overwrite that field.
     */
    public void addAction()
    {
        tavola.getModel().addTableModelListener(new TableModelListener(){
      
            public void tableChanged(TableModelEvent e){                    
                 
            }
            
        });
        
                
        tavola.addMouseListener(new MouseListener(){

            // A click on a different row takes a new snapshot; clicking the same row again keeps
            // the snapshot taken before any edits.
            public void mouseClicked(MouseEvent e) {
                
                row_selected=archivio.getTavolaAt(pannello.getOpenedTab()-2).getSelectedRow();
                
                if(row_selected!=prec) //riga selezionata nuova
                    getOldData();
                
            }

            public void mousePressed(MouseEvent e) {
               
            }

            public void mouseReleased(MouseEvent e) {                
                              
            }

            public void mouseEntered(MouseEvent e) {
                               
            }

            public void mouseExited(MouseEvent e) {
                
                
            }
        
        });
        
        tavola.addKeyListener(new KeyListener(){
           
            public void keyReleased(KeyEvent evt) {
                                
                // Enter commits the row: every column of row_selected is written back, matched
                // against the snapshot held in coda.
                if (evt.getKeyCode()==KeyEvent.VK_ENTER ){                                   
                                        
                    n_tab_aperto=pannello.getOpenedTab();
                    // The table name comes from the opened tab, not from the value left over from
                    // run.
                    n_tabella=pannello.getNTableAt(n_tab_aperto);
                                       
                    String query="UPDATE " + n_tabella + " SET "; 
                    
                    TableModel model =archivio.getTavolaAt(n_tab_aperto-2).getModel(); 
                    int nC=model.getColumnCount();
                    
                    String[] dati_nuovi=new String[nC];
                    
                    for (int col = 0; col < nC; col++)
                    {                         
                        // Each cell is cast to String, so the model must hold only strings, as
                        // setData stores them.
                        dati_nuovi[col]=(String)model.getValueAt(row_selected, col);                                               
                        
                        String nome_colonna=(model.getColumnName(col)).toLowerCase();
                        
                        // A cell reading "null" in any case stays unquoted, so the column is set
                        // to SQL NULL.
                        if(!dati_nuovi[col].toLowerCase().equals("null"))
                        {
                            // Headers look like "name [type]", as componi builds them; the part
                            // from "[" on decides the quoting.
                            String tipo_colonna=nome_colonna.substring(nome_colonna.indexOf("["));

                            if(needApici(tipo_colonna))
                                dati_nuovi[col]="'"+escapeLiteral(dati_nuovi[col])+"'";                        

                            
                        }

                        // Drops " [type]" together with the space before "[", e.g. "nome
                        // [varchar(20)]" becomes "nome".
                        nome_colonna=nome_colonna.substring(0,nome_colonna.indexOf("[")-1);                        
                        
                        dati_nuovi[col]=nome_colonna+" = "+dati_nuovi[col];
                        query+=dati_nuovi[col]+", ";
                                                
                    } 
                    
                    // Removes the ", " left after the last term.
                    query=query.substring(0, query.length()-2);
                        
                    prec=-1; //adesso che è stata modificata non si fanno cambiamente rispetto alla riga con i nuovi dati
                    // LIMIT 1 stops a WHERE that matches duplicate rows from changing more than
                    // one of them.
                    query+=coda + " LIMIT 1";                    
                    String[] risposta=pannello.doQuery(query);
                    // Failure is recognised by the word "Exception" in the first result element;
                    // the model is then rolled back to old_data.
                    if(risposta[0].indexOf("Exception")!=-1)
                    {
                        pannello.setCom("Errore. Consultare primo tab per info.");
                        for (int c=0;c<nC;c++) //risistemo i valori vecchi
                            model.setValueAt(old_data[c], row_selected, c);
                    } 
                    else
                         pannello.setCom(risposta[0]);
                    
                    // The raw result text and the query go to the panel whether or not the update
                    // succeeded.
                    pannello.setRis(risposta[0]);
                    pannello.addHistory(query);
                    
                }
            }

            public void keyTyped(KeyEvent evt) {                             
                               
            }

            // A key press reaches this listener before the table acts on it, so the snapshot still
            // holds the row as it was before the edit; Enter is left out so that committing does
            // not take a new snapshot.
            public void keyPressed(KeyEvent evt) {         
                 
                row_selected=archivio.getTavolaAt(pannello.getOpenedTab()-2).getSelectedRow();    
                
                if ( (evt.getKeyCode()!=KeyEvent.VK_ENTER)){
                    if(row_selected!=prec) //riga selezionata nuova
                        getOldData();}
                
            }
        });
        
    }
   
    /**
     * Builds an empty model sized from the result: n = ris[0] titles taken from ris[1..n], and
     * (length - 1 - n) / n rows; e.g. n = 3 with 10 elements gives 2 rows.
     */
    public void setTitle(String[] ris)
    {
        String[] titoli=new String[Integer.parseInt(ris[0])];
        int c=0;
        for(int j=1;j<=Integer.parseInt(ris[0]);j++)
        {
            titoli[c]=ris[j];
            c++;
        }
        int nR=(ris.length-1-Integer.parseInt(ris[0]))/Integer.parseInt(ris[0]);  
        DefaultTableModel model=new DefaultTableModel(new Object[nR][Integer.parseInt(ris[0])],titoli);
        tavola.setModel(model);
        
    }
    
    /**
     * Gives the first nCells columns a preferred width of 150 px; nCells must not exceed the
     * column count.
     */
    public void setCells(int nCells)
    {
        for (int i=0;i<nCells;i++)
            tavola.getColumnModel().getColumn(i).setPreferredWidth(150); 
        
    }
    
    /**
     * Copies values row by row starting at index n + 1 and wraps to the next row when c reaches n;
     * e.g. with n = 2, ris[3] and ris[4] fill row 0 and ris[5] starts row 1.
     */
    public void setData(String[] ris)
    {
        int j=Integer.parseInt(ris[0])+1;
        int r=0;
        int c=0;
        int l=ris.length;
        while(j<l)
        {
         
            tavola.setValueAt(ris[j], r, c);
            c++;
            if(c%Integer.parseInt(ris[0])==0) //riga piena
            {
                r++;
                c=0;
            }
            
            
            j++;
        }
    }
    
    /**
     * Renders a doQuery result into tavola. A null ris[0] is taken as an empty result, and a
     * header plus one placeholder row is rebuilt from information_schema instead.
     */
    public void componi(String[] ris)
    {        
        if(ris[0]==null) // nessuna intestazione: ricavo le colonne da information_schema
        {
            String[] temp=pannello.doQuery("SELECT column_name from information_schema.columns where table_schema=DATABASE() and table_name='"+ escapeLiteral(n_tabella)+"'; ");
            
            // temp holds the count, a title, then one name per column, so with a count of 1 there
            // are N = temp.length - 2 names; the new array has N header slots and N cell slots,
            // e.g. 3 columns give length 7 and ris[0] = "3".
            ris=new String[2*(temp.length-1-Integer.parseInt(temp[0]))/Integer.parseInt(temp[0])+1]; //campi doppi per aggiungervi la classe
          
            ris[0]=String.valueOf((temp.length-1-Integer.parseInt(temp[0]))/Integer.parseInt(temp[0])); //con classi
          
            
            // Copies the N names into ris[1..N]; the cell slots stay null, and the first of them
            // ends the next loop.
            System.arraycopy(temp,2,ris,1,temp.length-2);            
            
            int i=1;
            while(ris[i]!=null)
            {               
               temp=pannello.doQuery("SELECT column_type FROM information_schema.columns WHERE column_name =  '"+escapeLiteral(ris[i])+"' AND table_name =  '"+escapeLiteral(n_tabella)+"' AND table_schema = DATABASE()");                               
                // Appends the column type so headers read "name [type]", the form the edit
                // handlers split at "[".
                ris[i]+=" [" + temp[2] + "]";
                i++;
            
            } 
            // Fills the null cell slots from the end with "(vuota)", which gives one placeholder
            // row.
            int l=ris.length-1;           
            while(ris[l]==null)
            {               
                ris[l]="(vuota)";                
                l--;
            }
            
        }
            
        
        setTitle(ris); 
        
        setCells(Integer.parseInt(ris[0]));
        
        setData(ris);
        
        // Single selection, so getSelectedRow points at the one row being edited.
        tavola.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        tavola.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
    }
    
    
    public void start()
    {
             
                    
    }
    
    /**
     * Tells whether values of this column type need quotes: true when the type contains none of
     * int, bit, float, double or decimal, and also whenever it contains real, since && binds
     * before ||. E.g. "[varchar(20)]" gives true and "[int(11)]" gives false.
     */
    public boolean needApici(String tCol)
    {
        tCol=tCol.toLowerCase();
        if((tCol.indexOf("int")==-1)&&(tCol.indexOf("bit")==-1)&&(tCol.indexOf("float")==-1)&&(tCol.indexOf("double")==-1)&&(tCol.indexOf("decimal")==-1)||(tCol.indexOf("real")!=-1))
            return true; //necessita apici
        
        return false;
    }
    
    /**
     * Snapshots row_selected of the opened tab: marks it in prec, copies the raw values to
     * old_data and builds coda from "column = value" terms joined by AND, quoted as needApici
     * decides. Cells equal to "null" are left out of the WHERE. It must run before the cells
     * change, because the Enter handler finds the old row through coda.
     */
    public void getOldData()
    {           
        prec=row_selected;   
        coda=" WHERE ";               
           
        TableModel model =archivio.getTavolaAt(pannello.getOpenedTab()-2).getModel(); // tavola aperta attualmente                   
        int nC=model.getColumnCount();
        
        dati=new String[nC];
        old_data=new String[nC];
        for (int i = 0; i < nC; i++)
        {
            
               dati[i]=(String)model.getValueAt(row_selected, i);
               old_data[i]=dati[i];
               String nome_colonna=(model.getColumnName(i)).toLowerCase();
               
               if(!dati[i].toLowerCase().equals("null"))
               {
                    String tipo_colonna=nome_colonna.substring(nome_colonna.indexOf("["));

                    if(needApici(tipo_colonna))
                        dati[i]="'"+escapeLiteral(dati[i])+"'";                        


                    nome_colonna=nome_colonna.substring(0,nome_colonna.indexOf("[")-1);

                    dati[i]=nome_colonna+" = "+dati[i];

                    coda+=dati[i]+" AND ";
               }  

        }
            // Cuts off the trailing " AND " (5 characters).
            coda=coda.substring(0, coda.length()-5);
    }

    /**
     * Escapes backslashes before quotes so the backslash added for a quote is not doubled; e.g.
     * a'b becomes a\'b and a\b becomes a\\b.
     */
    private static String escapeLiteral(String s)
    {
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }
}

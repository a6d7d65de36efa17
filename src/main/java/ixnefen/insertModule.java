/*
 * Shows a one-row editable table for inserting a record into the table selected in pannello's tab
 * pane. componiTable copies the column names from the matching entry of archivio.tavole into an
 * empty one-row model. It then registers an Enter key handler. That handler builds an INSERT
 * statement with getValues, runs it through nucleo.doQuery, reports the outcome, blanks the edited
 * cell and adds the statement to the history. getValues decides on quoting from the bracketed type
 * in each column name, using needApici.
 */
package ixnefen;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class insertModule extends JFrame{
    private manage_panel pannello;
    private IxneFen nucleo;
    private String nome_tabella;
    /**
     * Position in archivio.tavole: the selected tab index minus 2.
     */
    private int index;
    private JScrollPane jScrollPane1; 
    private JTable tavola;

    public insertModule(manage_panel parPannello, IxneFen parNucleo){
        initComponents();
        pannello=parPannello;
        nucleo=parNucleo;
    }
    
    /**
     * Keeps only the column names of m and returns a new model with a single row of nulls ready
     * for typing.
     */
    public DefaultTableModel configuraModel(TableModel m)
    {
        int nC=m.getColumnCount();
        String titoli[] =new String[nC];
        for(int i=0;i<nC;i++)
        {
            titoli[i]=m.getColumnName(i);
        }
        
        //Creo un DefaultTableModel con una riga vuota e i nomi delle colonne di m
        DefaultTableModel model=new DefaultTableModel(new Object[1][nC] , titoli);
        //Restituisco l'Oggeto Creato e puntato da model.
        return model;
    }
    
    /**
     * The four-column placeholder model is replaced in componiTable; APPLICATION_EXCLUDE keeps
     * this frame usable while an application-modal dialog is open.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane(); //Scroll
        tavola = new JTable();            //Table 
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setResizable(false);
        tavola.setModel(new DefaultTableModel(new Object [][] { {null, null, null, null} }, new String [] { "Title 1", "Title 2", "Title 3", "Title 4"  }));
        jScrollPane1.setViewportView(tavola);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 432, Short.MAX_VALUE));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE));
        pack();
    }
    
    //Metodo che prende le colonne della tabella selezionata e prepara la riga di inserimento; con Invio esegue l'INSERT
    public void componiTable(){
        nome_tabella=pannello.jTabbedPane1.getTitleAt(pannello.jTabbedPane1.getSelectedIndex());
        // Tables start at tab 2, so tab 2 maps to archivio.tavole[0].
        index=pannello.jTabbedPane1.getSelectedIndex()-2;
        TableModel m=archivio.tavole[index].getModel();
        m=this.configuraModel(m);
        tavola.setModel(m);
        
        tavola.addKeyListener(new KeyListener(){
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode()==KeyEvent.VK_ENTER){
                    // Always reads row 0, the only row of the model built by configuraModel.
                    String insert="INSERT INTO " + nome_tabella + " VALUES " + getValues(0,tavola);
                    String ris[]=nucleo.doQuery(insert);
                    // A failure is detected only by the text "Exception" in the first result
                    // element; tab 0 is then selected, since the message points to the Logger tab.
                    if (ris[0].indexOf("Exception")!=-1){
                        nucleo.setRis(ris[0]);
                        pannello.jTabbedPane1.setSelectedIndex(0);
                        pannello.setCom("Errore nell' inserimento. Controllare tab Logger per maggiorni info.");
                    }
                    else
                        nucleo.setCom(ris[0]);
                    // Blanks only the cell in the selected column; the other values stay for the
                    // next insert.
                    tavola.getModel().setValueAt("",0, tavola.getSelectedColumn());
                    // The statement is added to the history whether or not it succeeded.
                    pannello.addHistory(insert);
                }
                
            }

            @Override
            public void keyTyped(KeyEvent evt) {
                
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                
            }
            
        });
        
        this.setTitle(nome_tabella);
        
    }
    
    //Metodo che prende i valori presenti nella riga nR della JTable e li compone nella lista VALUES; i valori non numerici vengono racchiusi tra apici
    public String getValues(int nR, JTable tavola){
        String values="(";
        int nC=tavola.getModel().getColumnCount();
        System.out.println("nR="+nR);
        for (int i=0; i<nC; i++){
            String temp=(String)tavola.getModel().getValueAt(nR, i);
            if (temp==null || temp.isEmpty())
                temp="null";
            else if (temp.toLowerCase().equals("null"))
                    temp=temp.toLowerCase();
            else{
                String tCol=tavola.getColumnName(i).toLowerCase();
                // A non-empty value needs a column name containing "[", because indexOf returns -1
                // otherwise and substring throws.
                tCol=tCol.substring (tCol.indexOf("["));
                if (this.needApici(tCol))
                    temp="'" + temp.replace("'", "''") + "'";
            }
            if (i==nC-1)
                values=values+temp+")";
            else
                values=values + temp + ",";
        }
        return values;
    }
    
    // Vero se il tipo della colonna non e' numerico
    public boolean needApici(String tCol){
        // Matches substrings, so tinyint and bigint count as numeric, while real, year, boolean
        // and char get quoted.
        if (tCol.indexOf("int")==-1 && tCol.indexOf("bit")==-1 && tCol.indexOf("float")==-1 && tCol.indexOf("double")==-1 && tCol.indexOf("decimal")==-1)
            return true;
        else
            return false;
    }

    public static void main(String args[]) {
  
    }
    
  
}

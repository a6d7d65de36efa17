/*
 * Reads one sheet of a spreadsheet through gestExcel and asks the user, in a modal dialog, for an
 * SQL type for each header column. The result is one flat string array. getData first calls
 * getTitoli to collect the row-0 headers and stores their count in nC. It then calls getType,
 * which sizes its arrays from nC and blocks until Ok or Annulla sets err. Only when err is 0 are
 * the data rows read. The result holds the column count at index 0, then the nC typed titles, then
 * the cells row by row.
 */
package ixnefen;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class getFromXLS {
    private String path;
    private gestExcel xls;
    /**
     * Sheet index, turned into a sheet name through getSheetNameAt on every cell read.
     */
    private int pagina;
    /**
     * Labels shown in every combo box; the Ok handler maps each label to the bracketed SQL type
     * appended to the column name.
     */
    private String tipi[]={"INTERO PICCOLO", "INTERO GRANDE", "DECIMALE", "REALE", "DOUBLE", "STRINGA", "CARATTERE", "ANNO", "BOOLEANO"};
    /**
     * Outcome of the dialog: -1 until Ok sets it to 0, and Annulla puts it back to -1; getData
     * reads it after getType returns.
     */
    private int err;
    /**
     * Modal dialog; both buttons dispose it, which lets setVisible in getType return.
     */
    private JDialog fd;
    /**
     * Column count from the header row; it must be set before getType runs, because getType sizes
     * nomi_colonne, lista_tipi and titoli_tipi from it.
     */
    private int nC;
    private String titoli_tipi[];
    private JLabel nomi_colonne[];
    private JComboBox lista_tipi[];
    private JFrame f;
    private manage_panel pannello;
    
    public getFromXLS(String parPath, int parPagina, manage_panel parPannello){
        this.path=parPath;
        xls=new gestExcel(path);
        this.pagina=parPagina;
        // Starting at -1 means the result counts as cancelled unless Ok is pressed.
        this.err=-1;
        this.pannello=parPannello;
    }
    
    /**
     * Example: headers A and B, with one data row holding 5.0 and "x", give {"2", "A [..]", "B
     * [..]", "5", "x"}; on cancel the result is {"-1", message}.
     */
    public String[] getData(){
        String vet[]=new String[200000];
        String titoli[]=this.getTitoli();
        this.nC=titoli.length;
        titoli=this.getType(titoli);
        if (err==0){
            vet[0]=String.valueOf(nC);
            int i;
            for (i=0; i<nC; i++)
                vet[i+1]=titoli[i];
            // The loop leaves i at nC, so this makes i nC+1, the first slot after the count and
            // the titles.
            i++;
            
            // Non-null start value; it is replaced by the first read.
            Object value=1;
            int col=0, row=1;
            int n_nulli=0;
            // Legge le celle riga per riga finche' non trova nC celle vuote consecutive o un errore
            while (n_nulli<nC){
                try{
                // An exception from the read sets n_nulli to nC, which skips the current cell and
                // ends the loop.
                value=xls.getValueAt(xls.getSheetNameAt(this.pagina), row, col);
                } catch(Exception e){
                    n_nulli=nC;
                }
                if (n_nulli!=nC){
                if ( value==null )
                    n_nulli++;
                else
                    n_nulli=0;
                // Numbers arrive as Double, so a trailing ".0" is cut: 5.0 becomes "5" and 50.0
                // becomes "50", while 5.25 stays as it is.
                if (value instanceof Double){
                    value = value.toString();
                    int l=((String)value).length();
                    if ( ((String)value).charAt(l-1) == '0' && ((String)value).charAt(l-2) =='.' )
                       value = ((String)value).substring(0,l-2);
                } 
                // Null cells and the strings "", "-" and "null" are all stored as "NULL".
                if (value != null && ((String)value).equals("")==false && ((String)value).equals("-")==false && ((String)value).equals("null")==false)
                    vet[i]= (String)value;
                else
                    vet[i]="NULL";
                i++;
                col++;
                // After the last column, move to the next row and restart the empty-cell count,
                // unless the whole row was empty: then its NULL entries are dropped and reading stops.
                if (col==nC){
                    col=0;
                    row++;
                    if (n_nulli<nC)
                        n_nulli=0;
                    else
                        i-=nC;
                }
                }
            }
            // Shrinks the array to the i entries actually written.
            String temp[]=vet;
            vet=new String [i];
            System.arraycopy(temp, 0, vet, 0, i);
        }
        else{
            String v_err[] = {"-1", "Procedure inserimento fallita."};
            return v_err;
        }
        return vet;
    }
    
    /**
     * Reads row 0 from column 0 rightward and stops at the first null cell, so a blank header ends
     * the list even if more headers follow; each value goes through String.valueOf.
     */
    public String[] getTitoli(){
        String temp[] = new String[100];
        int i=0;
        Object data;
        while( (data=xls.getValueAt(xls.getSheetNameAt(this.pagina), 0, i)) != null ){
            temp[i]=String.valueOf(data);
            i++;
        }
        String titoli[] = new String[i];
        System.arraycopy(temp, 0, titoli, 0, i);
        return titoli;
    }
    
    /**
     * Builds the layout on the content pane of JFrame f, then moves that pane into the modal
     * JDialog fd, so f itself is never shown. It returns titoli_tipi as filled by the Ok handler.
     * tit supplies the label texts, one per column up to nC.
     */
    public String[] getType(String tit[]){
        f = new JFrame("lol");
        f.setResizable(false);
        nomi_colonne= new JLabel[nC];
        lista_tipi = new JComboBox[nC];
        titoli_tipi = new String[nC];
      
/*----------------- CREO LA FINESTRA (ATTRAVERSO f)-----------------------*/
  
    f.setResizable(false);
    Container con = f.getContentPane();
	con.setBackground(new Color(0, 0, 102));
	f.setContentPane(con);
    
    int width = 350;
    // Each grid row is 30 px tall and there are nC+2 rows: one for the captions, one per column
    // and one for the buttons. For nC=3 the height is 150.
    int height = 30*(nC+2);
	f.setBounds(0, 0, width, height);
	f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Two columns per row: the column name on the left and its type combo box on the right.
        f.setLayout( new GridLayout(nC+2,2));
        
        JLabel info1 = new JLabel("Nomi colonne:");
        info1.setForeground(Color.white);
        info1.setHorizontalAlignment(JLabel.CENTER);
        JLabel info2 = new JLabel("Tipi:");
        info2.setForeground(Color.white);
        info2.setHorizontalAlignment(JLabel.CENTER);
        f.add(info1);
        f.add(info2);
        for (int i=0; i<nC; i++){
            nomi_colonne[i]= new JLabel(tit[i]);
            nomi_colonne[i].setForeground(Color.white);
            nomi_colonne[i].setHorizontalAlignment(JLabel.CENTER);
            f.add(nomi_colonne[i]);
            lista_tipi[i]  = new JComboBox(tipi);
            f.add(lista_tipi[i]);
        }
        
        JButton annulla=new JButton("Annulla");
        annulla.addMouseListener(new MouseListener(){
            @Override
                public void mouseClicked(MouseEvent e) {
                    err=-1;
                    fd.dispose();
                }
                @Override
                public void mousePressed(MouseEvent e) { }
                @Override
                public void mouseReleased(MouseEvent e) { }
                @Override
                public void mouseEntered(MouseEvent e) { }
                @Override
                public void mouseExited(MouseEvent e) { } } );
        
        JButton valida = new JButton("Ok");
        valida.addMouseListener(new MouseListener(){
            @Override
                public void mouseClicked(MouseEvent e) {
                    String tipo;
                    for(int i=0; i<nC; i++){
                        tipo=(String)lista_tipi[i].getSelectedItem();
                        // Example: column "nome" with "STRINGA" selected becomes "nome
                        // [VARCHAR(200)]".
                        if (tipo.equals("INTERO GRANDE"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [BIGINT]";
                        else if (tipo.equals("INTERO PICCOLO"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [TINYINT]";
                        else if (tipo.equals("DECIMALE"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [DECIMAL(19,2)]";
                        else if (tipo.equals("REALE"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [REAL]";
                        else if (tipo.equals("DOUBLE"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [DOUBLE]";
                        else if (tipo.equals("STRINGA"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [VARCHAR(200)]";
                        else if (tipo.equals("CARATTERE"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [CHAR]";
                        else if (tipo.equals("ANNO"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [YEAR]";
                        else if (tipo.equals("BOOLEANO"))
                            titoli_tipi[i]=nomi_colonne[i].getText() + " [BOOLEAN]";
                    }
                    err=0;
                    fd.dispose();
                }
                @Override
                public void mousePressed(MouseEvent e) { }
                @Override
                public void mouseReleased(MouseEvent e) { }
                @Override
                public void mouseEntered(MouseEvent e) { }
                @Override
                public void mouseExited(MouseEvent e) { } } );

        f.add(annulla);
        f.add(valida);
        // The third argument makes the dialog modal, so setVisible below blocks this method until
        // a button disposes fd.
        fd = new JDialog(pannello,"fes", true);

        fd.setBounds(0,0,f.getWidth(), f.getHeight());
        fd.setTitle("Tipo dati");
        // Takes over f's content pane, so the components added to f appear in the dialog.
        fd.setContentPane(f.getContentPane());
        fd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        centra.centraDialog(fd);
        fd.setVisible(true);
        
        // f was only used to build the content pane, so it is disposed once the dialog has closed.
        f.dispose();
        return titoli_tipi;
    }

}

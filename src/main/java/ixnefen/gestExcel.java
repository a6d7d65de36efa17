/*
 * Wraps one Excel workbook in the older .xls format, bound to a file path. The constructor loads
 * the file if it exists or else starts an empty workbook. Setters and getters address cells by
 * sheet name, row and column, and flush writes the whole workbook back to the same path. Failures
 * while loading, adding a sheet or saving clear a status flag, read by isOk, instead of throwing.
 */
package ixnefen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Workbook;

public class gestExcel {
    
    private Workbook wb;
    /**
     * False after any load, sheet-creation or save failure; nothing sets it back to true once it
     * is cleared.
     */
    private boolean state=false;
    private String fout;
    private CreationHelper createHelper;

    public gestExcel(String path){// se il file esiste lo apre, altrimenti crea un nuovo workbook
        File f = new File(path);
        fout = path;
            // If loading fails, no workbook is created, so callers should check isOk before making
            // other calls.
            if(f.exists()){
                try{
                    POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(f));
                    wb = new HSSFWorkbook(fs);
                    state=true;
                }catch(IOException ex){
                    System.out.println("errore apertura file");
                    state=false;
                }
        } else {
                    wb = new HSSFWorkbook();
                    createHelper = wb.getCreationHelper();
                    state=true;
        } 

    }
	
	public boolean isOk() {
		return state;
	}
    
    public void newSheet(String nome){
        try{
            // Any exception, such as one for a duplicate sheet name, only clears the status flag.
            wb.createSheet(nome);
        }catch(Exception e){
            state=false;
        }
    }
    
    public void setWidthAt(String nome_foglio,int n_col_i,int n_col_f,int p_width){//riallarga la griglia da n_col_i a n_col_f della measure p_width
        HSSFSheet foglio = (HSSFSheet) wb.getSheet(nome_foglio);
        // The start column is included and the end column excluded. Widths are in POI's units of
        // 1/256 of a character, and the sheet must already exist.
        for(int i=n_col_i;i<n_col_f;i++)
        foglio.setColumnWidth(i,p_width);
    }

    
    /**
     * Creates the sheet, named nome_foglio, and the row and cell when missing.
     */
    public void setValueAt(String nome_foglio,int n_row,int n_col,Object value){    
        HSSFSheet foglio = (HSSFSheet) wb.getSheet(nome_foglio);
        if(foglio == null)
           foglio = (HSSFSheet) wb.createSheet(nome_foglio);
           HSSFRow row= foglio.getRow(n_row);
        if(row == null)
        row=foglio.createRow(n_row);
        HSSFCell cella= row.getCell(n_col);
        if(cella==null)
        cella=row.createCell(n_col);
         if(value instanceof String){
            cella.setCellValue((String) value);
         } else {
                // Non-string values are stored as numbers by parsing their text, so an Integer 7
                // becomes 7.0 and a value whose text is not numeric throws.
                double d_value = Double.valueOf(value.toString());
                cella.setCellValue(d_value);
            }
    
    }
    
    
    /**
     * The row must exist, while a missing cell returns null. Numeric cells, and formulas with a
     * numeric result, come back as Double, everything else as a string.
     */
    public Object getValueAt(String nome_foglio,int n_row,int n_col){ 
        HSSFSheet foglio = (HSSFSheet) wb.getSheet(nome_foglio);
        HSSFRow row= foglio.getRow(n_row);
        HSSFCell cella= row.getCell(n_col);
        if(cella==null) return null;
        int tipo = cella.getCellType();
        if(tipo == Cell.CELL_TYPE_FORMULA)
            tipo = cella.getCachedFormulaResultType();
        if(tipo == Cell.CELL_TYPE_NUMERIC){//controllare il tipo
            return new Double(cella.getNumericCellValue());
        } else if(tipo == Cell.CELL_TYPE_BOOLEAN)
            return String.valueOf(cella.getBooleanCellValue());
        else 
            return cella.getStringCellValue();
    }
    
    
    public Object getValueAt(String nome_foglio,int n_row,String l_col){//colonna per lettere, es. "A" o "AA"
        if(l_col.length() > 2) return null;
        l_col=l_col.toLowerCase();
          int n_col;
            if(l_col.length()==1){
              // Character.getNumericValue gives 10 for 'a' through 35 for 'z', so 'a' maps to
              // column 0 and 'c' to column 2.
              n_col= Character.getNumericValue((l_col.charAt(0)))-10;
          } else {
            int let1=(Character.getNumericValue((l_col.charAt(0)))-9)*26;
            int let2=(Character.getNumericValue((l_col.charAt(1)))-9);
            // Two letters count from 26: "aa" gives 26 + 1 - 1 = 26, "ab" gives 27 and "ba" gives
            // 52 + 1 - 1 = 52.
            n_col=let1+let2-1;
        }
            return getValueAt(nome_foglio,n_row,n_col);
    }
    

    
    public void setSheetNameAt(int i,String nome){
    
        wb.setSheetName(i,nome);
    }
    
    public String getSheetNameAt(int i){
    
        return (wb.getSheetName(i));
    }
    
    public void flush(){ //salva su disco
                // Overwrites the file at the constructor's path; try-with-resources closes the
                // stream even when writing fails.
                try(FileOutputStream fileOut = new FileOutputStream(fout)){
                wb.write(fileOut);
           }catch(IOException ex){
               System.out.println("Errore in scrittura file: "+ex.getMessage());
               state = false;
           }
    
    
    }


}

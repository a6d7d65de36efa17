package ixnefen;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class db {
    private String name=null,user = null,pass = null,address = null;
    private Connection conn = null;
    private Statement stmt=null;
    private ResultSet rs=null;
    private String[] record=null;
    
    
    /**
     * conn is null until connetti succeeds.
     */
    public void endConn(){//chiude la connessione con DB
        try{
            conn.close();
        }catch(SQLException ex){
            System.out.println(ex.getMessage());
        }
    }
    
    public db(String parName,String parUser,String parPass,String parAddress){
       //driver che crea la conessione con uno data base 
        //name nome del database a cui vuoi collegarti
        //user nome dell'utente
        //pass password utente se ha messo una password
        //address indirizzo ip del db-->deve essere localhost o ip del server dove risiede il db
        name=parName;
        user = parUser;
        pass = parPass;
        address = parAddress;
    }
    
    /**
     * Returns 0 on success, 1 if the MySQL driver cannot be loaded and 2 on SQLException.
     * IxneFen switches on these values.
     */
    public char connetti(){//stabilisce la connessione al DB
 
        
        try{Class.forName("com.mysql.jdbc.Driver"); }
        catch (Exception ex){  
            System.out.println(ex.getMessage());
            return 1;
        }
        
       try{
           if(user.equals(""))//se non c'è utente
            {
                conn =DriverManager.getConnection("jdbc:mysql://"+address+"/"+name);
                System.out.println("1");
            }   
           else
                if(pass.equals(""))//se non c'è password
                {
                    conn =DriverManager.getConnection("jdbc:mysql://"+address+"/"+name+"?user="+user);
                }
                else
                {
                     System.out.println("jdbc:mysql://"+address+"/"+name+"?user="+user);
                     conn =
                        DriverManager.getConnection("jdbc:mysql://"+address+"/"+name+"?user="+user
                              +"&password="+pass);
                    
                }
           
        return 0;
        }
        
           catch(SQLException ex){
            //gestione dell'eccezione nel caso di fallimento connessione a DB(user e pass errate o altri errori)
                System.out.println("SQLException: " + ex.getMessage());
                System.out.println("SQLState: " + ex.getSQLState());
                System.out.println("VendorError: " + ex.getErrorCode());
                return 2;
                    }
        }
    
    /**
     * The first word of the query, in lower case. For example, "DROP TABLE t" gives "drop" and
     * "COMMIT" gives "commit".
     */
    public String getCommand(String s ){//restituisce il comando della query ej: INSERT,UPDATE,DELETE...
        return (s.trim().split("\\s+")[0].toLowerCase());
    }
    
    /**
     * With valori, the query is prepared and they are bound in order to its "?" (null binds SQL
     * NULL); without, it runs as a plain statement.
     */
    public String[] doQuery( String query, Object... valori){//esegue un'operazione di QUERY passando la stringa query
		String comando;
        boolean select;
        // Serialises queries through the archivio semaphore. The finally block releases it on every
        // path, a runtime exception included.
        archivio.lock();//semforo
        record=new String[2];
        
        try{
            if(valori.length==0){
                stmt = conn.createStatement();//crea lo statement per la query
                select = stmt.execute(query);
            }
            else{
                PreparedStatement ps = conn.prepareStatement(query);
                for(int v=0;v<valori.length;v++)
                    ps.setObject(v+1, valori[v]);
                stmt = ps;
                select = ps.execute();
            }
           
             // Result layout: [0] is the column count, [1..n] the headers "name
             // [TYPE(precision)]", then the row values row by row, with SQL NULL as "NULL". For
             // example, 2 columns and 1 row give {"2","id [INT(11)]","nm [VARCHAR(45)]","1","a"}.
             if (select) {//la query è di tipo select
                 
                // All headers and cells must fit in these 20,000,000 slots.
                String[] buffer=new String[20000000];//buffer per i dati
                int colonne = 0,i;

                   
                        rs = stmt.getResultSet();
                                        
                        ResultSetMetaData rsmd = rs.getMetaData();

                        colonne = rsmd.getColumnCount();

                    buffer[0]=String.valueOf(colonne);
                    //inserisco nel buffer i dati che servono per settare la tavola di swing
                    for(i=1;i<=colonne;i++){
                        buffer[i]=rsmd.getColumnName(i)+" ["+rsmd.getColumnTypeName(i)+"("+rsmd.getPrecision(i)+")]";
                        //inserisco i nomi delle colonne
                    }
                
                while(rs.next()) {
                    
                    for (int k=0;k<colonne;k++) {
                        //inserisco i dati nel buffer
                        if(rs.getString(k+1)!=null)
                            buffer[i]=rs.getString(k+1);
                            else
                            buffer[i]="NULL";
                        i++;//indice del buffer
                    }
                   // Re-copied after every row, so the result holds exactly the used slots. With
                   // no rows, the caller gets the initial two-slot array with both slots null.
                   record=new String[i];
                   System.arraycopy(buffer, 0, record, 0, i);
                }
                rs.close();
              } 
             else {//se la query è di tipo ALTER,DELETE,INSERT...
                    record=new String[2];
                    comando=getCommand(query);
                    // CREATE and DROP get a fixed message. Other commands report getUpdateCount.
                    if(comando.equals("create") || comando.equals("drop")){
                        record[0]="La query e' stata eseguita con successo.";
                    }
                    else{
                        record=new String[1];
                        if(stmt.getUpdateCount()==1)
                        record[0]="Una colonna e\' stata aggiornata.";//singolare
                        else
                            record[0]=stmt.getUpdateCount()+" colonne sono state aggiornate.";//plurale


                    }
                    

                }
            stmt.close();
         }
        catch(SQLException ex){
            // Closing the statement closes its result set too.
            try{ if(stmt!=null) stmt.close(); }catch(SQLException e){}
            System.out.println("SQLException: " + ex.getMessage());
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("VendorError: " + ex.getErrorCode());
            // Callers look for "Exception" in record[0] to detect failure.
            record[0]="SQLException: "+ex.getMessage();
            return record;
        }
        finally{
            archivio.unlock();
        }
        return record;
    }
    
    
    
}

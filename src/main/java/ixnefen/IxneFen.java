package ixnefen;

import java.awt.EventQueue;

/**
 * Holds the current connection and the two windows. The login panel is replaced by the manage
 * panel once connected.
 */
public class IxneFen  { 

    private db database;
    private log_panel logger;
    private manage_panel manager;
    private String name,user,pass,address;
     
    public static void main(String[] arg){
       
        IxneFen pannello = new IxneFen();
        pannello.start(); 
    }
    
    /**
     * Kept so the same connection data can be read back later.
     */
    public void save(String parName,String parUser,String parPass, String parAddress){//salva i dati di connessione se vuoi ricollegarti al db	
	name=parName;
	user=parUser;
	pass=parPass;
	address=parAddress;
    }

    public String getDBName(){//return nome db
        return name;
    }
    
    public String getUser(){//return user
        return user;
    }
    
    public String getAddress(){//return address
        return address;
    }
    
    public void start(){//starta il pannello di controllo 
        logger = new log_panel(this);
        centra.centraFrame(logger);
		logger.setVisible(true);
    }


    /**
     * Connects with an empty database name so the server can be reached before the database
     * exists. Failure is detected by "Exception" in the first result line, which db.doQuery puts
     * there on SQLException.
     */
    public boolean createDatabase(String address,String nome_db,String user, String pass){//creazione di un db.Parametri: localhost o indirizzo, nome del db da creare,user, password
       database = new db("",user,pass,address);
        if(database.connetti()=='\0'){
            //connessione avvenuta
            String[] q=database.doQuery("CREATE DATABASE "+nome_db);
            database.endConn();
            if(q[0].indexOf("Exception")==-1)
                return true;
                else
                    return false;
        }
        
        else{
            // A failed connect leaves no db object behind.
            database = null;
            return false;
        }
        
    }
    
  
    /**
     * Credentials are saved before connecting, so they are stored even if the connection fails.
     */
    public void setConnessione(String parName,String parUser,String parPass,String parAddress){//setta i dati per la connessione di un database gia esistente-->Form
        
        database = new db(parName,parUser,parPass,parAddress);
        save(parName,parUser,parPass,parAddress);
            char ris = database.connetti();
            // connetti returns 0 on success, 1 when the driver class is missing and 2 when
            // connecting fails. The char matches these int case labels.
            switch(ris){
                case 0: logger.setRis("Connessione avvenuta!");
                        logger.setVisible(false);
                        logger.dispose();
                        logger=null;
                         //starta il timer di controllo
                        keeperON kON = new keeperON(database);
                        Thread t_kON = new Thread(kON);
                        t_kON.start();                        
                        manager = new manage_panel(this);
                        centra.centraFrame(manager);
                        // The manage panel is made visible on the Swing event thread.
                        EventQueue.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                manager.setVisible(true);
                            }
                        });                        
                        break;
                case 1: logger.setRis("Errore Driver.");
                        break;
                case 2: logger.setRis("Controllare i dati.");
                        break;
            }
    
    }
    
    
    //chiamata di graphic manager( Modello )
    
    public void setRis(String s){//setta il risultato--->Graphic Form
        manager.setRis(s);
    }
    
    public void setCom(String s){//setta i messaggi di risultato in form
        manager.setCom(s);
    }
    
    public void addHistory(String q){//aggiunge visiozione nell'history query
        manager.addHistory(q);
        
    }
    
    //Controllo
    
    public void endConn(){//chiude la connessione con DB
        database.endConn();
    }
    
    //Modello
    
    public String[] doQuery(String q, Object... valori){//esegue un'operazine di query
        if(database==null)
            System.out.println("databse nullo!");
        return(database.doQuery(q, valori));
    }
}

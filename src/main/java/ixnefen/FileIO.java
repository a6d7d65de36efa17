/*
 * Writes text files and stores or reads back a small credentials file, printing any I/O error to
 * standard output instead of throwing it. Each write opens a fresh writer on the path, prints any
 * header lines and then the content, and closes the writer. getCredenziali reads the lines that
 * saveCredenziali writes, in the same order, and uses getInfo on each one.
 */
package ixnefen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;

public class FileIO {
    /**
     * Shared static fields; each method assigns the ones it uses at its start.
     */
    static Date data;
    static PrintWriter outF;
    static  InputStream in;
    static  BufferedReader inF;
    
    public static void outText(String path,boolean append,String contenuto){
        data= new Date();
        try{
            outF = new PrintWriter(new FileWriter(path, append));
            // A new or overwritten file gets a dated header first; appends add only the content.
            if(append==false){
                outF.println("---------------------------------------------------------");
                // Date's getMonth counts from 0 and getYear from 1900, hence the additions.
                outF.println("-- Data: "+data.getDate()+"/"+(data.getMonth()+1)+"/"+(data.getYear()+1900));
                outF.println("---------------------------------------------------------");
            }
            outF.println(contenuto);
            outF.close();
            }catch(IOException e){
                System.out.println("Errore scrittura file:"); //errore durante la creazione del file (path corretto?)
                System.out.println(e.getMessage());
            }
    }
    
    /**
     * Unlike outText, this writes the boxed header with tipo, date and database name on every
     * call, appends included.
     */
    public static void outLog(String path,boolean append,String contenuto,String dbName,String tipo){
        data= new Date();
        try{
            outF = new PrintWriter(new FileWriter(path, append));
            outF.println("---------------------------------------------------------");
            outF.println("| IxneFen v0.0.1beta" );
            outF.println("| "+tipo);
            outF.println("| Data: "+data.getDate()+"/"+(data.getMonth()+1)+"/"+(data.getYear()+1900));
            outF.println("| DB: "+dbName);            
            outF.println("---------------------------------------------------------");
            outF.println(contenuto);
            outF.println("---------------------------------------------------------");
            outF.close();
            }catch(IOException e){
                System.out.println("Errore scrittura file:"); //errore durante la creazione del file (path corretto?)
                System.out.println(e.getMessage());
            }
    }
	
	public static void saveCredenziali(String path,String user,String address,String dbname){
		try{
			outF = new PrintWriter(new FileWriter(path));
			outF.println("<user>"+user+"</user>");
			outF.println("<address>"+address+"</address");
			outF.println("<db>"+dbname+"</db");
			outF.close();
		}catch(IOException e){
                System.out.println("Errore scrittura file:"); //errore durante la creazione del file (path corretto?)
                System.out.println(e.getMessage());
            }
	}
	
	/**
	 * Expects at most three lines, in the order user, address, db. Fewer lines leave trailing
	 * nulls, and a read error returns null.
	 */
	public static String[] getCredenziali(String path) {
		String[] cred=new String[3];
		String linea;
		int i=0;
		try{
		inF=new BufferedReader(new FileReader(path));
		while((linea=inF.readLine())!= null){
			cred[i]=getInfo(linea);
			i++;
		}
		inF.close();
		return cred;
		}catch(IOException ex){
			System.out.println(ex.getMessage());
			return null;
		}
    }
	
	public static String getInfo(String s){
		// Takes the text after the first '>' up to the first '<' found from index 2 on: for
		// "<user>root</user>" that is indices 6 to 10, giving "root".
		return (s.substring(s.indexOf(">")+1,s.indexOf("<",2)));
	}
	
	
}

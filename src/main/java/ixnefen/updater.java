/*
 * Runs forever on its own thread: every five seconds, when archivio.canUpdate is true, it removes
 * the panel's tabs and runs the panel's gestTable, then requests garbage collection.
 */
package ixnefen;

public class updater implements Runnable {
    
    private manage_panel pannello;
    private gestTable manT;
    
    public updater(manage_panel parPannello){
        pannello = parPannello;
        manT = new gestTable(pannello);
    }

    @Override
    public void run() {
        do{
            if(archivio.canUpdate==true){
                pannello.removeTabs();
                manT.run();
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {}
            System.gc();
        }while(true);
    }
}

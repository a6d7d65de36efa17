package ixnefen;

/**
 * Keeps the connection alive: runs "SELECT 1" once a minute for as long as the program runs.
 */
public class keeperON implements Runnable {

    private db database;

    public keeperON(db parDatabase) {
        database = parDatabase;
    }

    @Override
    public void run() {
        do {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException ex) {}
            database.doQuery("SELECT 1");
        } while (true);
    }
}

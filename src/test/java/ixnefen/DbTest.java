/*
 * Checks db.doQuery against a scratch database on the local server. It covers the array layout for
 * rows, for no rows and for statements, the messages for updated rows, and SQL errors reported in
 * slot 0. It also checks that a failure on an unconnected db does not stop later queries on the
 * open one. The class setup makes the database with one table and connects d, which all tests
 * share, and teardown drops the database.
 */
package ixnefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The result layout of db.doQuery, with and without values. */
public class DbTest {

    private static final String DB = "ixnefen_prova_db";
    private static db d;

    @BeforeClass
    public static void apri() {
        Gui.creaDb(DB, "CREATE TABLE t (id INT, nm VARCHAR(45))", "INSERT INTO t VALUES (1, 'a'), (2, NULL)");
        d = new db(DB, "root", "", "localhost");
        d.connetti();
    }

    @AfterClass
    public static void chiudi() {
        d.endConn();
        Gui.esegui("", "DROP DATABASE " + DB);
    }

    @Test
    public void righeConESenzaValori() {
        assertArrayEquals(new String[] {"2", "id [INT(11)]", "nm [VARCHAR(45)]", "1", "a", "2", "NULL"},
                d.doQuery("SELECT * FROM t"));
        assertArrayEquals(new String[] {"1", "nm [VARCHAR(45)]", "a"}, d.doQuery("SELECT nm FROM t WHERE id = ?", 1));
        // The cast makes null a single varargs element, so the query gets a one-value array
        // holding null rather than a null array; <=> then matches the NULL row, id 2.
        assertArrayEquals(new String[] {"1", "id [INT(11)]", "2"}, d.doQuery("SELECT id FROM t WHERE nm <=> ?", (Object) null));
        // No matching rows give a two-slot array of nulls, not an empty array.
        assertArrayEquals(new String[2], d.doQuery("SELECT * FROM t WHERE nm = ?", "nessuno"));
    }

    @Test
    public void comandiConValoriEMessaggi() {
        assertEquals("La query e' stata eseguita con successo.", d.doQuery("CREATE TABLE u (n INT, s VARCHAR(9))")[0]);
        // The message states the count of affected rows in words: one row here, and "2 colonne"
        // after the UPDATE of both rows below.
        assertArrayEquals(new String[] {"Una colonna e' stata aggiornata."}, d.doQuery("INSERT INTO u VALUES (?, ?)", 7, null));
        // The quote goes in as a bound value and comes back unchanged in the next check.
        d.doQuery("INSERT INTO u VALUES (?, ?)", 8, "o'k");
        assertArrayEquals(new String[] {"2", "n [INT(11)]", "s [VARCHAR(9)]", "7", "NULL", "8", "o'k"}, d.doQuery("SELECT * FROM u"));
        assertEquals("2 colonne sono state aggiornate.", d.doQuery("UPDATE u SET n = n + 1")[0]);
        assertEquals("La query e' stata eseguita con successo.", d.doQuery("DROP TABLE u")[0]);
    }

    @Test
    public void erroreSqlNelPrimoPosto() {
        assertTrue(d.doQuery("SELECT * FROM manca WHERE id = ?", 1)[0].startsWith("SQLException: "));
        assertTrue(d.doQuery("SELEC 1")[0].startsWith("SQLException: "));
        assertEquals("1", d.doQuery("SELECT 1")[2]);
    }

    @Test(timeout = 20000)
    public void eccezioneSenzaConnessioneLiberaIlSemaforo() {
        try {
            new db(DB, "root", "", "localhost").doQuery("SELECT 1");
            fail();
        } catch (NullPointerException e) {
        }
        assertEquals("1", d.doQuery("SELECT 1")[2]);
    }
}

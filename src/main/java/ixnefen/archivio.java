package ixnefen;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * Static registry of result tables and page data, shared by everyone. Arrays have fixed sizes and
 * deleteTavola resets them all.
 */
class archivio {

    static boolean caricare;

    static boolean canUpdate = true; //bool gestione dei risultati (tavole)
    static JTable[] tavole = new JTable[50000]; //array contenente tutti i risultati
    static int i = 0; //indice della tavola 
    public static volatile int s = 0; //semaforo di mutezza
    static int[] num_pagine = new int[500];
    static int i_pagine = 0;
    static int[] selected_pag = new int[5000];
    public static JButton doQueryButton;

    static void setSelectedPag(int i, int parPag) {
        selected_pag[i] = parPag;

    }

    static int getSelectedPagAt(int i) {
        return selected_pag[i];

    }

    /**
     * Appends in call order, so index k is the k-th recorded count.
     */
    public static void setNumPag(int parN) {

        num_pagine[i_pagine] = parN;
        i_pagine++;

    }

    public static int getNumPagAt(int i) {

        return num_pagine[i];

    }

    static void addTavola(JTable t) {

        tavole[i] = t;
        i++;
    }

    static JTable getTavolaAt(int k) {

        return tavole[k];


    }

    static void deleteTavola() {

        tavole = new JTable[50000];
        i = 0;
        i_pagine = 0;
        num_pagine = new int[500];
        selected_pag = new int[5000];
    }

    /**
     * Polls every 500 ms until s is 0, then claims it; synchronized, so two callers cannot both
     * see 0 and claim it. Interrupts are ignored and waiting continues.
     */
    static synchronized void lock() {

        while (s == 1) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
        }
        s = 1;
    }

    static void unlock() {
        s = 0;

    }

    /**
     * Marks the semaphore busy without waiting for it.
     */
    static void setOcc() {

        s = 1;
    }

    public static void setCaricare(boolean s) {
        caricare = s;
    }

    public static boolean getCaricare() {
        return caricare;
    }
}

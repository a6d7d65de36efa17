package ixnefen;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Puts a window in the middle of the screen, keeping its size.
 */
public class centra {

    public static void centraFrame(JFrame f) {
        centraFinestra(f);
    }

    public static void centraDialog(JDialog d) {
        centraFinestra(d);
    }

    private static void centraFinestra(Window w) {
        Dimension schermo = Toolkit.getDefaultToolkit().getScreenSize();
        w.setLocation((schermo.width - w.getWidth()) / 2, (schermo.height - w.getHeight()) / 2);
    }
}

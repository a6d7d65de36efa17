package ixnefen;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class loading extends JProgressBar implements Runnable {
    Process process;
    /**
     * Shows a borderless, centered 150x25 frame with an endless progress bar.
     */
    public void run() {
    JFrame f = new JFrame();
    f.setResizable(false);
    JProgressBar bar = new JProgressBar();
    f.setUndecorated(true);
	f.setBounds(0, 0, 150, 25);
	centra.centraFrame(f);
    f.setResizable(false);
    bar.setBounds(0, 0, 150, 25);
    bar.setIndeterminate(true);
    bar.setForeground(Color.green);
    f.add(bar);
    f.setVisible(true);
    }
    /**
     * Destroys the process held in process; it does not close the frame from run.
     */
    public void end(){
        this.process.destroy();
        System.out.println("Distrutto");
    }
}

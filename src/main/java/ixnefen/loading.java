package ixnefen;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

public class loading extends JProgressBar implements Runnable {
    Process process;
    JFrame f;
    /**
     * Shows a borderless, centered 150x25 frame with an endless progress bar.
     */
    public void run() {
    f = new JFrame();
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
     * Closes the frame from run and destroys the process held in process, if one was set.
     */
    public void end(){
        f.dispose();
        if(this.process!=null)
            this.process.destroy();
        System.out.println("Distrutto");
    }
}

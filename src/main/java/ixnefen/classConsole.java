/*
 * A standalone window that shows lines of text in a read-only, green-on-black scrolling area.
 * scrivi appends one line, and main tries the Nimbus look and feel before showing the window on
 * the event thread.
 */
package ixnefen;

import java.awt.Color;

public class classConsole extends javax.swing.JFrame {

	public void scrivi(String s) {
		// Rebuilds the whole text on each call, so each append copies all earlier output.
		l_console.setText(l_console.getText() + s + "\n");
	}

	/**
	 * Creates new form classConsole
	 */
	public classConsole() {
		getContentPane().setBackground(Color.BLACK);
		initComponents();
	}

	private void initComponents() {
		jScrollPane1 = new javax.swing.JScrollPane();
		l_console = new javax.swing.JTextArea();

		// Closing this window ends the whole application, not only the console.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setBackground(new Color(0, 0, 0));
		l_console.setBackground(new Color(0, 0, 0));
		l_console.setColumns(20);
		l_console.setEditable(false);
		l_console.setForeground(new Color(0, 153, 0));
		l_console.setRows(5);
		l_console.setWrapStyleWord(true);
		jScrollPane1.setViewportView(l_console);

		// The scroll pane fills the content pane on both axes, starting at 400 by 300 and free to
		// grow.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));

		pack();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {

		// If Nimbus is not installed, the loop ends without change and the default look and feel
		// stays; any failure to set it is logged and startup continues.
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(classConsole.class.getName()).log(java.util.logging.Level.SEVERE, null,
					ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(classConsole.class.getName()).log(java.util.logging.Level.SEVERE, null,
					ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(classConsole.class.getName()).log(java.util.logging.Level.SEVERE, null,
					ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(classConsole.class.getName()).log(java.util.logging.Level.SEVERE, null,
					ex);
		}

		// Swing components are created and shown on the event dispatch thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new classConsole().setVisible(true);
			}
		});
	}

	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea l_console;

}

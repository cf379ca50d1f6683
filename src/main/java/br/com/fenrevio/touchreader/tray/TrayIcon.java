/*
 * Puts the application in the system tray with a popup menu, and decides what closing the given
 * frame does. initTrayIcon must be called for the menu items to exist. The same object then
 * handles both menu actions and mouse clicks on the icon. Without tray support the frame exits on
 * close. With it the frame only hides and is shown again from the icon or from "Mostrar Sistema",
 * while "Sair" ends the JVM.
 */
package br.com.fenrevio.touchreader.tray;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Classe responsável por criar e controlar o icone da barra de tarefas.
 */
public class TrayIcon implements ActionListener, MouseListener {

    /**
     * Both items stay null until initTrayIcon reaches the tray, which is why actionPerformed
     * checks them for null.
     */
    private MenuItem mostrarSistema;
    private MenuItem sairSistema;
    private final JFrame frame;
    private static final Logger logger = Logger.getLogger(TrayIcon.class);

    public TrayIcon(JFrame frame) {
        this.frame = frame;
    }

    public void initTrayIcon() {
        try {
            if (!SystemTray.isSupported()) {
                System.out.println("SystemTray is not supported");
                // With no tray icon a hidden window could not be shown again, so closing it ends
                // the program.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                return;
            }
            System.out.println("SystemTray adding");
            final PopupMenu popup = new PopupMenu();
            // The image is loaded from the classpath.
            final Image imagem = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/br/com/fenrevio/touchreader/images/touch_mini.png"));
            final java.awt.TrayIcon trayIcon = new java.awt.TrayIcon(imagem);
            final SystemTray tray = SystemTray.getSystemTray();
            mostrarSistema = new MenuItem("Mostrar Sistema");
            sairSistema = new MenuItem("Sair");
            mostrarSistema.addActionListener(this);
            sairSistema.addActionListener(this);
            popup.add(mostrarSistema);
            popup.add(sairSistema);
            trayIcon.addMouseListener(this);
            trayIcon.setToolTip("Touch Reader. Clique com o botao direito para mais opcoes");
            trayIcon.setPopupMenu(popup);
            tray.add(trayIcon);
            // Reached only after tray.add succeeds; if it throws AWTException the frame keeps its
            // previous close operation.
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        } catch (AWTException e) {
            logger.error(e.getClass(), e);
            JOptionPane.showMessageDialog(null, "Erro ao criar atalho na barra de ferramentas: " + e.getMessage());
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (mostrarSistema != null && e.getSource().equals(mostrarSistema)) {
            frame.setVisible(true);
        } else if (sairSistema != null && e.getSource().equals(sairSistema)) {
            System.exit(0);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a left click shows the frame; the right button opens the popup menu set above.
        if (e.getButton() == MouseEvent.BUTTON1) {
            frame.setVisible(true);
        }
    }

    /**
     * Left empty; only clicks are handled.
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}

/*
 * Checks that initTrayIcon adds one tray icon with a two-item popup, Mostrar Sistema and Sair, and
 * sets the window to hide on close. It also checks that both the first menu item and a left click
 * bring the hidden window back. The test needs a working system tray.
 */
package br.com.fenrevio.touchreader.tray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.fenrevio.touchreader.TouchReader;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Ícone da bandeja (precisa de uma bandeja, como o trayer sob o Xvfb).
 */
public class TrayIconTest {

    @Test
    public void iconeMostraAJanelaPeloMenuEPeloClique() {
        TouchReader janela = new TouchReader();
        new TrayIcon(janela).initTrayIcon();
        java.awt.TrayIcon[] icones = SystemTray.getSystemTray().getTrayIcons();
        // Exactly one icon is expected, so no other tray icon may already exist in this JVM.
        assertEquals(1, icones.length);
        PopupMenu menu = icones[0].getPopupMenu();
        assertEquals(2, menu.getItemCount());
        assertEquals("Mostrar Sistema", menu.getItem(0).getLabel());
        assertEquals("Sair", menu.getItem(1).getLabel());
        assertEquals(JFrame.HIDE_ON_CLOSE, janela.getDefaultCloseOperation());

        // The listeners are called directly with built events, so no real menu or mouse input is
        // needed.
        menu.getItem(0).getActionListeners()[0].actionPerformed(
                new ActionEvent(menu.getItem(0), ActionEvent.ACTION_PERFORMED, "Mostrar Sistema"));
        assertTrue(janela.isVisible());

        janela.setVisible(false);
        icones[0].getMouseListeners()[0].mouseClicked(
                new MouseEvent(janela, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
        assertTrue(janela.isVisible());
    }
}

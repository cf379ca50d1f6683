/*
 * Shows each barcode received from the phone as a line in a read-only text area, and serves as the
 * BarcodeListener passed to the socket reader. main builds the window, adds the tray icon, shows
 * the window and only then starts the reader, so the window already exists when codes arrive.
 */
package br.com.fenrevio.touchreader;

import br.com.fenrevio.touchreader.listener.BarcodeListener;
import br.com.fenrevio.touchreader.model.BarcodeData;
import br.com.fenrevio.touchreader.socket.ServerSocketReader;
import br.com.fenrevio.touchreader.tray.TrayIcon;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Janela principal: mostra os códigos de barras recebidos do celular.
 */
public class TouchReader extends JFrame implements BarcodeListener {

    /**
     * The 15 rows by 40 columns set the size that pack() uses, and package access lets the test
     * read the text.
     */
    final JTextArea areaCodigos = new JTextArea(15, 40);

    public TouchReader() {
        super("Touch Reader");
        areaCodigos.setEditable(false);
        add(new JScrollPane(areaCodigos));
        pack();
    }

    /**
     * Acrescenta uma linha com o formato e o código formatado recebidos.
     */
    @Override
    public void barcodePerformed(BarcodeData barcode) {
        // Swing components must be changed on the event dispatch thread, so each append is queued
        // there and lines appear in the order they were received.
        SwingUtilities.invokeLater(() -> areaCodigos.append(barcode.getFormat() + " " + barcode.getFormattedBarcode() + "\n"));
    }

    public static void main(String[] args) throws IOException {
        TouchReader frame = new TouchReader();
        new TrayIcon(frame).initTrayIcon();
        frame.setVisible(true);
        new ServerSocketReader(frame).start();
    }
}

/*
 * Tests the socket protocol from end to end. A ServerSocketReader on a free local port feeds a
 * real TouchReader window, and each test acts as the phone: it sends one XML message and reads the
 * whole reply. The tests cover delivering two codes to the window, the listening check, and error
 * replies for malformed input, an unsupported version and an unknown operation.
 */
package br.com.fenrevio.touchreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.fenrevio.touchreader.socket.ServerSocketReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Protocolo do socket, com a janela principal como ouvinte, como o programa os une.
 */
public class ServerSocketReaderTest {

    private static int porta;
    private static TouchReader janela;

    @BeforeClass
    public static void iniciarServidor() throws IOException {
        // Binding to port 0 makes the system pick a free port; its number is stored and the socket
        // is released so the reader can bind the same number.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        janela = new TouchReader();
        ServerSocketReader servidor = new ServerSocketReader(porta, janela);
        // The thread is marked daemon so it does not keep the JVM running after the tests finish.
        servidor.setDaemon(true);
        servidor.start();
    }

    /** Faz o papel do celular: envia uma mensagem, fecha a saída e lê a resposta. */
    private static String enviar(String mensagem) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", porta)) {
            // The ten-second read timeout makes a missing reply fail the test instead of hanging
            // it.
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(mensagem.getBytes("UTF-8"));
            // Half-closing the output marks the end of the message, and the reply is then read
            // byte by byte until end of stream.
            socket.shutdownOutput();
            InputStream entrada = socket.getInputStream();
            ByteArrayOutputStream resposta = new ByteArrayOutputStream();
            for (int b; (b = entrada.read()) != -1;) {
                resposta.write(b);
            }
            return resposta.toString();
        }
    }

    private static String codigo(String formatado, String formato) {
        // Builds an operation 1 (send code) message for protocol version 1, with fixed original
        // and processed codes; only the formatted text and the format vary, inside the tags as
        // spelled here.
        return "<touch version=\"1\" operation=\"1\"><originalCode>7891234567895</originalCode>"
                + "<processedCode>7891234567895</processedCode><formatedCode>" + formatado
                + "</formatedCode><format>" + formato + "</format></touch>";
    }

    @Test
    public void doisCodigosChegamNaJanela() throws Exception {
        String resposta = enviar(codigo("789 123456 7895", "EAN_13"));
        assertTrue(resposta, resposta.contains("<status>0</status><descricao>Codigo recebido com sucesso pelo computador."));
        enviar(codigo("ABC-1", "CODE_128"));
        // Running an empty task with invokeAndWait first lets the appends that barcodePerformed
        // queued earlier run, so the text area holds both lines when it is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("EAN_13 789 123456 7895\nCODE_128 ABC-1\n", janela.areaCodigos.getText());
    }

    @Test
    public void respondeQueEstaOuvindo() throws IOException {
        String resposta = enviar("<touch version=\"1\" operation=\"2\"/>");
        assertTrue(resposta, resposta.startsWith("<touch version = \"1\" operation = \"2\"><status>0</status>"));
    }

    @Test
    public void respondeErroAVersaoEOperacaoDesconhecidas() throws IOException {
        // A truncated tag, a version other than the PC's 1, and operation 9 must each get status
        // 1; the version reply names both versions, PC 1 and mobile 2.
        String resposta = enviar("<touch version=\"1\"");
        assertTrue(resposta, resposta.contains("<status>1</status><descricao>Nao foi possivel identificar"));
        resposta = enviar("<touch version=\"2\" operation=\"1\"/>");
        assertTrue(resposta, resposta.contains("<status>1</status>") && resposta.contains("PC: 1 Versao mobile: 2"));
        resposta = enviar("<touch version=\"1\" operation=\"9\"/>");
        assertTrue(resposta, resposta.contains("<status>1</status><descricao>Nao foi possivel identificar"));
    }
}

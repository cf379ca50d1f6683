/*
 * Runs a TCP server on its own thread that takes one XML message per connection, answers with an
 * XML reply and hands barcode payloads to a listener. Each constructor binds the port at once, so
 * a busy port fails in the caller before start(). run() then loops accepting clients: each one is
 * read until its stream ends, parsed with JDOM, routed by the root's version and operation
 * attributes to a reply builder, answered and closed. Only the send-data path calls the listener.
 */
package br.com.fenrevio.touchreader.socket;

import br.com.fenrevio.touchreader.ConstantsApp;
import br.com.fenrevio.touchreader.listener.BarcodeListener;
import br.com.fenrevio.touchreader.model.BarcodeData;
import br.com.fenrevio.touchreader.properties.TouchReaderProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Classe responsável pela leitura do socket via thread
 */
public class ServerSocketReader extends Thread {

    /**
     * Receives each decoded barcode; it is called on this server thread, not on the Swing event
     * thread.
     */
    private BarcodeListener listener;
    private ServerSocket serverSocket;
    private static final Logger logger = Logger.getLogger(ServerSocketReader.class);

    public ServerSocketReader(int porta, BarcodeListener listener) throws IOException {
        this.listener = listener;
        startServerSocket(porta);
    }

    public ServerSocketReader(BarcodeListener listener) throws IOException {
        this.listener = listener;
        // The port comes from TouchReaderProperties instead of being passed in.
        startServerSocket(new TouchReaderProperties().getPortaServidor());
    }

    @Override
    public void run() {
        try {
            // waitForConnections only leaves its loop by exception; an IOException from accept
            // ends this thread after the dialog, so no further clients are served.
            waitForConnections();
        } catch (IOException ex) {
            logger.error(ex.getClass(), ex);
            JOptionPane.showMessageDialog(null, "Erro interno ao aguardar conexões: " + ex.getMessage());
        }
    }

    /**
     * Inicia o servidor na porta específica.
     *
     * @param port
     * @throws IOException
     */
    private void startServerSocket(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        System.out.println("Servidor iniciado na porta " + port);
    }

    /**
     * Espera por conexões de clientes.
     *
     * @throws IOException
     */
    private void waitForConnections()
            throws IOException {
        while (true) {
            Socket cliente = serverSocket.accept();
            System.out.println("Cliente conectado do IP " + cliente.getInetAddress().getHostAddress());
            try (
                    Scanner entrada = new Scanner(cliente.getInputStream())) {
                String read = "";
                // Reading stops only when the client closes or half-closes its output, so the
                // sender must do that before waiting for the reply.
                while (entrada.hasNextLine()) {
                    // Line breaks are dropped, so a message sent over several lines is parsed as
                    // one joined string.
                    read += entrada.nextLine();
                }
                String resp;
                try {
                    // Parse and number errors are caught here so the client still gets an error
                    // reply instead of a closed connection.
                    resp = processData(read);
                } catch (JDOMException | NumberFormatException ex) {
                    // Mensagem malformada: o celular recebe a resposta de erro do protocolo
                    logger.error(ex.getClass(), ex);
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Erro interno ao processar a mensagem: " + ex.getMessage()));
                    // buildNotRecognise ignores its argument, so null is accepted.
                    resp = buildNotRecognise(null);
                }
                // The reply is encoded with the platform default charset.
                cliente.getOutputStream().write(resp.getBytes());
                cliente.getOutputStream().flush();
                cliente.getOutputStream().close();
                cliente.close();
            } catch (Throwable ex) {
                logger.error(ex.getClass(), ex);
                // Fora da thread do servidor, para não parar a espera por conexões
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Erro interno ao processar a mensagem: " + ex.getMessage()));
            } finally {
                cliente.close();
            }
        }
    }

    /**
     * The version is checked before the operation. A matching version with operation equal to
     * SOL_SEND_DATA reaches the barcode path, a blank or unknown operation gets the not-recognised
     * reply, and a missing version gets the incompatible reply with "null" as the mobile version.
     * A non-numeric attribute throws NumberFormatException to the caller.
     */
    private String processData(String read) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        // Dados vindos da rede: entidades e DTDs externos não são carregados
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document d = builder.build(new ByteArrayInputStream(read.getBytes()));
        Element el = d.getRootElement();
        String version = el.getAttributeValue("version");
        String operation = el.getAttributeValue("operation");
        // new Short(version) is unboxed, so the comparison with the constant is numeric.
        if (version != null && new Short(version) == ConstantsApp.VERSAO_COMUNICACAO_APP) {
            if (operation != null && operation.trim().length() > 0 && new Short(operation) == ConstantsApp.SOL_SEND_DATA) {
                return buildAndListenBarcodeData(el);
            } else if (operation != null && operation.trim().length() > 0 && new Short(operation) == ConstantsApp.SOL_CHECK_IS_LISTENING) {
                return buildAndListenAlive(el);
            } else {
                return buildNotRecognise(el);
            }
        } else {
            return buildIncompatibleVersion(version);
        }
    }

    /**
     * getChildText yields null for a missing child, and the BarcodeData fields are then null.
     */
    private String buildAndListenBarcodeData(Element el) {
        String originalCode = el.getChildText("originalCode");
        String processedCode = el.getChildText("processedCode");
        String formatedCode = el.getChildText("formatedCode");
        String format = el.getChildText("format");
        BarcodeData b = new BarcodeData(originalCode);
        b.setFormattedBarcode(formatedCode);
        b.setProcessedBarcode(processedCode);
        b.setFormat(format);
        // The listener runs before the reply is built; if it throws, no reply is written.
        listener.barcodePerformed(b);
        String resposta = "<touch version = \"" + ConstantsApp.VERSAO_COMUNICACAO_APP + "\" operation = \"" + ConstantsApp.SOL_SEND_DATA + "\">";
        resposta += "<status>";
        resposta += ConstantsApp.STATUS_OK;
        resposta += "</status>";
        resposta += "<descricao>";
        resposta += "Codigo recebido com sucesso pelo computador.";
        resposta += "</descricao>";
        resposta += "</touch>";
        return resposta;
    }

    private String buildNotRecognise(Element el) {
        // The reply always carries SOL_SEND_DATA as its operation, whatever the request was.
        String resposta = "<touch version = \"" + ConstantsApp.VERSAO_COMUNICACAO_APP + "\" operation = \"" + ConstantsApp.SOL_SEND_DATA + "\">";
        resposta += "<status>";
        resposta += ConstantsApp.STATUS_ERROR;
        resposta += "</status>";
        resposta += "<descricao>";
        resposta += "Nao foi possivel identificar a mensagem enviada.";
        resposta += "</descricao>";
        resposta += "</touch>";
        return resposta;
    }

    private String buildIncompatibleVersion(String mobileVersion) {
        String resposta = "<touch version = \"" + ConstantsApp.VERSAO_COMUNICACAO_APP + "\" operation = \"" + ConstantsApp.SOL_SEND_DATA + "\">";
        resposta += "<status>";
        resposta += ConstantsApp.STATUS_ERROR;
        resposta += "</status>";
        resposta += "<descricao>";
        resposta += "Versso do computador difere da do celular: Versão PC: " + ConstantsApp.VERSAO_COMUNICACAO_APP + " Versao mobile: " + mobileVersion;
        resposta += "</descricao>";
        resposta += "</touch>";
        return resposta;
    }

    private String buildAndListenAlive(Element el) {
        // Only this reply echoes SOL_CHECK_IS_LISTENING as its operation.
        String resposta = "<touch version = \"" + ConstantsApp.VERSAO_COMUNICACAO_APP + "\" operation = \"" + ConstantsApp.SOL_CHECK_IS_LISTENING + "\">";
        resposta += "<status>";
        resposta += ConstantsApp.STATUS_OK;
        resposta += "</status>";
        resposta += "<descricao>";
        resposta += "Computador esta ouvindo no endereco enviado.";
        resposta += "</descricao>";
        resposta += "</touch>";
        return resposta;
    }

}

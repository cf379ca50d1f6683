package br.com.fenrevio.touchreader.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Configurações do sistema, lidas de touchreader.properties no classpath.
 */
public class TouchReaderProperties {

    private final Properties properties = new Properties();

    public TouchReaderProperties() throws IOException {
        try (InputStream entrada = getClass().getResourceAsStream("/touchreader.properties")) {
            properties.load(entrada);
        }
    }

    /**
     * @return porta em que o servidor aguarda as conexões do celular
     */
    public int getPortaServidor() {
        return Integer.parseInt(properties.getProperty("porta.servidor").trim());
    }
}

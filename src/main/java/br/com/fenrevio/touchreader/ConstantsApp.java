package br.com.fenrevio.touchreader;

/**
 * Constantes da comunicação com o aplicativo do celular.
 */
public final class ConstantsApp {

    /** Versão do protocolo de comunicação. */
    public static final short VERSAO_COMUNICACAO_APP = 1;
    /** Operação: envio de um código de barras. */
    public static final short SOL_SEND_DATA = 1;
    /** Operação: pergunta se o computador está ouvindo. */
    public static final short SOL_CHECK_IS_LISTENING = 2;
    /** Status da resposta: sucesso. */
    public static final short STATUS_OK = 0;
    /** Status da resposta: erro. */
    public static final short STATUS_ERROR = 1;

    private ConstantsApp() {
    }
}

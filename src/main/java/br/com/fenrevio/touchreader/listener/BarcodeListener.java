package br.com.fenrevio.touchreader.listener;

import br.com.fenrevio.touchreader.model.BarcodeData;

/**
 * Recebe os códigos de barras lidos pelo celular.
 */
public interface BarcodeListener {

    /**
     * Chamado a cada código de barras recebido.
     *
     * @param barcode dados do código recebido
     */
    void barcodePerformed(BarcodeData barcode);
}

/*
 * Holds one barcode received from the phone. The original text is fixed at construction, and the
 * processed text, formatted text and format are filled in later through setters. Only the
 * formatted text and the format have getters, and the window joins them into each displayed line.
 */
package br.com.fenrevio.touchreader.model;

/**
 * Dados de um código de barras enviado pelo celular.
 */
public class BarcodeData {

    private final String originalBarcode;
    private String processedBarcode;
    private String formattedBarcode;
    private String format;

    public BarcodeData(String originalBarcode) {
        this.originalBarcode = originalBarcode;
    }

    public void setProcessedBarcode(String processedBarcode) {
        this.processedBarcode = processedBarcode;
    }

    public String getFormattedBarcode() {
        return formattedBarcode;
    }

    public void setFormattedBarcode(String formattedBarcode) {
        this.formattedBarcode = formattedBarcode;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}

/*
 * Holds one decoded read, filled by ResultParser through package-private setters; the image is
 * stored as PNG bytes, so the object stays Serializable.
 */
package com.solvilio.reader;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class ReadResult implements Serializable {
	private static final long serialVersionUID = 1L;

    private BaseReader.Symbology symbology;
	private boolean goodRead;
	private String data;
	private byte[] image;
	private String graphics;
	private String xml;

	ReadResult() {
	}

	public boolean getGoodRead() {
		return goodRead;
	}

	public String getData() {
		return data;
	}

	void setData(String data) {
		this.data = data;
	}

	/**
	 * A null bitmap leaves any earlier image bytes in place; PNG is lossless, so the quality value
	 * of 100 has no effect.
	 */
	void setImage(Bitmap image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (image != null) {
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            this.image = stream.toByteArray();
        }
	}

	void setGraphics(String graphics) {
		this.graphics = graphics;
	}

	void setXml(String xml) {
		this.xml = xml;
	}

	void setGoodRead(boolean goodRead) {
		this.goodRead = goodRead;
	}

    void setSymbology(BaseReader.Symbology symbology) {
        this.symbology = symbology;
    }
}

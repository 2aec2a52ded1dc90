package com.cyvavik.umovandroid.type;

/**
 * External applications the app offers to download and install. The name is the file name the
 * downloaded apk is saved under.
 */
public enum ApplicationDownloadType {
	BARCODE_SCANNER(1, "BarcodeScanner.apk"),
	QRDROIDZAPPER(2, "QRDroidZapper.apk"),
	SCAN(3, "Scan.apk"),
	UMOV_PRINTER(4, "uMovPrinter.apk"),
	SEND_SMS_SERVICE(5, "SendSMSService.apk"),
	UMOV_LABEL_PRINTER(6, "uMovLabelPrinter.apk");

	private int id;
	private String name;

	ApplicationDownloadType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

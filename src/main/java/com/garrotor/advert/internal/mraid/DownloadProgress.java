package com.garrotor.advert.internal.mraid;

/**
 * How far a download has got: the bytes expected (-1 when unknown) and received (-1 before the
 * length is known), the host the file comes from and the name it is saved under.
 */
public class DownloadProgress {

	/**
	 * -1 while unknown, so check it before dividing; e.g. 512 of 2048 bytes gives 0.25.
	 */
	private final double total;
	private final double downloaded;
	private final String host;
	private final String fileName;

	public DownloadProgress(double total, double downloaded, String host, String fileName) {
		this.total = total;
		this.downloaded = downloaded;
		this.host = host;
		this.fileName = fileName;
	}

	public double getTotal() {
		return total;
	}

	public double getDownloaded() {
		return downloaded;
	}

	public String getHost() {
		return host;
	}

	public String getFileName() {
		return fileName;
	}
}

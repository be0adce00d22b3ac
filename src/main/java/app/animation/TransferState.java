/*
 * Groups the name, URL, content type, charset, file and streams of one transfer.
 */
package app.animation;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

final class TransferState {
	String filename;
	String url;
	String contentType;
	String charset;
	File file;
	InputStream input;
	OutputStream output;

	TransferState(FileTransfer transfer) {}
}

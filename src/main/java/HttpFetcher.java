/*
 * Downloads a URL on its own thread with an HTTP GET and hands the text to a FetchListener:
 * onSuccess gets the whole response, and onFailure is called on an IOException. Start it with
 * start() to keep the work off the caller's thread.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher extends Thread {
	
	private String url;
	private FetchListener listener;
	
	public HttpFetcher(String url, FetchListener listener) {
		this.url = url;
		this.listener = listener;
	}
	
	public final void run() {
		HttpConnection conn = null;
		InputStream in = null;
		
		try {
			conn = (HttpConnection)Connector.open(url);
			conn.setRequestMethod(HttpConnection.GET);
			in = conn.openInputStream();
			
			int length;			
			// Reads in 2048-byte chunks until end of stream, so the length needn't be known.
			byte data[] = new byte[2048];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
            while ((length = in.read(data)) != -1) {
            	baos.write(data, 0, length);
            	baos.flush();
            }
            byte responseData[] = baos.toByteArray();
			// Decoded with the platform default charset; the listener runs on this thread.
			listener.onSuccess(new String(responseData));
		} catch (IOException e) {
			listener.onFailure();
		} finally {
            // Closes the stream and then the connection, whatever the outcome.
            if (in != null) {
            	try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if (conn != null) {
            	try {
					conn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
	}
	
}

/*
 * Wraps one read-write HttpConnection. Callers set the method and headers, then readResponse or
 * getHeader fetches the status, and close releases the stream and the connection. When the status
 * is 100, the code reads the input stream itself, parses a second status line and header block
 * into a table, and getHeader then answers from that table. For any other status, getHeader uses
 * the connection's own header fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpSession {

	private Hashtable headers;	
	private HttpConnection connection;
	private InputStream input;
	private int responseCode = -1;
	private StringBuffer lineBuf = new StringBuffer(128);

	public HttpSession(String url) throws IOException {
		// The true flag asks the connector for timeout exceptions.
		this.connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
	}

	public final void close() throws IOException {
		if (input != null) { input.close(); }
		connection.close();
	 } 
	
	public final String getHeader(final String header) throws IOException {
		// Reads the response lazily on first use, because responseCode stays -1 until readResponse
		// runs.
		if (responseCode == -1) { this.readResponse(); }
		if (headers == null) { return connection.getHeaderField(header); }
		else { return (String)headers.get(header); }
	}

	public final int readResponse() throws IOException {
		
		responseCode = connection.getResponseCode();
		
		if (responseCode != 100) {
			return responseCode;
		}
		
		input = connection.openInputStream();
		
		String currentLine = readLine();
		
		if (currentLine == null) {
			throw new IOException("Response Null");
		}
		
		int index;
		
		if ((index = currentLine.indexOf(" ")) < 0) {
			throw new IOException(new StringBuffer().append("HTTPA ").append(currentLine).toString());
		}

		// The status code is the token after the first space: "HTTP/1.1 200 OK" gives "200 OK",
		// which is cut to "200". A non-numeric token makes parseInt throw.
		String res = currentLine.substring(index + 1);
		if ((index = res.indexOf(" ")) > 0) {
			res = res.substring(0, index);
		}
		
		responseCode  = Integer.parseInt(res);

		headers = new Hashtable();
		
		// The loop ends at the first blank line or at end of stream, because readLine returns an
		// empty string for both.
		while ((currentLine = readLine()) != null && currentLine.trim().length() > 0) {
			if ((index = currentLine.indexOf(":")) < 0) {
				continue; // Invalid Header
			}
			String key = currentLine.substring(0, index);
			String value = currentLine.substring(index + 1).trim();
			
			headers.put(key, value);
		
		}
		return responseCode;
	}


	private String readLine() throws IOException {
		lineBuf.setLength(0);	
		
		int ch = input.read();
		
		while (ch != -1) {
			if (ch == '\n') { break; }
			if (ch != '\r') { lineBuf.append((char)ch); }
			ch = input.read();
		}
		if (lineBuf.length() > 0) {
			final String line = lineBuf.toString();
			lineBuf.setLength(0);
			return line;
		}
		return "";
	}
	
	public final void setMethod(String method) throws IOException {
		connection.setRequestMethod(method);
	}
	public final void setRequestHeader(String name, String value) throws IOException {
		connection.setRequestProperty(name, value);
	}
}

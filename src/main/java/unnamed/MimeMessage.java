/*
 * Parses one MIME message of a known byte size from a chunk buffer. The header lines set a
 * content-type code, and the body length is whatever remains of the size after the counted header
 * bytes. Plain text is decoded to a string, P2P bodies are kept as bytes, and other types yield
 * null.
 */
package unnamed;

import java.io.IOException;

public final class MimeMessage {
   
	public String text;
    public byte contentType;
    public byte[] body;

    
    public static final MimeMessage parse(ChunkInputBuffer in, final int size) {
    	final MimeMessage mime = new MimeMessage();
    	byte[] line = null;
    	boolean inBody = false;
    	int readSize = 0;

    	try {
			while (!inBody) {
				line = in.readLine();

				// No complete line is available yet, so the method blocks for more data and
				// retries.
				if (line == null) { in.waitForData(); continue; }

				// A line that starts with a carriage return is the blank separator line, and its
				// bytes still count toward size.
				if (line[0] == '\r') {
					readSize += line.length;
					inBody = true;
					continue;
				}
				readSize += line.length;

				final String lineStr = new String(line, 0, line.length -2);

				if (lineStr.startsWith("Content-Type")) {
					if (lineStr.indexOf("text/plain") != -1) {
						mime.contentType = 1;
					} else if (lineStr.indexOf("text/x-msmsgscontrol") != -1) {
						mime.contentType = 2;
					} else if (lineStr.indexOf("application/x-msnmsgrp2p") != -1) {
						mime.contentType = 3;
					} else {
						mime.contentType = 4;
					}
				}
			}

			if (mime.contentType == 3) {

				// skip the 48-byte binary header of P2P messages
				in.readBytes(48);
				readSize += 48;
				
				// The body excludes the headers, the 48-byte header and a 4-byte trailer: a size
				// of 200 with 100 header bytes gives 200 - 148 - 4 = 48.
				if (size - readSize - 4 > 0) {
					mime.body = in.readBytes(size - readSize - 4);
				} else {
					mime.body = null;
				}
				in.readBytes(4);

			} else if (size - readSize > 0) {
				mime.body = in.readBytes(size - readSize);
			} else {
				mime.body = null;
			}

			// Text with no body also reaches the last branch and returns null. Text that fails to
			// decode keeps its raw body and text stays null.
			if (mime.contentType == 1 && mime.body != null) {
				try {
					mime.text = TextUtil.decodeUtf8(mime.body, 0, mime.body.length);
					mime.body = null;
				} catch (IOException e) {
					/* Ignore Invalid Message */
				}
			} else if (mime.contentType == 3) {
				// This Contains MSNSLP Message
			} else {
				mime.body = null;
				return null;
			}
    	} catch (IOException e) {
    		System.out.println("EMSG: " + e.getMessage());
    		return null;
    	}
		return mime;
    	
    }
    
    public final String consumeText () {
    	final String t = this.text;
    	text = null;
    	body = null;
    	return t;
    }
}

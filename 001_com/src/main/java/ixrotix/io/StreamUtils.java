package ixrotix.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class StreamUtils {

    /** Get the platform specific file separator character of the current platform. **/
    public static final char separator = File.separatorChar;
     
    
    /** 
     * Line separator of the current platform, as written by PrintWriter.println().
     */
    public static final String lineSeparator;
    static {
    	// println() writes the platform line separator, so capturing its output gives the exact
    	// sequence, such as "\n" or "\r\n".
    	StringWriter writer = new StringWriter(4);
    	PrintWriter printWriter = new PrintWriter(writer);
    	printWriter.println();
    	lineSeparator = writer.toString();
    }
    
    
    /**
     * Read all bytes from inputstream. The stream is not closed.
     * 
     * @param in the <code>InputStream</code> to read from
     * @return the bytes read
     * @throws IOException if an I/O error occurs
     */
    public static byte[] readBytes (InputStream in) throws IOException {
    	// The whole stream is buffered in memory, and the stream is left open for the caller.
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	copy(in, baos);
    	return baos.toByteArray();
    }

    
	/**
	 * Copies all bytes from the input to the output stream.
	 * The streams are not closed after the copy.
	 * 
	 * @param in  the <code>InputStream</code> to read from
	 * @param out  the <code>OutputStream</code> to write to
	 * @return the number of bytes copied, or -1 if it does not fit in an int
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */    
	public static int copy(InputStream in, OutputStream out) throws IOException {
		long count = copyLarge(in, out);
		// Counts above Integer.MAX_VALUE (over 2 GiB) give -1 instead of a wrapped negative value.
		// The copy itself still completes.
		if (count > Integer.MAX_VALUE) {
			return -1; // count does not fit in an int
		}
		return (int) count;
	}

    
	/**
	 * Copies all bytes from the input to the output stream using a 4096 byte buffer.
	 * The streams are not closed after the copy.
	 * 
	 * @param in  the <code>InputStream</code> to read from
	 * @param out  the <code>OutputStream</code> to write to
	 * @return the number of bytes copied
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */
	public static long copyLarge(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		// The count is a long, so streams longer than 2 GiB are counted without overflow.
		long count = 0;
		int n = 0;
		// Stops only when read() returns -1 at end of stream. Each pass writes exactly the n bytes
		// just read.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			count += n;
		}
		return count;
	}


}

/*
 * Holds a fixed byte array that the engine fills and reads, and encodes strings with the charset
 * given at construction.
 */
package pervasive.database;

/**
 * IOBuffer of an engine on an Intel platform, with strings written in the given encoding.
 */
public class IntelIOBuffer implements IOBuffer {

	private byte[] m_data;
	private String m_encoding;

	/**
	 * @param size Size of the buffer in bytes
	 * @param encoding Charset name of the strings written into it
	 */
	public IntelIOBuffer(int size, String encoding) {
		m_data = new byte[size];
		m_encoding = encoding;
	}

	public byte[] getBufferData() {
		return m_data;
	}

	public void setZString(int offset, int length, String s) {
		byte[] bts = CharsetUtils.getStringBytes(s, m_encoding);
		// The limit counts bytes, not characters. With length 3, the UTF-8 string "abcdef" copies
		// only "abc" and puts the zero at offset + 3, so four bytes are used.
		int len = Math.min(length, bts.length);
		setBytes(offset, len, bts);
		// The terminator needs offset + len to be below the buffer size; otherwise this throws
		// ArrayIndexOutOfBoundsException.
		m_data[offset + len] = 0;
	}

	public void setBytes(int offset, int length, byte[] bts) {
		System.arraycopy(bts, 0, m_data, offset, length);
	}
}

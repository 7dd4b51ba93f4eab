package pervasive.database;

/**
 * A byte buffer passed to the engine.
 */
public interface IOBuffer {

	/**
	 * @return The bytes of the buffer, as the engine reads and writes them
	 */
	byte[] getBufferData();

	/**
	 * Writes at most length bytes of the string at offset, followed by a zero byte.
	 */
	void setZString(int offset, int length, String s);

	/**
	 * Writes the first length bytes of bts at offset.
	 */
	void setBytes(int offset, int length, byte[] bts);
}

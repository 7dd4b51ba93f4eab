/*
 * Bundles what the engine needs for repeated operations: a position block kept between calls, and
 * data and key buffers that callers fill with the set methods before calling BTRV. Both buffers
 * come from the database's bridge, so strings are encoded in its charset. After close, any set
 * call or BTRV throws NullPointerException.
 */
package pervasive.database;

/**
 * A cursor of a database: a position block and data and key buffers, sent with each operation.
 */
public class SCursor {

	// Size of the engine's position block
	private static final int POS_BLOCK_SIZE = 128;

	private Database m_database;
	/**
	 * The same array is passed to every operation, so the engine can keep this cursor's position
	 * in it from one call to the next.
	 */
	private byte[] m_posBlock = new byte[POS_BLOCK_SIZE];
	private IOBuffer m_dataBuffer;
	private IOBuffer m_keyBuffer;
	// Key number of the cursor; no caller sets another than the first, 0
	private int m_keyNumber = 0;
	/**
	 * Starts at the buffer size, so operations send the full key buffer length until setKeySize is
	 * called.
	 */
	private int m_keySize;
	private OpResult m_result = new OpResult();

	SCursor(Database database, int bufferSize) {
		m_database = database;
		m_keySize = bufferSize;
		m_dataBuffer = database.getBTRV().createIOBuffer(bufferSize, database.getCharsetName());
		m_keyBuffer = database.getBTRV().createIOBuffer(bufferSize, database.getCharsetName());
	}

	public int getKeyNumber() {
		return m_keyNumber;
	}

	public Database getDatabase() {
		return m_database;
	}

	/**
	 * Writes a zero-terminated string of at most length bytes into the data buffer.
	 */
	public void setDZString(int offset, int length, String s) {
		m_dataBuffer.setZString(offset, length, s);
	}

	/**
	 * Writes a zero-terminated string of at most length bytes into the key buffer.
	 */
	public void setKZString(int offset, int length, String s) {
		m_keyBuffer.setZString(offset, length, s);
	}

	/**
	 * Writes length bytes into the key buffer.
	 */
	public void setKBytes(int offset, int length, byte[] bts) {
		m_keyBuffer.setBytes(offset, length, bts);
	}

	/**
	 * Sets the key size passed with the next operations.
	 */
	public void setKeySize(int keySize) {
		m_keySize = keySize;
	}

	/**
	 * Sends an operation to the engine with this cursor's buffers.
	 * @param op Operation code
	 * @param keyNumber Key number of the operation
	 * @return The engine's status, 0 for success
	 * @throws PsqlIOException In case of unrecoverable IO error
	 */
	public int BTRV(int op, int keyNumber) throws PsqlIOException {
		// The data length is always the full buffer size, the key pattern is null and opS is 0.
		// The casts to short wrap values outside the short range; for example, 65536 becomes 0.
		return m_database.getBTRV().invoke((short) op, m_posBlock, m_dataBuffer, m_dataBuffer.getBufferData().length, m_keyBuffer,
				(short) keyNumber, m_keySize, (short) 0, null, m_result);
	}

	/**
	 * Releases the cursor's buffers.
	 */
	public void close() {
		m_dataBuffer = null;
		m_keyBuffer = null;
	}
}

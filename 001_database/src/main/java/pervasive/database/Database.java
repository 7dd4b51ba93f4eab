/*
 * Wraps one engine bridge per connection. The constructor opens it, and cursors made here send
 * their operations through the same bridge until close shuts it down. The stored charset name is
 * the encoding of every buffer those cursors create.
 */
package pervasive.database;

/**
 * A database of a server, reached through the engine bridge.
 */
public class Database {

	private IBTRV m_btrv;
	private String m_charsetName;

	/**
	 * Connects to the server of the database.
	 * @param uri Login URI of the database
	 * @param charsetName Charset of the database's strings
	 * @throws PsqlConnectionException If the engine's library does not load or the server is not reached
	 */
	public Database(DBURI uri, String charsetName) throws PsqlConnectionException {
		// Only the JNIBTRV constructor can raise PsqlConnectionException here, because open
		// declares no checked exception. When it throws, nothing is opened and no Database exists.
		m_btrv = new JNIBTRV(uri);
		m_btrv.open();
		m_charsetName = charsetName;
	}

	/**
	 * Creates a cursor whose data and key buffers have the given size.
	 */
	public SCursor createSCursor(int bufferSize) {
		return new SCursor(this, bufferSize);
	}

	public String getCharsetName() {
		return m_charsetName;
	}

	/**
	 * Gets the engine bridge, for its catalog calls.
	 */
	public IBTRV getBTRV() {
		return m_btrv;
	}

	public void close() {
		m_btrv.close();
	}
}

/*
 * Defines the calls a Database and its cursors make on the engine. The bridge is opened once after
 * construction, then takes single operations through invoke, each with a cursor's position block
 * and buffers, along with catalog queries, until close. Buffers come from createIOBuffer so that
 * their byte layout matches the engine.
 */
package pervasive.database;

/**
 * Bridge to the database engine: its operations, and the catalog calls that list databases and
 * tables and read a table's columns.
 */
public interface IBTRV {

	/**
	 * Database calls this right after constructing the bridge. It declares no checked exception,
	 * so a failed connection must surface earlier.
	 */
	void open();

	/**
	 * Closes the open database, if any, and the server connection.
	 */
	void close();

	/**
	 * Sends one operation to the engine.
	 * @return The engine's status, 0 for success
	 */
	int invoke(short op, byte[] posBlock, IOBuffer dataBuffer, int dataLen, IOBuffer kb,
			short numKeys, int klen, short opS, byte[] keyPattern, OpResult res) throws PsqlIOException;

	/**
	 * SCursor asks for two buffers of the same size, passing the database's charset name as the
	 * encoding.
	 */
	IOBuffer createIOBuffer(int size, String encoding);

	/**
	 * @param defaultPath Path returned when the engine has none
	 * @return The engine's data path
	 */
	String getDataPath(String defaultPath) throws PsqlDDFOperationException;

	/**
	 * @param serverName Host name of the server
	 * @return The names of the server's databases
	 */
	String[] getDatabaseNames(String serverName) throws PsqlConnectionException;

	/**
	 * @return The names of the tables of the URI's database
	 */
	String[] getTableNames() throws PsqlException;

	/**
	 * @return The columns of the table, with their offsets
	 */
	TableDDFInfo getTableDDFInfo(String tableName) throws PsqlException;
}

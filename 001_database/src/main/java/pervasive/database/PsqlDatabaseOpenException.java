/*
 * Reports a database that could not be opened, naming it by its URI.
 */
package pervasive.database;

/**
 * A database that did not open.
 */
public class PsqlDatabaseOpenException extends PsqlDDFOperationException {
	
	private static final long serialVersionUID = 1L;

	public PsqlDatabaseOpenException(DBURI uri, int operation, int errorCode) {
		// The message is just the URI's text, or "null" for a null URI.
		super(operation, errorCode, String.valueOf(uri));
	}
}

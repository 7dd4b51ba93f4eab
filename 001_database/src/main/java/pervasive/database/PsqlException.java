/*
 * Root checked exception of the library. Catching it covers every failure the engine layer
 * reports, with or without a cause.
 */
package pervasive.database;

/**
 * Base of the checked exceptions of the database access layer.
 */
public class PsqlException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public PsqlException(String msg) {
		super(msg);
	}

	public PsqlException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

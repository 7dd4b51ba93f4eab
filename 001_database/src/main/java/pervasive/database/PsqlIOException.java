/*
 * Checked failure that invoke may throw in place of returning a status code.
 */
package pervasive.database;

/**
 * Unrecoverable I/O error while talking to the engine.
 */
public class PsqlIOException extends PsqlException {
	
	private static final long serialVersionUID = 1L;

	public PsqlIOException(String msg) {
		super(msg);
	}
}

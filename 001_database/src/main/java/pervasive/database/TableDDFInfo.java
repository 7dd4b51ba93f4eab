package pervasive.database;

/**
 * One table's columns, as the engine's catalog (DDF) describes them.
 */
public class TableDDFInfo {

	/** The columns, in record order */
	public ColumnInfo[] columnInfo;

	/**
	 * One column; the engine fills in type, size and flags, JNIBTRV the offset.
	 */
	public static class ColumnInfo {
		/** Data type; 16 is a bit */
		public int type;
		/** Size in bytes */
		public int size;
		/** Flags; 4 adds a leading byte */
		public int flags;
		/** Offset in the record */
		public int offset;
	}
}

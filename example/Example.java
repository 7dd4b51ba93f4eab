/*
 * Walks once through the library. It creates a data folder with one table file, connects and logs
 * in, opens the table through a cursor, queries the catalog, then logs out and closes. Printing
 * where DBUtil was loaded from shows which jar or folder supplied it on the classpath.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import pervasive.database.DBURI;
import pervasive.database.DBUtil;
import pervasive.database.Database;
import pervasive.database.IBTRV;
import pervasive.database.SCursor;
import pervasive.database.TableDDFInfo;

/**
 * Makes a data folder for the engine stand-in, logs in to its database, opens a table through a
 * cursor, lists the databases and tables, prints the table's column offsets, logs out and closes.
 * JNIBTRV_DATA names the data folder (see README).
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Path db = Paths.get(System.getenv("JNIBTRV_DATA"), "demodata");
		Files.createDirectories(db);
		// Four lines, so the column loop below prints four columns.
		Files.write(db.resolve("Person"), "16 1 0\n16 1 0\n1 4 0\n0 10 4\n".getBytes());
		System.out.println("DBUtil of " + DBUtil.class.getProtectionDomain().getCodeSource().getLocation());

		DBURI login = DBURI.createLoginURI("alice", "localhost", "demodata", "secret");
		Database database = new Database(login, "UTF-8");
		DBUtil.login(database, login);
		System.out.println("logged in: " + login.getUser());
		SCursor cursor = database.createSCursor(1024);
		DBURI table = DBURI.createTableURI("localhost", "demodata", "Person");
		DBUtil.openDBResource(cursor, table, null);
		// The cursor is only needed for the open, so it is closed at once and its buffers are
		// dropped.
		cursor.close();
		System.out.println("opened: " + table);

		IBTRV btrv = database.getBTRV();
		// With a null default, null is printed when the engine reports no data path.
		System.out.println("data path: " + btrv.getDataPath(null));
		System.out.println("databases: " + String.join(", ", btrv.getDatabaseNames("localhost")));
		System.out.println("tables: " + String.join(", ", btrv.getTableNames()));
		for (TableDDFInfo.ColumnInfo column : btrv.getTableDDFInfo("Person").columnInfo) {
			System.out.println("column type " + column.type + " size " + column.size + " at offset " + column.offset);
		}

		// Logout comes before close, while the connection is still open.
		DBUtil.logout(database, login);
		System.out.println("logged out: " + login.getUser());
		database.close();
	}
}

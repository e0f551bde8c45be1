package ve.com.digitel.recarga.saldo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Loads the in-memory database of the tests (src/test/resources/jndi) with the shipped schema and
 * the rows of recargas.sql.
 */
public class RecargasDB {

	public static void load() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after this connection closes, so later
		// connections see the rows.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:recargas;DB_CLOSE_DELAY=-1", "sa", "");
				Statement st = conn.createStatement()) {
			// Dropped first so each load starts from a fresh table.
			st.execute("DROP TABLE IF EXISTS RECARGA");
			st.execute("RUNSCRIPT FROM 'src/main/sql/schema.sql'");
			st.execute("RUNSCRIPT FROM 'classpath:recargas.sql'");
		}
	}
}

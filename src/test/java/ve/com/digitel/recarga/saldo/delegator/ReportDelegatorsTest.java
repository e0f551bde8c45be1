/*
 * Checks three database delegators against the recharge rows. DBReportDelegator should return
 * column one of the first row, or an empty string when no row matches. DBListReportDelegator
 * should return one single-entry map per row, keyed by column two. DBListMontoReportDelegator
 * should name three columns MontoTotal, MontoTarjeta and TipoTarjeta. Trailing arguments fill the
 * ? placeholders in order.
 */
package ve.com.digitel.recarga.saldo.delegator;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import ve.com.digitel.recarga.saldo.RecargasDB;

public class ReportDelegatorsTest {

	/**
	 * Loaded once for the class, since these tests only read the rows.
	 */
	@BeforeClass
	public static void loadRows() throws Exception {
		RecargasDB.load();
	}

	@Test
	public void dbReportGivesColumnOneOfTheFirstRowOrEmpty() throws Exception {
		DBReportDelegator delegator = DBReportDelegator.getInstance();
		// With ORDER BY GSM, the first row holds the lowest GSM.
		assertEquals("04120000001", delegator.execute("SELECT GSM, CANAL FROM RECARGA ORDER BY GSM"));
		assertEquals("04120000003", delegator.execute("SELECT GSM FROM RECARGA WHERE CANAL = ?", "SMS"));
		assertEquals("", delegator.execute("SELECT GSM FROM RECARGA WHERE CANAL = ?", "NINGUNO"));
	}

	@Test
	public void dbListMapsColumnTwoToColumnOnePerRow() throws Exception {
		DBListReportDelegator delegator = DBListReportDelegator.getInstance();
		List all = delegator.execute("SELECT COUNT(*), CANAL FROM RECARGA GROUP BY CANAL ORDER BY CANAL");
		assertEquals("[{IVR=1}, {SMS=2}, {WEB=5}]", all.toString());
		List web = delegator.execute("SELECT MONTO, CATEGORIA FROM RECARGA WHERE CANAL = ? AND NOT EXITOSA", "WEB");
		// Rows sharing a key stay separate maps, so "Tarjeta invalida" appears twice.
		assertEquals("[{Tarjeta invalida=100}, {Tarjeta invalida=100}, {Tarjeta usada=100}]", web.toString());
		// No matching rows gives an empty list rather than null.
		assertEquals(0, delegator.execute("SELECT GSM, CANAL FROM RECARGA WHERE CANAL = ?", "NINGUNO").size());
	}

	@Test
	public void dbListMontoNamesTheThreeColumns() throws Exception {
		DBListMontoReportDelegator delegator = DBListMontoReportDelegator.getInstance();
		// The %s slot lets one grouping query run both with and without a WHERE clause.
		String query = "SELECT SUM(MONTO), MONTO, TIPO_TARJETA FROM RECARGA%s GROUP BY TIPO_TARJETA, MONTO ORDER BY TIPO_TARJETA, MONTO";
		List all = delegator.execute(String.format(query, ""));
		assertEquals(4, all.size());
		// Sorting by card type, then by amount, puts Prepago 100 at index 1. All three values are
		// compared as strings.
		Map prepago100 = (Map) all.get(1);
		assertEquals("400", prepago100.get("MontoTotal"));
		assertEquals("100", prepago100.get("MontoTarjeta"));
		assertEquals("Prepago", prepago100.get("TipoTarjeta"));
		List sms = delegator.execute(String.format(query, " WHERE CANAL = ?"), "SMS");
		assertEquals(1, sms.size());
		Map postpago50 = (Map) sms.get(0);
		assertEquals("100", postpago50.get("MontoTotal"));
		assertEquals("50", postpago50.get("MontoTarjeta"));
		assertEquals("Postpago", postpago50.get("TipoTarjeta"));
	}
}

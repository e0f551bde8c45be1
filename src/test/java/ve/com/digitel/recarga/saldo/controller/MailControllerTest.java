/*
 * Runs MailController.execute end to end against the in-memory recharge rows and a GreenMail SMTP
 * server on the test port. Each test reloads the rows and points the mail.smtp.port system
 * property at that server first. The tests then check the one mail received: its recipient, its
 * timestamped subject and the report rows in its HTML body. Other tests cover a failed send and
 * the percentage helper.
 */
package ve.com.digitel.recarga.saldo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

import ve.com.digitel.recarga.saldo.RecargasDB;

public class MailControllerTest {

	@Rule
	public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	@Before
	public void loadRows() throws Exception {
		RecargasDB.load();
		// The property is JVM-wide and outlives each test. The failure test leaves a dead port in
		// it, so it must be reset before every test.
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
	}

	@Test
	public void executeMailsTheReportOfTodaysRecharges() throws Exception {
		MailController.getinstance().execute();

		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("reporte.recargas@localhost", mails[0].getAllRecipients()[0].toString());
		String subject = mails[0].getSubject();
		assertTrue(subject, subject.matches("Reporte de Recargas Web \\d\\d/\\d\\d/\\d{4} a las \\d\\d:\\d\\d:\\d\\d"));
		// The 24 characters of "Reporte de Recargas Web " are cut off, leaving the date for
		// parsing. The parsed time must fall within a minute of now.
		long sent = new SimpleDateFormat("dd/MM/yyyy 'a las' HH:mm:ss").parse(subject.substring(24)).getTime();
		assertTrue(subject, Math.abs(System.currentTimeMillis() - sent) < 60000);

		// Tags become spaces and whitespace runs collapse, so each table row reads as one
		// space-separated line. Percentages use a decimal comma: 2 of 7 recharges gives 28,57.
		String text = ((String) mails[0].getContent()).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
		String[] expected = {
			// lines and recharges per channel, recharges as a share of all 7
			"Cantidad total de recargas por SMS 2 2 28,57",
			"Cantidad total de recargas por WEB 2 5 71,43 Cantidad de recargas exitosas 1 2 40 Cantidad de recargas fallidas 1 3 60",
			"Total de recargas 4 7 100",
			// cards and amounts of successful recharges, against 650 in all
			"Recargas por SMS 1 50 7,69 Recargas con tarjetas de Postpago de Bs. 50 1 50 100",
			"Recargas por WEB 2 600 92,31 Recargas con tarjetas de Prepago de Bs. 100 1 100 16,67 Recargas con tarjetas de Prepago de Bs. 500 1 500 83,33",
			"Total recargado 3 650 100",
			// successes and failures by category
			"Recargas exitosas por SMS 1 33,33 Recarga exitosa 1 100 Recargas exitosas por WEB 2 66,67 Recarga exitosa 2 100 Total de recargas exitosas 3 100",
			"Recargas fallidas por SMS 1 25 Saldo insuficiente 1 100 Recargas fallidas por WEB 3 75 Tarjeta invalida 2 66,67 Tarjeta usada 1 33,33 Total de recargas fallidas 4 100",
			// per option
			"Recargas exitosas por opción Cantidad % Recargas exitosas por SMS 1 50 Paquete 1 100 Recargas exitosas por WEB 1 50 Saldo 1 100 Total de recargas exitosas 2 100",
			"Recargas fallidas por opción Cantidad % Recargas fallidas por WEB 1 100 Saldo 1 100 Total de recargas fallidas 1 100",
			// per channel
			"Recargas exitosas por canal Cantidad % SMS 1 33,33 WEB 2 66,67 Total de recargas 3 100",
			// blocked lines: A recharged 600 > 500, B failed 3 times
			"GSM bloqueados por recargas WEB 2 100 Por monto recargado mayor a Bs. 500 1 50 Por 3 o más recargas fallidas 1 50 Total GSM Bloqueados 2 100"};
		// Each row must appear as one unbroken run of text, so cell order and every cell value
		// count.
		for (String row : expected) {
			assertTrue(row + "\n in: " + text, text.contains(row));
		}
		// The data holds one IVR recharge, yet no IVR section may appear.
		assertFalse(text, text.contains("IVR"));
		assertFalse(text, text.contains("bloqueados por recargas SMS"));
	}

	@Test
	public void executeThrowsWithNoSmtpServerListening() throws Exception {
		// Port 0 picks a free port. The socket closes at the end of the try, so nothing listens
		// there when execute runs.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("mail.smtp.port", String.valueOf(free.getLocalPort()));
		}
		assertThrows(Exception.class, () -> MailController.getinstance().execute());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void porcentajeOfATotalOfZeroIsZero() {
		// A zero total yields 0 instead of a division by zero. One of three gives 33.33…, which is
		// checked within a tolerance.
		assertEquals(0.0, MailController.getinstance().porcentaje(5, 0), 0.0);
		assertEquals(100.0 / 3, MailController.getinstance().porcentaje(1, 3), 1e-9);
	}
}

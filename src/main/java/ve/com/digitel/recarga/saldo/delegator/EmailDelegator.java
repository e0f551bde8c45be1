package ve.com.digitel.recarga.saldo.delegator;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

import ve.com.digitel.bssint.log.BSSIntLogger;

/**
 * Envia el reporte como un correo HTML a traves de un servidor SMTP.
 */
public class EmailDelegator {

	/**
	 * Created eagerly when the class loads; every caller shares this one instance.
	 */
	private static EmailDelegator	instance	= new EmailDelegator();
	private static Logger			logger		= BSSIntLogger.getBSSIntLogger(EmailDelegator.class);

	/**
	 * Metodo estatico para acceder directamente al objeto EmailDelegator
	 */
	public static EmailDelegator getInstance() {
		return instance;
	}

	/**
	 * Envia un correo HTML por el servidor SMTP mailHost. to puede tener varias direcciones
	 * separadas por comas. Los demas parametros de JavaMail (mail.smtp.port, ...) se toman de las
	 * propiedades del sistema.
	 */
	public void doPost(String subject, String body, String mailHost, String to, String from) throws Exception {
		try {
			// System properties are defaults here, so mail.smtp.port and other settings set at run
			// time still apply, and only the host is overridden.
			Properties props = new Properties(System.getProperties());
			props.put("mail.smtp.host", mailHost);
			Session session = Session.getInstance(props);

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			// Splits a comma-separated list into several recipients; a malformed address throws
			// before anything is sent.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject, "UTF-8");
			message.setSentDate(new Date());
			message.setContent(body, "text/html; charset=UTF-8");
			Transport.send(message);
			logger.info("Correo enviado a " + to + " por " + mailHost);
		} catch (Exception e) {
			logger.error("Error ocurrido en el delegador EmailDelegator", e);
			// Rethrown after logging so the caller sees the failure, for example when no SMTP
			// server is listening.
			throw e;
		}
	}
}

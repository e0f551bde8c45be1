/*
 * Runs a report query against a DataSource found through JNDI and returns the first column of the
 * first row as a string. Configuration comes from config.properties, and the constructor calls
 * init to build the context. The static instance is built at class load, so bad configuration
 * fails class initialization. Each execute call looks the DataSource up again, opens and closes
 * its own connection, and logs and rethrows any failure.
 */
package ve.com.digitel.recarga.saldo.delegator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import ve.com.digitel.bssint.EnvironmentUtil;
import ve.com.digitel.bssint.log.BSSIntLogger;

public class DBReportDelegator {
	
	/**
	 * Initialized before the logger field below, so the constructor has to assign the logger
	 * first.
	 */
	private static DBReportDelegator  instance 				= new DBReportDelegator();
	private static Logger			  logger 				= BSSIntLogger.getBSSIntLogger(DBReportDelegator.class);
	private String						  dataSource 		= null;
	private String 						  inicialContextFactory = null;
	private String 						  providerUrl 		    = null;
	/**
	 * Set by init and read by both execute methods.
	 */
	private Context 					  initial;
	/**
	 * Constructor vacio, que inicializa el objeto Context del servicio
	 */
	
	public DBReportDelegator() {
		
		try{			
			// The static logger is still null at this point because the instance is created first,
			// and the catch below needs it.
			logger = BSSIntLogger.getBSSIntLogger(DBReportDelegator.class);
			ResourceBundle rsr = EnvironmentUtil.getResourceAsProperties("config.properties");
			this.inicialContextFactory	= rsr.getString("application.initial_context_factory");
			this.providerUrl 			= rsr.getString("application.provider_url");
			this.dataSource 			= rsr.getString("application.web.recharge.report.datasource");
			this.init();			
			
		}catch (Exception ex){
			logger.error("Error inicializando el servicio para el registro de transacciones", ex);
			throw new IllegalStateException("Error inicializando el servicio para el registro de transacciones", ex);
		}
	}
	
	/**
	 * Metodo estatico para acceder directamente al objeto DBReportDelegator
	 */
	
	public static DBReportDelegator getInstance(){
		return instance;
	}
	
	/**
	 * Metodo que inicializa el objeto Context
	 */

	public void init(){
		try{
			Properties env = new Properties();
			env.put(Context.INITIAL_CONTEXT_FACTORY, inicialContextFactory);
			env.put(Context.PROVIDER_URL, providerUrl);
			initial = new InitialContext(env);			
			
		}catch (Exception ex){
			logger.error("Error ocurrido durante la inicializacion", ex);
			throw new IllegalStateException("Error ocurrido durante la inicializacion", ex);
		}
	}
	
	/**
	 * Reads only the first column of the first row and ignores other rows and columns. With no
	 * rows the result stays the empty string; a SQL NULL in that column returns null.
	 */
	public String execute(String query) throws Exception {
		
		DataSource ds 				= null;
		Connection conn 			= null;
		PreparedStatement pstm 		= null;
		ResultSet rs 				= null;
		// Returned as is when the query yields no rows.
		String result			 	= "";
		
		try {
			// Fresh lookup on every call; nothing is cached between queries.
			ds = (DataSource) initial.lookup(dataSource);
			conn = ds.getConnection();
			
			if(logger.isDebugEnabled()) {
				logger.debug("Se obtuvo la conexion al DataSource. Accesando a la Base de Datos");
			}
			
			pstm = conn.prepareStatement(query);
			rs = pstm.executeQuery();
			
			// A single if rather than a loop, so for rows "5" and "7" the method returns "5".
			if (rs.next()) {
				result = rs.getString(1);
			}
			logger.info("Delegator DBReportDelegator executado con exito");
			
		} catch(Exception e) {
			logger.error("Error ocurrido en el delegador DBReportDelegator", e);
			
			// Rethrown after logging, so no result is returned when a step fails.
			throw e;
		} finally {
			try {
				if (rs != null) {rs.close();}
				if (pstm != null) {pstm.close();}
				
			} catch(SQLException sqle) {
				logger.error("Error ocurrido cerrando conexion", sqle);
			}
			try {
				if (conn != null) {conn.close();}
			} catch(SQLException sqle) {
				logger.error("Error ocurrido cerrando conexion", sqle);
			}
		}
		return result;
	}
	
	/**
	 * Same as the one-argument form, but binds parameter as a string to the first placeholder, so
	 * the query must contain at least one.
	 */
	public String execute(String query, String parameter) throws Exception {
		
		DataSource ds 				= null;
		Connection conn 			= null;
		PreparedStatement pstm 		= null;
		ResultSet rs 				= null;
		String result			 	= "";
		
		try {
			ds = (DataSource) initial.lookup(dataSource);
			conn= ds.getConnection();
			
			if(logger.isDebugEnabled()) {
				logger.debug("Se obtuvo la conexion al DataSource. Accesando a la Base de Datos");
			}
			
			pstm = conn.prepareStatement(query);
			pstm.setString(1, parameter);
			rs = pstm.executeQuery();
			
			if (rs.next()) {
				// Only the first row is read; any other rows are closed unread in finally.
				result = rs.getString(1);
			}
			logger.info("Delegator DBReportDelegator executado con exito");
			
		} catch(Exception e) {
			logger.error("Error ocurrido en el delegador DBReportDelegator", e);
			
			throw e;
		} finally {
			// Closed in reverse order of opening. A failure closing the result set or the statement
			// still lets the connection be closed.
			try {
				if (rs != null) {rs.close();}
				if (pstm != null) {pstm.close();}
				
			} catch(SQLException sqle) {
				logger.error("Error ocurrido cerrando conexion", sqle);
			}
			try {
				if (conn != null) {conn.close();}
			} catch(SQLException sqle) {
				logger.error("Error ocurrido cerrando conexion", sqle);
			}
		}
		return result;
	}
}

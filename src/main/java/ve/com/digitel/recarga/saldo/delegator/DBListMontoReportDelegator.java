/*
 * Runs report SQL against a DataSource found through JNDI and turns each row into a map of three
 * named string columns. The constructor reads the JNDI factory, provider URL and datasource name
 * from config.properties, then calls init to build the context. The static instance is created
 * when the class loads, so a configuration failure surfaces as a class initialization error. Each
 * execute call looks the DataSource up again, opens and closes its own connection, and either
 * returns the rows or logs and rethrows.
 */
package ve.com.digitel.recarga.saldo.delegator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import ve.com.digitel.bssint.EnvironmentUtil;
import ve.com.digitel.bssint.log.BSSIntLogger;

public class DBListMontoReportDelegator {
	
	/**
	 * Static fields initialize in textual order, so this instance is built before the logger field
	 * below is assigned; a constructor failure makes class loading fail.
	 */
	private static DBListMontoReportDelegator  instance 			= new DBListMontoReportDelegator();
	/**
	 * Reassigns the logger after the instance exists; while the constructor ran, this field was
	 * still null.
	 */
	private static Logger					   logger 			 	= BSSIntLogger.getBSSIntLogger(DBListMontoReportDelegator.class);
	/**
	 * JNDI name of the DataSource, read once in the constructor and looked up again on every
	 * execute call.
	 */
	private String								dataSource 			= null;
	private String 								inicialContextFactory = null;
	private String 								providerUrl 		  = null;
	/**
	 * Set only by init; both execute methods depend on it, so init must have succeeded before any
	 * query runs.
	 */
	private Context 							initial;

	
	public DBListMontoReportDelegator() {
		try{			
			// Needed because the static instance is created before the static logger is assigned;
			// without this line the catch below would use a null logger.
			logger = BSSIntLogger.getBSSIntLogger(DBListMontoReportDelegator.class);
			// A missing key makes getString throw MissingResourceException, which the catch wraps
			// in IllegalStateException.
			ResourceBundle rsr = EnvironmentUtil.getResourceAsProperties("config.properties");
			this.inicialContextFactory	= rsr.getString("application.initial_context_factory");
			this.providerUrl 			= rsr.getString("application.provider_url");
			this.dataSource 			= rsr.getString("application.web.recharge.report.datasource");
			// init wraps its own failures in IllegalStateException, which the catch here wraps
			// once more.
			this.init();			
		}catch (Exception ex){
			logger.error("Error inicializando el servicio para el registro de transacciones", ex);
			throw new IllegalStateException("Error inicializando el servicio para el registro de transacciones", ex);
		}
	}
	
	/**
	 * Returns the instance created at class load; the constructor is public, so instances built
	 * directly get their own context.
	 */
	public static DBListMontoReportDelegator getInstance(){
		return instance;
	}
	
	/**
	 * Builds the JNDI context from the configured factory and provider URL. If this fails, the error
	 * is logged and thrown, so no instance is built without a context.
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
	 * Runs a query with no bind parameters and returns one map per row, with keys MontoTotal,
	 * MontoTarjeta and TipoTarjeta taken from columns 1, 2 and 3, so the query needs at least
	 * three columns. No rows gives an empty list, not null.
	 */
	public List execute(String query) throws Exception {
		
		DataSource ds 				= null;
		Connection conn 			= null;
		PreparedStatement pstm 		= null;
		ResultSet rs 				= null;
		List list				 	= null;
		
		try {
			// Looked up on every call rather than kept in a field.
			ds = (DataSource) initial.lookup(dataSource);
			conn = ds.getConnection();
			
			if(logger.isDebugEnabled()) {
				logger.debug("Se obtuvo la conexion al DataSource. Accesando a la Base de Datos");
			}
			
			pstm = conn.prepareStatement(query);
			rs = pstm.executeQuery();
			
			list = new ArrayList();
			// The first next() call guards the do-while, so every row is read once; two rows yield
			// a list of two maps.
			if (rs.next()) {
				Map map = null;
				do{
					map = new HashMap();
					// Values are read as strings whatever the column type, and a SQL NULL is
					// stored as a null value.
					map.put("MontoTotal", rs.getString(1));
					map.put("MontoTarjeta", rs.getString(2));
					map.put("TipoTarjeta", rs.getString(3));
					list.add(map);
				} while(rs.next());
			}
			logger.info("Delegator DBListReportDelegator executado con exito");
			
		} catch(Exception e) {
			logger.error("Error ocurrido en el delegador DBListMontoReportDelegator", e);
			
			// Rethrown unchanged after logging, so the caller sees the original exception type and
			// no list is returned.
			throw e;
		} finally {
			// Closes in reverse order of opening. The connection is closed even when closing the
			// result set or the statement fails.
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
		return list;
	}
	
	/**
	 * Same as the one-argument form, but binds parameter as a string to the first placeholder, so
	 * the query must contain at least one; the two methods must be kept in step.
	 */
	public List execute(String query, String parameter) throws Exception {
		
		DataSource ds 				= null;
		Connection conn 			= null;
		PreparedStatement pstm 		= null;
		ResultSet rs 				= null;
		List list				 	= null;
		
		try {
			ds = (DataSource) initial.lookup(dataSource);
			conn = ds.getConnection();
			
			if(logger.isDebugEnabled()) {
				logger.debug("Se obtuvo la conexion al DataSource. Accesando a la Base de Datos");
			}
			
			pstm = conn.prepareStatement(query);
			pstm.setString(1, parameter);
			rs = pstm.executeQuery();
			
			list = new ArrayList();
			if (rs.next()) {
				Map map = null;
				do{
					map = new HashMap();
					map.put("MontoTotal", rs.getString(1));
					map.put("MontoTarjeta", rs.getString(2));
					map.put("TipoTarjeta", rs.getString(3));
					list.add(map);
				} while(rs.next());
			}
			logger.info("Delegator DBListReportDelegator executado con exito");
			
		} catch(Exception e) {
			logger.error("Error ocurrido en el delegador DBListMontoReportDelegator", e);
			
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
		return list;
	}
}

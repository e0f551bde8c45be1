/*
 * Runs report SQL against a DataSource found through JNDI and returns each row as a one-entry map
 * from the second column to the first. Setup matches the other delegators: config.properties
 * supplies the JNDI factory, provider URL and datasource name, and the constructor calls init to
 * build the context. The static instance is built eagerly, so any setup failure fails class
 * loading. Each execute call does a fresh lookup, opens its own connection, prepares the given
 * query, and closes everything in finally.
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

public class DBListReportDelegator {
	
	/**
	 * Static fields initialize in textual order, so this runs before the logger assignment below;
	 * for that reason the constructor sets the logger itself.
	 */
	private static DBListReportDelegator  instance 			= new DBListReportDelegator();
	/**
	 * Re-sets the logger after the instance has been built.
	 */
	private static Logger				  logger 				= BSSIntLogger.getBSSIntLogger(DBListReportDelegator.class);
	private String						  dataSource 			= null;
	private String 						  inicialContextFactory = null;
	private String 						  providerUrl 		    = null;
	/**
	 * Context shared by both execute methods and assigned only in init.
	 */
	private Context 					  initial;
	/**
	 * Constructor vacio, que inicializa el objeto Context del servicio
	 */
	
	public DBListReportDelegator() {
		
		try{			
			// Without this line the catch would use a logger that is still null, since the static
			// logger field is assigned after the instance is created.
			logger = BSSIntLogger.getBSSIntLogger(DBListReportDelegator.class);
			ResourceBundle rsr = EnvironmentUtil.getResourceAsProperties("config.properties");
			this.inicialContextFactory	= rsr.getString("application.initial_context_factory");
			this.providerUrl 			= rsr.getString("application.provider_url");
			// All three keys are required; a missing one throws, and the catch wraps it in
			// IllegalStateException.
			this.dataSource 			= rsr.getString("application.web.recharge.report.datasource");
			// init wraps its own failures in IllegalStateException, which this catch wraps again.
			this.init();			
			
		}catch (Exception ex){
			logger.error("Error inicializando el servicio para el registro de transacciones", ex);
			throw new IllegalStateException("Error inicializando el servicio para el registro de transacciones", ex);
		}
	}
	
	/**
	 * Metodo estatico para acceder directamente al objeto DBListReportDelegator
	 */
	
	public static DBListReportDelegator getInstance(){
		// Shared only by convention: the constructor is public, and instances built directly get
		// their own context.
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
	 * Returns one single-entry map per row, in result-set order, so the query needs at least two
	 * columns. An empty result gives an empty list, not null, and any failure is logged and
	 * rethrown.
	 */
	public List execute(String query) throws Exception {
		
		DataSource ds 				= null;
		Connection conn 			= null;
		PreparedStatement pstm 		= null;
		ResultSet rs 				= null;
		List list				 	= null;
		
		try {
			// init has built the context, or the constructor has thrown. A failed lookup is logged
			// and rethrown by the catch.
			ds = (DataSource) initial.lookup(dataSource);
			// A new connection is taken from the DataSource for each call and released in finally.
			conn = ds.getConnection();
			
			if(logger.isDebugEnabled()) {
				logger.debug("Se obtuvo la conexion al DataSource. Accesando a la Base de Datos");
			}
			
			pstm = conn.prepareStatement(query);
			rs = pstm.executeQuery();
			
			list = new ArrayList();
			if (rs.next()) {
				Map map = null;
				do{
					// A new map for each row keeps rows apart even when keys repeat: rows (10, A)
					// and (20, A) give [{A=10}, {A=20}], where a single map would keep only one
					// entry.
					map = new HashMap();
					// clave: segunda columna, valor: primera columna
					map.put(rs.getString(2), rs.getString(1));
					list.add(map);
				} while(rs.next());
			}
			logger.info("Delegator DBListReportDelegator executado con exito");
			
		} catch(Exception e) {
			logger.error("Error ocurrido en el delegador DBListReportDelegator", e);
			
			// Rethrown after logging, so the caller never receives a partial list.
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
	
	/**
	 * Binds parameter to the first placeholder as a string before running the query; otherwise the
	 * same as the one-argument form.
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
			// The query needs at least one placeholder for this call to succeed.
			pstm.setString(1, parameter);
			rs = pstm.executeQuery();
			
			list = new ArrayList();
			if (rs.next()) {
				Map map = null;
				do{
					// HashMap accepts a null key, so a SQL NULL in the second column still
					// produces an entry.
					map = new HashMap();
					// clave: segunda columna, valor: primera columna
					map.put(rs.getString(2), rs.getString(1));
					list.add(map);
				} while(rs.next());
			}
			logger.info("Delegator DBListReportDelegator executado con exito");
			
		} catch(Exception e) {
			logger.error("Error ocurrido en el delegador DBListReportDelegator", e);
			
			throw e;
		} finally {
			// Closes the result set, then the statement, then the connection. An exception closing
			// the first two does not keep the connection open.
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

/*
 * Builds an HTML report of recharge counts, amounts and blocked lines per channel from configured
 * database queries, and mails it. The single shared instance is built when the class loads: init
 * reads the mail settings, query texts and thresholds from config.properties, loads the text
 * templates and fixes the report time. main calls execute, which has createReporteVO fetch the
 * channel list, the total amount and the per-channel recharge list. buildBody then walks the
 * channels section by section, running more per-channel queries, filling a shared context map and
 * appending each assembled template. EmailDelegator sends the result, and porcentaje computes the
 * shares shown in the body.
 */
package ve.com.digitel.recarga.saldo.controller;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

import ve.com.digitel.bssint.EnvironmentUtil;
import ve.com.digitel.bssint.log.BSSIntLogger;
import ve.com.digitel.bssint.util.Fecha;
import ve.com.digitel.bssint.util.NameSustitutionCmdAdapter;
import ve.com.digitel.recarga.saldo.delegator.DBListMontoReportDelegator;
import ve.com.digitel.recarga.saldo.delegator.DBListReportDelegator;
import ve.com.digitel.recarga.saldo.delegator.DBReportDelegator;
import ve.com.digitel.recarga.saldo.delegator.EmailDelegator;
import ve.com.digitel.recarga.saldo.vo.ReporteVO;

/**
 * Clase para generar el reporte sobre las recargas WEB que han ocurrido en una fecha especifica.
 */
public class MailController {

    /** Controlador de bitacoras **/
    private static Logger logger = BSSIntLogger.getBSSIntLogger(MailController.class);
    
    /**
     * Resource names of the text templates. init loads most of them into adapters, while
     * FIN_REPORTE_RECARGAS_TXT and CATEGORIAS_REPORTE_RECARGAS_TXT are appended raw in buildBody,
     * without substitution.
     */
    private static final String REGISTRO_REPORTE_TARJETA_RECARGAS_TXT = "RegistroReporteTarjetaRecargas.txt";
    private static final String REGISTRO_REPORTE_TARJETA_RECARGAS_POR_CANAL_TXT = "RegistroReporteTarjetaRecargasPorCanal.txt";
    private static final String FIN3_REPORTE_RECARGAS_TXT = "Fin3ReporteRecargas.txt";
    private static final String FIN2_REPORTE_RECARGAS_TXT = "Fin2ReporteRecargas.txt";
    private static final String FIN_REPORTE_RECARGAS_TXT = "FinReporteRecargas.txt";
    private static final String REGISTRO_REPORTE_RECARGAS_TXT = "RegistroReporteRecargas.txt";
    private static final String REGISTRO_REPORTE_RECARGAS_CANAL_TXT = "RegistroReporteRecargasCanal.txt";
    private static final String REGISTRO_REPORTE_RECARGAS_POR_CANAL_TXT = "RegistroReporteRecargasPorCanal.txt";
    private static final String REGISTRO_REPORTE_BLOQUEOS_TXT = "RegistroBloqueos.txt";
    private static final String INICIO_REPORTE_RECARGAS_TXT = "InicioReporteRecargas.txt";
    private static final String INICIO2_REPORTE_RECARGAS_TXT = "Inicio2ReporteRecargas.txt";
    private static final String INICIO3_REPORTE_RECARGAS_TXT = "Inicio3ReporteRecargas.txt";
    private static final String CATEGORIAS_REPORTE_RECARGAS_TXT = "CategoriasReporteRecargas.txt";
    
    
    /**
     * Mail settings read from config.properties by init. execute passes them to
     * EmailDelegator.doPost as host, recipient and sender.
     */
    private String mailHost;
    private String subject;
    private String to;
    private String from;
    /**
     * Query texts read from config.properties and handed to a delegator's execute; the per-channel
     * ones also get the channel name as a second argument. Canales yields the list of row maps
     * that drives the per-channel loops in buildBody.
     */
    private String Canales;
    private String RecargasExitosasTotal;
    private String RecargasExitosasTotalOpcion;
    private String RecargasExitosasGSM;
    private String RecargasFallidasGSM;
    private String RecargasFallidasTotal;
    private String RecargasFallidasTotalOpcion;
    private String RecargasExitosasTotalPorCanal;
    private String RecargasExitosasTotalPorCanalOpcion;
    private String RecargasExitosasGSMPorCanal;
    private String RecargasFallidasGSMPorCanal;
    private String RecargasFallidasTotalPorCanal;
    private String RecargasFallidasTotalPorCanalOpcion;
    private String MontoTotalRecargado;
    private String MontoTotalRecargadoCategoria;
    private String MontoRecargadoPorCanal;
    private String CategoriaRecargasExitosas;
    private String CategoriaRecargasExitosasOpcion;
    private String CategoriaRecargasFallidas;
    private String CategoriaRecargasFallidasOpcion;
    private String BloqueosMontoExcedido;
    private String BloqueosFallaExcedido;
    private String BloqueosMontoExcedidoPorCanal;
    private String BloqueosFallaExcedidoPorCanal;
    /**
     * Thresholds read from config. buildBody puts them in place of the AMT and FAL markers in the
     * blocking queries and shows them raw in each blocking row.
     */
    private String failAttempts;
    private String successAmount;
    /**
     * Switch read from config. Only a value equal to True, ignoring case, adds the per-option
     * success and failure sections to the body.
     */
    private String disponibleRecargasOpcion;
    private String disponibleRecargasOpcionMonto;
    
    /**
     * Templates filled by assembly(context) in buildBody. Each is initialised once in init and
     * reused for every row it renders.
     */
    private NameSustitutionCmdAdapter inicio = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter inicio2 = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter inicio3 = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter registro = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter registroCanal = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter registroPorCanal = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter registroTarjeta = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter registroTarjetaPorCanal = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter registroBloqueos = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter fin2 = new NameSustitutionCmdAdapter();
    private NameSustitutionCmdAdapter fin3 = new NameSustitutionCmdAdapter();
    private String recargasPorCanal;
    /**
     * Set once in init, so the date and time in the subject and body are those of class loading,
     * not of sending.
     */
    private Date time=null;
    /**
     * Created while the class loads. It is declared after logger, so logger already holds its
     * value when the constructor's init logs; placing this above logger would leave logger null
     * while init runs.
     */
    private static MailController mc = new MailController();
    
    // CONSTRUCTOR
    public MailController() {
	// init catches its own exceptions, so an exception from configuration or template loading is
	// only logged and doesn't stop construction.
	init();
    }
    
    /**
     * getter-Method
     * 
     * @return una instancia de la clase
     */
    public static MailController getinstance() {
	// Returns the instance built at class load. The constructor is public, so other instances can
	// still be made, and each one reloads configuration and templates.
	return mc;
    }
	    
    /** Carga los parametros de configuracion y las plantillas del cuerpo del correo.
     */
   private void init(){
		    	
    	    	// Any exception here is logged and swallowed. Fields assigned before the failing
    	    	// step keep their values, and the rest, including time, stay null for later calls.
    	    	try
    	    	{
    	    	// INICIO: seccion para cargar los parametros de configuracion
    	    	ResourceBundle rsr = EnvironmentUtil.getResourceAsProperties("config.properties");
    	    	
    	    	// ResourceBundle.getString throws MissingResourceException for an absent key,
    	    	// which stops loading at that key.
    	    	disponibleRecargasOpcion =  rsr.getString("application.web.recharge.disponibleRecargasOpcion");
    	    	logger.info("---disponibleRecargasOpcion= "+disponibleRecargasOpcion);
    		mailHost = rsr.getString("application.web.recharge.report.mailHost");
    		subject = rsr.getString("application.web.recharge.report.subject");
    		to = rsr.getString("application.web.recharge.report.to");
    		from = rsr.getString("application.web.recharge.report.from");
    		Canales = rsr.getString("application.web.recharge.report.query.Canales");		
    		RecargasExitosasTotal=rsr.getString("application.web.recharge.report.query.RecargasExitosasTotal");		
    		RecargasExitosasTotalOpcion=rsr.getString("application.web.recharge.report.query.RecargasExitosasTotalOpcion");		
    		RecargasExitosasGSM=rsr.getString("application.web.recharge.report.query.RecargasExitosasGSM");
    		RecargasFallidasGSM=rsr.getString("application.web.recharge.report.query.RecargasFallidasGSM");
    		RecargasFallidasTotal=rsr.getString("application.web.recharge.report.query.RecargasFallidasTotal");
    		RecargasFallidasTotalOpcion=rsr.getString("application.web.recharge.report.query.RecargasFallidasTotalOpcion");
    		RecargasExitosasTotalPorCanal=rsr.getString("application.web.recharge.report.query.RecargasExitosasTotalPorCanal");	
    		RecargasExitosasTotalPorCanalOpcion=rsr.getString("application.web.recharge.report.query.RecargasExitosasTotalPorCanalOpcion");	
    		RecargasExitosasGSMPorCanal=rsr.getString("application.web.recharge.report.query.RecargasExitosasGSMPorCanal");
    		RecargasFallidasGSMPorCanal=rsr.getString("application.web.recharge.report.query.RecargasFallidasGSMPorCanal");
    		RecargasFallidasTotalPorCanal=rsr.getString("application.web.recharge.report.query.RecargasFallidasTotalPorCanal");
    		RecargasFallidasTotalPorCanalOpcion=rsr.getString("application.web.recharge.report.query.RecargasFallidasTotalPorCanalOpcion");
    		MontoTotalRecargado=rsr.getString("application.web.recharge.report.query.MontoTotalRecargado");
    		MontoTotalRecargadoCategoria=rsr.getString("application.web.recharge.report.query.MontoTotalRecargadoCategoria");
    		MontoRecargadoPorCanal=rsr.getString("application.web.recharge.report.query.MontoRecargadoPorCanal");
    		CategoriaRecargasExitosas=rsr.getString("application.web.recharge.report.query.CategoriaRecargasExitosas");
    		CategoriaRecargasExitosasOpcion=rsr.getString("application.web.recharge.report.query.CategoriaRecargasExitosasOpcion");
    		CategoriaRecargasFallidas=rsr.getString("application.web.recharge.report.query.CategoriaRecargasFallidas");
    		CategoriaRecargasFallidasOpcion=rsr.getString("application.web.recharge.report.query.CategoriaRecargasFallidasOpcion");
    		BloqueosMontoExcedido=rsr.getString("application.web.recharge.report.query.BloqueosMontoExcedido");
    		BloqueosFallaExcedido=rsr.getString("application.web.recharge.report.query.BloqueosFallaExcedido");
    		BloqueosMontoExcedidoPorCanal=rsr.getString("application.web.recharge.report.query.BloqueosMontoExcedidoPorCanal");
    		BloqueosFallaExcedidoPorCanal=rsr.getString("application.web.recharge.report.query.BloqueosFallaExcedidoPorCanal");
    	    	recargasPorCanal=rsr.getString("application.web.recharge.report.query.RecargasPorCanal");
    		failAttempts=rsr.getString("application.web.recharge.report.failattempts");
    		successAmount=rsr.getString("application.web.recharge.report.successamount");
    		
    		// Each adapter gets its template text once here; buildBody then calls assembly on it
    		// with a context map for every row it renders.
    		inicio.init(EnvironmentUtil.getStringResource(INICIO_REPORTE_RECARGAS_TXT));
    		inicio2.init(EnvironmentUtil.getStringResource(INICIO2_REPORTE_RECARGAS_TXT));
    		inicio3.init(EnvironmentUtil.getStringResource(INICIO3_REPORTE_RECARGAS_TXT));
    		registro.init(EnvironmentUtil.getStringResource(REGISTRO_REPORTE_RECARGAS_TXT));
    		registroCanal.init(EnvironmentUtil.getStringResource(REGISTRO_REPORTE_RECARGAS_CANAL_TXT));
    		registroPorCanal.init(EnvironmentUtil.getStringResource(REGISTRO_REPORTE_RECARGAS_POR_CANAL_TXT));
    		registroTarjeta.init(EnvironmentUtil.getStringResource(REGISTRO_REPORTE_TARJETA_RECARGAS_TXT));
    		registroTarjetaPorCanal.init(EnvironmentUtil.getStringResource(REGISTRO_REPORTE_TARJETA_RECARGAS_POR_CANAL_TXT));
		registroBloqueos.init(EnvironmentUtil.getStringResource(REGISTRO_REPORTE_BLOQUEOS_TXT));
		fin2.init(EnvironmentUtil.getStringResource(FIN2_REPORTE_RECARGAS_TXT));
		fin3.init(EnvironmentUtil.getStringResource(FIN3_REPORTE_RECARGAS_TXT));
		
	
		// The report timestamp is fixed here, after the templates have loaded.
		Calendar cal = Calendar.getInstance();
		time=cal.getTime();
		logger.info("Se Cargaron todos los datos de ConfiProperties");
    	    	}catch (Exception e) {
    	    	    logger.error("Error ocurrido durante la generacion del reporte de Recargas Web", e);
    	    	}
       
    }

   /**Metodo encargado de la creacion y envio del correo.
    */
    public void execute() throws Exception{
	   // Builds the data, then the body, then sends it. Any exception is logged and rethrown, so
	   // main can exit with status 1.
	   try{	    	       		 			
    	    	//INICIO: Creación del reporte de recargas.	

	    	logger.info("Inicio de generacion de reporte de Recargas Web");
    	    	// Queries run in createReporteVO supply the lists that buildBody iterates;
    	    	// buildBody runs its own per-channel queries as it goes.
    	    	ReporteVO rVO = createReporteVO();
    	    	logger.info("ReporteVO creado con exito, se procedera a crear el text/html");
    	    	
    	    	String vBody = buildBody(rVO);
    	    	logger.info("Correo construido con exito en formato html");
    	    	//FIN: Creación del reporte de recargas.
    	    	
    	    //  Envio del correo.	
    	    	EmailDelegator.getInstance().doPost(subject.concat(" ").concat(Fecha.dateToString(time, "dd/MM/yyyy")).concat(" a las ").concat(Fecha.dateToString(time, "HH:mm:ss")),vBody,mailHost,to,from);
    	    	logger.info("Email enviado con exito");
   	}catch (Exception e) {
            logger.error("Error ocurrido durante la generacion del reporte de Recargas Web", e);
            throw e;
        }
    }
    
    /** Metodo encargado de crear el reporte.
     * @return ReporteVO El reporte de recargas creado
     */
    private ReporteVO createReporteVO() throws Exception{

    		// Runs three queries. The channel list and the per-channel recharge list drive loops
    		// in buildBody, and a null total amount is later replaced with 0 by buildBody.
    		ReporteVO rVO = new ReporteVO();

    		rVO.setCanales(DBListReportDelegator.getInstance().execute(Canales));
    		rVO.setMontoTotalRecargado(DBReportDelegator.getInstance().execute(MontoTotalRecargado));
    		rVO.setRecargasPorCanal(DBListReportDelegator.getInstance().execute(recargasPorCanal));
    		
    		return rVO;
    }
    
    /** Metodo encargado de la creacion del cuerpo del correo.
     * @param rvo Reporte a partir de cual se construira el cuerpo del correo
     * @return String Mensaje
     */
    
    private String buildBody(ReporteVO rvo) throws Exception
    {
	// The German locale groups thousands with a dot and uses a comma for decimals, and at most two
	// fraction digits are kept, so 1234.567 prints as 1.234,57.
	NumberFormat numberInstance = NumberFormat.getNumberInstance(Locale.GERMAN);
	numberInstance.setMaximumFractionDigits(2);
	
    	StringBuffer reporte= new StringBuffer("");		
    	// One map serves as the template context. Keys stay in it until it is replaced with a new
    	// map, so a template can see values set for earlier rows.
    	Map  context = new HashMap();
    	// variables de uso general
    	boolean flag = true;
    	int fallaGSM = 0;
    	int totalGSM = 0;
    	int totalExitosas = 0;
    	int totalFallidas = 0;
    	int totalExitosasOpcion = 0;
    	int totalFallidasOpcion = 0;
	double porcentajeTotalGSM = 0;
	double porcentajeTotalTar = 0;	
    	// 
    	context.put("fecha", (Fecha.dateToString(time, "dd/MM/yyyy")).concat(" a las ").concat(Fecha.dateToString(time, "HH:mm:ss")));
    	// fecha already holds both date and time; hora repeats only the time for the header
    	// template assembled next.
    	context.put("hora", Fecha.dateToString(time, "HH:mm:ss"));
    	reporte.append(inicio.assembly(context));
    	// The card total is successful plus failed totals. Each execute call runs its query again,
    	// so these two totals are fetched here and again in the next two lines.
    	int totalTarjeta= Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasTotal))+Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasFallidasTotal)); 
    	totalExitosas = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasTotal));
    	totalFallidas = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasFallidasTotal));
    	// Totals for the optional per-option sections. They are parsed whether or not those
    	// sections are enabled, so their queries must still return integer strings.
    	totalExitosasOpcion = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasTotalOpcion));
    	totalFallidasOpcion = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasFallidasTotalOpcion));
    	
	// The first pass only sums successful and failed GSM recharges over all channels, so totalGSM
	// is complete before the second pass uses it as a denominator.
	for(int i=0; i< rvo.getCanales().size(); i++){
	    	Map filaCanal=(Map)rvo.getCanales().get(i);
	    
		Iterator it= filaCanal.entrySet().iterator();
		// Only the first entry of each row map is read. Each row map holds a single entry, whose
		// key is used as the channel name in the per-channel queries and labels.
		Map.Entry e =(Map.Entry)it.next();
		
		// Each execute call with a channel name runs its query for that one channel. These two
		// counts are fetched again in the second pass.
		int exitoGSM = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasGSMPorCanal, (String)e.getKey()));
		fallaGSM = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasFallidasGSMPorCanal, (String)e.getKey()));
		
		// subtotal de la suma 
		totalGSM = totalGSM + exitoGSM + fallaGSM;
	    }
	// The second pass renders one registroPorCanal block per channel and reruns the four
	// per-channel queries.
	for(int i=0; i< rvo.getCanales().size(); i++){
	    	Map filaCanal=(Map)rvo.getCanales().get(i);
	    
		Iterator it= filaCanal.entrySet().iterator();
		Map.Entry e =(Map.Entry)it.next();
		
		int exitoGSM = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasGSMPorCanal, (String)e.getKey()));
		int exitoTarjeta = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasTotalPorCanal, (String)e.getKey()));
		fallaGSM = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasFallidasGSMPorCanal, (String)e.getKey()));
		int fallaTarjeta = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasFallidasTotalPorCanal, (String)e.getKey()));
		
		// Se agrega en el reporte la sección de la información avanzada de las recargas. 
		context.put("TotalPorCanal", "Cantidad total de recargas por " + e.getKey());
		context.put("SubtotalGSM", numberInstance.format(exitoGSM+fallaGSM ));
		context.put("SubtotalTarjeta", numberInstance.format(exitoTarjeta+fallaTarjeta ));
		// Channel's share of all card recharges: with 30 successes, 10 failures and a totalTarjeta
		// of 200, porcentaje(40, 200) gives 20.
		context.put("PorcentajeSubtotalTar", numberInstance.format(porcentaje(exitoTarjeta+fallaTarjeta, totalTarjeta)));
		porcentajeTotalGSM += porcentaje(exitoGSM+fallaGSM, totalGSM);
		porcentajeTotalTar += porcentaje(exitoTarjeta+fallaTarjeta, totalTarjeta);	
		context.put("ExitoPorCanal", "Cantidad de recargas exitosas");
		context.put("ExitoGSM", numberInstance.format(exitoGSM));
		context.put("ExitoTarjeta", numberInstance.format(exitoTarjeta));
		// Success share within the channel: 30 of 40 gives 75, and the failure share below then
		// gives 25.
		context.put("PorcentajeExTar", numberInstance.format(porcentaje(exitoTarjeta, exitoTarjeta+fallaTarjeta)));
		context.put("FallaPorCanal", "Cantidad de recargas fallidas");
		context.put("FallaGSM", numberInstance.format(fallaGSM));
		context.put("FallaTarjeta", numberInstance.format(fallaTarjeta));
		context.put("PorcentajeFaTar", numberInstance.format(porcentaje(fallaTarjeta, exitoTarjeta+fallaTarjeta)));
     	 	// Values set above fill this channel's block. The map keeps them, and the next channel
     	 	// overwrites the same keys.
     	 	reporte.append(registroPorCanal.assembly(context));
	}
	
	// Totals for the inicio2 header. PorcentajeTotalTar is the sum of the channels' shares.
	context.put("TotalGSM", numberInstance.format(totalGSM));
	context.put("TotalTarjeta", numberInstance.format(totalTarjeta));
	context.put("PorcentajeTotalTar", numberInstance.format(porcentajeTotalTar));
	
	// Sección donde se hace el reporte por tipo de tarjeta de recarga. 
	reporte.append(inicio2.assembly(context));
	// Striping starts over here and then carries across channels, because flag isn't reset per
	// channel in this section.
	flag = true;
	int totalTarjetas = 0;
	int totalExitosasPorCanal = 0;
	String montoRecargadoPorCanal = "0";	

	
	double porcentajeTotalC = 0;
	for(int j=0; j<rvo.getCanales().size(); j++){
	    	// Reset for each channel, so a channel whose amount query returns null shows 0 rather
	    	// than the previous channel's amount.
	    	montoRecargadoPorCanal = "0";
	    	Map filaCanal=(Map)rvo.getCanales().get(j);	    
		Iterator ite= filaCanal.entrySet().iterator();
		Map.Entry en =(Map.Entry)ite.next();
		// total general de tarjetas por canal
		totalExitosasPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasTotalPorCanal, (String)en.getKey()));
		//Se debe colocar una validacion porque no siempre los canales recargan
		if (DBReportDelegator.getInstance().execute(MontoRecargadoPorCanal,(String)en.getKey()) != null)
			montoRecargadoPorCanal = DBReportDelegator.getInstance().execute(MontoRecargadoPorCanal,(String)en.getKey());
		// Channels with no successful recharges get no rows in this section.
		if( totalExitosasPorCanal > 0 ){
		
			// A fresh map drops the keys left by the earlier section before the channel row is
			// filled.
			context = new HashMap();
			context.put("Categoria", "Recargas por " + en.getKey());
			context.put("Tarjetas", numberInstance.format(totalExitosasPorCanal));
			context.put("Cantidad", numberInstance.format(Integer.parseInt(montoRecargadoPorCanal)));
			// The total amount is queried again for each use. The channel's share is its amount
			// over that total; for example, 500 of 2000 gives 25.
			context.put("PorcentajeC", numberInstance.format(porcentaje(Integer.parseInt(montoRecargadoPorCanal), Integer.parseInt(DBReportDelegator.getInstance().execute(MontoTotalRecargado)))));
			porcentajeTotalC += porcentaje(Integer.parseInt(montoRecargadoPorCanal), Integer.parseInt(DBReportDelegator.getInstance().execute(MontoTotalRecargado)));
	    	 	reporte.append(registroTarjetaPorCanal.assembly(context));
		
			// trae todos los monto recargadosGroupBy tarjetas por canal
			rvo.setMontoTotalRecargadoCategoria(DBListMontoReportDelegator.getInstance().execute(MontoTotalRecargadoCategoria,(String)en.getKey()));
			// Each row carries TipoTarjeta, MontoTarjeta and MontoTotal as strings. The rows reuse
			// the channel's map and overwrite its keys.
			for(int i=0; i< rvo.getMontoTotalRecargadoCategoria().size(); i++){
			    Map fila=(Map)rvo.getMontoTotalRecargadoCategoria().get(i);
			    context.put("Categoria","Recargas con tarjetas de ".concat((String)fila.get("TipoTarjeta")).concat(" de Bs. ").concat((String)fila.get("MontoTarjeta")));
			    // The card count is the total amount divided by the card value in integer
			    // division: 1000 over 30 gives 33, dropping the remainder, and a card value of 0
			    // throws ArithmeticException.
			    context.put("Tarjetas", numberInstance.format(Integer.parseInt((String)fila.get("MontoTotal"))/Integer.parseInt((String)fila.get("MontoTarjeta"))));
			    context.put("Cantidad", numberInstance.format(Integer.valueOf((String)fila.get("MontoTotal"))));
			    // This percentage is relative to the channel's amount, not to the overall total.
			    context.put("PorcentajeC", numberInstance.format(porcentaje(Integer.parseInt((String)fila.get("MontoTotal")), Integer.parseInt(montoRecargadoPorCanal))));
			    // The same integer count, summed over all channels for the TotalTarjetas row.
			    totalTarjetas += Integer.parseInt((String)fila.get("MontoTotal"))/Integer.parseInt((String)fila.get("MontoTarjeta"));
		
			    // Rows alternate between two grey shades, toggled by flag.
			    if (flag) {
				context.put("ColorRegistro", "#EEEEEE");
				flag = false;
			    }
			    else {
			    	context.put("ColorRegistro", "#DCDCDC");
			    	flag = true;
			    }
			    reporte.append(registroTarjeta.assembly(context));	    
			}
		 }
	}
	// One more toggle for the total row. When the total amount exists, the colour is overridden
	// with White just below.
	if (flag) {
		context.put("ColorRegistro", "#EEEEEE");
		flag = false;
	    }
	    else {
	    	context.put("ColorRegistro", "#DCDCDC");
	    	flag = true;
	    }
	// A null total amount is replaced by 0 in both the context and the report object, so the
	// Integer.valueOf below gets a number.
	if (rvo.getMontoTotalRecargado() == null ){
	    context.put("MontoRecargado", "0");
	    rvo.setMontoTotalRecargado("0");
	}
	else
	    context.put("ColorRegistro", "White");
	context.put("TotalTarjetas", numberInstance.format(totalTarjetas));
	// Integer.valueOf throws NumberFormatException if the amount isn't an integer string, which
	// ends buildBody; execute logs it and rethrows it.
	context.put("MontoRecargado", numberInstance.format(Integer.valueOf(rvo.getMontoTotalRecargado())));
	context.put("PorcentajeTotalC", numberInstance.format(porcentajeTotalC));
	
	reporte.append(inicio3.assembly(context));
	
	// Sum of the channel shares, shown on this section's total row.
	double porcentaje=0;
	// Sección donde se hace el reporte de las recargas exitosas y fallidas por forma de recarga. 
	for(int j=0; j< rvo.getCanales().size(); j++){
	    Map filaCanal=(Map)rvo.getCanales().get(j);
	    Iterator ite= filaCanal.entrySet().iterator();
	    Map.Entry en =(Map.Entry)ite.next();
	    // The success query from the card section runs again for each channel here.
	    totalExitosasPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasTotalPorCanal, (String)en.getKey()));
	    if( totalExitosasPorCanal > 0 ){

	    	// The map isn't replaced here, so it still holds keys from earlier rows, such as
	    	// ColorRegistro.
	    	context.put("Categoria", "Recargas exitosas por " + en.getKey());
	    	context.put("Cantidad", numberInstance.format(totalExitosasPorCanal));
		context.put("Porcentaje", numberInstance.format(porcentaje(totalExitosasPorCanal,totalExitosas)));
	     	 	
	    	porcentaje += porcentaje(totalExitosasPorCanal,totalExitosas);
	     	 	
	    	reporte.append(registroCanal.assembly(context));			
		
	    	// trayendo Categoria de recargas Exitosas
	    	rvo.setCategoriaRecargasExitosas(DBListReportDelegator.getInstance().execute(CategoriaRecargasExitosas, (String)en.getKey()));			
		
	    	// Striping restarts for each channel's category list.
	    	flag = true;
	    
	    	for(int i=0; i< rvo.getCategoriaRecargasExitosas().size(); i++){
	    		// Each category row's first entry holds the category as key and its count as a
	    		// string value. Its share is taken against the channel's successes.
	    		Iterator it= ((Map)rvo.getCategoriaRecargasExitosas().get(i)).entrySet().iterator();		
    			Map.Entry e =(Map.Entry)it.next();
    
    			context =new HashMap();
    			context.put("Categoria",e.getKey());
    			context.put("Cantidad", numberInstance.format(Integer.valueOf((String)e.getValue())));
    			context.put("Porcentaje",numberInstance.format(porcentaje(Integer.parseInt((String)e.getValue()),totalExitosasPorCanal)));
    			if (flag) {
    				context.put("ColorRegistro", "#EEEEEE");
    				flag = false;
    			}
    			else {
    				context.put("ColorRegistro", "#DCDCDC");
    				flag = true;
    			}
	    		reporte.append(registro.assembly(context));
	    	 }
	    }
	}	
	// On the total row, the count is the overall success total, while the percentage is the sum of
	// the channel shares; that sum reaches 100 only when the channel counts add up to the total.
	context.put("Categoria","Total de recargas exitosas");
	context.put("Cantidad",numberInstance.format(totalExitosas));
	context.put("Porcentaje",numberInstance.format(porcentaje));
	reporte.append(registroCanal.assembly(context));	
	// Appended as is, without substitution.
	reporte.append(EnvironmentUtil.getStringResource(CATEGORIAS_REPORTE_RECARGAS_TXT));
	
	int totalFallidasPorCanal = 0;
	// recorre las recargas fallidas por forma de recarga   
	porcentaje=0;
	for(int j=0; j< rvo.getCanales().size(); j++){
	    	Map filaCanal=(Map)rvo.getCanales().get(j);
	    	Iterator ite= filaCanal.entrySet().iterator();
	    	Map.Entry en =(Map.Entry)ite.next();
	    	// Failures follow the success section, with shares against totalFallidas and category
	    	// rows against the channel's failures.
	    	totalFallidasPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasFallidasTotalPorCanal, (String)en.getKey()));
	    	if( totalFallidasPorCanal > 0 ){
	    		
	    		context.put("Categoria","Recargas fallidas por " + en.getKey());
	    		context.put("Cantidad",numberInstance.format(totalFallidasPorCanal));
    			context.put("Porcentaje",numberInstance.format(porcentaje(totalFallidasPorCanal,totalFallidas)));
    			porcentaje += porcentaje(totalFallidasPorCanal,totalFallidas);
	    	 	reporte.append(registroCanal.assembly(context));
	    	 	flag = true;
		
	    	 	//Traer lista de Categorias de recargas Fallidas			
	    	 	rvo.setCategoriaRecargasFallidas( DBListReportDelegator.getInstance().execute(CategoriaRecargasFallidas,(String)en.getKey()));
	    	 	
	    	 	//Rayar en cuerpo del correo Categoria de recargas Fallidas
	    	 	for(int i=0; i< rvo.getCategoriaRecargasFallidas().size(); i++){
	    	 		Iterator it= ((Map)rvo.getCategoriaRecargasFallidas().get(i)).entrySet().iterator();		
		    		Map.Entry e =(Map.Entry)it.next();

	    	 		context = new HashMap();
	    	 		context.put("Categoria",e.getKey());
	    	 		context.put("Cantidad",numberInstance.format(Integer.valueOf((String)e.getValue())));
	    	 		context.put("Porcentaje",numberInstance.format(porcentaje(Integer.parseInt((String)e.getValue()),totalFallidasPorCanal)));
	    	 		
	    	 		if (flag) {
	    	 			context.put("ColorRegistro", "#EEEEEE");
	    	 			flag = false;
	    	 		}
	    	 		else {
	    	 			context.put("ColorRegistro", "#DCDCDC");
	    	 			flag = true;
	    	 		}
	    	 		
	    	 		reporte.append(registro.assembly(context));
	    	 	 }
	    	 }
	    }

	context.put("Categoria", "Total de recargas fallidas");
	context.put("Cantidad", numberInstance.format(totalFallidas));
	context.put("Porcentaje", numberInstance.format(porcentaje));
	reporte.append(registroCanal.assembly(context));
	logger.info("-----ANTES---if(disponibleRecargasOpcion.equalsIgnoreCase(True))");
	// Runs only when the flag equals True, in any case. Otherwise the body goes straight from the
	// failure totals to the closing sections.
	if(disponibleRecargasOpcion.equalsIgnoreCase("True")){	
		logger.info("-----DESPUES---if(disponibleRecargasOpcion.equalsIgnoreCase(True))");
		// Header for the per-option success section, appended raw.
		reporte.append(EnvironmentUtil.getStringResource("InicioRecargasExitosasPorOpcion.txt"));
		totalExitosasPorCanal = 0;
		porcentaje=0;
		for(int j=0; j< rvo.getCanales().size(); j++){
		    
		    	Map filaCanal=(Map)rvo.getCanales().get(j);
		    
		    	Iterator ite= filaCanal.entrySet().iterator();
		    	Map.Entry en =(Map.Entry)ite.next();
		    	// Same layout as the sections above, but with the Opcion queries and with shares
		    	// taken against totalExitosasOpcion.
		    	totalExitosasPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasExitosasTotalPorCanalOpcion, (String)en.getKey()));
		    	if( totalExitosasPorCanal > 0 ){

		    		context.put("Categoria","Recargas exitosas por " + en.getKey());
		    		context.put("Cantidad",numberInstance.format(totalExitosasPorCanal));
		    		
		    		logger.info("Recargas exitosas por"+"-----"+"Porcentaje="+Double.toString(porcentaje(totalExitosasPorCanal,totalExitosasOpcion)));
		    		context.put("Porcentaje",numberInstance.format(porcentaje(totalExitosasPorCanal,totalExitosasOpcion)));
		    		porcentaje += porcentaje(totalExitosasPorCanal,totalExitosasOpcion);
		    		
		    	 	reporte.append(registroCanal.assembly(context));			
		    	 		
		    	 	// trayendo Categoria de recargas Exitosas
		    	 	rvo.setCategoriaRecargasExitosas(DBListReportDelegator.getInstance().execute(CategoriaRecargasExitosasOpcion, (String)en.getKey()));			
		    	 		
		    	 	flag = true;
		    	 	    
		    	 	for(int i=0; i< rvo.getCategoriaRecargasExitosas().size(); i++){
		    	 		Iterator it= ((Map)rvo.getCategoriaRecargasExitosas().get(i)).entrySet().iterator();		
		    			Map.Entry e =(Map.Entry)it.next();
		    	 		
		    			context =new HashMap();
		    			context.put("Categoria",e.getKey());
		    			context.put("Cantidad", numberInstance.format(Integer.valueOf((String)e.getValue())));
		    			context.put("Porcentaje",numberInstance.format(porcentaje(Integer.parseInt((String)e.getValue()),totalExitosasPorCanal)));
		    			if (flag) {
		    				context.put("ColorRegistro", "#EEEEEE");
		    				flag = false;
		    			}
		    			else {
		    				context.put("ColorRegistro", "#DCDCDC");
		    				flag = true;
		    			}
		    	 		reporte.append(registro.assembly(context));
		    	 	 	}
		    	 	}
		    	}	
			context.put("Categoria","Total de recargas exitosas");
			// The total row uses the option totals parsed at the start of buildBody.
			context.put("Cantidad",numberInstance.format(totalExitosasOpcion));
			context.put("Porcentaje",numberInstance.format(porcentaje));
			reporte.append(registroCanal.assembly(context));
			reporte.append(EnvironmentUtil.getStringResource("InicioRecargasFallidasPorOpcion.txt"));
			totalFallidasPorCanal = 0;
			// recorre las recargas fallidas por forma de recarga   
			porcentaje=0;
			for(int j=0; j< rvo.getCanales().size(); j++){
			    	Map filaCanal=(Map)rvo.getCanales().get(j);
			    	Iterator ite= filaCanal.entrySet().iterator();
			    	Map.Entry en =(Map.Entry)ite.next();
			    	// Failure counterpart, using the Opcion queries and shares against
			    	// totalFallidasOpcion.
			    	totalFallidasPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(RecargasFallidasTotalPorCanalOpcion, (String)en.getKey()));
			    	if( totalFallidasPorCanal > 0 ){
			    		
			    		context.put("Categoria","Recargas fallidas por " + en.getKey());
			    		context.put("Cantidad",numberInstance.format(totalFallidasPorCanal));
						context.put("Porcentaje",numberInstance.format(porcentaje(totalFallidasPorCanal,totalFallidasOpcion)));
						porcentaje += porcentaje(totalFallidasPorCanal,totalFallidasOpcion);
			    	 	reporte.append(registroCanal.assembly(context));
			    	 	flag = true;
				
			    	 	//Traer lista de Categorias de recargas Fallidas			
			    	 	rvo.setCategoriaRecargasFallidas( DBListReportDelegator.getInstance().execute(CategoriaRecargasFallidasOpcion,(String)en.getKey()));
			    	 	
			    	 	//Rayar en cuerpo del correo Categoria de recargas Fallidas
			    	 	for(int i=0; i< rvo.getCategoriaRecargasFallidas().size(); i++){
			    	 		Iterator it= ((Map)rvo.getCategoriaRecargasFallidas().get(i)).entrySet().iterator();		
				    		Map.Entry e =(Map.Entry)it.next();
							
			    	 		context = new HashMap();
			    	 		context.put("Categoria",e.getKey());
			    	 		context.put("Cantidad",numberInstance.format(Integer.valueOf((String)e.getValue())));
							context.put("Porcentaje",numberInstance.format(porcentaje(Integer.parseInt((String)e.getValue()),totalFallidasPorCanal)));
			    	 		
			    	 		if (flag) {
			    	 			context.put("ColorRegistro", "#EEEEEE");
			    	 			flag = false;
			    	 		}
			    	 		else {
			    	 			context.put("ColorRegistro", "#DCDCDC");
			    	 			flag = true;
			    	 		}
			    	 		
			    	 		reporte.append(registro.assembly(context));
			    	 	 }
			    	 }
			    }
			context.put("Categoria", "Total de recargas fallidas");
			context.put("Cantidad", numberInstance.format(totalFallidasOpcion));
			context.put("Porcentaje", numberInstance.format(porcentaje));
			reporte.append(registroCanal.assembly(context));
	}
	// The closing text is appended raw. porcentaje and the striping then restart for the
	// per-channel recharge list.
	reporte.append(EnvironmentUtil.getStringResource(FIN_REPORTE_RECARGAS_TXT));
	porcentaje=0;
	flag = true;
	
	// Rows come from createReporteVO. Each row's first entry gives the label and its count, and
	// shares are taken against totalExitosas.
	for (int i=0; i<rvo.getRecargasPorCanal().size();i++){	
		Iterator it= ((Map)rvo.getRecargasPorCanal().get(i)).entrySet().iterator();		
		Map.Entry e =(Map.Entry)it.next();

	    	context = new HashMap();
	    	context.put("Categoria",e.getKey());
	    	context.put("Cantidad",numberInstance.format(Integer.valueOf((String)e.getValue())));
	    	context.put("Porcentaje",numberInstance.format(porcentaje(Integer.parseInt((String)e.getValue()),totalExitosas)));
	    	porcentaje += porcentaje(Integer.parseInt((String)e.getValue()),totalExitosas);
	    	
	    	if (flag) {
	    	    	context.put("ColorRegistro", "#EEEEEE");
	    	    	flag = false;
	    	}
	    	else {
	    	    	context.put("ColorRegistro", "#DCDCDC");
	    	    	flag = true;
	    	}
	    	reporte.append(registro.assembly(context));

	}
	
	context.put("Categoria","Total de recargas");
	// The total row shows totalExitosas, not the sum of the listed counts.
	context.put("Cantidad",numberInstance.format(totalExitosas));
	context.put("Porcentaje",numberInstance.format(porcentaje));
	
	reporte.append(registroCanal.assembly(context));
	
	// fin2 is filled from the map of the total row.
	reporte.append(fin2.assembly(context));
	
	// Blocking counts: a first pass sums both kinds over all channels, so each channel's share has
	// its denominator.
	int totalbloqueos = 0;
	int bloqueosMontoExcedidoPorCanal = 0;
	int bloqueosFallaExcedidoPorCanal = 0;
	porcentaje=0;
	for(int i=0; i< rvo.getCanales().size(); i++){
	    	Map filaCanal=(Map)rvo.getCanales().get(i);
	    
		Iterator it= filaCanal.entrySet().iterator();
		Map.Entry e =(Map.Entry)it.next();

		// replaceAll treats AMT and FAL as regular expressions and the thresholds as replacement
		// strings, so a $ or a backslash in a threshold is read as a group reference or an escape.
		bloqueosMontoExcedidoPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(BloqueosMontoExcedidoPorCanal.replaceAll("AMT", successAmount), (String)e.getKey()));
		bloqueosFallaExcedidoPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(BloqueosFallaExcedidoPorCanal.replaceAll("FAL", failAttempts), (String)e.getKey()));
		// Running sum of both blocking kinds, used as the denominator in the second pass.
		totalbloqueos = totalbloqueos + bloqueosMontoExcedidoPorCanal +	bloqueosFallaExcedidoPorCanal;
		
	}
	// The second pass reruns both queries and renders a row only for channels with at least one
	// block.
	for(int i=0; i< rvo.getCanales().size(); i++){
	    	Map filaCanal=(Map)rvo.getCanales().get(i);
	    
		Iterator it= filaCanal.entrySet().iterator();
		Map.Entry e =(Map.Entry)it.next();        
		
		context = new HashMap();
		bloqueosMontoExcedidoPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(BloqueosMontoExcedidoPorCanal.replaceAll("AMT", successAmount), (String)e.getKey()));
		bloqueosFallaExcedidoPorCanal = Integer.parseInt(DBReportDelegator.getInstance().execute(BloqueosFallaExcedidoPorCanal.replaceAll("FAL", failAttempts), (String)e.getKey()));
		
		int totalBloqueosPorCanal =  bloqueosMontoExcedidoPorCanal + bloqueosFallaExcedidoPorCanal;
		
		if(totalBloqueosPorCanal > 0){
			context.put("Categoria","GSM bloqueados por recargas " + e.getKey());
			context.put("Cantidad",numberInstance.format(totalBloqueosPorCanal));
			// With 3 amount blocks and 1 failure block against 10 blocks in total, the channel
			// shows 40, and its split shows 75 and 25.
			context.put("Porcentaje",numberInstance.format(porcentaje(totalBloqueosPorCanal,totalbloqueos)));
	    	porcentaje += porcentaje(totalBloqueosPorCanal,totalbloqueos);
			// The thresholds appear raw here, not formatted.
			context.put("montoRecarga",successAmount);
			context.put("fallas",failAttempts);
			context.put("BloqueoMonto",numberInstance.format(bloqueosMontoExcedidoPorCanal));
			context.put("PorcentajeBM",numberInstance.format(porcentaje(bloqueosMontoExcedidoPorCanal, totalBloqueosPorCanal)));
			context.put("BloqueoFalla",numberInstance.format(bloqueosFallaExcedidoPorCanal));
			context.put("PorcentajeBF",numberInstance.format(porcentaje(bloqueosFallaExcedidoPorCanal, totalBloqueosPorCanal)));
			reporte.append(registroBloqueos.assembly(context));
		} 
	}
	// The total row is white and carries the summed channel shares; fin3 then closes the body
	// using the same map.
	context.put("ColorRegistro", "White");
	context.put("Categoria","Total GSM Bloqueados");
	context.put("Cantidad",numberInstance.format(totalbloqueos));
	context.put("Porcentaje",numberInstance.format(porcentaje));
	reporte.append(registroCanal.assembly(context));
	reporte.append(fin3.assembly(context));
	
    	return reporte.toString();
    }
    
    /**Metodo utilizado para calcular los porcentajes sin valor entero
	   * 
	   * @param parte: es la primera parte de la formula 
	   * @param total:es el total de la formula
	   * @return operación hecha en base a la formula (parte *100)/total, o 0 si el total es 0*/
	 public double porcentaje(double parte, double total) {
		 // Each call logs its inputs and result at info level, and buildBody calls this many times
		 // per report.
		 logger.info("------  Par\u00e1metros de entrada al m\u00e9todo porcentaje; parte: ".concat(Double.toString(parte)).concat("; total:").concat(Double.toString(total)));
		 // A zero total returns 0, rather than the infinity or NaN that double division would
		 // give.
		 if (total != 0.0) {
			 // The factor 10^2 is applied and then removed, so the result is parte*100/total up to
			 // floating-point rounding. The two-decimal cut happens only in buildBody's
			 // NumberFormat; for example, 1 of 3 gives about 33.33.
			 double tot = (((parte *100)/total) * Math.pow( 10 , 2))/Math.pow( 10 , 2);
			 logger.info("------  C\u00e1lculo total de la formula  parte * 100 / total:" +tot);
			 return tot;
		 }
		 else {
			 logger.info("------  C\u00e1lculo total de la formula  parte * 100 / total: 0.0 ; total = 0");			 
			 return 0.0;
		 }
	 }

    /**
     * Metodo encargado de iniciar la ejecucion del reporte
     * 
     */
    public static void main(String args[]){
	try {
	    // The report instance is created when the class loads, before this call. execute has
	    // already logged any error, and exit status 1 signals the failure to the caller.
	    MailController.getinstance().execute();
	}
	catch (Exception e) {
	    System.exit(1);
	}

    }
}

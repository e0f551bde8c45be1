/*
 * Holds the figures of one recharge report as plain bean properties: a single overall total kept
 * as text and five raw lists. Each setter stores the reference it is given and each getter returns
 * that same reference, so nothing is copied, checked or computed here.
 */
package ve.com.digitel.recarga.saldo.vo;

import java.util.List;

/**
 * Datos del reporte de recargas web que MailController recorre para construir el correo.
 */
public class ReporteVO {

	/**
	 * These lists are raw, so nothing here fixes their element type. Every field stays null until
	 * its setter runs.
	 */
	private List	canales;
	/**
	 * The overall amount is held as a String, not as a number.
	 */
	private String	montoTotalRecargado;
	private List	recargasPorCanal;
	private List	montoTotalRecargadoCategoria;
	private List	categoriaRecargasExitosas;
	private List	categoriaRecargasFallidas;

	public List getCanales() {
		return canales;
	}

	public void setCanales(List canales) {
		this.canales = canales;
	}

	public String getMontoTotalRecargado() {
		return montoTotalRecargado;
	}

	public void setMontoTotalRecargado(String montoTotalRecargado) {
		this.montoTotalRecargado = montoTotalRecargado;
	}

	public List getRecargasPorCanal() {
		return recargasPorCanal;
	}

	public void setRecargasPorCanal(List recargasPorCanal) {
		this.recargasPorCanal = recargasPorCanal;
	}

	public List getMontoTotalRecargadoCategoria() {
		return montoTotalRecargadoCategoria;
	}

	public void setMontoTotalRecargadoCategoria(List montoTotalRecargadoCategoria) {
		this.montoTotalRecargadoCategoria = montoTotalRecargadoCategoria;
	}

	public List getCategoriaRecargasExitosas() {
		return categoriaRecargasExitosas;
	}

	public void setCategoriaRecargasExitosas(List categoriaRecargasExitosas) {
		this.categoriaRecargasExitosas = categoriaRecargasExitosas;
	}

	public List getCategoriaRecargasFallidas() {
		return categoriaRecargasFallidas;
	}

	public void setCategoriaRecargasFallidas(List categoriaRecargasFallidas) {
		this.categoriaRecargasFallidas = categoriaRecargasFallidas;
	}
}

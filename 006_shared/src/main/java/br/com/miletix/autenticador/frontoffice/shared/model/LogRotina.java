/*
 * Holds one routine-usage record: start and end dates, routine codes, employee code, module and
 * seconds used. Module and usage time are derived in their getters only while still zero, then
 * cached in the field, so later date changes are not reflected.
 */
package br.com.miletix.autenticador.frontoffice.shared.model;

import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class LogRotina {

	private Date dataInicio;
	private Date dataFinal;
	private String codigoRotina;
	private int codigoRotinaOriginal;
	private int codigoFuncionario;
	private int modulo;
	private int tempoUso;

	public int getCodigoRotinaOriginal() {
		return codigoRotinaOriginal;
	}

	public void setCodigoRotinaOriginal(int codigoRotinaOriginal) {
		this.codigoRotinaOriginal = codigoRotinaOriginal;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public String getCodigoRotina() {
		return codigoRotina;
	}

	public void setCodigoRotina(String codigoRotina) {
		this.codigoRotina = codigoRotina;
	}

	public int getCodigoFuncionario() {
		return codigoFuncionario;
	}

	public void setCodigoFuncionario(int codigoFuncionario) {
		this.codigoFuncionario = codigoFuncionario;
	}

	public int getModulo() {

		// Derives module as the floor of the original code over 100: 1234 gives 12, -150 gives -2;
		// a zero result is recomputed each call.
		if (this.modulo == 0) {
			this.modulo = Math.floorDiv(getCodigoRotinaOriginal(), 100);
		}

		return this.modulo;
	}

	public void setModulo(int modulo) {
		this.modulo = modulo;
	}

	public int getTempoUso() {

		if (tempoUso == 0) {
			try {
				// Whole seconds between the dates in the system zone, truncated to int: 10:00:00
				// to 10:01:30 gives 90. A null date throws and yields 0.
				tempoUso = (int) ChronoUnit.SECONDS.between(getDataInicio().toInstant().atZone(ZoneId.systemDefault())
						.toLocalDateTime(), getDataFinal().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
			} catch (Exception e) {
				tempoUso = 0;
			}
		}
		return tempoUso;
	}

	public void setTempoUso(int tempoUso) {
		this.tempoUso = tempoUso;
	}

}

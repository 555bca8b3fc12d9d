/*
 * Gives each state code two UTC offsets as strings: a normal one and a daylight-saving one. For
 * example, SP has "-3" and "-2", while BA has "-3" for both.
 */
package br.com.miletix.docfiscal.domain.configuracao.timezone;

public enum TUFTimeZoneEnum {

	RO("-4", "-4"), AC("-5", "-5"), AM("-4", "-4"), 
	RR("-4", "-4"), PA("-3", "-3"), AP("-3", "-3"), 
	TO("-3", "-3"), MA("-3", "-3"), PI("-3", "-3"), 
	CE("-3", "-3"), RN("-3", "-3"), PB("-3", "-3"), 
	PE("-3", "-3"), AL("-3", "-3"), SE("-3", "-3"), 
	BA("-3", "-3"), MG("-3", "-2"), ES("-3", "-2"), 
	RJ("-3", "-2"), SP("-3", "-2"), PR("-3", "-2"), 
	SC("-3", "-2"), RS("-3", "-2"), MS("-4", "-3"), 
	MT("-4", "-3"), GO("-3", "-2"), DF("-3", "-2");

	private String timeZone;
	private String timeZoneVerao;

	TUFTimeZoneEnum(String timeZone, String timeZoneVerao) {
		this.timeZone = timeZone;
		this.timeZoneVerao = timeZoneVerao;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getTimeZoneVerao() {
		return timeZoneVerao;
	}

	/**
	 * Matches the constant name exactly and case-sensitively; unknown or null input returns null.
	 */
	public static TUFTimeZoneEnum getByName(String uf) {

		for (TUFTimeZoneEnum tuf : TUFTimeZoneEnum.values()) {
			if (tuf.name().equals(uf)) {
				return tuf;
			}
		}

		return null;
	}
}

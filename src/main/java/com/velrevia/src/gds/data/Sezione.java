/*
 * Describes one section entry returned by Edition.getSezioni: the page key it was stored under and
 * its raw code. Fixed lookups turn the code into a display title and subtitle. Known codes always
 * win over the stored fields, which serve only as fallbacks.
 */
package com.velrevia.src.gds.data;

public class Sezione {

	private String description;
	/**
	 * There is no setter, so unknown codes always get an empty subtitle.
	 */
	private String subDescription = "";
	private int pageNo;
	private String code;

	/**
	 * code must be non-null, since both lookups call equals on it.
	 */
	public Sezione(int pageNo, String code) {
		this.pageNo = pageNo ;
		 this.code = code;
	}

	public String getDescription() {
		return getConvertedDescription();
	}
	
	public void setDescription(String description) {
		this.description = description ;
	}

	public int getPageNo() {
		return pageNo;
	}

	public String getCode() {
		return code;
	}

	public String getSubDescription() {
		return getConvertedSubDescription();
	}

	private String getConvertedSubDescription() {
		return (code.equals("fattinotizie")) ? "Cronaca, politica e attualità" :
            	(code.equals("economia")) ?"Finanza e borsa" : 
            	(code.equals("cronaca")) ? "Notizie di cronaca":
            	(code.equals("citta"))?"Appuntamenti e servizi":
            	(code.equals("annunci"))?"Casa, auto, lavoro...":
            	(code.equals("cultura"))?"Iniziative, eventi, spettacoli in città":
            	(code.equals("tv"))?"Palinsesti" :
            	(code.equals("cinema"))?"Orari, giudizi e recensioni":
            	(code.equals("sport"))?"Notizie, commenti, classifiche":
            		subDescription;
	}
	
	/**
	 * Titles here differ from Edition.getSezioneLabel for several codes, such as citta. The codes
	 * tempolibero and vederesentire are not listed, so they fall back to description, which is
	 * null unless setDescription was called.
	 */
	private String getConvertedDescription() {
		return (code.equals("fattinotizie")) ? "Fatti e Notizie" :
            	(code.equals("economia")) ?"Economia" : 
            	(code.equals("cronaca")) ? "Cronaca":
            	(code.equals("citta"))?"Uso alla Città":
            	(code.equals("annunci"))?"Annunci":
            	(code.equals("cultura"))?"Cultura & Spettacoli":
            	(code.equals("tv"))?"Film in TV" :
            	(code.equals("cinema"))?"Al Cinema":
            	(code.equals("sport"))?"Sport":
            		description;
	}
}

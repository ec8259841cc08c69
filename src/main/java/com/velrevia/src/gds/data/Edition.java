/*
 * Models one dated newspaper edition of a given type: pages keyed by page number, section codes
 * keyed by a page index, and helpers that derive file names, a cache folder and search results
 * from them. The parser creates it, fills pages with setPagina and sections with setSezione, and
 * readers then fetch pages, labels and hits. getPagina creates any page it is asked for, so
 * reading can grow totalPages. The nested Type enum maps short and long edition codes to values.
 */
package com.velrevia.src.gds.data;

import android.util.SparseArray;

import com.cyrilia.geom.Vector2D;
import com.cyrilia.utils.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Edition implements Serializable {
		private static final long serialVersionUID = -5541079111077793728L;
		/**
		 * Sparse map from page number to page; the numbers need not be contiguous.
		 */
		private SparseArray<Page> pagine = new SparseArray<Page>();
        private SparseArray<String> sezioni = new SparseArray<String>();
        /**
         * Highest page number stored so far, not a count of pages: storing only pages 1 and 5
         * gives 5.
         */
        private int totalPages = 0;
        private java.util.Date date;
        private Type type;

        public Edition(Type edizione, Date data) {
            this.type = edizione;
            this.date = data;
        }

        /**
         * Never returns null. A missing page is created empty and stored through setPagina, so
         * asking for page 7 in a 5-page edition raises totalPages to 7.
         */
        public Page getPagina(int pageNo) {
            if (pagine.get(pageNo) == null)
                setPagina(pageNo,new Page());
            return pagine.get(pageNo);
        }

        public void setPagina(int pageNo, Page pagina) {
            pagine.put(pageNo, pagina);
            if (totalPages < pageNo)
                totalPages = pageNo;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public Date getData() {
            return date;
        }

        public Type getEdizione() {
            return type;
        }

        public void setSezione(int pageNo, String sezione) {
            sezioni.put(pageNo, sezione);
        }

        /**
         * Reads the section stored at pageNo minus 1, so a section saved under key 4 labels page
         * 5. This matches the parser, which stores summary pages one higher than their numPagina.
         * A key with no section, or an unknown code, gives an empty string.
         */
        public String getSezioneLabel(int pageNo) {
        	String code = sezioni.get(pageNo-1);
        	if (code==null) return "";
        	return  (code.equals("fattinotizie"))?"Fatti e Notizie" :
            	(code.equals("economia"))?"Economia" : 
            	(code.equals("cronaca"))?"Cronaca": 
            	(code.equals("citta"))?"Città": 
            	(code.equals("annunci"))?"Annunci": 
            	(code.equals("cultura"))?"Cultura":
            	(code.equals("tv"))?"TV":
            	(code.equals("cinema"))?"Cinema":
            	(code.equals("tempolibero"))?"Tempo Libero":
            	(code.equals("vederesentire"))?"Vedere e Sentire":
            	(code.equals("sport"))?"Sport":
            		"";
        	
        }

        /**
         * SparseArray keeps its keys ascending, so the list comes out ordered by section key, with
         * one Sezione per key carrying the raw code.
         */
        public List<Sezione> getSezioni() {
            List<Sezione> result = new ArrayList<Sezione>();
            for (int i = 0; i < sezioni.size(); i++) {
            	 int key = sezioni.keyAt(i);
                 String value = sezioni.get(key);
                 Sezione sezione = new Sezione(key, value);
                 result.add(sezione); 
            }
           
            return result;
        }

        public Article getArticoloByCoords(int pageNo, Vector2D coords) {
            return getPagina(pageNo).getArticoloByCoords(coords);
        }
          
        public String getPageFilename(int pageNo) {
        	return "page"+StringUtils.LPadZero(pageNo,4)+".png";
        }
        
        public String getThumbnailFilename(int pageNo) {
        	return "thumbnail"+StringUtils.LPadZero(pageNo,4)+".png";
        }   
        
        /**
         * The folder name is the date as yyyyMMdd followed by the short type code. PALERMO and
         * PALERMO_PROVINCIA share the code PAA, so on the same date they map to the same folder.
         */
        public String getCachePath() {
        	return "/data/VelreVia/"+getEditionCode()+"/";    
        }
    
        
        /**
         * Throws when date or type is null, which happens when the parser cannot read the date or
         * edition name.
         */
        private String getEditionCode() {
        	
        	String strDate = new SimpleDateFormat("yyyyMMdd", Locale.ITALY).format(date);
        	
        	String strTipoEdizione = type.getCode();
        	
        	return strDate+strTipoEdizione;
        }
        
        
        /**
         * Scans pages 1 to totalPages in order, so page 0 is never searched and any gap is filled
         * with an empty page by getPagina. Each matching article yields one result: its title is
         * cut to 80 characters, its text to 100, and a null field becomes an empty string. For
         * example, a 250-character text becomes a 100-character excerpt.
         */
        public List<SearchResult> searchEngine(String text) {
            List<SearchResult> articoliTrovati = new ArrayList<SearchResult>();

            for(int i = 1; i <= getTotalPages() ;i++) {
                Page page = getPagina(i);
                List<Article> articoliPagina = page.getArticoli();

                for(int a = 0; a < articoliPagina.size();a++) {
                    if (articoliPagina.get(a).containsText(text)) {
                        String title = (articoliPagina.get(a).getTitolo()!=null)?articoliPagina.get(a).getTitolo():"";
                        String testo = (articoliPagina.get(a).getTesto()!=null)?articoliPagina.get(a).getTesto():"";
                        if (title.length() > 80) {
                            title = title.substring(0,80);
                        }
                        if (testo.length() > 100) {
                            testo = testo.substring(0,100);
                        }
                        articoliTrovati.add(new SearchResult(title,testo, i));
                    }
                }
            }

            return articoliTrovati;
        }
        
        
        /**
         * Short codes repeat across values, so byCode returns the first declared match: PAA gives
         * PALERMO, SRA gives SIRACUSA, MEA gives MESSINA and CLA gives ENNA. Long codes are
         * distinct, so byLongCode, which the parser uses, picks exactly one. Both lookups ignore
         * case and return null for null or unknown input.
         */
        public enum Type {
            PALERMO("PAA", "Palermo", "Palermo"),
            PALERMO_PROVINCIA("PAA", "ProvinciaPalermo", "Palermo e Provincia"),
            TRAPANI("TPA", "Trapani", "Trapani"),
            SIRACUSA("SRA","Siracusa", "Siracusa"),
            RAGUSA("SRA","Ragusa", "Ragusa"),
            MESSINA("MEA", "Messina", "Messina"),
            ENNA("CLA", "Enna", "Enna"),
            CATANIA("MEA", "Catania", "Catania"),
            CALTANISSETTA("CLA", "Caltanissetta", "Caltanissetta"),
            AGRIGENTO("AGA","Agrigento", "Agrigento");
		 
            private final String code;
            private final String longcode;
            private final String description;

            Type(String code, String longcode, String description) {
                this.code = code;
                this.longcode = longcode;
                this.description = description;
            }

            public final String getCode() {
                return code;
            }

            public final String getLongCode() {
                return longcode;
            }

            public final String getDescription() {
                return description;
            }
            
            public static Type byCode(String code) {
            	if (code!=null)
            		for (Type b : Type.values()) {
            			if (code.equalsIgnoreCase(b.code)) {
            				return b;
            			}
            		}
            	return null;        
            }     
            
            public static Type byLongCode(String longCode) {
            	if (longCode!=null)
            		for (Type b : Type.values()) {
            			if (longCode.equalsIgnoreCase(b.longcode)) {
            				return b;
            			}
            		}
            	return null;         
            } 

        }

        public static final int SEZIONE_FATTINOTIZIE = 1;
        public static final int SEZIONE_ECONOMIA = 2;
        public static final int SEZIONE_CRONACA = 3;
        public static final int SEZIONE_CITTA = 4;
        public static final int SEZIONE_ANNUNCI = 5;
        public static final int SEZIONE_CULTURA = 6;
        public static final int SEZIONE_TV = 7;
        public static final int SEZIONE_CINEMA = 8;
        public static final int SEZIONE_SPORT = 9;


}

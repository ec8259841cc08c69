/*
 * Holds one article's text fields and the rectangles it covers on its page. It answers two
 * questions for the edition: whether a point lies inside any of those rectangles, and whether a
 * search string appears in any text field. The parser fills it through the setters.
 */
package com.velrevia.src.gds.data;

import com.cyrilia.geom.Vector2D;

import java.util.List;

public class Article {

	private String titolo;
	private String testo;

	private String catenaccio;
	private String didascalia;
	private String occhiello;
	private List<Rectangle> aree;
	private String id;
    public Article(String id) {
        this.id = id;
    }
    public String getTitolo() {
        return titolo;
    }
    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }
    public String getTesto() {
        return testo;
    }
    public void setTesto(String testo) {
        this.testo = testo;
    }
    public String getCatenaccio() {
        return catenaccio;
    }
    public void setCatenaccio(String catenaccio) {
        this.catenaccio = catenaccio;
    }
    public String getDidascalia() {
        return didascalia;
    }
    public void setDidascalia(String didascalia) {
        this.didascalia = didascalia;
    }
    public String getOcchiello() {
        return occhiello;
    }
    public void setOcchiello(String occhiello) {
        this.occhiello = occhiello;
    }
    public List<Rectangle> getAree() {
        return aree;
    }
    public void setAree(List<Rectangle> aree) {
        this.aree = aree;
    }
    public String getId() {
        return id;
    }
 
    /**
     * Tests the point against each rectangle in list order using strict inequalities, so edges
     * count as outside. For a rectangle at x 10, y 20, width 30, height 40, the point (15, 25)
     * hits, while (10, 25) and (40, 25) miss. aree must be set first or the loop throws; an empty
     * list gives false.
     */
    public boolean isIntersected(Vector2D point) {

    	System.out.println("POINT: " + point);
    	
    	for (Rectangle rect : aree) {
    		if ((point.x > rect.getX()
    			&& point.x < (rect.getX() + rect.getWidth())
    			&& (point.y > (rect.getY()))
    			&& (point.y < (rect.getY() + rect.getHeight()))))
    			return true;
    	}
    
    	return false;
    }

    /**
     * Matches case-insensitively by upper-casing both sides and skips null fields, so an article
     * with every field null never matches. A null text throws as soon as a non-null field is
     * reached.
     */
    public boolean containsText(String text) {
        return (titolo != null && titolo.toUpperCase().contains(text.toUpperCase()) ||
                testo != null && testo.toUpperCase().contains(text.toUpperCase()) ||
                catenaccio != null && catenaccio.toUpperCase().contains(text.toUpperCase()) ||
                didascalia != null && didascalia.toUpperCase().contains(text.toUpperCase()) ||
                occhiello != null && occhiello.toUpperCase().contains(text.toUpperCase())
        );
    }
}

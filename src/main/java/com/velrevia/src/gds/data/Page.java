/*
 * Holds the file name and the articles of one page, kept in the order they were added, and finds
 * the article under a point.
 */
package com.velrevia.src.gds.data;

import com.cyrilia.geom.Vector2D;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private String filename;
    private List<Article> articoli = new ArrayList<Article>();

    public void addArticolo(Article articolo) {
        articoli.add(articolo);
    }

    /**
     * Returns the first added article whose areas contain the point, so where areas overlap the
     * earlier article wins; returns null when none does.
     */
    public Article getArticoloByCoords(Vector2D coords) {
        for (Article articolo : articoli)
            if (articolo.isIntersected(coords))
                return articolo;
        return null;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Returns the backing list itself, so changes made through it alter the page.
     */
    public List<Article> getArticoli() {
        return articoli;
    }
    
}

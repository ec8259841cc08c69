/*
 * Builds an Edition from two XML files with the platform DOM parser. The text file has a gds root
 * holding quotidiano elements with pagina and articolo children; the summary file has a gdspagine
 * root listing page filenames and sections. parseXml reads the text file first, then hands the
 * finished edition to parseXmlIndice; parseArticolo, parseTextContent and parseRectTag turn each
 * article element into an Article with its rectangles. Checked parse and I/O errors are printed
 * rather than thrown, while a missing attribute or a bad number escapes as an unchecked exception.
 */
package com.velrevia.src.gds.parser;

import com.velrevia.src.gds.data.Article;
import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.data.Page;
import com.velrevia.src.gds.data.Rectangle;
import com.cyrilia.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class EditionParser {


    /**
     * Builds the edition from the text file, then adds filenames and sections from the summary.
     * Returns null without reading the summary when the text file is missing or yields no edition;
     * parse errors are printed and leave whatever was built.
     */
    public static Edition parseXml(String editionTextPath,String editionSummaryPath) {
        Edition edizione = null;
        InputStream input = null;

        try {
            File xmlFile = new File(editionTextPath);
        	// A missing text file returns null before any stream is opened.
        	if (!xmlFile.exists())
        		return null;
        	
            input = new BufferedInputStream(new FileInputStream(editionTextPath));
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(input);
            Element gdsTag = doc.getDocumentElement();

            // Any other root element leaves edizione null, so parseXml returns null and the
            // summary is skipped.
            if (gdsTag.getNodeName().equals("gds")) {

                NodeList nodes = gdsTag.getChildNodes();

                for (int i = 0; i < nodes.getLength(); i++) {
                    Node editionNodes = nodes.item(i);

                    // Only element children named quotidiano count; the type check skips
                    // whitespace text nodes between tags.
                    if (editionNodes.getNodeType() == Node.ELEMENT_NODE && editionNodes.getNodeName().equals("quotidiano")) {
                        NamedNodeMap editionAttributes = editionNodes.getAttributes();

                        String edizioneString = ((Attr) editionAttributes.getNamedItem("edizione")).getValue();
                        String dataString = ((Attr) editionAttributes.getNamedItem("data")).getValue();

                        // An edition name that matches no long code gives a null type, and the
                        // edition is still built.
                        Edition.Type type = Edition.Type.byLongCode(edizioneString);
                        // The date attribute must look like yyyy-MM-dd. On failure the edition
                        // keeps a null date, which getCachePath cannot format.
                        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
                        java.util.Date convertedDate = null;
                        try {
                            convertedDate = dateFormat.parse(dataString);
                        } catch (ParseException ex) {
                            // an unparsable date leaves the edition without a date
                        }

                        // Each quotidiano element starts a new edition, so when the file holds
                        // several, only the last one is returned.
                        edizione = new Edition(type,convertedDate);

                        NodeList pageNodes = editionNodes.getChildNodes();

                        for (int p = 0; p < pageNodes.getLength();p++) {
                            Node page = pageNodes.item(p);

                            if (page.getNodeType() == Node.ELEMENT_NODE && page.getNodeName().equals("pagina")) {
                                NamedNodeMap pageAttributes = page.getAttributes();

                                // numPage is used unchanged as the page key. A non-numeric value
                                // throws NumberFormatException out of this method.
                                int pageNo = Integer.parseInt(((Attr) pageAttributes.getNamedItem("numPage")).getValue());

                                Page pagina = new Page();

                                NodeList articleNodes = page.getChildNodes();

                                for (int a = 0; a < articleNodes.getLength(); a++) {
                                    Node article = articleNodes.item(a);

                                    if (article.getNodeType() == Node.ELEMENT_NODE && article.getNodeName().equals("articolo")) {

                                        Article articolo = parseArticolo(article);
                                        pagina.addArticolo(articolo);
                                    }
                                }

                                // A later pagina with the same number replaces the earlier one and
                                // its articles.
                                edizione.setPagina(pageNo,pagina);
                            }
                        }
                    }
                }
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(input);
        }
        // The summary is read only when the text file produced an edition.
        if (edizione != null)
            parseXmlIndice(edizione,editionSummaryPath);
        return edizione;
    }

    /**
     * Adds filenames and sections to an existing edition. A missing or malformed summary is
     * printed and leaves the edition unchanged, because the whole document is parsed before any
     * page is touched.
     */
    private static final void parseXmlIndice(Edition edizione, String editionSummaryPath) {
        InputStream input = null;
    	
        try {
            input = new BufferedInputStream(new FileInputStream(editionSummaryPath));
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(input);
            Element gdspagineTag = doc.getDocumentElement();

            if (gdspagineTag.getNodeName().equals("gdspagine")) {
                NodeList nodes = gdspagineTag.getChildNodes();

                for (int i = 0; i < nodes.getLength();i++) {
                    Node node = nodes.item(i);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {

                    if (node.getNodeName().equals("pagina")) {
                            NamedNodeMap pageAttributes = node.getAttributes();

                            String pageNoString = ((Attr) pageAttributes.getNamedItem("numPagina")).getValue();
                            // Summary pages count from 0 while text pages count from 1, so
                            // numPagina 0 names page 1. getPagina creates the page if the text
                            // file lacked it, which can raise totalPages.
                            int pageNo = Integer.parseInt(pageNoString)+1;

                            String filename = ((Attr) pageAttributes.getNamedItem("filename")).getValue();
                            edizione.getPagina(pageNo).setFilename(filename);
                        } else if (node.getNodeName().equals("sezione")) {
                            NamedNodeMap pageAttributes = node.getAttributes();

                            String pageNoString = ((Attr) pageAttributes.getNamedItem("numPagina")).getValue();
                            // Sections keep numPagina unshifted, and getSezioneLabel subtracts 1
                            // when reading. So a sezione with numPagina 4 labels the page whose
                            // filename came from numPagina 4, which is page 5.
                            int pageNo = Integer.parseInt(pageNoString);

                            String nome = ((Attr) pageAttributes.getNamedItem("nome")).getValue();
                            edizione.setSezione(pageNo,nome);
                        }
                    }
                }
            } else {
                // Any other root is ignored, and the finally block still runs.
                return;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(input);
        }
    }


    /**
     * Needs an id attribute. Each known child element fills its matching field, a repeated one
     * overwrites the earlier value, and unknown ones are ignored. mainrectangle and rectangle both
     * go into the area list in document order. The list is always set, possibly empty, so
     * isIntersected never meets a null list for parsed articles.
     */
    private static final Article parseArticolo(Node article) {

        String articleId = ((Attr) article.getAttributes().getNamedItem("id")).getValue();
        Article articolo = new Article(articleId);
        List<Rectangle> aree = new ArrayList<Rectangle>();
        NodeList articleComponentsNodes = article.getChildNodes();

        for (int c = 0; c < articleComponentsNodes.getLength();c++) {
            Node articleComponent = articleComponentsNodes.item(c);

            if (articleComponent.getNodeType() == Node.ELEMENT_NODE) {
                if (articleComponent.getNodeName().equals("titolo")) {
                    articolo.setTitolo(parseTextContent(articleComponent));
                }
                else
                if (articleComponent.getNodeName().equals("testo")) {
                    articolo.setTesto(parseTextContent(articleComponent));
                }
                else
                if (articleComponent.getNodeName().equals("catenaccio")) {
                    articolo.setCatenaccio(parseTextContent(articleComponent));
                }
                else
                if (articleComponent.getNodeName().equals("didascalia")) {
                    articolo.setDidascalia(parseTextContent(articleComponent));
                }
                else
                if (articleComponent.getNodeName().equals("occhiello")) {
                    articolo.setOcchiello(parseTextContent(articleComponent));
                }
                else
                if (articleComponent.getNodeName().equals("mainrectangle")) {
                    aree.add(parseRectTag(articleComponent));
                } else
                if (articleComponent.getNodeName().equals("rectangle")) {
                    aree.add(parseRectTag(articleComponent));
                }
            }
        }
        articolo.setAree(aree);
        return articolo;
    }

    /**
     * Returns the first child only when it is a plain text node, with whitespace kept. An empty
     * element, or one starting with a child element, comment or CDATA section, gives null, and any
     * text after a later child is dropped.
     */
    private static final String parseTextContent(Node node) {
        String result;
        Node textNode;

            textNode = node.getFirstChild();

            if (textNode != null && textNode.getNodeType() == Node.TEXT_NODE)
                result = ((Text) textNode).getData();
            else
                result = null;

            return result;
    }

    /**
     * All four attributes are required and parsed as floats, passed in the order x, y, width,
     * height that the Rectangle constructor takes. A missing attribute throws
     * NullPointerException.
     */
    private static final Rectangle parseRectTag(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        float x = Float.parseFloat (((Attr) attributes.getNamedItem("x")).getValue());
        float y = Float.parseFloat (((Attr) attributes.getNamedItem("y")).getValue());
        float w = Float.parseFloat (((Attr) attributes.getNamedItem("width")).getValue());
        float h = Float.parseFloat (((Attr) attributes.getNamedItem("height")).getValue());
        return new Rectangle(x,y,w,h);
    }
    

    }

/*
 * Tests four rules of the data and image code: the hit test of an article's areas, how section
 * labels map to page numbers, how the edition parser treats missing optional parts and a missing
 * text file, and that resizing a file that is not an image leaves its bytes alone. Each test
 * builds its own input, some of it in a temporary folder, and the tests share no state.
 */
package com.velrevia.src.gds;

import static org.junit.Assert.*;

import com.velrevia.src.gds.data.Article;
import com.velrevia.src.gds.data.Edition;
import com.velrevia.src.gds.data.Rectangle;
import com.velrevia.src.gds.parser.EditionParser;
import com.cyrilia.geom.Vector2D;
import com.cyrilia.utils.ImageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules that reading, tapping and the page browser rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * JUnit gives each test a new empty folder and deletes it after the test.
	 */
	@Rule public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aPointOnAnAreasEdgeIsOutsideTheArticle() {
		Article article = new Article("a");
		// Read as x 0.1, y 0.1, width 0.5 and height 0.3, the area spans x 0.1 to 0.6 and y 0.1 to
		// 0.4. Both bounds are exclusive: (0.1, 0.2) lies on the left edge and (0.2, 0.4) on the
		// bottom edge, so neither of them hits.
		article.setAree(Arrays.asList(new Rectangle(0.1f, 0.1f, 0.5f, 0.3f)));
		assertTrue(article.isIntersected(new Vector2D(0.2f, 0.2f)));
		assertFalse(article.isIntersected(new Vector2D(0.1f, 0.2f)));
		assertFalse(article.isIntersected(new Vector2D(0.2f, 0.4f)));
	}

	@Test
	public void sectionLabelOfAPageIsReadUnderTheKeyOneLower() {
		Edition edition = new Edition(Edition.Type.PALERMO, new Date());
		// The label set under key 3 belongs to page 4 and comes back capitalised. Page 3 reads key
		// 2, which is unset, so it gets "". Page 5 reads key 4, whose name "ignota" also gives "".
		edition.setSezione(3, "cultura");
		edition.setSezione(4, "ignota");
		assertEquals("Cultura", edition.getSezioneLabel(4));
		assertEquals("", edition.getSezioneLabel(3));
		assertEquals("", edition.getSezioneLabel(5));
	}

	@Test
	public void parserLeavesOptionalPartsEmptyAndSearchStillWorks() throws Exception {
		File text = temp.newFile("text.xml");
		// The file has one page, numbered 2, with one article that has text but no title and no
		// areas.
		Files.write(text.toPath(), ("<gds><quotidiano edizione=\"Trapani\" data=\"2026-12-01\"><pagina numPage=\"2\">"
				+ "<articolo id=\"x\"><testo>Solo testo</testo></articolo></pagina></quotidiano></gds>").getBytes(StandardCharsets.UTF_8));
		// The index path points to a file that does not exist, yet parsing still succeeds.
		Edition edition = EditionParser.parseXml(text.getPath(), new File(temp.getRoot(), "missing.xml").getPath());
		assertEquals(Edition.Type.TRAPANI, edition.getEdizione());
		assertEquals(2, edition.getTotalPages());
		Article article = edition.getPagina(2).getArticoli().get(0);
		assertNull(article.getTitolo());
		assertTrue(article.getAree().isEmpty());
		// An article with no areas can't be hit, so a lookup by coordinates finds nothing.
		assertNull(edition.getArticoloByCoords(2, new Vector2D(0.5f, 0.5f)));
		// Search matches on the article's text and reports the missing title as "".
		assertEquals("", edition.searchEngine("testo").get(0).getTitle());
		assertEquals("", edition.getSezioneLabel(2));
		// Without the text file the parser returns null, even though the second path points to a
		// real file.
		assertNull(EditionParser.parseXml(new File(temp.getRoot(), "none.xml").getPath(), text.getPath()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resizingAFileThatIsNoImageLeavesItAsItIs() throws Exception {
		File file = temp.newFile("page.png");
		Files.write(file.toPath(), "non un'immagine".getBytes(StandardCharsets.UTF_8));
		ImageUtils.resizeBitmap(file.getPath(), 100, 100);
		assertEquals("non un'immagine", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}

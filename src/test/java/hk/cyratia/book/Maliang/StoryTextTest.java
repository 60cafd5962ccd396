/*
 * Checks story text parsing with no app context. ParseContent splits language blocks into
 * per-language maps of text entries. ParseUnicodeTool decodes their \U escapes: it keeps
 * punctuation, drops quotes, spaces and short pieces, and throws on a long piece that is not hex.
 */
package hk.cyratia.book.Maliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class StoryTextTest {
	@Test
	public void storyTextParsesIntoTextsByLanguageAndDecodes() {
		Map<String, Map<String, String>> story = new ParseContent(null).getlanguage(
				"en={page_2_text_1=\"\\U0048\\U0069\";page_3_text_1=\"\\U0033\";};\ncn={page_2_text_1=\"\\U4E2D\";};\n");
		assertEquals(2, story.size());
		assertEquals(2, story.get("en").size());
		ParseUnicodeTool unicode = new ParseUnicodeTool(null);
		assertEquals("Hi", unicode.getStr(story.get("en").get("page_2_text_1")));
		assertEquals("中", unicode.getStr(story.get("cn").get("page_2_text_1")));
	}

	@Test
	public void entriesWithoutAValueAreSkippedAndARepeatedKeyKeepsTheLast() {
		ParseContent parser = new ParseContent(null);
		// "b}" has no "=" value, so it is skipped, and the second "a" replaces the first. The kept
		// value begins with a space, as the parser returns it.
		Map<String, String> entries = parser.parseToMap("a={x=1;y=2};b};a={z=3};");
		assertEquals(1, entries.size());
		assertEquals(" z=3", entries.get("a"));
		assertTrue(parser.getlanguage("a={};").get("a").isEmpty());
	}

	@Test
	public void decodingKeepsPunctuationAndDropsQuotesAndShortPieces() {
		ParseUnicodeTool unicode = new ParseUnicodeTool(null);
		// \U41 is too short to decode and is dropped, along with the quotes and spaces, which
		// leaves "A,(B.)?:".
		assertEquals("A,(B.)?:", unicode.getStr(" \"\\U0041, (\\U0042.)?: \\U41\" "));
	}

	@Test(expected = NumberFormatException.class)
	public void aLongPieceThatIsNotHexCannotBeDecoded() {
		new ParseUnicodeTool(null).getStr("\\U004G");
	}
}

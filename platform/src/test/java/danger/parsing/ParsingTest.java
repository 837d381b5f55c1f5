package danger.parsing;

import static org.junit.Assert.assertEquals;

import danger.app.SimBundleDataTest;
import danger.text.span.HTML;

import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The push, mailto and HTML entity parsers on plain input, with the system bundle that the build
 * compiles (/sim-m2.dat) loaded as danger.Boot loads it.
 */
public class ParsingTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
	}

	private static byte[] bytes(String hex, String text) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < hex.length(); i += 2) {
			out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		out.write(text.getBytes("UTF-8"));
		return out.toByteArray();
	}

	@Test(timeout = 10000)
	public void pushHeadersWithAShortCutShiftOctetEnd() throws Exception
	{
		// connectionless push: TID, PDU type, headers length 4, content type
		// application/vnd.wap.sic, a short-cut shift to page 1, X-Wap-Application-Id
		WSPBinaryPDUParser parser = new WSPBinaryPDUParser(
			new ParserInputStream(bytes("010604AE01AF84", "DATA")), true);
		parser.parse();
		assertEquals("DATA", new String(parser.getDataAsByteArray(), "UTF-8"));
	}

	@Test
	public void serviceIndicationReadsItsHrefFromTheStringTable() throws Exception
	{
		// WBXML 1.3, SI 1.0, UTF-8, string table "xx\0example.com\0"; <si><indication
		// href="http://" + table string 3>Caf&#233;</indication></si>
		WBXMLParser parser = new WBXMLParser(bytes("03056A0F7878006578616D706C652E636F6D00"
			+ "45C60C830301" + "03436166C3A900" + "0101", ""));
		parser.parse();
		ServiceIndicationDocument si = new ServiceIndicationDocument(parser);
		assertEquals("http://example.com", si.getHref());
		assertEquals("Caf\u00e9", si.getIndicationContent());
	}

	@Test
	public void mailtoKeepsAPlusInTheAddress()
	{
		String[][] to = (String[][]) Mailto.parse("mailto:ann+news@example.com").get("to");
		assertEquals("ann+news@example.com", to[0][1]);
	}

	@Test
	public void aPlainAmpersandBeforeASemicolonStays()
	{
		assertEquals("Tom & Jerry; fun & games",
			HTMLEntityDecoder.replaceEntities("Tom & Jerry; fun &amp; games"));
		assertEquals("Tom & Jerry; fun & games",
			HTML.fromHTML("Tom & Jerry; fun &amp; games").toString());
	}
}

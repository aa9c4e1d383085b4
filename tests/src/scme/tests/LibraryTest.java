/*
 * Feeds hand-written server answers to the entity classes' create methods and to the XML
 * factories, checking how text is unescaped and trimmed, how repeated, empty and missing elements
 * come back, and how malformed or unknown markup is reported.
 */
package scme.tests;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import com.att.xmlFactory.DocFactory;
import com.att.xmlFactory.ObjFactory;

import scme.xml.response.entity.config.DATA;
import scme.xml.response.entity.config.SCMEUSER;
import scme.xml.response.entity.exec.EXECXML;
import scme.xml.response.entity.gui.SCMEGUIXML;
import scme.xml.response.entity.gui.TAG;
import scme.xml.response.entity.query.COLUMN;
import scme.xml.response.entity.query.RESULTSET;
import scme.xml.response.entity.query.ROW;

/** The XML library building the plug-in's entity classes from the server's answers. */
public class LibraryTest {

	@Test
	public void execAnswerAndWritingItBack() throws Exception {
		// The exit code ' 0\n' comes back trimmed to '0', and '&amp;' is unescaped in STDOUT.
		EXECXML exec = EXECXML.create("<EXECXML><STDOUT>a &amp; b</STDOUT><STDERR></STDERR><EXITCODE> 0\n</EXITCODE>"
				+ "<FILE>/ws/sget_1.zip</FILE></EXECXML>", false);
		assertEquals("a & b", exec.getSTDOUT());
		assertEquals("0", exec.getEXITCODE());
		assertEquals("/ws/sget_1.zip", exec.getFILE());
		// DocFactory writes the object back with a DOCTYPE naming the given DTD and escapes '&'
		// again, so parsing its output returns the same STDOUT.
		String xml = new DocFactory(exec, "EXECXML.dtd").getDocString();
		assertTrue(xml, xml.contains("<!DOCTYPE EXECXML SYSTEM \"EXECXML.dtd\">"));
		assertTrue(xml, xml.contains("<STDOUT>a &amp; b</STDOUT>"));
		assertEquals("a & b", EXECXML.create(xml, false).getSTDOUT());
	}

	@Test
	public void guiAnswerWithRepeatedTagsAndErrors() throws Exception {
		// Repeated TAG elements come back as a Vector in document order; an empty CAS gives an
		// empty string, not null.
		SCMEGUIXML gui = SCMEGUIXML.create("<SCMEGUIXML><TAG><NAME>mr</NAME><CAS></CAS><VALUES>a|^b</VALUES></TAG>"
				+ "<TAG><NAME>srf</NAME><CHOICE>2</CHOICE></TAG></SCMEGUIXML>", false);
		Vector<TAG> tags = gui.getTAG();
		assertEquals(2, tags.size());
		assertEquals("", tags.get(0).getCAS());
		assertEquals("a|^b", tags.get(0).getVALUES());
		assertEquals("2", tags.get(1).getCHOICE());
		// ERROR in SCMEGUIXML is a list, empty when absent, while RESULTSET's ERROR is a single
		// string, null when absent.
		assertTrue(gui.getERROR().isEmpty());
		assertEquals(2, SCMEGUIXML.create("<SCMEGUIXML><ERROR>one</ERROR><ERROR>two</ERROR></SCMEGUIXML>", false).getERROR().size());
	}

	@Test
	public void queryAnswerRowsAndUnknownTagsSkipped() throws Exception {
		// The ROW inside the unknown EXTRA element is skipped, so only the two rows under CELLS
		// count, and ' d ' is trimmed to 'd'.
		RESULTSET rs = RESULTSET.create("<RESULTSET><EXTRA><ROW>x</ROW></EXTRA><CELLS><ROW><COLUMN>1.2</COLUMN><COLUMN> d </COLUMN></ROW>"
				+ "<ROW><COLUMN>1.1</COLUMN></ROW></CELLS></RESULTSET>", false);
		assertNull(rs.getERROR());
		Vector<ROW> rows = rs.getCELLS().getROW();
		assertEquals(2, rows.size());
		Vector<COLUMN> cols = rows.get(0).getCOLUMN();
		assertEquals("1.2", cols.get(0).getCOLUMN());
		assertEquals("d", cols.get(1).getCOLUMN());
		assertEquals("no such file", RESULTSET.create("<RESULTSET><ERROR>no such file</ERROR></RESULTSET>", false).getERROR());
	}

	@Test
	public void userAnswerOneDataPerProduct() throws Exception {
		// One DATA element per product, with its generics as a '|'-terminated list.
		SCMEUSER user = SCMEUSER.create("<SCMEUSER><DATA><PTSID>u</PTSID><PRODUCT>demo</PRODUCT><GENERICS>g1|g2|</GENERICS></DATA>"
				+ "<DATA><PTSID>u</PTSID><PRODUCT>tools</PRODUCT><GENERICS>t1|</GENERICS></DATA></SCMEUSER>", false);
		Vector<DATA> data = user.getDATA();
		assertEquals(2, data.size());
		assertEquals("tools", data.get(1).getPRODUCT());
		assertEquals("g1|g2|", data.get(0).getGENERICS());
	}

	@Test
	public void malformedAnswerReported() {
		try {
			// STDOUT is never closed, so parsing fails with a message starting 'Parsing error'.
			EXECXML.create("<EXECXML><STDOUT>x</EXECXML>", false);
			fail("malformed document accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Parsing error"));
		}
		ObjFactory strict = new ObjFactory("<EXECXML><STDOUT>x</STDOUT><EXTRA>y</EXTRA><STDERR>e</STDERR></EXECXML>",
				"scme.xml.response.entity.exec");
		strict.setValidation(false);
		// With unknown tags no longer ignored, EXTRA stops the build and its name appears in the
		// message.
		strict.setIgnoreUnknownTags(false);
		try {
			strict.getRootObj();
			fail("unknown element accepted");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("EXTRA"));
		}
	}
}

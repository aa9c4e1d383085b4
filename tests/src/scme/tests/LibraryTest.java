package scme.tests;

import static org.junit.Assert.*;

import org.junit.Test;

import scme.xml.response.entity.exec.EXECXML;

public class LibraryTest {

	@Test
	public void execAnswerParses() throws Exception {
		EXECXML exec = EXECXML.create("<EXECXML><STDOUT>out</STDOUT><EXITCODE> 0 </EXITCODE></EXECXML>", false);
		assertEquals("0", exec.getEXITCODE());
	}
}

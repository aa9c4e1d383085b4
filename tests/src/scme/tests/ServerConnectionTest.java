/*
 * Exercises ServerConnection against the SSH host whose settings Stand loads: running a command, a
 * file round trip, key-based login and a rejected password. Each test builds its ProjectData from
 * those settings, so the host must already be running with the matching account.
 */
package scme.tests;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.jcraft.jsch.JSchException;

import scme.properties.ProjectData;
import scme.util.ServerConnection;

/** ServerConnection against the stand-in's SSH host. */
public class ServerConnectionTest {

	@Test
	public void executeReturnsTheCommandsOutput() throws Exception {
		// The command's whole output is returned as is, including whoami's trailing newline, so
		// the expected value is the account id followed by "\n".
		assertEquals(Stand.get("ptsid") + "\n", ServerConnection.execute(Stand.data(), "whoami"));
	}

	@Test
	public void putThenGetBringsTheFileBack() throws Exception {
		File local = File.createTempFile("scme", ".txt");
		Files.writeString(local.toPath(), "line one\nline two\n");
		String remoteDir = Stand.get("workspace");
		// putFile keeps the local file's name, which is why the remote path below is remoteDir
		// plus "/" plus that name.
		ServerConnection.putFile(Stand.data(), local.getPath(), remoteDir);
		File back = Files.createTempDirectory("back").toFile();
		// getFile writes into the fresh directory under the same name, so the file read back
		// cannot be the original temporary file.
		ServerConnection.getFile(Stand.data(), remoteDir + "/" + local.getName(), back.getPath());
		assertEquals("line one\nline two\n", Files.readString(new File(back, local.getName()).toPath()));
	}

	@Test
	public void publicKeyLogin() throws Exception {
		// The password argument is "wrong", so the echo only succeeds if the passphrase and key
		// file from the settings are used to log in.
		ProjectData key = new ProjectData(Stand.get("host"), Stand.get("scmepath"), Stand.get("ptsid"), "", "", "Public Key",
				"wrong", false, Stand.get("passphrase"), Stand.get("keyfile"), Stand.get("workspace"), "0");
		assertEquals("key\n", ServerConnection.execute(key, "echo key"));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		ProjectData wrong = Stand.data();
		wrong.setPassword("not-the-password");
		try {
			ServerConnection.execute(wrong, "true");
			fail("logged in with a wrong password");
		} catch (JSchException e) {
			// The exception message doubles as the assertion's message, so a different failure
			// shows its own text.
			assertTrue(e.getMessage(), e.getMessage().contains("Auth"));
		}
	}
}

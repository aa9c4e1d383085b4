package scme.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import scme.properties.ProjectData;

/**
 * Runs commands on the SCME host over SSH and copies files to and from it. JSch exceptions are
 * passed on to the callers.
 */
public class ServerConnection {

	/**
	 * Runs the command on the project's host as its PTS id and returns its standard output.
	 */
	public static String execute(ProjectData projectData, String command) throws Exception {
		Session session = openSession(projectData);
		try {
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			channel.setErrStream(System.err, true);
			InputStream in = channel.getInputStream();
			channel.connect();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			channel.disconnect();
			return out.toString();
		} finally {
			session.disconnect();
		}
	}

	/**
	 * Copies a remote file into the local folder under its last name.
	 */
	public static void getFile(ProjectData projectData, String remoteFile, String localDir) throws Exception {
		String localFile = localDir + File.separator + remoteFile.substring(remoteFile.lastIndexOf("/") + 1);
		transfer(projectData, sftp -> sftp.get(remoteFile, localFile));
	}

	/**
	 * Copies a local file to a remote folder, keeping its name, or to a remote file. A remote path
	 * that does not exist and whose last name is not the local file's name is a folder to copy
	 * into: each missing level of it is made first.
	 */
	public static void putFile(ProjectData projectData, String localFile, String remotePath) throws Exception {
		transfer(projectData, sftp -> {
			if (!remotePath.endsWith("/" + new File(localFile).getName())) {
				makeFolders(sftp, remotePath);
			}
			sftp.put(localFile, remotePath);
		});
	}

	private static void makeFolders(ChannelSftp sftp, String folder) throws Exception {
		try {
			sftp.stat(folder);
		} catch (SftpException e) {
			if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				throw e;
			}
			makeFolders(sftp, folder.substring(0, folder.lastIndexOf("/")));
			sftp.mkdir(folder);
		}
	}

	private interface Transfer {
		void run(ChannelSftp sftp) throws Exception;
	}

	private static void transfer(ProjectData projectData, Transfer transfer) throws Exception {
		Session session = openSession(projectData);
		try {
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			transfer.run(sftp);
			sftp.disconnect();
		} finally {
			session.disconnect();
		}
	}

	private static Session openSession(ProjectData projectData) throws Exception {
		JSch jsch = new JSch();
		Session session = jsch.getSession(projectData.getPtsid(), projectData.getHost(), 22);
		if (IConstants.PUBLIC_KEY_AUTHEN_TYPE.equals(projectData.getAuthentype())) {
			jsch.addIdentity(projectData.getPrivatekeyfile(), projectData.getPassphrase());
		} else {
			session.setPassword(projectData.getPassword());
		}
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		return session;
	}
}

/*
 * Starts a TCP listener on a port read from a properties file found relative to the working
 * directory, passes those properties to DBUtil, then accepts connections without end. Each
 * accepted socket goes to a new ConnectionHandler, together with the shared Socket_List and the
 * path of the current day's folder under RTU_TOOL_LOGS.
 */
package util.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import util.db.DBUtil;
import util.db.Socket_List;

public class RTU_Service {

	private ServerSocket server;
	private int port;
	public String fileSeparator = System.getProperty("file.separator");
	public static String rootDirPath = "";
	public static String potaDefaultFile="";
	public static String potaDir="";
	
	/**
	 * The constructor walks up from the working directory. With user.dir /a/b/c/d, the config is
	 * read from /a/b/c/WEB-INF/classes/config/db-config.properties, and logs go under
	 * /a/RTU_TOOL_LOGS. A missing file, or a missing or non-numeric port, throws before the socket
	 * is bound.
	 */
	public RTU_Service() throws IOException
	{
		String cur_path = System.getProperty("user.dir");
		cur_path=cur_path.substring(0,cur_path.lastIndexOf(fileSeparator));
		Properties props=new Properties();
		BufferedReader config=new BufferedReader(new FileReader(cur_path+"/WEB-INF/classes/config/db-config.properties"));
		props.load(config);
		config.close();
		port=Integer.parseInt((String)props.get("port"));
		cur_path=cur_path.substring(0,cur_path.lastIndexOf(fileSeparator));
		cur_path=cur_path.substring(0,cur_path.lastIndexOf(fileSeparator));
		rootDirPath = cur_path + "/RTU_TOOL_LOGS";
		potaDir=cur_path;
		potaDefaultFile="test";
		DBUtil.setProps(props);
		server = new ServerSocket(port);
	}
	
	public static void main(String[] args) throws IOException {
		Socket_List s_list = new Socket_List();
		RTU_Service ami = new RTU_Service();
		ami.handleConnection(s_list);
	}

	public void handleConnection(Socket_List s_list) {
		// The day folder is made at start-up and again for each connection, so a service left
		// running past midnight writes to the new day's folder. Because rootDirPath is static,
		// every call appends another date segment.
		rootDirPath = rootDirPath + "/" + new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		File rootDir = new File(rootDirPath);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		
		while (true) {
			try {
				// accept blocks until a client connects. An IOException is printed and the loop
				// goes on waiting.
				Socket socket = server.accept();
				// Built from the parent of the start-up folder, so each day's folder sits beside
				// the earlier ones rather than inside them.
				File dayDir = new File(rootDir.getParent(), new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
				dayDir.mkdirs();
				new ConnectionHandler(s_list, socket, dayDir.getPath());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}

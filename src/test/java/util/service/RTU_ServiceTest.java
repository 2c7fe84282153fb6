/*
 * All tests share one service started once in startService, along with its socket registry s_list,
 * the day folder dayDir and the database. Tests mostly keep their rows apart by giving their
 * messages a different day or record type and by connecting from their own 127.0.0.x address.
 * Helpers open clients, send whole uploads, run SQL through DBUtil and poll with waitFor. A few
 * tests call Response_Handle, Response_Handle2, ConnectionHandler or TimeOutCheck directly instead
 * of going through the port.
 */
package util.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import util.db.DBUtil;
import util.db.Socket_List;

/**
 * Runs the jobs of RTU_Service against the MariaDB named in the shipped settings file: a service is
 * started on the settings' port from a WEB-INF layout in a temporary folder, and clients talk to it
 * from their own loopback addresses. The tables are emptied first.
 */
public class RTU_ServiceTest
{
	/**
	 * The header reads as ack id 1 before '$', then day 5, month 3, year 24 and time 9,7,2; the
	 * assertions below expect date 2024-03-05, time 09:07:02 and the file
	 * 1$RTU01_050324_090702.txt from it.
	 */
	static final String DATA = "1$RTU01,5,3,24,9,7,2,A,@@@@@,0,1@230.5@G,2@231.25@G,DIVEND@5,3,2024,9,7,02@SL1@MF@FW1@T3@CT5@PT11,F1,1@10.5@G,V@11@G,A,HS,1@1,2@0,HS,SOE,1@1@5,3,24,9,7,2,2@0@5,3,24,9,7,3,SOE,D,1@1,2@0,DCRCEND";
	/**
	 * Same header as DATA; the assertions expect its file to get the _LS suffix and no
	 * acknowledgement.
	 */
	static final String LS = "1$RTU01,5,3,24,9,7,2,LS_START,F1,5,3,2024,9,0,kWh@1.5,kVAh@2.5,RECORD_END,5,3,2024,9,15,kWh@1.7,kVAh@2.7,RECORD_END,FEEDER_END,LS_END,CRCEND";
	/**
	 * Saved under the _TAMPER suffix, like POWER_FAIL, so both uploads write the same file name
	 * and each test reads it right after its own upload.
	 */
	static final String TAMPER = "1$RTU01,5,3,24,9,7,2,TAMPER_START,F1,5,3,2024,9,5,10,101,V@230,I@5,RECORD_END,FEEDER_END,TAMPER_END,CRCEND";
	static final String POWER_FAIL = "1$RTU01,5,3,24,9,7,2,POWER_FAIL_START,F1,5,3,2024,8,0,0,201,RECORD_END,FEEDER_END,POWER_FAIL_END,CRCEND";
	/**
	 * Emptied once in startService, so rows left by one test stay visible to the others for the
	 * whole run.
	 */
	static final String[] TABLES = {"rtu", "RTU_AI_DATA", "RTU_DI_DATA", "RTU_HS_DATA", "RTU_SOE_DATA", "ls_param_names", "ls_data", "tamper_param_names", "tamper_data", "rtu_do_resp"};

	static Properties settings = new Properties();
	/**
	 * The registry the service fills when a client sends "Name:"; tests read it to see which
	 * sockets are registered by address.
	 */
	static Socket_List s_list = new Socket_List();
	/**
	 * Set once in startService to RTU_TOOL_LOGS/dd-MM-yyyy for today, where saved() and isOpen()
	 * look for uploaded files.
	 */
	static File dayDir;

	@BeforeClass
	public static void startService() throws Exception
	{
		// The same settings file supplies the port clients connect to and the database that sql()
		// reaches.
		settings.load(RTU_ServiceTest.class.getResourceAsStream("/config/db-config.properties"));
		Path root = Files.createTempDirectory("rtu");
		RTU_Service service = newService(root, settings);
		// handleConnection is never joined, so it runs on a daemon thread that cannot keep the JVM
		// alive after the tests finish.
		Thread accept = new Thread(() -> service.handleConnection(s_list));
		accept.setDaemon(true);
		accept.start();
		dayDir = root.resolve("RTU_TOOL_LOGS").resolve(new SimpleDateFormat("dd-MM-yyyy").format(new Date())).toFile();
		// The folder appears from the service side, so this polls for up to about ten seconds
		// rather than checking once.
		waitFor(() -> dayDir.isDirectory());
		for (String table : TABLES)
		{
			sql("delete from " + table);
		}
		// Every RTU_ID of 7 expected below comes from this row matching the name RTU01 in the
		// messages.
		sql("insert into rtu (ID,Name) values (7,'RTU01')");
	}

	/** Lays out root/app/site/WEB-INF/classes/config/db-config.properties and starts there. */
	static RTU_Service newService(Path root, Properties props) throws Exception
	{
		Path webInf = root.resolve("app/site/WEB-INF");
		Files.createDirectories(webInf.resolve("classes/config"));
		try (FileOutputStream out = new FileOutputStream(webInf.resolve("classes/config/db-config.properties").toFile()))
		{
			props.store(out, null);
		}
		// The constructor is run with user.dir pointing at WEB-INF so that it finds the settings
		// just written. The old value is restored in finally, even when the constructor throws as
		// in settingsWithoutPortStopTheStart, so later code sees the real working folder.
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", webInf.toString());
		try
		{
			return new RTU_Service();
		}
		finally
		{
			System.setProperty("user.dir", userDir);
		}
	}

	static Socket connect(String ip) throws Exception
	{
		Socket socket = new Socket();
		// Binding to port 0 on the given loopback address lets the service see a distinct client
		// address per test; any 127.0.0.x address can be bound on Linux loopback.
		socket.bind(new InetSocketAddress(ip, 0));
		socket.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port"))));
		// A read that gets no answer fails after ten seconds instead of hanging the test.
		socket.setSoTimeout(10000);
		return socket;
	}

	static String reply(Socket socket) throws Exception
	{
		byte[] buf = new byte[256];
		// One read of at most 256 bytes; the short replies tested here are expected to arrive
		// whole, and end of stream gives "".
		int n = socket.getInputStream().read(buf);
		return n < 0 ? "" : new String(buf, 0, n);
	}

	/** Sends one message as a modem does, ends the stream and returns all the service answered. */
	static String upload(String ip, String message) throws Exception
	{
		try (Socket socket = connect(ip))
		{
			socket.getOutputStream().write(message.getBytes());
			// Half-closing tells the service the upload has ended while still letting its reply be
			// read; readAllBytes then waits until the service closes, so "" means nothing was
			// answered.
			socket.shutdownOutput();
			return new String(socket.getInputStream().readAllBytes());
		}
	}

	/** Runs one statement on the service's database, set by RTU_Service; returns rows as "c1,c2,...". */
	static List<String> sql(String query) throws Exception
	{
		List<String> rows = new ArrayList<>();
		try (Connection con = new DBUtil().getConnection(); PreparedStatement ps = con.prepareStatement(query))
		{
			// execute returns false for delete and insert, which then give an empty list.
			if (ps.execute())
			{
				ResultSet rs = ps.getResultSet();
				while (rs.next())
				{
					List<String> row = new ArrayList<>();
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
					{
						// A SQL NULL becomes the text "null" in the joined row and an empty string
						// leaves two commas side by side, which is how the expected rows below
						// tell the two apart.
						row.add(rs.getString(c));
					}
					rows.add(String.join(",", row));
				}
			}
		}
		return rows;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// At most 100 polls 100 ms apart, about ten seconds; the final call asserts, so a
		// condition still false then fails the test.
		for (int i = 0; i < 100 && !condition.call(); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	static String saved(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(dayDir, name).toPath()));
	}

	/** The data message with another day, cut before CRCEND (after its AI section). */
	static String dataCutShort(String day)
	{
		// The cut index is taken from DATA itself, which is only right because a one-character day
		// keeps the length. For example, day "7" turns "1$RTU01,5," into "1$RTU01,7," and the text
		// ends with ",HS," after the AI section, so CRCEND never arrives.
		return DATA.replace("1$RTU01,5,", "1$RTU01," + day + ",").substring(0, DATA.indexOf(",HS,") + 4);
	}

	/** Whether this process holds the file open, as /proc/self/fd shows. */
	static boolean isOpen(File file) throws Exception
	{
		// Each entry under /proc/self/fd is a link to an open file, and the canonical form
		// resolves it, so a match means a descriptor is still open; this only works where /proc
		// exists.
		for (File fd : new File("/proc/self/fd").listFiles())
		{
			if (fd.getCanonicalFile().equals(file.getCanonicalFile()))
			{
				return true;
			}
		}
		return false;
	}

	static boolean timeOutCheckRunning()
	{
		// A TimeOutCheck frame on any thread's stack counts as a running check.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals(TimeOutCheck.class.getName()));
	}

	@Test
	public void startMakesTheDayFolderAndListens() throws Exception
	{
		assertTrue(dayDir.isDirectory());
		// Connecting succeeds only if the service is listening on the configured port.
		connect("127.0.0.2").close();
	}

	@Test(expected = NumberFormatException.class)
	public void settingsWithoutPortStopTheStart() throws Exception
	{
		Properties noPort = (Properties) settings.clone();
		noPort.remove("port");
		// A fresh temporary root keeps this failing start away from the running service's folders;
		// the NumberFormatException is expected from the missing port.
		newService(Files.createTempDirectory("rtu"), noPort);
	}

	@Test
	public void timeRequestGetsTheServerClock() throws Exception
	{
		try (Socket modem = connect("127.0.0.3"))
		{
			modem.getOutputStream().write("TIME".getBytes());
			String answer = reply(modem);
			// The answer is "D=yy/MM/dd, R=HH:mm:ss " with a trailing space, so characters 2 to 10
			// are the date.
			assertTrue(answer, answer.matches("D=\\d\\d/\\d\\d/\\d\\d, R=\\d\\d:\\d\\d:\\d\\d "));
			assertEquals(new SimpleDateFormat("yy/MM/dd").format(new Date()), answer.substring(2, 10));
			// The same connection then carries a data upload for day 9, showing that a time
			// request leaves it open and that the upload is still acknowledged.
			modem.getOutputStream().write(DATA.replace("1$RTU01,5,", "1$RTU01,9,").getBytes());
			assertEquals("ACK:1", reply(modem));
		}
	}

	@Test
	public void nameRegistersTheSocketUnderItsAddress() throws Exception
	{
		try (Socket modem = connect("127.0.0.4"))
		{
			modem.getOutputStream().write("Name:RTU01,".getBytes());
			waitFor(() -> s_list.getSockets().get("127.0.0.4") != null);
			// The registered socket is the service's end, whose remote port must equal the
			// client's local port.
			assertEquals(modem.getLocalPort(), ((Socket) s_list.getSockets().get("127.0.0.4")).getPort());
			modem.getOutputStream().write("TIME".getBytes());
			assertTrue(reply(modem).startsWith("D="));
		}
	}

	@Test
	public void commandIsRelayedToTheTarget() throws Exception
	{
		try (Socket target = connect("127.0.0.5"))
		{
			target.getOutputStream().write("Name:RTU01,".getBytes());
			waitFor(() -> s_list.getSockets().get("127.0.0.5") != null);
			try (Socket client = connect("127.0.0.6"))
			{
				// After the command word comes the target address and then the payload, which the
				// target is expected to receive without the first two fields.
				client.getOutputStream().write("COMMAND,127.0.0.5,1,0,1,0,42,7,9".getBytes());
				assertEquals("COMMAND SENT SUCCESSFULLY...", reply(client));
			}
			assertEquals("1,0,1,0,42,7,9", reply(target));
		}
	}

	@Test
	public void commandToUnknownTargetIsNotFound() throws Exception
	{
		try (Socket client = connect("127.0.0.7"))
		{
			client.getOutputStream().write("COMMAND,127.0.0.250,1,0,1,0,42,7,9".getBytes());
			assertEquals("CLIENT NOT FOUND...", reply(client));
		}
	}

	@Test
	public void dataUploadIsSavedStoredAndAcknowledged() throws Exception
	{
		assertEquals("ACK:1", upload("127.0.0.8", DATA));
		assertEquals(DATA, saved("1$RTU01_050324_090702.txt"));
		assertEquals(Arrays.asList("AI1,230.5,G,7", "AI2,231.25,G,7"),
				sql("select AI_NAME,AI_VALUE,QD,RTU_ID from RTU_AI_DATA where AI_DATE='2024-03-05' and TIME='09:07:02' and Feeder_ID is null order by AI_NAME"));
		// Values after DIVEND carry feeder F1 and the meter fields from its header; V@11 gives
		// AIV.
		assertEquals(Arrays.asList("AI1,10.5,G,7,2024-03-05,09:07:02,SL1,MF,FW1,T3,CT5,PT11", "AIV,11,G,7,2024-03-05,09:07:02,SL1,MF,FW1,T3,CT5,PT11"),
				sql("select AI_NAME,AI_VALUE,QD,RTU_ID,Feeder_DATE,Feeder_TIME,Feeder_SL_NO,Manufature_Name,FW_Ver,Meter_Type,Meter_CT,Meter_PT"
						+ " from RTU_AI_DATA where AI_DATE='2024-03-05' and Feeder_ID='F1' order by AI_NAME"));
		assertEquals(Arrays.asList("DI1,1,7", "DI2,0,7"), sql("select DI_NAME,DI_VALUE,RTU_ID from RTU_DI_DATA where DI_DATE='2024-03-05' order by DI_NAME"));
		// The stored date-time keeps its commas and ends in one, so "5,3,24,9,7,2," joined with
		// RTU_ID reads as "...,2,,7".
		assertEquals(Arrays.asList("DI1,1,5,3,24,9,7,2,,7", "DI2,0,5,3,24,9,7,3,,7"),
				sql("select DIV_ID,DIV_VALUE,DIV_DATE_TIME,RTU_ID from RTU_SOE_DATA where SOE_DATE='2024-03-05' order by DIV_ID"));
		assertEquals(Arrays.asList(), sql("select * from RTU_HS_DATA where HS_DATE is not null"));
	}

	@Test
	public void uploadsEndingInAnyReadAreAcknowledgedAndTheirFilesClosed() throws Exception
	{
		// 56 bytes come in the first read; 198 bytes leave CRCEND alone in the last read
		assertEquals("ACK:4", upload("127.0.0.15", "4$RTU01,1,3,24,9,7,2,A,@@@@@,0,1@230.5@G,A,D,1@1,DCRCEND"));
		// A seven-digit ack id in front of '$' is echoed whole in the acknowledgement.
		assertEquals("ACK:1234567", upload("127.0.0.15", DATA.replace("1$RTU01,5,", "1234567$RTU01,3,")));
		assertEquals(Arrays.asList("DI1,1", "DI2,0"), sql("select DI_NAME,DI_VALUE from RTU_DI_DATA where DI_DATE='2024-03-03' order by DI_NAME"));
		assertFalse(isOpen(new File(dayDir, "4$RTU01_010324_090702.txt")));
		assertFalse(isOpen(new File(dayDir, "1234567$RTU01_030324_090702.txt")));
	}

	@Test
	public void parsingGoesOnPastAnEmptyOrCutSoeSectionAndABadTamperRecord() throws Exception
	{
		// The first SOE section is empty; in the second, the record 2@0 has no date, so only DI1
		// can be stored.
		String[] soe = {"SOE,SOE,", "SOE,1@1@4,3,24,9,7,2,2@0,SOE,"};
		for (int i = 0; i < soe.length; i++)
		{
			// The tamper record has no fields after its date, and the power-fail time differs by
			// i, giving 08:00:00 and 08:00:01.
			new Response_Handle().process_Data("1$RTU01,4,3,24,9,7," + i + ",A,@@@@@,0,AI3@229.5@G,A," + soe[i] + "TAMPER_START,F1,4,3,2024,9,5,RECORD_END,FEEDER_END,TAMPER_END,"
					+ "POWER_FAIL_START,F1,4,3,2024,8,0," + i + ",202,RECORD_END,FEEDER_END,POWER_FAIL_END,CRCEND");
		}
		assertEquals(Arrays.asList("AI3,229.5", "AI3,229.5"), sql("select AI_NAME,AI_VALUE from RTU_AI_DATA where AI_DATE='2024-03-04'"));
		assertEquals(Arrays.asList("DI1,1"), sql("select DIV_ID,DIV_VALUE from RTU_SOE_DATA where SOE_DATE='2024-03-04'"));
		assertEquals(Arrays.asList("08:00:00", "08:00:01"), sql("select Tamper_TIME from tamper_data where Tamper_Type='202' order by Tamper_TIME"));
	}

	@Test
	public void uploadWithoutAckIdIsAnsweredInvalidAndStoredForRtuZero() throws Exception
	{
		// Without '$' there is no ack id: the answer is ACK:INVALID and the rows get RTU_ID 0.
		assertEquals("ACK:INVALID", upload("127.0.0.9", DATA.replace("1$RTU01,5,", "1_RTU01,6,")));
		// Day 6 gives four AI rows: AI1 before DIVEND, and AI1 and AIV after it, plus AI2.
		assertEquals(Arrays.asList("AI1,0", "AI1,0", "AI2,0", "AIV,0"), sql("select AI_NAME,RTU_ID from RTU_AI_DATA where AI_DATE='2024-03-06' order by AI_NAME"));
	}

	@Test
	public void firstPacketWithoutHeaderClosesTheConnection() throws Exception
	{
		List<String> before = Arrays.asList(dayDir.list());
		assertEquals("", upload("127.0.0.10", "NO HEADER IN THIS FIRST PACKET,1,2,3,4,5 ....................."));
		// Comparing folder listings shows that no file was saved for the rejected packet.
		assertEquals(before, Arrays.asList(dayDir.list()));
	}

	@Test
	public void loadSurveyIsStoredOnceWithoutAck() throws Exception
	{
		assertEquals("", upload("127.0.0.11", LS));
		// Uploading the same survey twice must still leave one names row and two data rows.
		assertEquals("", upload("127.0.0.11", LS));
		assertEquals(LS, saved("1$RTU01_050324_090702_LS.txt"));
		assertEquals(Arrays.asList("7,F1,kWh,kVAh,"), sql("select * from ls_param_names"));
		// Survey dates are stored as dd-MMM-yyyy and Param3 stays NULL because only two parameters
		// are named.
		assertEquals(Arrays.asList("7,F1,05-Mar-2024,09:07:02,05-Mar-2024,09:00,1.5,2.5,null", "7,F1,05-Mar-2024,09:07:02,05-Mar-2024,09:15,1.7,2.7,null"),
				sql("select RTU_ID,Feeder_SL_NO,READ_DATE,READ_TIME,LS_DATE,LS_TIME,Param1,Param2,Param3 from ls_data order by LS_TIME"));
	}

	@Test
	public void tamperIsStoredWithoutAck() throws Exception
	{
		assertEquals("", upload("127.0.0.12", TAMPER));
		assertEquals(TAMPER, saved("1$RTU01_050324_090702_TAMPER.txt"));
		assertEquals(Arrays.asList("7,F1,V,I,"), sql("select * from tamper_param_names"));
		// Tamper type 101 at 09:05:10, with its values kept as the text "230,5,".
		assertEquals(Arrays.asList("7,F1,2024-03-05,09:07:02,2024-03-05,09:05:10,230,5,"),
				sql("select RTU_ID,Feeder_SL_NO,READ_DATE,READ_TIME,Tamper_DATE,Tamper_TIME,Data_String from tamper_data where Tamper_Type='101'"));
	}

	@Test
	public void powerFailureIsStoredWithoutAck() throws Exception
	{
		assertEquals("", upload("127.0.0.13", POWER_FAIL));
		assertEquals(POWER_FAIL, saved("1$RTU01_050324_090702_TAMPER.txt"));
		// Power failures land in tamper_data as type 201 with an empty Data_String.
		assertEquals(Arrays.asList("7,F1,2024-03-05,08:00:00,"),
				sql("select RTU_ID,Feeder_SL_NO,Tamper_DATE,Tamper_TIME,Data_String from tamper_data where Tamper_Type='201'"));
	}

	@Test
	public void droppedUploadIsStillStored() throws Exception
	{
		String part = dataCutShort("7");
		// The stream ends before CRCEND: no acknowledgement is sent, but the file and the AI rows,
		// including feeder rows, are still expected.
		assertEquals("", upload("127.0.0.14", part));
		assertEquals(part, saved("1$RTU01_070324_090702.txt"));
		assertEquals(Arrays.asList("AI1,230.5", "AI1,10.5", "AI2,231.25", "AIV,11"),
				sql("select AI_NAME,AI_VALUE from RTU_AI_DATA where AI_DATE='2024-03-07' order by AI_NAME,Feeder_ID"));
	}

	@Test
	public void uploadLeftOpenIsClosedAfterTheTimeout() throws Exception
	{
		String part = dataCutShort("8");
		File file = new File(dayDir, "1$RTU01_080324_090702.txt");
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); Socket modem = new Socket())
		{
			modem.connect(server.getLocalSocketAddress());
			// The handler is built directly on the accepted socket and writes into dayDir; the
			// wait below expects it to have saved the part and started a TimeOutCheck without any
			// further call.
			ConnectionHandler handler = new ConnectionHandler(s_list, server.accept(), dayDir.getPath());
			modem.getOutputStream().write(part.getBytes());
			waitFor(() -> file.length() == part.length() && timeOutCheckRunning());
			TimeOutCheck check = new TimeOutCheck(handler);
			// A zero timeout makes this separate check treat the open upload as expired at once,
			// and run() executes it on the test thread.
			check.fileTimeOut = 0;
			check.run();
			modem.setSoTimeout(10000);
			// -1 means the service side closed the connection.
			assertEquals(-1, modem.getInputStream().read());
		}
		waitFor(() -> sql("select * from RTU_AI_DATA where AI_DATE='2024-03-08'").size() == 4);
		// Waiting for the handler's own check to end keeps it from running into later tests.
		waitFor(() -> !timeOutCheckRunning());
	}

	@Test
	public void secondHandlerStoresItsLayoutAndMarksTheCommand() throws Exception
	{
		sql("insert into rtu_do_resp (CMD_ID,STATUS) values (42,0),(43,0),(44,0),(45,0)");
		new Response_Handle2().process_Data("RTU01,7,3,24,11,5,9,A,x,y,1@0@12.5@G,2@0@13@G,A,HS,7@1,HS,SOE,4@0@1@7,3,24,11,5,9,SOE,D,1@0@1,2@0@0,DCRCEND,DO,1,x,1,y,42,CRCEND");
		// an empty SOE section and a cut SOE record still let the DO answer through
		new Response_Handle2().process_Data("RTU01,8,3,24,11,5,9,SOE,SOE,DO,1,x,1,y,44,CRCEND");
		new Response_Handle2().process_Data("RTU01,8,3,24,11,5,9,SOE,4@0@1@7,3,24,SOE,DO,1,x,0,y,45,CRCEND");
		assertEquals(Arrays.asList("1,12.5,G,7", "2,13,G,7"), sql("select AI_NAME,AI_VALUE,QD,RTU_ID from RTU_AI_DATA where DATE='2024-03-07' and TIME='11:05:09' order by AI_NAME"));
		assertEquals(Arrays.asList("1,1,7", "2,0,7"), sql("select DI_NAME,DI_VALUE,RTU_ID from RTU_DI_DATA where DATE='2024-03-07' order by DI_NAME"));
		assertEquals(Arrays.asList("7,1,7"), sql("select DIV_ID,DIV_VALUE,RTU_ID from RTU_HS_DATA where DATE='2024-03-07'"));
		assertEquals(Arrays.asList("4,1,7,3,24,11,5,9,,7"), sql("select DIV_ID,DIV_VALUE,DIV_DATE_TIME,RTU_ID from RTU_SOE_DATA where DATE='2024-03-07'"));
		// Command 43 was never answered, so it keeps status 0 and NULLs. Command 45 stores
		// DO_STATUS 0 from its own message.
		assertEquals(Arrays.asList("42,1,DO1,1,1", "43,0,null,null,0", "44,1,DO1,1,1", "45,1,DO1,0,1"),
				sql("select CMD_ID,STATUS,DO_NAME,DO_STATUS,RESP_DATE_TIME is not null from rtu_do_resp order by CMD_ID"));
	}
}

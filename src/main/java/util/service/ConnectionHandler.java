/*
 * Serves one client connection on its own thread, started by the constructor. Incoming bytes build
 * up in a packet buffer. While no file is open, packets of at most 47 characters are control
 * messages: TIME gets the server clock and COMMAND relays fields to another client in the shared
 * Socket_List. A longer first packet names a file under the root directory, and later data is
 * appended to it until CRCEND. The file is then read back, passed to Response_Handle and may be
 * acknowledged. The finally block closes the streams and socket, and the IP registration is then
 * removed.
 */
package util.service;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import util.db.Socket_List;

public class ConnectionHandler implements Runnable
{

	private	Socket 				socket;
	private	String				rootDirPath;
	private	FileOutputStream	writer = null;
	public	String				fileSeparator = System.getProperty("file.separator");
	/**
	 * True while a capture file is open and incoming data is being appended to it.
	 */
	private	boolean				fileFlag;
	private	InputStream			inputStream = null;
	private	OutputStream		outputStream = null;
	private	File				file = null;
	private String potaDir=RTU_Service.potaDir;
	
	public Socket_List s_list=null;
	
	/**
	 * run reads s_list and socket, so both are assigned before the thread is started at the end.
	 */
	public ConnectionHandler(Socket_List s_list,Socket socket, String rootDirPath)
	{
		this.s_list=s_list;
		setSocket(socket);
		setRootDirPath(rootDirPath);
		Thread		t = new Thread(this);
		t.start();
	}

	@Override
	public void run()
	{
		String		fileName = null;
		Thread		checkTimeOutThread = null;
		// One read may hold only part of a message, so chunks build up in packet until a branch
		// consumes or clears it.
		byte[] buf = new byte[64];
		int readBytes = 0;
		boolean crcEnd=false;
		System.out.println("Client Name :"+socket.getInetAddress().getHostAddress());
		// Entries are keyed by host address, so a second connection from the same IP replaces the
		// first one's socket.
		s_list.addSocket(socket,socket.getInetAddress().getHostAddress());
		try 
		{
			setInputStream(getSocket().getInputStream());
		} catch (IOException e1) 
		{
			e1.printStackTrace();
			return;
		}
		
		try
		{
			// Formatted once per connection, so every log line here shows the connection start
			// time.
			String sysDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
			
			setFileFlag(false);
			StringBuilder packet = new StringBuilder();
			while((readBytes = getInputStream().read(buf))!=-1)
			{
				packet.append(new String(buf,0,readBytes));
				
				if(packet.toString().contains("CRCSTR"))
				{
					// Drops everything up to and including the first CRCSTR (6 characters), e.g.
					// "xxCRCSTRabc" leaves "abc".
					packet=new StringBuilder(packet.substring(packet.indexOf("CRCSTR")+6));
				}
				if(packet.toString().contains("COMMAND"))
				{
					packet=new StringBuilder(packet.substring(packet.lastIndexOf("COMMAND")));
				}
				if(packet.toString().contains("Name:"))
				{
					// The name lies between the first ':' and the first ','; "Name:M1,x" gives
					// "M1". With no comma the substring throws, and the outer catch ends the
					// connection.
					String name=packet.substring(packet.indexOf(":")+1, packet.indexOf(","));
					System.out.println("Client Name :"+name);
					System.out.println("Client Name :"+socket.getInetAddress().getHostAddress());
					s_list.addSocket(socket,socket.getInetAddress().getHostAddress());
					packet=new StringBuilder();
				}
				// Short packets that are neither TIME nor COMMAND are not cleared, so they keep
				// building up until they pass 47 characters and reach the header branch.
				if(!isFileFlag() && packet.length()<=47)
				{
					String s=packet.toString();
					System.out.println("Data From Client "+socket+" -->"+s);
					if(packet.toString().contains("TIME"))
					{
						System.out.println(sysDate+" ******************Time Request From Modem******************");
						setOutputStream(new BufferedOutputStream(getSocket().getOutputStream()));
						byte[] systemTime = getSystemDateAndTime();
						getOutputStream().write(systemTime);
						getOutputStream().flush();
						packet.setLength(0);
					}
					else if(s.startsWith("COMMAND"))
					{
						try
						{
							Map sockets=s_list.getSockets();
							
							Iterator it=sockets.keySet().iterator();
							while(it.hasNext())
							{
								System.out.println("Clent Name : "+it.next());
							}
							String[] command_fields=s.split(",");
							// Expects "COMMAND,<ip>,f2,...,f8". An unknown IP gives a null socket
							// and a NullPointerException, answered with CLIENT NOT FOUND. Fewer
							// than nine fields reach the generic catch and are only printed.
							Socket target_socket=(Socket) sockets.get(command_fields[1]);
							
							setOutputStream(new BufferedOutputStream(target_socket.getOutputStream()));
							// field 1 addresses the target client; fields 2..8 are forwarded to it
							String do_cmd_str=command_fields[2]+","+command_fields[3]+","+command_fields[4]+","+command_fields[5]+","+command_fields[6]+","+command_fields[7]+","+command_fields[8];
							byte[] do_cmd=do_cmd_str.getBytes();
							getOutputStream().write(do_cmd);
							getOutputStream().flush();
							System.out.println("Message Sent Successfully...");
							setOutputStream(new BufferedOutputStream(getSocket().getOutputStream()));
							getOutputStream().write("COMMAND SENT SUCCESSFULLY...".getBytes());
							getOutputStream().flush();
							// Closing a stream obtained from a socket closes that socket, so the
							// requesting connection ends after this reply.
							getOutputStream().close();
							
						}
						catch (NullPointerException e)
						{
							setOutputStream(new BufferedOutputStream(getSocket().getOutputStream()));
							getOutputStream().write("CLIENT NOT FOUND...".getBytes());
							getOutputStream().flush();
							getOutputStream().close();
						}
						catch (SocketException e) 
						{
							setOutputStream(new BufferedOutputStream(getSocket().getOutputStream()));
							getOutputStream().write("CLIENT NOT FOUND...".getBytes());
							getOutputStream().flush();
							getOutputStream().close();
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					// Skips the file-handling branches below for every short control packet.
					continue;
				}
				else if(!isFileFlag())
				{
					String dataSeparator = ",";
					String fileInfo[] = packet.toString().split(dataSeparator);
					int ls_flag=0;
					int tamper_flag=0;
					if(fileInfo.length > 6)
					{
						try
						{
							StringBuilder sb = new StringBuilder();
							// Fields 1 to 6 are zero-padded to two characters and joined in two
							// groups of three, e.g. "AB,1,2,3,4,5,6,x" gives "AB_010203_040506".
							for (int i = 1; i <= 6; i++)
							{
								if (fileInfo[i].length() == 1)
								{
									fileInfo[i] = "0"+fileInfo[i];
								}
							}
							sb.append(fileInfo[0]);
							sb.append("_");
							sb.append(fileInfo[1]+fileInfo[2]+fileInfo[3]);
							sb.append("_");
							sb.append(fileInfo[4]+fileInfo[5]+fileInfo[6]);
							
							// The suffix follows the first packet's marker: _LS, _TAMPER (also for
							// POWER_FAIL_START), or none.
							if(packet.toString().contains("LS_START"))
							{
								ls_flag=1;
								fileName = (rootDirPath + fileSeparator + sb.toString().trim() + "_LS.txt").trim();
							}
							else if(packet.toString().contains("TAMPER_START") || packet.toString().contains("POWER_FAIL_START"))
							{
								tamper_flag=1;
								fileName = (rootDirPath + fileSeparator + sb.toString().trim() + "_TAMPER.txt").trim();
							}
							else
							{
								fileName = (rootDirPath + fileSeparator + sb.toString().trim() + ".txt").trim();
							}
							setFile(new File(fileName));
							
							// Canonical paths resolve ".." and links, so a first field such as
							// "../x" that leads outside rootDirPath is rejected.
							if(!isInsideRootDir(getFile()))
							{
								throw new IOException("File name outside root directory :"+fileName);
							}
							createFile(getFile());
							crcEnd=false;
							// One timeout checker is started per file and is given this handler.
							// The finally block interrupts it.
							checkTimeOutThread = new Thread(new TimeOutCheck(this));
							checkTimeOutThread.start();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						setFileFlag(true);
						System.out.println(new java.util.Date().toString() +" File Created Successfully :"+getFile().getAbsolutePath());
					}
					else
					{
						System.out.println("Data2222 :"+packet.toString());
						
						System.err.println("Required Parameters are Not Found in Initial or First Packet :"+packet.toString());
						// A long first packet with six or fewer fields ends the read loop, and the
						// finally block then closes the connection.
						break;
					}
						// The opening packet may already hold the end marker, so it is handled
						// here in the same way as in the open-file branch.
						if(packet.toString().contains("CRCEND"))
						{
							System.out.println("CRCEND CHECK :"+packet.toString());
							String final_str=packet.toString();
							
							packet.setLength(0);
							// With no limit, split drops a trailing empty piece, so "dataCRCEND"
							// gives one element and the buffer stays empty. Text after the marker,
							// minus newlines, starts the next packet. With two or more markers the
							// length is not 2, so text after the first marker is not carried over.
							String[] final_str_arr=final_str.split("CRCEND");
							writePacket(final_str_arr[0]+"CRCEND");
							
							if(final_str_arr.length==2)
							{
								packet=new StringBuilder(final_str_arr[1].replace("\n", ""));
							}
							System.out.println(sysDate+" File Closed Successfully :"+getFile().getAbsolutePath());
							crcEnd=true;
							
							// readLine strips line breaks, so comp_data is the file's lines joined
							// with no separator.
							BufferedReader file_reader=new BufferedReader(new FileReader(getFile()));
							String str="";
							String comp_data="";
							while((str=file_reader.readLine())!=null)
							{
								comp_data=comp_data+str;
							}
							file_reader.close();
							Response_Handle resp_handle=new Response_Handle();
							// FileOutputStream does not buffer, so the read-back above sees every
							// byte written before closeFile.
							resp_handle.process_Data(comp_data);
							
							closeFile();
							
							setFileFlag(false);
							
							if(ls_flag==0 && tamper_flag==0)
							{
								try {
								
								final_str_arr=comp_data.split(",");
								System.out.println("ACK Command : "+final_str_arr[0].substring(0, final_str_arr[0].indexOf("$")));
								// The ACK echoes the first comma field up to '$', e.g. "ABC$1,..."
								// gives "ACK:ABC". With no '$', indexOf returns -1, substring
								// throws and ACK:INVALID is sent.
								String ack_str="ACK:"+final_str_arr[0].substring(0, final_str_arr[0].indexOf("$"));
								byte[] ack=ack_str.getBytes();
								
								setOutputStream(new BufferedOutputStream(getSocket().getOutputStream()));
								getOutputStream().write(ack);
								getOutputStream().flush();
								
								
								
								System.out.println("ACK Sent Successfully...");
								}
								catch(Exception e)
								{
									byte[] ack="ACK:INVALID".getBytes();
									setOutputStream(new BufferedOutputStream(getSocket().getOutputStream()));
									getOutputStream().write(ack);
									getOutputStream().flush();
									
									
									
									System.out.println("ERROR ACK Sent Successfully...");
								}
								
							}
							else
							{
								System.out.println("Data ACK Not Sent...");
							}
							
						}
				}
				else
				{
					if(packet.toString().contains("CRCEND"))
					{
						System.out.println("CRCEND CHECK :"+packet.toString());
						int ls_flag=0;
						int tamper_flag=0;
						String final_str=packet.toString();
						packet.setLength(0);
						// The -1 limit keeps a trailing empty piece, so "dataCRCEND" yields two
						// elements and the buffer is reset to empty.
						String[] final_str_arr=final_str.split("CRCEND", -1);
						writePacket(final_str_arr[0]+"CRCEND");
						
						if(final_str_arr.length==2)
						{
							packet=new StringBuilder(final_str_arr[1].replace("\n", ""));
						}
						System.out.println(sysDate+" File Closed Successfully :"+getFile().getAbsolutePath());
						crcEnd=true;
						
						BufferedReader file_reader=new BufferedReader(new FileReader(getFile()));
						String str="";
						String comp_data="";
						while((str=file_reader.readLine())!=null)
						{
							comp_data=comp_data+str;
						}
						file_reader.close();
						// The header flags were locals of an earlier iteration, so the file type
						// is worked out again from the whole file contents.
						if(comp_data.contains("LS_START"))
						{
							ls_flag=1;
						}
						if(comp_data.contains("TAMPER_START") || comp_data.contains("POWER_FAIL_START"))
						{
							tamper_flag=1;
						}
						try
						{
							Response_Handle resp_handle=new Response_Handle();
							resp_handle.process_Data(comp_data);
							
							closeFile();
							
							setFileFlag(false);
							
							if(ls_flag==0 && tamper_flag==0)
							{
								final_str_arr=comp_data.split(",");
								System.out.println("ACK Command : "+final_str_arr[0].substring(0, final_str_arr[0].indexOf("$")));
								String ack_str="ACK:"+final_str_arr[0].substring(0, final_str_arr[0].indexOf("$"));
								byte[] ack=ack_str.getBytes();
								
								setOutputStream(new BufferedOutputStream(getSocket().getOutputStream()));
								getOutputStream().write(ack);
								getOutputStream().flush();
								
								
								
								System.out.println("ACK Sent Successfully...");
							}
							else
							{
								System.out.println("Data ACK Not Sent...");
							}
						}
						catch(Exception e)
						{
							// A failure in process_Data or in building the ACK is answered with
							// ACK:INVALID, but only for plain data files.
							if(ls_flag==0 && tamper_flag==0)
							{
								byte[] ack="ACK:INVALID".getBytes();
								setOutputStream(new BufferedOutputStream(getSocket().getOutputStream()));
								getOutputStream().write(ack);
								getOutputStream().flush();
								
								
								
								System.out.println("ERROR ACK Sent Successfully...");
							}
							else
							{
								System.out.println("Data ACK Not Sent...");
							}
						}
							
						
						// Skips the writePacket below, so the text after the marker is not written
						// to the closed file.
						continue;
					}
					
					// Data without the end marker is appended as is, and the buffer is emptied for
					// the next read.
					writePacket(packet.toString());
					packet.setLength(0);
				}

				
			}
			// stream ended before a complete first packet arrived
			if(readBytes==-1 && !isFileFlag() && packet.length()<=30)
			{
				System.out.println(sysDate+" Modem is Unable to Sent the Complete Data :"+packet.toString());
			}

		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		finally
		{
			
			// A file still open here never saw CRCEND. If it was not finished, its partial
			// contents are still passed to Response_Handle before closing.
			if(isFileFlag())
			{
				try 
				{
					if(getWriter() != null)
					{
						if(!crcEnd)
						{
							System.out.println(new java.util.Date().toString() +" File Closed Successfully :"+getFile().getAbsolutePath());
							
							BufferedReader file_reader=new BufferedReader(new FileReader(getFile()));
							String str="";
							String comp_data="";
							while((str=file_reader.readLine())!=null)
							{
								comp_data=comp_data+str;
							
							}
							file_reader.close();
							Response_Handle resp_handle=new Response_Handle();
							resp_handle.process_Data(comp_data);
							
							
						}
						closeFile();
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}

				try
				{
					if(getInputStream() != null)
					{
						getInputStream().close();
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}

				try
				{
					if(getSocket() != null)
					{
						getSocket().close();
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}

				try
				{
					if(checkTimeOutThread != null)
					{
						// Stops the timeout checker for the last file so it does not outlive the
						// connection.
						checkTimeOutThread.interrupt();
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					// In this branch the last reply stream is also flushed and closed, which
					// closes the socket before the explicit close below.
					if(getOutputStream() != null)
					{
						getOutputStream().flush();
						getOutputStream().close();
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				try 
				{
					if(getWriter() != null)
					{
						closeFile();
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}

				try 
				{
					if(getInputStream() != null)
					{
						getInputStream().close();
					}
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}

				try 
				{
					if(getSocket() != null)
					{
						getSocket().close();
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}

				try
				{
					if(checkTimeOutThread != null)
					{
						checkTimeOutThread.interrupt();
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		System.out.println("sock close :"+socket);
		// Removal is by IP, so if a newer connection from the same address replaced the entry,
		// that newer entry is the one removed.
		s_list.removeSocket(socket.getInetAddress().getHostAddress());
	}
	
	public byte[] getSystemDateAndTime()
	{
		// Produces "D=yy/MM/dd, R=HH:mm:ss " with a trailing space, split on the single space the
		// pattern contains.
		String timeStampStr = new SimpleDateFormat("yy/MM/dd HH:mm:ss").format(new Date());

		String date = timeStampStr.substring(0, timeStampStr.indexOf(' '));
		String time = timeStampStr.substring(timeStampStr.indexOf(' ') + 1);

		return ("D=" + date + ", R=" + time +" ").getBytes();
	}
	
	
	private boolean isInsideRootDir(File target) throws IOException
	{
		File base = new File(rootDirPath + fileSeparator).getCanonicalFile();
		File canonicalTarget = target.getCanonicalFile();
		// Path.startsWith compares whole name elements, so a sibling such as "root2" does not
		// count as inside "root". The root itself is rejected too.
		return canonicalTarget.toPath().startsWith(base.toPath()) && !canonicalTarget.equals(base);
	}
	
	public void createFile(File fileName) throws Exception
	{
		// FileOutputStream truncates an existing file, so a repeated header with the same fields
		// overwrites the earlier capture.
		setWriter(new FileOutputStream(fileName));
	}
	
	public void writePacket(String packetData) throws IOException
	{
		// Uses the platform default charset, as the decoding at the read loop does.
		getWriter().write(packetData.getBytes());
	}
	
	/**
	 * Requires an open writer. writer is not reset to null, so later non-null checks still pass
	 * after the file is closed.
	 */
	public void closeFile() throws IOException
	{
		getWriter().flush();
		getWriter().close();
	}
	
	public void setSocket(Socket socket) 
	{
		this.socket = socket;
	}

	public Socket getSocket() 
	{
		return socket;
	}

	public void setRootDirPath(String rootDirPath) 
	{
		this.rootDirPath = rootDirPath;
	}

	public String getRootDirPath() 
	{
		return rootDirPath;
	}
	
	public void setWriter(FileOutputStream writer)
	{
		this.writer = writer;
	}

	public FileOutputStream getWriter()
	{
		return writer;
	}

	public void setInputStream(InputStream inputStream) 
	{
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() 
	{
		return inputStream;
	}
	
	public void setFileFlag(boolean fileFlag) 
	{
		this.fileFlag = fileFlag;
	}

	public boolean isFileFlag() 
	{
		return fileFlag;
	}
	
	public void setFile(File file) 
	{
		this.file = file;
	}

	public File getFile() 
	{
		return file;
	}
	
	/**
	 * Each reply sets a new wrapper here; the previous wrapper is not closed by this setter.
	 */
	public void setOutputStream(OutputStream outputStream) 
	{
		this.outputStream = outputStream;
	}

	public OutputStream getOutputStream() 
	{
		return outputStream;
	}
	

	public String getPotaDir() 
	{
		return potaDir;
	}

	public void setPotaDir(String potaDir)
	{
		this.potaDir = potaDir;
	} 
	

}

/*
 * Registry of client sockets keyed by IP address string. Adding an IP that is already present
 * replaces its socket. getSockets returns the live map that handlers share.
 */
package util.db;

import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Socket_List 
{
	
	int list=0;
	Socket s=null;
	
	Map socket_map=null;
	
	public Socket_List()
	{
		socket_map=new HashMap();
	}
	public void addSocket(Socket soc,String ip)
	{
		socket_map.put(ip, soc);
		list++;
		System.out.println(new Date()+"Socket Added Successfully");		
	}
	
	public void removeSocket(String ip)
	{
		socket_map.remove(ip);
		System.out.println(new Date()+"Socket Remove Successfully");
	}
	
	public Map getSockets()
	{
		return socket_map;
	}
}

/*
 * Keeps JDBC connection settings in static fields and opens connections from them. setProps must
 * succeed before getConnection returns a connection; until then getConnection returns null. main
 * loads a classpath properties resource and prints a connection as a quick check.
 */
package util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class DBUtil 
{
	public static String dbClassName=null;
    public static  String dbURL=null;
    public static String dbUser=null;
    public static String dbPassword=null; 
    public static boolean propsSet=false;
    
    /**
     * Returns true only when driverClass, url, userName and password are all present. The fields
     * are assigned whether or not the check passes.
     */
    public static boolean setProps(Properties props)
    {
    	dbClassName=props.getProperty("driverClass");
        dbURL = props.getProperty("url");
        dbUser = props.getProperty("userName");
        dbPassword = props.getProperty("password");
        
        if(dbClassName!=null && dbURL!=null && dbUser!=null && dbPassword!=null)
        {
        	propsSet=true;
        	return true;
        }
        else
        {
        	return false;
        }
    }
     
    public Connection getConnection() throws Exception
    {
    	if(propsSet)
    	{
    		// Loads the driver class by name so it can register with DriverManager before the
    		// connection is requested.
    		Class.forName(dbClassName).newInstance();
    		return DriverManager.getConnection(dbURL, dbUser, dbPassword);
    	}
    	else
    	{
    		return null;
    	}
    }
    
    public static void main(String[] args) throws Exception 
    {
    	Properties props=new Properties();
    	props.load(DBUtil.class.getClassLoader().getResourceAsStream("config/db-config.properties"));
    	setProps(props);
    	System.out.println(new DBUtil().getConnection());
	}
}

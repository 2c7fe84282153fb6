/*
 * Parses one comma-separated RTU response string and stores its sections in database tables.
 * process_Data opens the connection, calls parseData to cut the text at marker strings into the
 * public fields (reading date and time, RTU id, one array per section), then loops over each array
 * and calls the matching insert method. The insert methods read those shared fields and the open
 * connection, so they depend on parseData having run first inside the same process_Data call. Each
 * method catches and prints its own exceptions, so a failing element loses only its own rows while
 * later elements and sections are still processed. The connection is closed in process_Data's
 * finally block.
 */
package util.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import util.db.DBUtil;

public class Response_Handle
{
	/**
	 * Raw text of the latest process_Data call; parseData receives it.
	 */
	String response_data="";
	
	/**
	 * Built by parseData as "20yy-mm-dd" and "hh:mm:ss" from fields 1 to 6; every insert writes
	 * them as the reading date and time.
	 */
	public String resp_date="";
	public String resp_time="";
	/**
	 * Set by getRTU_ID: the rtu table's ID, or "0" when no row matches; left unchanged if the
	 * query throws.
	 */
	public String rtu_id="";
	/**
	 * Each is set from the first field of a feeder segment by insert_LSDATA, insert_TamperDATA or
	 * insert_PFDATA and read by the matching insert_Single_Time_ method, so the segment method
	 * must run before the record inserts.
	 */
	public String feeder_id_ls="";
	public String feeder_id_tamper="";
	public String feeder_id_pf="";
	/**
	 * Raw section texts cut out between markers by parseData, kept for logging.
	 */
	public String AIDataInString = "";
	public String DIDataInString =""; 
	public String HSDataInString =""; 
	public String SOEDataInString =""; 
	public String LS_DataInString =""; 
	public String Tamper_DataInString =""; 
	public String PF_DataInString =""; 
	
	/**
	 * AI section split on "DIVEND"; element 0 may hold the RTU's own readings instead of a
	 * feeder's.
	 */
	public String[] feeder_ai = null;
	public String[] AIDataInStringArr = null;
	public String[] DIDataInStringArr = null;
	public String[] HSDataInStringArr = null;
	public String[] SOEDataInStringArr = null;
	/**
	 * One element per feeder, split on "FEEDER_END,"; each element starts with that feeder's id.
	 */
	public String[] feeder_ls_data = null;
	public String[] feeder_tamper_data = null;
	public String[] feeder_pf_data = null;
	
	public String health_status = null;
	
	/**
	 * Opened by process_Data and closed in its finally block; outside that call it is null or
	 * closed, so every query method would throw and print the error.
	 */
	Connection  con =null;
	/**
	 * Hold the statement and result of the most recent query; each method reassigns them.
	 */
	PreparedStatement  pstmt =null;
	ResultSet rs =null;
	
	/**
	 * Sections are stored in a fixed order: AI, DI, SOE, load survey, tamper, power failure. Each
	 * array element is inserted independently, so one bad element does not stop the rest.
	 */
	public void process_Data(String res_data) 
	{		
		response_data=res_data;
		
		try
		{	    	
	    	// The connection must be open before parseData runs, because parseData calls
	    	// getRTU_ID, which queries the rtu table through con.
	    	con = new DBUtil().getConnection();
	    	// This check only chooses the log line; with a null connection processing still
	    	// continues and each query fails inside its own catch.
	    	if(con!=null)
			{
				System.out.println("DB Connection Establish...");
			}
	    	System.out.println("");
	    	
	    	
	    	boolean  isCorrectData=parseData(response_data);
	    	
	    	// parseData returns true on every path, so this branch always runs; sections it did
	    	// not find keep their arrays as they were (null on a fresh instance) and the null
	    	// checks below skip them.
	    	if(isCorrectData==true)
	    	{
	    		// Started Handle Feeder Data Including RTU AI DATE FROM @@@@@ TO Last Feeder Data
	    		if(feeder_ai!=null)
	    		{
	    			for(int i=0;i<feeder_ai.length;i++)
	    			{
	    				System.out.println("Feeder "+i+" data :"+feeder_ai[i]);
	    				System.out.println("");
	    				// The index lets insert_Feeder_AIDATA treat element 0 as possible RTU
	    				// data.
	    				insert_Feeder_AIDATA(feeder_ai[i],i);
	    			}
	    		}
	    		
	    		// Started Handle RTU DI Data 
	    		
	    		System.out.println("DIDataInString : "+DIDataInString);
	    		System.out.println("");
	    		if(DIDataInStringArr!=null)
	    		{
	    			for(int i=0;i<DIDataInStringArr.length;i++)
	    			{
	    				insert_DIDATA(DIDataInStringArr[i]);
	    			}
	    		}	
	    		
	    		// HS data is only logged, not stored
	    		
	    		System.out.println("HSDataInString : "+HSDataInString);
	    		System.out.println("");
	    		if(HSDataInStringArr!=null)
	    		{
	    			for(int i=0;i<HSDataInStringArr.length;i++)
	    			{
	    			}
	    		}	
	    		
	    		// Started Handle RTU SOE  Data 
	    		
	    		System.out.println("SOEDataInString : "+SOEDataInString);
	    		System.out.println("");
	    		if(SOEDataInStringArr!=null)
	    		{
	    			for(int i=0;i<SOEDataInStringArr.length;i++)
	    			{
	    				insert_SOEDATA(SOEDataInStringArr[i]);
	    			}
	    		}
	    		
	    		// Started Handle Feeder LS  Data 
	    		
	    		System.out.println("LS_DataInString : "+LS_DataInString);
	    		System.out.println("");
	    		if(feeder_ls_data!=null)
	    		{
	    			for(int i=0;i<feeder_ls_data.length;i++)
	    			{
	    				insert_LSDATA(feeder_ls_data[i]);
	    			}
	    		}	
	    		
	    		// Started Handle Feeder Tamper  Data 
	    		
	    		System.out.println("Tamper_DataInString : "+Tamper_DataInString);
	    		System.out.println("");
	    		if(feeder_tamper_data!=null)
	    		{
	    			for(int i=0;i<feeder_tamper_data.length;i++)
	    			{
	    				insert_TamperDATA(feeder_tamper_data[i]);
	    			}
	    		}	
	    		
	    		// Started Handle Feeder Power Failure  Data 
	    		
	    		System.out.println("Power Failure DataInString : "+PF_DataInString);
	    		System.out.println("");
	    		if(feeder_pf_data!=null)
	    		{
	    			for(int i=0;i<feeder_pf_data.length;i++)
	    			{
	    				insert_PFDATA(feeder_pf_data[i]);
	    			}
	    		}	
	    	}	
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			 try
				{
					// Closing in finally releases the connection even when parsing or inserts
					// throw; errors from close are ignored.
					if(con!=null)
					{
						con.close();
					}
				}
				catch(Exception e)
				{}
		}
	}	
			
// The following method splits the RTU data into its sections

	public boolean parseData( String dataFromServer)
	{
		int AI_start_loc=0;
		int AI_end_loc=0;
		int DI_start_loc=0;
		int DI_end_loc=0;
		int HS_start_loc=0;
		int HS_end_loc=0;
		int SOE_start_loc=0;
		int SOE_end_loc=0;
		int LS_start_loc=0;
		int LS_end_loc=0;
		int Tamper_start_loc=0;
		int Tamper_end_loc=0;
		int PF_start_loc=0;
		int PF_end_loc=0;
			
		try 
		{
			// Field 0 carries the RTU name after "$"; fields 1 to 6 are day, month, two-digit
			// year, hour, minute and second. With fewer than seven fields an index exception is
			// caught below, no section is parsed and true is still returned.
			String[] split_data=dataFromServer.split(",");
			
			// Must run while con is open, because it queries the rtu table.
			getRTU_ID(split_data[0]);
			// RTU Date Formatting
			for(int i=1;i<=6;i++)
			{
				// Single-digit fields get a leading zero, so "9","5","3" in fields 4 to 6 give
				// resp_time "09:05:03".
				if(split_data[i].length()==1)
				{
					split_data[i]="0"+split_data[i];
				}	
			}	
			// The "20" prefix turns the two-digit year field into a four-digit year.
			resp_date="20"+split_data[3]+"-"+split_data[2]+"-"+split_data[1];
			resp_time=split_data[4]+":"+split_data[5]+":"+split_data[6];
			
			System.out.println("resp_date ="+resp_date);
			System.out.println("resp_time ="+resp_time);
			
			
			// A marker at index 0 is ignored by the > 0 test, which is harmless because field 0 is
			// the RTU name. The end is the next "A," after the start, so "R,A,x,y,A," gives start
			// 4, end 8 and AI text "x,y,".
			if(dataFromServer.indexOf(",A,")>0){
				AI_start_loc= dataFromServer.indexOf(",A,")+3;
				AI_end_loc= dataFromServer.indexOf("A,",AI_start_loc);
			    System.out.println("AI_start_loc : "+AI_start_loc+"  AI_end_loc : "+AI_end_loc);
				if(AI_end_loc > 0)
				{
					AIDataInString = dataFromServer.substring(AI_start_loc,AI_end_loc);
					System.out.println("AI DATA : "+AIDataInString);
					
					feeder_ai = AIDataInString.split("DIVEND");
				}
							
			}
			
			// The DI text ends before ",DCRCEND", so it has no trailing comma and splits into
			// "name@value" items.
			if(dataFromServer.indexOf(",D,")>0){
				DI_start_loc= dataFromServer.indexOf(",D,")+3;
			    DI_end_loc= dataFromServer.indexOf(",DCRCEND",DI_start_loc);
				if(DI_end_loc > 0)
				{
					DIDataInString = dataFromServer.substring(DI_start_loc,DI_end_loc);
					DIDataInStringArr = DIDataInString.split(",");
				}
							
			}
			// The first "HS" anywhere in the text is used; +3 skips "HS" and the separator after
			// it, and the section runs to the next "HS".
			if(dataFromServer.indexOf("HS")>0){
				HS_start_loc= dataFromServer.indexOf("HS")+3;
			    HS_end_loc= dataFromServer.indexOf("HS",HS_start_loc);
				if(HS_end_loc > 0)
				{
					HSDataInString = dataFromServer.substring(HS_start_loc,HS_end_loc);
					HSDataInStringArr = HSDataInString.split(",");
				}
							
			}
            if(dataFromServer.indexOf("SOE")>0){
				// +4 skips "SOE" and one separator, and end-1 drops the character before the
				// closing "SOE": "SOE,a,b,SOE" gives start 4, end 8 and text "a,b". The end >
				// start test also rejects a missing closing marker (-1).
				SOE_start_loc= dataFromServer.indexOf("SOE")+4;
			    SOE_end_loc= dataFromServer.indexOf("SOE",SOE_start_loc);
				if(SOE_end_loc > SOE_start_loc)
				{
					SOEDataInString = dataFromServer.substring(SOE_start_loc,SOE_end_loc-1);
					
					// Group every 6 comma separated fields into one SOE record
					String [] soe_comm_sep_data=SOEDataInString.split(",");
					// Every six comma fields form one record, joined with a trailing comma. Twelve
					// fields give two records such as "f0,f1,f2,f3,f4,f5,"; a partial last record
					// gets its own entry.
					SOEDataInStringArr=new String[(soe_comm_sep_data.length+5)/6];
					int act_len=0;
					
					for(int len=0;len<soe_comm_sep_data.length;len++)
					{
						if(((len%6)==0) && (len!=0))
						{
							act_len++;
							// Reset to "" because appending to a null slot would put the text
							// "null" in front of the record.
							SOEDataInStringArr[act_len]="";
						}	
						
						// Slot 0 is assigned rather than appended since it starts as null.
						if(len==0)
						SOEDataInStringArr[act_len] = soe_comm_sep_data[len]+",";
						else
						SOEDataInStringArr[act_len] =	SOEDataInStringArr[act_len]+soe_comm_sep_data[len]+",";
						
					}	
				}
							
			}
            if(dataFromServer.indexOf("LS_START,")>0){
				// The offsets 9, 13 and 17 are the lengths of the start markers; the end markers
				// are searched from the beginning of the text, not from the start position.
				LS_start_loc= dataFromServer.indexOf("LS_START,")+9;
			    LS_end_loc= dataFromServer.indexOf("LS_END,");
				if(LS_end_loc > 0)
				{
					LS_DataInString = dataFromServer.substring(LS_start_loc,LS_end_loc);
					feeder_ls_data = LS_DataInString.split("FEEDER_END,");
				}
							
			}
            if(dataFromServer.indexOf("TAMPER_START,")>0){
				Tamper_start_loc= dataFromServer.indexOf("TAMPER_START,")+13;
			    Tamper_end_loc= dataFromServer.indexOf("TAMPER_END,");
				if(Tamper_end_loc > 0)
				{
					Tamper_DataInString = dataFromServer.substring(Tamper_start_loc,Tamper_end_loc);
					feeder_tamper_data = Tamper_DataInString.split("FEEDER_END,");
				}
							
			}
            if(dataFromServer.indexOf("POWER_FAIL_START,")>0){
				PF_start_loc= dataFromServer.indexOf("POWER_FAIL_START,")+17;
			    PF_end_loc= dataFromServer.indexOf("POWER_FAIL_END,");
				if(PF_end_loc > 0)
				{
					PF_DataInString = dataFromServer.substring(PF_start_loc,PF_end_loc);
					feeder_pf_data = PF_DataInString.split("FEEDER_END,");
				}
							
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Returns true even after a caught exception; fields parsed before the failure keep their
		// values.
		return true;
	}
	
	public void getRTU_ID( String rtu_name)
	{
		
		try
		{
			// Keeps the text after the first "$", so "ab$R1" becomes "R1"; with no "$" indexOf
			// gives -1, +1 is 0 and the whole name is used.
			rtu_name = rtu_name.substring(rtu_name.indexOf("$")+1);
			System.out.println("RUT NAME : "+rtu_name);		
			pstmt = con.prepareStatement("select ID from rtu where Name=?");
			pstmt.setString(1, rtu_name);
			rs=pstmt.executeQuery();
			if(rs.next())
			{
				rtu_id=rs.getString("ID");
			}  	
			else
			{
				// "0" keeps inserts supplied with an RTU id when the name is unknown.
				rtu_id="0";
			} 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	public void insert_Feeder_AIDATA(String feeder_ai_data,int feeder_index)
	{
		try
		{
			// Element 0 holding "@@@@@" is the RTU's own readings: its first two comma fields are
			// skipped and each remaining "name@value@quality" goes to insert_AIDATA. Every other
			// element, including element 0 without the marker, is parsed as a feeder.
			if((feeder_index==0)  && (feeder_ai_data.contains("@@@@@")))
			{
				//RTU AI DATE FROM @@@@@ TO till Feeder Data
				
				String[] ai_data=feeder_ai_data.split(",");
				//Insert RTU AI  DATA
				for(int i=2;i<ai_data.length;i++)
				{
					insert_AIDATA(ai_data[i]);
				}
				
			}
			else
			{	
				// Segments containing exactly this text are skipped.
				if(!(feeder_ai_data.contains("@ , , , , , @")))
				{	
					// Feeder layout: fields 0 to 4 are day, month, year, hour and minute, field 0
					// prefixed with "@"; field 5 is
					// "second@serial@manufacturer@firmware@type@CT@PT"; field 6 is the feeder id;
					// fields 7 onward are readings. Fewer fields throw an index exception, caught
					// below, and the whole feeder is skipped.
					String[] ai_data=feeder_ai_data.split(",");
					
					for(int j=0;j<=4;j++)
	    			{
	    				if(j==0)
	    				{
	    					ai_data[j]=ai_data[j].replace("@", "");
	    				}
	    				// Only fields 0 to 4 are padded: "@7" becomes "7" and then "07"; the
	    				// seconds in field 5 are used as sent.
	    				if(ai_data[j].length()==1)
	    				{
	    					ai_data[j]="0"+ai_data[j];
	    				}	
	    			}
	    			
					String[] feeder_prop=ai_data[5].split("@");
					
					String sl_no = feeder_prop[1];
					String mf_name = feeder_prop[2];
					String fw_ver = feeder_prop[3];
					String meter_type = feeder_prop[4];
					String meter_ct = feeder_prop[5];
					String meter_pt = feeder_prop[6];
					String feeder_id = ai_data[6];
					
					// The year field is used as sent, without the "20" prefix added to resp_date.
					String feeder_date =ai_data[2]+"-"+ai_data[1]+"-"+ai_data[0];
					String feeder_time =ai_data[3]+":"+ai_data[4]+":"+feeder_prop[0];
					
					// Each reading becomes its own row carrying the same feeder properties; a
					// reading that fails loses only its row, since the insert method catches its
					// own errors.
					for(int i=7;i<ai_data.length;i++)
					{
						insert_AIDATA_Feeder_Prop(ai_data[i],feeder_date,feeder_time,sl_no,mf_name,fw_ver,meter_type,meter_ct,meter_pt,feeder_id);
					}	
				}	
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	public void insert_AIDATA_Feeder_Prop(String ai_Single_Data,String feeder_date,String feeder_time,String sl_no,String mf_name,String fw_ver,String meter_type,String meter_ct,String meter_pt,String feeder_id)
	{
		try
		{
			// Expects "name@value@quality"; the name gets an "AI" prefix unless it already
			// contains "AI", so "3" is stored as "AI3". A value that does not parse as a double
			// throws into the catch and no row is written.
			String[] data_split=ai_Single_Data.split("@");
			
			pstmt=con.prepareStatement("insert into RTU_AI_DATA (AI_DATE,TIME,AI_NAME,AI_VALUE,QD,RTU_ID,Feeder_DATE,Feeder_TIME,Feeder_SL_NO,Manufature_Name,FW_Ver,Meter_Type,Meter_CT,Meter_PT,Feeder_ID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt.setString(1,resp_date);
			pstmt.setString(2,resp_time);
			if(data_split[0].contains("AI"))
			{
				pstmt.setString(3,data_split[0]);
			}
			else
			{	
				pstmt.setString(3, "AI"+data_split[0]);
			}
			pstmt.setDouble(4,Double.parseDouble(data_split[1]));
			pstmt.setString(5,data_split[2]);
			pstmt.setString(6,rtu_id);
			pstmt.setString(7,feeder_date);
			pstmt.setString(8,feeder_time);
			pstmt.setString(9,sl_no);
			pstmt.setString(10,mf_name);
			pstmt.setString(11,fw_ver);
			pstmt.setString(12,meter_type);
			pstmt.setString(13,meter_ct);
			pstmt.setString(14,meter_pt);
			pstmt.setString(15,feeder_id);
			pstmt.executeUpdate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	public void insert_AIDATA(String ai_Single_Data)
	{
		try
		{
			String[] data_split=ai_Single_Data.split("@");
			
			pstmt=con.prepareStatement("insert into RTU_AI_DATA (AI_DATE,TIME,AI_NAME,AI_VALUE,QD,RTU_ID) values (?,?,?,?,?,?)");
			pstmt.setString(1,resp_date);
			pstmt.setString(2,resp_time);
			if(data_split[0].contains("AI"))
			{
				pstmt.setString(3,data_split[0]);
			}
			else
			{	
				pstmt.setString(3, "AI"+data_split[0]);
			}
			// The name without its "AI" prefix must parse as an integer here, otherwise the catch
			// prints the error and nothing is inserted.
			if(Integer.parseInt(data_split[0].replace("AI", ""))<=8)
			{
				pstmt.setDouble(4,(Double.parseDouble(data_split[1])));
			}
			else
			{			
				pstmt.setDouble(4,Double.parseDouble(data_split[1]));
			}
			pstmt.setString(5,data_split[2]);
			pstmt.setString(6,rtu_id);
			pstmt.executeUpdate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	public void insert_DIDATA(String di_Single_Data)
	{
		try
		{
			// Expects "name@value"; the value is stored as text and the name gets a "DI" prefix
			// unless it already contains "DI".
			String[] data_split=di_Single_Data.split("@");
			
			System.out.println("resp_date : "+resp_date);
			
			pstmt=con.prepareStatement("insert into RTU_DI_DATA (DI_DATE,TIME,DI_NAME,DI_VALUE,RTU_ID) values (?,?,?,?,?)");
			pstmt.setString(1,resp_date);
			pstmt.setString(2,resp_time);
			if(data_split[0].contains("DI"))
			{
				pstmt.setString(3,data_split[0]);
			}
			else
			{	
				pstmt.setString(3, "DI"+data_split[0]);
			}
			pstmt.setString(4,data_split[1]);
			pstmt.setString(5,rtu_id);
			pstmt.executeUpdate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void insert_HSDATA(String hs_Single_Data)
	{
		try
		{
			String[] data_split=hs_Single_Data.split("@");
			
			// Name and value are stored exactly as sent, with no prefix added.
			pstmt=con.prepareStatement("insert into RTU_HS_DATA (HS_DATE,TIME,DIV_ID,DIV_VALUE,RTU_ID) values (?,?,?,?,?)");
			pstmt.setString(1,resp_date);
			pstmt.setString(2,resp_time);

			pstmt.setString(3,data_split[0]);
			
			pstmt.setString(4,data_split[1]);
			pstmt.setString(5,rtu_id);
			pstmt.executeUpdate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void insert_SOEDATA(String soe_Single_Data)
	{
		try
		{
			// The record built by parseData is six comma fields joined together; its first three
			// "@"-separated pieces are bound as name, value and event date-time text, and any
			// further pieces are ignored.
			String[] data_split=soe_Single_Data.split("@");
			
			
			pstmt=con.prepareStatement("insert into RTU_SOE_DATA (SOE_DATE,TIME,DIV_ID,DIV_VALUE,DIV_DATE_TIME,RTU_ID) values (?,?,?,?,?,?)");
			pstmt.setString(1,resp_date);
			pstmt.setString(2,resp_time);
			if(data_split[0].contains("DI"))
			{
				pstmt.setString(3,data_split[0]);
			}
			else
			{	
				pstmt.setString(3, "DI"+data_split[0]);
			}
			pstmt.setString(4,data_split[1]);
			pstmt.setString(5,data_split[2]);
			pstmt.setString(6,rtu_id);
			pstmt.executeUpdate();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}	
	public void insert_LSDATA(String feeder_ls_data)
	{
		String[] ls_data=null;
		String[] ls_single_record=null;
		String ls_date="";
		String ls_time="";
		
		try
		{
			// Segment layout: feeder id, then records of comma fields, each closed by
			// "RECORD_END,".
			ls_data = feeder_ls_data.split(",");
			
			if(ls_data.length>0)
			{
				feeder_ls_data="";
				// Stored in the shared field before any record is inserted, because
				// insert_Single_Time_LS_Data reads it.
				feeder_id_ls=ls_data[0];
				System.out.println("Feeder ID :"+feeder_id_ls);
				// Created FEEDER DATA Without Feeder Name
				for(int j=1;j<ls_data.length;j++)
				{
					// Rejoining with a trailing comma keeps the last record ending in
					// "RECORD_END,", so the split leaves no empty piece: "F1,a,b,RECORD_END,"
					// becomes "a,b,RECORD_END," and then one record "a,b,".
					feeder_ls_data = feeder_ls_data+ls_data[j]+",";
				}
				ls_data = feeder_ls_data.split("RECORD_END,");
				
				for(int j=0;j<ls_data.length;j++)
				{
					ls_date="";
					ls_time="";
					
					System.out.println("Single Record :"+ls_data[j]);
					ls_single_record = ls_data[j].split(",");
					
					for(int j1=0;j1<ls_single_record.length;j1++)
					{	
						// For One digit data of day, month , hours and minute
						if((j1==0 || j1==1 || j1==3 || j1==4) && (ls_single_record[j1].length()==1))
						{
							ls_single_record[j1]="0"+ls_single_record[j1];
						}	
						if(j1==0 || j1==1)
						{	
							// The date is built by prepending: day gives "-dd", month gives
							// "-mm-dd", and the year field then gives "yyyy-mm-dd"; the year is
							// neither padded nor prefixed. Time is "hh:mm".
							ls_date="-"+ls_single_record[j1]+ls_date;
						}
						if(j1==2)
						{	
							ls_date=ls_single_record[j1]+ls_date;
						}
						if(j1==3)
						{	
							ls_time=ls_single_record[j1]+":";
						}
						if(j1==4)
						{	
							ls_time=ls_time+ls_single_record[j1];
						}
					}	
					System.out.println("LS DATE AND TIME :"+ls_date +" "+ls_time);
					// Fields from 5 on must be "name@value". A record with fewer than five fields
					// gives a negative array size, and a field without "@" gives an index
					// exception; because one try wraps the whole method, either stops all
					// remaining records of this feeder.
					String[] param_names=new String[ls_single_record.length-5];
					String[] param_values=new String[ls_single_record.length-5];

					int len=0;
					String[] ls_single_param;

					for(int j1=5; j1<ls_single_record.length;j1++)
					{
						ls_single_param = ls_single_record[j1].split("@");

						param_names[len] = ls_single_param[0];
						param_values[len] = ls_single_param[1];
						len++;
					}	
					
					insert_Single_Time_LS_Data(ls_date,ls_time,param_names,param_values);
				}		
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void insert_Single_Time_LS_Data(String ls_date,String ls_time,String[] param_names,String[] param_values)
	{
		SimpleDateFormat sdf1=null;
		SimpleDateFormat sdf2=null;
		String param_names_str="";
		String sql="";

		try
		{
			sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
			sdf2 = new SimpleDateFormat("yyyy-MM-dd");

			// Parameter names are saved once per RTU and feeder, from the first record that
			// reaches here; names in later records are not compared.
			pstmt=con.prepareStatement("select * from ls_param_names where RTU_ID=? and Feeder_ID=?");
			pstmt.setString(1,rtu_id);
			pstmt.setString(2,feeder_id_ls);
			rs=pstmt.executeQuery();

			if(!(rs.next()))
			{
				param_names_str="";

				for(int j=0; j<param_names.length; j++)
				{
					param_names_str = param_names_str+param_names[j]+",";
				}

				pstmt=con.prepareStatement("insert into ls_param_names values (?,?,?)");
				pstmt.setString(1,rtu_id);
				pstmt.setString(2,feeder_id_ls);
				pstmt.setString(3,param_names_str);
				pstmt.executeUpdate();
			}	
			
			// A row with the same RTU, feeder, load survey date and time causes the record to be
			// skipped, so resent data is not stored twice. The date is converted from yyyy-MM-dd
			// to dd-MMM-yyyy exactly as in the insert below so the two match; the month
			// abbreviation follows the default locale.
			pstmt=con.prepareStatement("select * from ls_data where RTU_ID=? and Feeder_SL_NO=? and LS_DATE=? and LS_TIME=?");
			pstmt.setString(1,rtu_id);
			pstmt.setString(2,feeder_id_ls);
			pstmt.setString(3,sdf1.format(sdf2.parse(ls_date)));
			pstmt.setString(4,ls_time);
			rs=pstmt.executeQuery();

			if(!(rs.next()))
			{
				// Column and placeholder lists grow with the parameter count: two parameters give
				// "...LS_TIME,Param1,Param2) values (?,?,?,?,?,?,?,?)". With zero parameters
				// neither loop appends anything, so no values clause is added and the statement
				// fails into the catch.
				sql="insert into ls_data (RTU_ID,Feeder_SL_NO,READ_DATE,READ_TIME,LS_DATE,LS_TIME,";

				for(int j=0; j<param_values.length; j++)
				{
					if(j==param_values.length-1)
					{
						sql = sql + "Param"+(j+1)+") values (?,?,?,?,?,?,";
					}
					else
					{
						sql = sql +"Param"+(j+1)+",";
					}	

				}	

				for(int j=0; j<param_values.length; j++)
				{
					if(j==param_values.length-1)
					{
						sql =sql+ "?)";
					}	
					else
					{
						sql = sql +"?,";
					}	
				}	

				pstmt=con.prepareStatement(sql);
				pstmt.setString(1,rtu_id);
				pstmt.setString(2,feeder_id_ls);
				System.out.println("Resp date -"+resp_date+"  "+sdf1.format(sdf2.parse(resp_date)));
				pstmt.setString(3,sdf1.format(sdf2.parse(resp_date)));
				pstmt.setString(4,resp_time);
				System.out.println("LS date -"+ls_date+"  "+sdf1.format(sdf2.parse(ls_date)));
				pstmt.setString(5,sdf1.format(sdf2.parse(ls_date)));
				pstmt.setString(6,ls_time);
				// Parameter values are bound after the six fixed columns, in record order.
				int seq=7;
				for(int j=0; j<param_values.length; j++)
				{
					pstmt.setString(seq,param_values[j]);
					seq++;
				}	
				pstmt.executeUpdate();

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A record that fails here, such as one with fewer than seven fields giving a negative array
	 * size, is printed and skipped; the other records and sections are still stored.
	 */
	public void insert_TamperDATA(String feeder_tamper_data)
	{
		String[] tamper_data=null;
		String[] tamper_single_record=null;
		String tamper_date="";
		String tamper_time="";
		
		// No try covers this feeder-level parsing; only each record's parameter handling and
		// insert are guarded.
		tamper_data = feeder_tamper_data.split(",");
		if(tamper_data.length>0)
		{
			feeder_tamper_data="";
			feeder_id_tamper=tamper_data[0];
			System.out.println("Feeder ID :"+feeder_id_tamper);

			// Created FEEDER DATA Without Feeder Name
			for(int j=1;j<tamper_data.length;j++)
			{
				feeder_tamper_data = feeder_tamper_data+tamper_data[j]+",";
			}

			tamper_data = feeder_tamper_data.split("RECORD_END,");
			System.out.println("line length "+tamper_data.length);

			for(int j=0;j<tamper_data.length;j++)
			{
				tamper_date="";
				tamper_time="";
				String tamper_code="";

				System.out.println("Single Record :"+tamper_data[j]);
				tamper_single_record = tamper_data[j].split(",");

				// Record layout: fields 0 to 5 are day, month, year, hour, minute and second,
				// field 6 is the event code, and fields 7 onward are "name@value".
				for(int j1=0;j1<tamper_single_record.length;j1++)
				{	
					// For One digit data of day, month, hours, minute and second
					if((j1==0 || j1==1 || j1==3 || j1==4 || j1==5) && (tamper_single_record[j1].length()==1))
					{
						tamper_single_record[j1]="0"+tamper_single_record[j1];
					}	
					if(j1==0 || j1==1)
					{	
						tamper_date="-"+tamper_single_record[j1]+tamper_date;
					}
					if(j1==2)
					{	
						tamper_date=tamper_single_record[j1]+tamper_date;
					}
					if(j1==3)
					{	
						tamper_time=tamper_single_record[j1]+":";
					}
					if(j1==4)
					{	
						tamper_time=tamper_time+tamper_single_record[j1]+":";
					}
					if(j1==5)
					{	
						tamper_time=tamper_time+tamper_single_record[j1];
					}
					if(j1==6)
					{	
						tamper_code=tamper_single_record[j1];
					}
				}	
				System.out.println("TAMPER DATE AND TIME :"+tamper_date +" "+tamper_time);
				System.out.println("EVENT CODE :"+tamper_code);
				
				try
				{
					String[] param_names=new String[tamper_single_record.length-7];
					String[] param_values=new String[tamper_single_record.length-7];
				
					String val_string="";

					int len=0;
					String[] tamper_single_param;

					for(int j1=7; j1<tamper_single_record.length;j1++)
					{
						tamper_single_param = tamper_single_record[j1].split("@");

						param_names[len] = tamper_single_param[0];
						param_values[len] = tamper_single_param[1];
						// Values are joined in order with a trailing comma, so values 1.2 and 3
						// give "1.2,3,".
						val_string=val_string+tamper_single_param[1]+",";
						len++;
					}	

					insert_Single_Time_Tamper_Data(tamper_date,tamper_time,param_names,param_values,tamper_code,val_string);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}	
		}			
	}
	
	public void insert_Single_Time_Tamper_Data(String tamper_date,String tamper_time,String[] param_names,String[] param_values, String tamper_code,String val_string)
	{
		SimpleDateFormat sdf2=null;
		String param_names_str="";
		String sql="";
		
		try
		{
			sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			
			// As with load survey, parameter names are saved once per RTU and feeder from the
			// first record seen.
			pstmt=con.prepareStatement("select * from tamper_param_names where RTU_ID=? and Feeder_ID=?");
			pstmt.setString(1,rtu_id);
			pstmt.setString(2,feeder_id_tamper);
			rs=pstmt.executeQuery();
		
			if(!(rs.next()))
			{
				param_names_str="";

				for(int j=0; j<param_names.length; j++)
				{
					param_names_str = param_names_str+param_names[j]+",";
				}

				pstmt=con.prepareStatement("insert into tamper_param_names values (?,?,?)");
				pstmt.setString(1,rtu_id);
				pstmt.setString(2,feeder_id_tamper);
				pstmt.setString(3,param_names_str);
				pstmt.executeUpdate();
			}	
			
			// Rejects records whose date cannot be parsed
			sdf2.parse(tamper_date);
			
			// The event code is part of the duplicate key, so two events at the same moment with
			// different codes are both stored. Dates are stored as built, without the reformatting
			// used for load survey rows.
			pstmt=con.prepareStatement("select * from tamper_data where RTU_ID=? and Feeder_SL_NO=? and Tamper_DATE=? and Tamper_TIME=? and Tamper_Type=?");
			pstmt.setString(1,rtu_id);
			pstmt.setString(2,feeder_id_tamper);
			pstmt.setString(3,tamper_date);
			pstmt.setString(4,tamper_time);
			pstmt.setString(5,tamper_code);
			rs=pstmt.executeQuery();
			
			if(!(rs.next()))
			{
				sql="insert into tamper_data (RTU_ID,Feeder_SL_NO,READ_DATE,READ_TIME,Tamper_DATE,Tamper_TIME,Tamper_Type,Data_String) values (?,?,?,?,?,?,?,?)";

		
				pstmt=con.prepareStatement(sql);
				pstmt.setString(1,rtu_id);
				pstmt.setString(2,feeder_id_tamper);
				pstmt.setString(3,resp_date);
				pstmt.setString(4,resp_time);
				pstmt.setString(5,tamper_date);
				pstmt.setString(6,tamper_time);
				pstmt.setString(7,tamper_code);
				pstmt.setString(8,val_string);
				pstmt.executeUpdate();
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void insert_PFDATA(String feeder_pf_data)
	{
		String[] pf_data=null;
		String[] pf_single_record=null;
		String pf_date="";
		String pf_time="";
		
		// Records use the tamper layout for fields 0 to 6; any fields after the event code are
		// ignored. Rows go into tamper_data under feeder_id_pf.
		pf_data = feeder_pf_data.split(",");
		if(pf_data.length>0)
		{
			feeder_pf_data="";
			feeder_id_pf=pf_data[0];
			System.out.println("Feeder ID :"+feeder_id_pf);

			// Created FEEDER DATA Without Feeder Name
			for(int j=1;j<pf_data.length;j++)
			{
				feeder_pf_data = feeder_pf_data+pf_data[j]+",";
			}

			pf_data = feeder_pf_data.split("RECORD_END,");
			System.out.println("line length "+pf_data.length);

			for(int j=0;j<pf_data.length;j++)
			{
				pf_date="";
				pf_time="";
				String tamper_code="";

				System.out.println("Single Record :"+pf_data[j]);
				pf_single_record = pf_data[j].split(",");

				for(int j1=0;j1<pf_single_record.length;j1++)
				{	
					// For One digit data of day, month, hours, minute and second
					if((j1==0 || j1==1 || j1==3 || j1==4 || j1==5) && (pf_single_record[j1].length()==1))
					{
						pf_single_record[j1]="0"+pf_single_record[j1];
					}	
					if(j1==0 || j1==1)
					{	
						pf_date="-"+pf_single_record[j1]+pf_date;
					}
					if(j1==2)
					{	
						pf_date=pf_single_record[j1]+pf_date;
					}
					if(j1==3)
					{	
						pf_time=pf_single_record[j1]+":";
					}
					if(j1==4)
					{	
						pf_time=pf_time+pf_single_record[j1]+":";
					}
					if(j1==5)
					{	
						pf_time=pf_time+pf_single_record[j1];
					}
					if(j1==6)
					{	
						tamper_code=pf_single_record[j1];
					}
				}	
				System.out.println("TAMPER DATE AND TIME :"+pf_date +" "+pf_time);
				System.out.println("EVENT CODE :"+tamper_code);
				
				// insert_Single_Time_PF_Data catches its own errors, so one failing record does
				// not stop the others.
				insert_Single_Time_PF_Data(pf_date,pf_time,tamper_code);
			}	
		}			
	}
	
	public void insert_Single_Time_PF_Data(String tamper_date,String tamper_time,String tamper_code)
	{
		SimpleDateFormat sdf2=null;
		String sql="";
		
		try
		{
			sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			
			// Rejects records whose date cannot be parsed
			sdf2.parse(tamper_date);
			
			// Shares tamper_data and its duplicate key with tamper events, so a power failure
			// record matching an existing row's feeder, date, time and code is skipped.
			pstmt=con.prepareStatement("select * from tamper_data where RTU_ID=? and Feeder_SL_NO=? and Tamper_DATE=? and Tamper_TIME=? and Tamper_Type=?");
			pstmt.setString(1,rtu_id);
			pstmt.setString(2,feeder_id_pf);
			pstmt.setString(3,tamper_date);
			pstmt.setString(4,tamper_time);
			pstmt.setString(5,tamper_code);
			rs=pstmt.executeQuery();
			
			if(!(rs.next()))
			{
				sql="insert into tamper_data (RTU_ID,Feeder_SL_NO,READ_DATE,READ_TIME,Tamper_DATE,Tamper_TIME,Tamper_Type,Data_String) values (?,?,?,?,?,?,?,?)";

		
				pstmt=con.prepareStatement(sql);
				pstmt.setString(1,rtu_id);
				pstmt.setString(2,feeder_id_pf);
				pstmt.setString(3,resp_date);
				pstmt.setString(4,resp_time);
				pstmt.setString(5,tamper_date);
				pstmt.setString(6,tamper_time);
				pstmt.setString(7,tamper_code);
				// Power failure rows carry no parameter values, so Data_String is stored empty.
				pstmt.setString(8,"");
				pstmt.executeUpdate();
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
}

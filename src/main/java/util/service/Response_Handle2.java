/*
 * Parses one comma-separated RTU message into AI, DI, HS, SOE and DO sections and writes each
 * record through a DBUtil connection. process_Data opens the connection and calls parseData, which
 * looks up the RTU id and sets the shared date and time before cutting out the sections.
 * process_Data then walks each parsed array and calls the matching insert method. Every insert
 * reads resp_date, resp_time and rtu_id from the instance, so parseData must run first on the same
 * object. Errors are printed per record, and the remaining records still go through.
 */
package util.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import util.db.DBUtil;

public class Response_Handle2 {

	String response_data = "";
	public String resp_date = "";
	public String resp_time = "";
	public String rtu_id = "";
	public String AIDataInString = "";
	public String DIDataInString = "";
	public String HSDataInString = "";
	public String SOEDataInString = "";
	public String DODataInString = "";
	/**
	 * Filled by parseData and read by process_Data; nothing here clears them between calls on the
	 * same instance.
	 */
	public String[] feeder_ai=null;
	public String[] AIDataInStringArr = null;
	public String[] DIDataInStringArr = null;
	public String[] HSDataInStringArr = null;
	public String[] SOEDataInStringArr = null;
	public String[] DODataInStringArr = null;
	public String health_status = null;
	
	Connection con = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
		
	/**
	 * The connection is kept in the con field so that every helper uses it, and the finally block
	 * closes it even when parsing or an insert fails.
	 */
	public void process_Data(String res_data) {
		response_data = res_data;
		try {
			con = new DBUtil().getConnection();

			if (con != null) {
				System.out.println("DB Connection Establish...");
			}

			System.out.println("");
			// parseData always returns true, so the inserts run even after a parse error. Sections
			// it could not cut out stay null on a fresh instance and are skipped by the null
			// checks below.
			if (parseData(response_data)) {

				// The loop index is passed on because feeder 0 has a different layout from the
				// others.
				if(feeder_ai!=null){
				for (int i = 0; i < feeder_ai.length; i++) {
					System.out.println("Feeder " + i + " data :" + feeder_ai[i]);
					System.out.println("");
					insert_Feeder_AIDATA(feeder_ai[i],i);
				}
				}
				System.out.println("DIDataInString : " + DIDataInString);
				System.out.println("");
				if (DIDataInStringArr != null) {
					for (int i = 0; i < DIDataInStringArr.length; i++) {
						insert_DIDATA(DIDataInStringArr[i]);
					}

				}
				System.out.println("HSDataInString : " + HSDataInString);
				System.out.println("");

				if (HSDataInStringArr != null) {
					for (int i = 0; i < HSDataInStringArr.length; i++) {
						insert_HSDATA(HSDataInStringArr[i]);
					}

				}

				System.out.println("SOEDataInString : " + SOEDataInString);
				System.out.println("");
				if (SOEDataInStringArr != null) {
					for (int i = 0; i < SOEDataInStringArr.length; i++) {
						insert_SOEDATA(SOEDataInStringArr[i]);
					}

				}

				System.out.println("DODataInString : " + DODataInString);
				System.out.println("");
				// DODataInString starts empty, so on a fresh instance a message without a DO
				// section does nothing here.
				if(DODataInString.length()>=2){
				insert_DODATA(DODataInString);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Comma field 0 is the RTU name, and fields 1 to 6 are day, month, two-digit year, hour,
	 * minute and second. Each later section is found by searching for its marker text in the whole
	 * message.
	 */
	public boolean parseData(String dataFromServer) {
		int AI_start_loc = 0, AI_end_loc = 0, DI_start_loc = 0, DI_end_loc = 0;
		int HS_start_loc = 0, HS_end_loc = 0;
		int SOE_start_loc = 0, SOE_end_loc = 0;
		int DO_start_loc = 0, DO_end_loc = 0;
		
		try {
			String[] split_data = dataFromServer.split(",");
			
			getRTU_ID(split_data[0]);
			// A single digit such as "7" becomes "07". A message with fewer than seven comma
			// fields throws here; the catch below prints it, and the date and time are left unset.
			for(int i=1;i<=6;i++){
				if(split_data[i].length()==1){
					split_data[i]="0"+split_data[i];
				}
			}
			// The date is rebuilt as 20yy-mm-dd from the year, month and day fields.
			resp_date = "20" + split_data[3] + "-" + split_data[2] + "-" + split_data[1];
			resp_time = split_data[4] + ":" + split_data[5] + ":" + split_data[6];
			
			// The test is > 0 rather than >= 0 because position 0 holds the RTU name. The AI block
			// runs from just after the first "A," to the next "A,", and without that closing
			// marker nothing is stored. It is then cut at each DIVEND into one string per feeder.
			if (dataFromServer.indexOf("A,") > 0) {
				AI_start_loc = dataFromServer.indexOf("A,") + 2;
				AI_end_loc = dataFromServer.indexOf("A,", AI_start_loc);
				System.out.println("AI_start_loc : " + AI_start_loc + "  AI_end_loc : " + AI_end_loc);
								
				if (AI_end_loc > 0) {
					
					AIDataInString = dataFromServer.substring(AI_start_loc, AI_end_loc);
					System.out.println("AI DATA : " + AIDataInString);
					feeder_ai = AIDataInString.split("DIVEND");
				}
			}
			
			if (dataFromServer.indexOf("D,") > 0) {
				DI_start_loc = dataFromServer.indexOf("D,") + 2;
				// The end is the first DCRCEND anywhere in the message, not one searched for after
				// the start.
				DI_end_loc = dataFromServer.indexOf("DCRCEND");
				System.out.println("DI_start_loc : " + DI_start_loc + "  DI_end_loc : " + DI_end_loc);
								
				if (DI_end_loc > 0) {
					DIDataInString = dataFromServer.substring(DI_start_loc, DI_end_loc);
					System.out.println("DI DATA : " + DIDataInString);
					DIDataInStringArr = DIDataInString.split(",");	
				}
			}
			
			if (dataFromServer.indexOf("HS") > 0) {
				// The +3 skips "HS" and the one separator after it, and the block ends at the next
				// "HS".
				HS_start_loc = dataFromServer.indexOf("HS") + 3;
				HS_end_loc = dataFromServer.indexOf("HS", HS_start_loc);
				System.out.println("HS_start_loc : " + HS_start_loc + " HS_end_loc : " + HS_end_loc);
								
				if (HS_end_loc > 0) {
					HSDataInString = dataFromServer.substring(HS_start_loc, HS_end_loc);
					System.out.println("HS DATA : " + HSDataInString);
					HSDataInStringArr = HSDataInString.split(",");				
				}
			}
			
			if (dataFromServer.indexOf("SOE") > 0) {
				// The +4 skips "SOE" and one separator, and the -1 below drops the character just
				// before the closing "SOE".
				SOE_start_loc = dataFromServer.indexOf("SOE") + 4;
				SOE_end_loc = dataFromServer.indexOf("SOE", SOE_start_loc);
				System.out.println("SOE_start_loc : " + SOE_start_loc + " SOE_end_loc : " + SOE_end_loc);
								
				if (SOE_end_loc > SOE_start_loc) {
					SOEDataInString = dataFromServer.substring(SOE_start_loc, SOE_end_loc-1);
					String[] soe_comm_sep_data = SOEDataInString.split(",");
					// every SOE record is made of six comma-separated fields; a partial last record
					// gets its own entry
					SOEDataInStringArr = new String[(soe_comm_sep_data.length+5)/6];
					int act_len=0;
					for(int len=0;len<soe_comm_sep_data.length;len++){
						if(len%6==0 && len!=0){
							act_len++;
							SOEDataInStringArr[act_len]="";
						}
						// Slot 0 is set directly because it is still null; concatenating onto it
						// would prefix "null".
						if(len==0)
						SOEDataInStringArr[act_len]=soe_comm_sep_data[len]+",";
						else
							SOEDataInStringArr[act_len]=SOEDataInStringArr[act_len]+soe_comm_sep_data[len]+",";
					}
				}			
			}
			
			if (dataFromServer.indexOf("DO,") > 0) {
				DO_start_loc = dataFromServer.indexOf("DO,") + 3;
				// The search starts after "DO,", so an earlier DCRCEND, which contains CRCEND, is
				// not matched.
				DO_end_loc = dataFromServer.indexOf("CRCEND",DO_start_loc);
				System.out.println("DO_start_loc : " + DO_start_loc + " DO_end_loc : " + DO_end_loc);
				
				if (DO_end_loc > 0) {
					DODataInString = dataFromServer.substring(DO_start_loc, DO_end_loc);
					DODataInStringArr = new String[] { DODataInString };
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return true;		
	}
	
	/**
	 * con must already be open, as process_Data arranges before calling parseData.
	 */
	public void getRTU_ID(String rtu_name) {
		try {
			// Unknown names store "0". An exception is printed, and rtu_id keeps its previous
			// value.
			pstmt = con.prepareStatement("select ID from rtu where Name=?");
			pstmt.setString(1, rtu_name);
			rs = pstmt.executeQuery();
			
			if (rs.next()) {
				rtu_id = rs.getString("ID");
			} else {
				rtu_id = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void insert_Feeder_AIDATA(String feeder_ai_data,int feeder_index){
		try {
			
			// Feeder 0 carries only points, starting at comma field 2; its fields 0 and 1 are not
			// stored.
			if(feeder_index==0){
				String[] ai_data=feeder_ai_data.split(",");
				for (int i = 2; i < ai_data.length; i++) {
					insert_AIDATA(ai_data[i]);
				}
			}else{
				String[] ai_data=feeder_ai_data.split(",");
				// Fields 0–2 build feeder_date in reverse order, and 3–4 are the first two parts
				// of feeder_time. Field 0 arrives with a leading @, which is removed, and single
				// digits are zero-padded.
				for(int j=0;j<=4;j++){
					if(j==0){
						ai_data[j]=ai_data[j].replace("@", "");
					}
					if(ai_data[j].length()==1){
						ai_data[j]="0"+ai_data[j];
					}
				}
				
				// Field 5 holds the seconds and the meter properties joined by @: part 0 is the
				// seconds, then sl_no, mf_name, fw_ver, meter_type, meter_ct and meter_pt. Fewer
				// than seven parts throws, and the whole feeder is skipped.
				String[] feeder_prop=ai_data[5].split("@");
				String sl_no=feeder_prop[1];
				String mf_name=feeder_prop[2];
				String fw_ver=feeder_prop[3];
				String meter_type=feeder_prop[4];
				String meter_ct=feeder_prop[5];
				String meter_pt=feeder_prop[6];
				String feeder_id=ai_data[6];
				// Unlike resp_date, no century prefix is added, and the parts are joined in
				// reverse field order.
				String feeder_date=ai_data[2]+"-"+ai_data[1]+"-"+ai_data[0];
				String feeder_time=ai_data[3]+":"+ai_data[4]+":"+feeder_prop[0];
				
				// Every point from field 7 onward is stored with this feeder's metadata.
				for (int i = 7; i < ai_data.length; i++) {
					insert_AIDATA_Feeder_Prop(ai_data[i],feeder_date,feeder_time,sl_no,mf_name,fw_ver,meter_type,meter_ct,meter_pt,feeder_id);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void insert_AIDATA_Feeder_Prop(String ai_Single_Data,String feeder_date,String feeder_time,String sl_no,String mf_name,String fw_ver,String meter_type,String meter_ct,String meter_pt,String feeder_id) {
		try {
			// A point is split on @: part 0 is the name, part 2 is parsed as a double, and part 3
			// is QD; part 1 is not used. A non-numeric part 2 throws, and only this row is
			// skipped.
			String[] data_split = ai_Single_Data.split("@");

			pstmt = con.prepareStatement(
					"insert into RTU_AI_DATA (DATE,TIME,AI_NAME,AI_VALUE,QD,RTU_ID,Feeder_DATE,Feeder_TIME,Feeder_SL_NO,Manufature_Name,FW_Ver,Meter_Type,Meter_CT,Meter_PT,Feeder_ID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt.setString(1, resp_date);
			pstmt.setString(2, resp_time);
			pstmt.setString(3, data_split[0]);
			pstmt.setDouble(4, Double.parseDouble(data_split[2]));
			pstmt.setString(5, data_split[3]);
			pstmt.setString(6, rtu_id);
			pstmt.setString(7, feeder_date);
			pstmt.setString(8, feeder_time);
			pstmt.setString(9, sl_no);
			pstmt.setString(10, mf_name);
			pstmt.setString(11, fw_ver);
			pstmt.setString(12, meter_type);
			pstmt.setString(13, meter_ct);
			pstmt.setString(14, meter_pt);
			pstmt.setString(15, feeder_id);
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void insert_AIDATA(String ai_Single_Data) {
		try {
			// This uses the same point layout as insert_AIDATA_Feeder_Prop, without the feeder
			// columns; it is used for feeder 0.
			String[] data_split = ai_Single_Data.split("@");
			
			pstmt = con.prepareStatement(
					"insert into RTU_AI_DATA (DATE,TIME,AI_NAME,AI_VALUE,QD,RTU_ID) values (?,?,?,?,?,?)");
			pstmt.setString(1, resp_date);
			pstmt.setString(2, resp_time);
			pstmt.setString(3, data_split[0]);
			pstmt.setDouble(4, Double.parseDouble(data_split[2]));
			pstmt.setString(5, data_split[3]);
			pstmt.setString(6, rtu_id);
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insert_DIDATA(String di_Single_Data) {
		try {
			// Part 0 is the name and part 2 the value; part 1 is not stored.
			String[] data_split = di_Single_Data.split("@");
			
			pstmt = con.prepareStatement("insert into RTU_DI_DATA (DATE,TIME,DI_NAME,DI_VALUE,RTU_ID) values (?,?,?,?,?)");
			pstmt.setString(1, resp_date);
			pstmt.setString(2, resp_time);
			pstmt.setString(3, data_split[0]);
			pstmt.setString(4, data_split[2]);
			pstmt.setString(5, rtu_id);
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insert_HSDATA(String hs_Single_Data) {
		try {
			// Part 0 becomes DIV_ID and part 1 DIV_VALUE.
			String[] data_split = hs_Single_Data.split("@");
			
			pstmt = con.prepareStatement("insert into RTU_HS_DATA (DATE,TIME,DIV_ID,DIV_VALUE,RTU_ID) values (?,?,?,?,?)");
			pstmt.setString(1, resp_date);
			pstmt.setString(2, resp_time);
			pstmt.setString(3, data_split[0]);
			pstmt.setString(4, data_split[1]);
			pstmt.setString(5, rtu_id);
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void insert_SOEDATA(String soe_Single_Data) {
		try {
			// Each record is one six-field group from parseData; parts 0, 2 and 3 split on @
			// become DIV_ID, DIV_VALUE and DIV_DATE_TIME.
			String[] data_split = soe_Single_Data.split("@");
			
			pstmt = con.prepareStatement("insert into RTU_SOE_DATA (DATE,TIME,DIV_ID,DIV_VALUE,DIV_DATE_TIME,RTU_ID) values (?,?,?,?,?,?)");
			pstmt.setString(1, resp_date);
			pstmt.setString(2, resp_time);
			pstmt.setString(3, data_split[0]);
			pstmt.setString(4, data_split[2]);
			pstmt.setString(5, data_split[3]);
			pstmt.setString(6, rtu_id);
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void insert_DODATA(String do_Single_Data) {
		try {
			// Comma parts: 0 is prefixed with "DO" for the name, 2 is the status, and 4 selects
			// the row by CMD_ID. This is an update, so a CMD_ID with no row changes nothing.
			String[] data_split = do_Single_Data.split(",");
			
			pstmt = con.prepareStatement("update rtu_do_resp set STATUS=1,RESP_DATE_TIME=CURRENT_TIMESTAMP(),DO_NAME=?,DO_STATUS=?,RTU_DATE_TIME=CURRENT_TIMESTAMP() where CMD_ID=?");
			pstmt.setString(1, "DO"+data_split[0]);
			pstmt.setString(2, data_split[2]);
			pstmt.setString(3, data_split[4]);
			pstmt.executeUpdate();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

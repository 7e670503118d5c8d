package com.garrorex.lib;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonDateDeserializer  implements JsonDeserializer<Date> {
	
	
	private static final String _SimpleDateFormatAMPM = "yyyy-MM-dd hh:mm:ss.SSS a";
	private static final String _SimpleDateFormatAMPM2 = "MM-dd-yyyy hh:mm:ss a";
	private static final String _SimpleDateFormatMonthDYAMPM = "MMM d, yyyy hh:mm:ss a";
	private static final String _SimpleDateFormatMonthDY = "MMM d, yyyy HH:mm:ss";
	private static final String _SimpleDateFormatStandard = "yyyy-MM-dd HH:mm:ss.SSSz";

	/**
	 * Text that fails to parse yields the current time, not null or an exception, so callers
	 * cannot tell a bad date from now.
	 */
	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {	
		String jsonDate= json.getAsJsonPrimitive().getAsString(); //Get the json date
		DateFormat format=null; 
		Date q=new Date();
		
		try{

			//Text is in Mili ticks
			if(jsonDate.contains("/Date")){
				// For "/Date(1325376000000-0500)/", index 6 skips "/Date(" and the digits end at
				// the sign, giving 1325376000000; the offset is dropped. Without a sign,
				// length()-2 strips ")/".
				int pos=jsonDate.indexOf("+");
				int neg=jsonDate.indexOf("-",7);
				
				long l2=0;
				
				if((pos<0)&&(neg<0)) {
					l2=Long.parseLong(jsonDate.substring(6,jsonDate.length()-2));
				}else{
					if(neg>0) {
						l2=Long.parseLong(jsonDate.substring(6,neg));
					}else{
						l2=Long.parseLong(jsonDate.substring(6,pos));
					}
				}
				
				java.util.Date dt = new java.util.Date(l2);
				
				q=dt;
				
			}else{  //Text is in LAF date
				//Replace T
				jsonDate=jsonDate.replace("T", " ");
						
				// A trailing Z becomes "+00:00" for the zone pattern.
				if((jsonDate.indexOf("Z")>0) ){//Text has a Timezone
					jsonDate=jsonDate.replace("Z", "+00:00");
					format=new SimpleDateFormat(_SimpleDateFormatStandard);
				}else if ((jsonDate.indexOf("+")>0)||(jsonDate.indexOf("-")>0)){//Text has a Timezone
					format=new SimpleDateFormat(_SimpleDateFormatStandard);
				}else if((",jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec".indexOf(jsonDate.substring(0, 3).toLowerCase()))>0){
					if((jsonDate.toLowerCase().indexOf(" am")>0)||(jsonDate.toLowerCase().indexOf(" pm")>0)){
						format=new SimpleDateFormat(_SimpleDateFormatMonthDYAMPM, Locale.ENGLISH);
					}else{
						//It is in Month Day Year format
						format=new SimpleDateFormat(_SimpleDateFormatMonthDY, Locale.ENGLISH);
					}							
				}else {//Text is in 2012/01/11 format
					
					//Replace all / with -
					jsonDate=jsonDate.replace("/","-");
					
					if((jsonDate.toLowerCase().indexOf(" am")>0)||(jsonDate.toLowerCase().indexOf(" pm")>0)) {//Text has AMPM
						//This is a AMPM format
						if(jsonDate.indexOf(".")>0){ //Text has Miliseconds
							format=new SimpleDateFormat(_SimpleDateFormatAMPM);
						}else{//Text does not have milliseconds
							format=new SimpleDateFormat(_SimpleDateFormatAMPM2);
						}								
					} else{//Text is in 24-hr Format, which has no pattern here; falls back to the current date
						format=null;
					}
				}
				
				q=format.parse(jsonDate);
			}
		      		      
		} catch (Exception e) {
			q=new Date();
		}

		return q;
	}
}

/*
 * Turns a JSON date string into a Date. A "/Date(ticks±offset)/" value is read as epoch
 * milliseconds and the offset is ignored. Any other text has Z removed and T changed to a space,
 * and is then parsed with a pattern chosen by month name and am/pm markers. Any failure returns
 * the current time.
 */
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

public class JsonLAFDateDeserializer  implements JsonDeserializer<Date> {

	private static final String _SimpleDateFormatAMPM = "yyyy-MM-dd hh:mm:ss.SSS a";
	private static final String _SimpleDateFormatMonthDYAMPM = "MMM d, yyyy hh:mm:ss a";
	private static final String _SimpleDateFormatMonthDY = "MMM d, yyyy HH:mm:ss";
	/**
	 * Default pattern, used when no branch below picks another; it carries no time zone, so the
	 * device's default zone is applied.
	 */
	private static final String _SimpleDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String _SimpleDateFormatWTimeZone = "yyyy-MM-dd HH:mm:ss.SSSz";

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {	
		String jsonDate= json.getAsJsonPrimitive().getAsString(); //Get the date
		DateFormat format=null;

		Date q;
		format=new SimpleDateFormat(_SimpleDateFormat);			
		
		try{

			//Text is in Mili ticks
			if(jsonDate.contains("/Date")){
				int pos=jsonDate.indexOf("+");
				// "/Date(" is six characters, so the search starts at 7 to skip a leading minus
				// sign on negative ticks. For "/Date(1700000000000+0100)/", the plus sign is at 19
				// and substring(6,19) gives 1700000000000.
				int neg=jsonDate.indexOf("-",7);
				
				long l2;

				if((pos<0)&&(neg<0)) {
					// With no offset, the trailing ")/" is cut off by stopping two characters
					// before the end.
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
				//Remove z and replace T
				jsonDate=jsonDate.replace("Z", "").replace("T", " ");
						
				// The list starts with a comma, so any month match is at index 1 or later and
				// passes the > 0 test; unmatched text gives -1.
				if((",jan,feb,mar,apr,may,jun,jul,aug,sep,oct,nov,dec".indexOf(jsonDate.substring(0, 3).toLowerCase()))>0){
					if((jsonDate.toLowerCase().indexOf(" am")>0)||(jsonDate.toLowerCase().indexOf(" pm")>0)){
						format=new SimpleDateFormat(_SimpleDateFormatMonthDYAMPM, Locale.ENGLISH);
					}else{
						//It is in Month DY format
						format=new SimpleDateFormat(_SimpleDateFormatMonthDY, Locale.ENGLISH);
					}							
				}else {//Text is in other format
					if((jsonDate.toLowerCase().indexOf(" am")>0)||(jsonDate.toLowerCase().indexOf(" pm")>0)){
						//This is a AMPM format
						format=new SimpleDateFormat(_SimpleDateFormatAMPM);
					}
				}

				q=format.parse(jsonDate);
			}
		      		      
		} catch (Exception e) {
			// Catches parse failures and malformed ticks alike, so a bad date becomes "now"
			// instead of failing the whole deserialization.
			q=new Date();
		}

		return q;
	}
}

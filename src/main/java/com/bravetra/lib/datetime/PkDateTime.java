/*
 * Formats a Calendar's fields into zero-padded text: day.month.year for the date,
 * hour:minute:second on a 24-hour clock for the time, and both joined by one space for the full
 * form. Each field is read from the Calendar on its own, with no locale or pattern involved.
 */
package com.bravetra.lib.datetime;

import java.util.Calendar;

public class PkDateTime {

	public final static String formateDateTimeFull( Calendar cal ) { 
		return formateDateFull(cal)+ " "+formateTimeFull(cal);
	}

	public final static String formateDateFull( Calendar cal ) { 
		String date = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		if(cal.get(Calendar.DAY_OF_MONTH) < 10) {
			date = "0"+date;
		}
		
		// Calendar.MONTH is zero-based
		if(cal.get(Calendar.MONTH) < 9) {
			date = date+".0"+(cal.get(Calendar.MONTH)+1);
		} else {
			date = date+"."+(cal.get(Calendar.MONTH)+1);
		}
		// The year is appended unpadded, so a three-digit year stays three digits.
		date = date+"."+cal.get(Calendar.YEAR);


		return date;
	}
	
	public final static String formateTimeFull(Calendar cal) {
		String date = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		if(cal.get(Calendar.HOUR_OF_DAY) < 10) {
			date = "0"+date;
		}
		if(cal.get(Calendar.MINUTE) < 10) {
			date = date+":0"+cal.get(Calendar.MINUTE);
		} else {
			date = date+":"+cal.get(Calendar.MINUTE);
		}
		if(cal.get(Calendar.SECOND) < 10) {
			date = date+":0"+cal.get(Calendar.SECOND);
		} else {
			date = date+":"+cal.get(Calendar.SECOND);
		}
		return date;
	}
}

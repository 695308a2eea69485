/*
 * Wraps a Calendar built from a Calendar, a Date or a fourteen-digit timestamp string. It reports
 * that moment either as an HTTP-style date string or as epoch milliseconds. Each instance owns its
 * own two SimpleDateFormat objects.
 */
package nz.prilavia.natlib.ndha.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import nz.prilavia.natlib.ndha.common.exceptions.UtilException;

public final class ArcDate {
      private final SimpleDateFormat httpDateFormater =  new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
      /**
       * The pattern reads fourteen digits, year through second, and takes them in the JVM's
       * default time zone.
       */
      private final SimpleDateFormat arcDateFormater =  new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
      private final Calendar calendar;
      
      /**
       * The calendar is kept by reference, so later changes to it show in every result, including
       * the object getDateInDateFormat returns.
       */
      public ArcDate(final Calendar calendar){
    	  this.calendar = calendar;
      }
      
      public ArcDate(final Date date) {
    	  final GregorianCalendar calendar = new GregorianCalendar();
    	  calendar.setTime(date);
    	  this.calendar = calendar;
      }
      
      public ArcDate(final String arcDate) throws UtilException {
    	  final GregorianCalendar calendar = new GregorianCalendar();
    	  try {
			calendar.setTime(arcDateFormater.parse(arcDate));
		} catch (final ParseException e) {
			// Text the pattern cannot parse surfaces as UtilException wrapping the ParseException.
			throw new UtilException(e);
		}
    	  this.calendar = calendar;
      }

      /**
       * @return String in format of "EEE, dd MMM yyyy HH:mm:ss z"
       */
      public String getDateInHttpStringFormat(){
          final Date date = calendar.getTime();
          return httpDateFormater.format(date);
      }
      
      public long getDateInArcFormat(){
    	  // Despite the method name, this is epoch milliseconds, not the fourteen-digit string.
    	  return calendar.getTimeInMillis();
      }
      
      public Calendar getDateInDateFormat(){
    	  return calendar;
      }
}

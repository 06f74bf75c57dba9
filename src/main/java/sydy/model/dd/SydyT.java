/*
 * Holds global flags and a validity check. checkSydyValidity throws when the current time is past
 * a fixed calendar limit; otherwise, if dataIsDirty is set, it calls cleanDataDir, which resets
 * that flag.
 */
package sydy.model.dd;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SydyT {
	
	public static final boolean SYD_ALLOWED = true;
	public static final boolean SHP_ALLOWED = true;
	public static final boolean SYDY_ALLOWED = true;
	public static final boolean INV_ALLOWED = true;
	public static boolean dataIsDirty=false;
	/**
	 * Holds the single entry "ALL".
	 */
	public static List<String> AllowedSpecies = Arrays.asList("ALL".split(" "));

	public static void checkSydyValidity() throws Exception {
	  	  //validity checks
	  	  Calendar limit = new GregorianCalendar(2019, 11, 31);
	  	  Calendar now = new GregorianCalendar();
	  	  if (limit.compareTo(now) < 0) throw new Exception("SEVERE PROBLEM with Sydy - Contact your Manufacturer");
	  	  if (dataIsDirty) cleanDataDir();
    }	
	
	public static void cleanDataDir() {
		File dir=null;
			File[] files=null;
				
		  dataIsDirty=false; //reset tag
	  }	  
	  
}

/*
 * Sets up log4j once, in a static initializer, to write both to logcat and to a text file on
 * external storage that is named after the current day. On SDK versions above LOLLIPOP_MR1 the
 * setup is skipped and only a message is printed. getLogger then hands out named log4j loggers
 * either way.
 */
package activities.com.elr_wifi.logger;

import android.os.Build;
import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class Log4jHelper {

	private static final LogConfigurator mLogConfigurator = new LogConfigurator();

	static {
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1)
		{

			System.out.print("Marshmellow OS So Don't Create Log");
		}
		else {
		 configureLog4j();}
	}

	private static void configureLog4j() {
		Date date= new Date();

		SimpleDateFormat ft = new SimpleDateFormat ("dd_MM_yyyy", Locale.US);
		//Todays date

		String today_date=ft.format(date)+ ".txt";
		// Because the file name is built from the day-month-year date when the class loads, each
		// day's first use starts a new file under eUNO_WiFi/Logs.
		String filePath = Environment.getExternalStorageDirectory() + "/eUNO_WiFi/Logs/" + today_date;
		String filePattern = "%d - [%c] - %p : %m%n";
		int maxBackupSize = 10;
		// Each file is capped at 1 MiB, with up to 10 rolled backups kept.
		long maxFileSize = 1024 * 1024;
		configure( filePath, filePattern, maxBackupSize, maxFileSize );
	}

	private static void configure( String fileName, String filePattern, int maxBackupSize, long maxFileSize ) {
		LogConfigurator logConfigurator = mLogConfigurator;

		logConfigurator.setFileName( fileName );
		logConfigurator.setMaxFileSize( maxFileSize );
		logConfigurator.setFilePattern( filePattern );
		logConfigurator.setMaxBackupSize( maxBackupSize );
		logConfigurator.setUseLogCatAppender( true );
		logConfigurator.configure();
	}

	public static Logger getLogger( String name ) {
		return Logger.getLogger( name );
	}

}

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class DirectoryLoader implements Runnable {
	private final FileChooser c;
	
	DirectoryLoader (FileChooser c) {
		this.c = c;
	}
	public final void run() {
		try {
			FileChooser.loadEntries(c);
		} catch (SecurityException e) {
			Alert loadError = new Alert("Error", "You are not authorized to access the restricted API",
					null, AlertType.ERROR);
			loadError.setTimeout(2000);
			FileChooser.getDisplay(c).setCurrent(loadError, c);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

final class RestrictedApiTask
	implements Runnable
{
	
	private final MultiFileChooser owner;

    RestrictedApiTask( MultiFileChooser filechooser )
    {
        owner = filechooser;
    }    

	public final void run() {
	    try
	    {
	        MultiFileChooser.loadEntries(owner);
	    }
		catch (SecurityException _ex)
		{
			Alert errorAlert;
			(errorAlert = new Alert("Error", "You are not authorized to access the restricted API", null, AlertType.ERROR)).setTimeout(2000);
			MultiFileChooser.getDisplay(owner).setCurrent(errorAlert, owner);
	        return;
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	        return;
	    }  
	}
	

}

final class SelectionTask implements Runnable {
	private final FileChooser c;
	
	SelectionTask (FileChooser c) {
		this.c = c;
                
	}
	public final void run() {
                
		if (c.currentPath.equals("/") && FileChooser.getSelectedName(c).equals(".."))
			FileChooser.cancelSelection(c, false);
		else if (FileChooser.getSelectedName(c).endsWith("/") || FileChooser.getSelectedName(c).equals("..")) 
			FileChooser.navigate(c, FileChooser.getSelectedName(c));
		else
			FileChooser.chooseFile(c);
	}
}

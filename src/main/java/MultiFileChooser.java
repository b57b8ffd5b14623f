import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Форма выбора файлов
 */
public final class MultiFileChooser extends List implements CommandListener {
	private static Command selectCommand = new Command("Выбрать", Command.OK, 1);
        private static Command doneCommand = new Command("Готово", Command.SCREEN, 1);
	public static final Command backCommand = new Command("Назад", Command.BACK, 1);
	public String currentPath = "/";
	private Display display;
	/**
	 * Текущий выбранный объект
	 */
	private String selectedName;
	private CommandListener listener;
	private String filter = null;
	private Image folderIcon, upIcon, fileIcon, uncheckedIcon, checkedIcon, diskIcon;
        private Vector selectedPaths = new Vector();
	public String[] selectedFiles = null;
	/**
	 * Корневой ли путь?
	 */
	private boolean atRoot;

	private String title;
        
	/**
	 * Переходит в указанную папку и перечитывает её
	 */
        public final void setCurrentPath(String path){
          currentPath=path;
          reload();
        }
        
        public final void clearSelection(){
            selectedPaths.removeAllElements();
        }
	
	public final void setTitle(String title) {
		this.title = title;
		super.setTitle(title);
	}

	/**
	 * Меняет заголовок списка, не запоминая его как заданный
	 */
	private void setBaseTitle(String title) {
		super.setTitle(title);
	}

	public MultiFileChooser(Display display) {
		super("", Choice.IMPLICIT);
		this.display = display;
		super.setCommandListener(this);
		setSelectCommand(selectCommand);
		addCommand(backCommand);
                addCommand(doneCommand);
		try {
			folderIcon = Image.createImage("/folder.png");
		} catch(IOException e) {
			folderIcon = null;
		}
		try {
			fileIcon = Image.createImage("/mb.png");
		} catch(IOException e) {
			fileIcon = null;
		}
		try {
			upIcon = Image.createImage("/up.png");
		} catch(IOException e) {
			upIcon = null;
		}
		try {
			diskIcon = Image.createImage("/disk.png");
		} catch(IOException e) {
			diskIcon = null;
		}	
		try {
			checkedIcon = Image.createImage("/chk.png");
		} catch(IOException e) {
			checkedIcon = null;
		}
		try {
			uncheckedIcon = Image.createImage("/unchk.png");
		} catch(IOException e) {
			uncheckedIcon = null;
		}
	    Image[] i = {fileIcon, folderIcon};
		reload();
                 selectedFiles=null;
                 selectedPaths.removeAllElements();
	}
	
	/**
	 * Обновляет информацию об окружении
	 */
	private void reload() {
		new Thread(new RestrictedApiTask(this)).start();
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c.equals(selectCommand)) {
			List list = (List) d;                           
			selectedName = list.getString(list.getSelectedIndex());
			new Thread(new FileListToggle(this, list)).start();
		}
		else if (c.equals(backCommand))
			cancelSelection();
                else if (c.equals(doneCommand)){	                 
                    confirmSelection();
                }
		else
		listener.commandAction(c, d);
	}
	

	/**
	 * Ставит фильтр для файлов
	 */
	public final void setFilter(String filter) {
		this.filter = filter;
	}

	public final void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}
	
        private void confirmSelection(){
            selectedFiles=new String[selectedPaths.size()];
            for (int i=0; i<selectedPaths.size(); i++){
            selectedFiles[i]=(String) selectedPaths.elementAt(i);}          
              CommandListener d;
		if ((d=listener) != null) {
	 d.commandAction(doneCommand, this);}}
        
	private void cancelSelection() {
             selectedFiles=null;
		CommandListener d;
		if ((d=listener) != null) {
			d.commandAction(backCommand, this);
                        }}
	
	/**
	 * Загружает опции и отображает их
	 */
	static void loadEntries(MultiFileChooser c) {
		if (c.title==null)	
		c.setBaseTitle(c.currentPath);
			Enumeration e = null;
			FileConnection fc = null;
			c.deleteAll();
			if ("/".equals(c.currentPath)) {
				c.append("..", c.upIcon);
				e = FileSystemRegistry.listRoots();
				c.atRoot = true;
			} else {
				try {
					fc = (FileConnection) Connector.open("file:///" + c.currentPath);
					e = fc.list();
					c.atRoot = false;
				} catch(IOException ioe) {}
				c.append("..", c.upIcon);
			}
			if(e == null) {
				try {
					fc.close();
				} catch(IOException ex) {
					ex.printStackTrace();
					return;
				}
				return;
			}
			Vector dirs = new Vector();
			Vector files = new Vector();
			while(e.hasMoreElements()) {
				String s = (String) e.nextElement();
				if (s.charAt(s.length()-1) == '/') {
					if(c.atRoot)
						c.append(s, c.diskIcon);
					else
						dirs.addElement(s);
				} else if(c.filter == null || s.indexOf(c.filter) > -1)
					files.addElement(s);
			}
			
if (1 < dirs.size()) {
        int i = 1;
        int j = 1+1;

        while (i < dirs.size()) {
            if (dirs.elementAt(i - 1).toString().compareTo(dirs.elementAt(i).toString()) < 1) {
                i = j;
                j++;
            } else {
                String tmp = dirs.elementAt(i - 1).toString();
                dirs.setElementAt(dirs.elementAt(i).toString(), i - 1);
                dirs.setElementAt(tmp, i);
                i--;
                if (i == 0) {
                    i = j;
                    j++;
                }
            }
        }
    }

if (1 < files.size()) {
        int i = 1;
        int j = 1+1;

        while (i < files.size()) {
            if (files.elementAt(i - 1).toString().compareTo(files.elementAt(i).toString()) < 1) {
                i = j;
                j++;
            } else {
                String tmp = files.elementAt(i - 1).toString();
                files.setElementAt(files.elementAt(i).toString(), i - 1);
                files.setElementAt(tmp, i);
                i--;
                if (i == 0) {
                    i = j;
                    j++;
                }
            }
        }
    }
			
			for(int i = 0; i < dirs.size(); i++)
				c.append((String) dirs.elementAt(i), c.folderIcon);
				for(int i = 0; i < files.size(); i++) {
                                    boolean found =false;
                                    for (int j=0; j<c.selectedPaths.size(); j++)
                                        if (( c.selectedPaths.elementAt(j)).equals( "file:///" + c.currentPath + files.elementAt(i) )) { found=true; break; }
                                     if(found) c.append((String) files.elementAt(i), c.checkedIcon);
                                        else
                                           c.append((String) files.elementAt(i), c.uncheckedIcon);
                                    }
			if(fc != null) {
				try {
					fc.close();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
			}	
	}

	static Display getDisplay(MultiFileChooser c) {
		return c.display;
	}

	static String getSelectedName(MultiFileChooser c) {
		return c.selectedName;
	}
	
	static void cancelFromOwner(MultiFileChooser c) {
		c.cancelSelection();
	}

	static void navigate(MultiFileChooser c, String s) {
		if (c.currentPath.equals("/")) {
			if(s.equals(".."))
				c.cancelSelection();
			c.currentPath = s;
		} else {
			if (s.equals("..")) {
				int sep = c.currentPath.lastIndexOf('/', c.currentPath.length() - 2);
				if (sep != -1)
					c.currentPath = c.currentPath.substring(0, sep + 1);
				else
					c.currentPath = "/";
			} else
				c.currentPath = c.currentPath + s;
		}
		c.reload();
	}
	
	static Vector getSelectedPaths(MultiFileChooser c) {
		return c.selectedPaths;
	}
	
	static Image getUncheckedIcon(MultiFileChooser c) {
		return c.uncheckedIcon;
	}

	static Image getCheckedIcon(MultiFileChooser c) {
		return c.checkedIcon;
	}
}

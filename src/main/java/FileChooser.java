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
public final class FileChooser extends List implements CommandListener {
	private static Command selectCommand = new Command("Выбрать", Command.OK, 1);
	public static final Command markMultiCommand = new Command("Отметить несколько", "Отм. неск.", Command.SCREEN, 1);
	public static final Command backCommand = new Command("Назад", Command.BACK, 1);
	public String currentPath = "/";
	private Display display;
	/**
	 * Текущий выбранный объект
	 */
	private String selectedName;
	private CommandListener listener;
	private String result;
	private String filter = null;
	private Image folderIcon, upIcon, fileIcon, diskIcon;
	/**
	 * Корневой ли путь?
	 */
	private boolean atRoot;

	private String title;
	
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

	public FileChooser(Display display) {
		super("", Choice.IMPLICIT);
		this.display = display;
		super.setCommandListener(this);
		setSelectCommand(selectCommand);
		addCommand(backCommand);
		addCommand(markMultiCommand);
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
	    Image[] i = {fileIcon, folderIcon};
		reload();
	}
	
	/**
	 * Обновляет информацию об окружении
	 */
	private void reload() {
		new Thread(new DirectoryLoader(this)).start();
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c.equals(selectCommand)) {
			List list = (List) d;                           
			selectedName = list.getString(list.getSelectedIndex());
			new Thread(new SelectionTask(this)).start();
		}
		else if (c.equals(backCommand))
			finishSelection(false);
                else if (c.equals(markMultiCommand)){
                        result="<chkmulti>";    
                        finishSelection(true);}
		else
		listener.commandAction(c, d);
	}
	
	/**
	 * Получает путь выбранного файла
	 */
	public final String getResult() {
		return result;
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
		
	/**
	 * Заканчивает выбор файла
	 * @param multi true, если выбран переход к отметке нескольких файлов
	 */
	private void finishSelection(boolean multi) {
		if(!(multi)) result = "null";
		CommandListener d;
		if ((d=listener) != null) {
			if (!(multi)) d.commandAction(backCommand, this);
                        else
			d.commandAction(markMultiCommand, this);
		}
	}
	
	/**
	 * Загружает опции и отображает их
	 */
	static void loadEntries(FileChooser c) {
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
			for(int i = 0; i < files.size(); i++)
				c.append((String) files.elementAt(i), c.fileIcon);
			if(fc != null) {
				try {
					fc.close();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
			}
	}

	static Display getDisplay(FileChooser c) {
		return c.display;
	}

	static String getSelectedName(FileChooser c) {
		return c.selectedName;
	}

	static void cancelSelection(FileChooser c, boolean multi) {
		c.finishSelection(false);
		return;
	}

	static void navigate(FileChooser c, String selectedName) {
		if (c.currentPath.equals("/")) {
			if(selectedName.equals(".."))
				c.finishSelection(false);
			c.currentPath = selectedName;
		} else {
			if (selectedName.equals("..")) {
				int sep = c.currentPath.lastIndexOf('/', c.currentPath.length() - 2);
				if (sep != -1)
					c.currentPath = c.currentPath.substring(0, sep + 1);
				else
					c.currentPath = "/";
			} else
				c.currentPath = c.currentPath + selectedName;
		}
		c.reload();
	}

	static void chooseFile(FileChooser c) {
		c.result = "file:///" + c.currentPath + c.selectedName;
		CommandListener d;
		if ((d=c.listener) != null)
			d.commandAction(selectCommand, c);
	}
}

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Главная форма приложения
 *
 */
public class Main extends MIDlet implements CommandListener {
	public Form aboutForm; //форма "О программе"
	private FileChooser obfFileChooser; //окно выбора файлов для обфускации
	private FileChooser decompFileChooser; //окно выбора файлов для декомпилирования
        private MultiFileChooser multiChooser; 
	public Command siteCommand = new Command("На сайт", Command.SCREEN, 1);
	public static Image menuIconLis;
	public Image menuIconObfuscate;
	public Image menuIconAbout;
	public Image menuIconExit;
	public static Form spareForm;
	public static List menuList;
	public int counter;
	public Command okCommand, backCommand;
	public static Display display;
	/**
	 * Файл для обфускации?
	 */
	public boolean obfuscate;

	/**
	 * Запускает приложение
	 */
	protected void startApp() {
                   multiChooser = new MultiFileChooser(display);
                    multiChooser.setFilter(".bas");
                    multiChooser.setCommandListener(this);
		try {
			menuIconLis = Image.createImage("/m1.png");
			menuIconObfuscate = Image.createImage("/m2.png");
			menuIconAbout = Image.createImage("/m3.png");
			menuIconExit = Image.createImage("/m4.png");
		} catch (Exception e) {
		}    
		backCommand = new Command("Назад",Command.BACK, 0);
                okCommand = new Command("Выбор", Command.OK, 0);
		menuList = new List("BAS Manager", Choice.IMPLICIT);                     
		menuList.append("Перевод в LIS", menuIconLis);
                menuList.append("Обфускатор", menuIconObfuscate);
                menuList.append("О программе", menuIconAbout);               
		menuList.append("Выход", menuIconExit);
                
		menuList.addCommand(okCommand);
                menuList.setCommandListener(this);

		// настраиваем форму "О программе"
		aboutForm = new Form("О программе");
                aboutForm.addCommand(backCommand);
		aboutForm.addCommand(siteCommand);
		aboutForm.append("Авторы программы: Author One, Author Two"
				+ "\nhttp://basmanager.example");
		aboutForm.setCommandListener(this);

		// отображаем главное меню
		Display.getDisplay(this).setCurrent(menuList);
		display = Display.getDisplay(this);
	}

	protected void pauseApp() {
	}
	/**
	 * Показывает сообщение, а после него меню, вслед за уже заказанной сменой экрана
	 */
	static void showAlert(final Alert a) {
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(a, menuList);
			}
		});
	}

	/**
	 * Принудительно завершает приложение
	 */
	public void destroyApp(boolean u) {
		notifyDestroyed();
	}

	/**
	 * Обрабатывает выбор пунктов меню
	 */	public void commandAction(Command Command, Displayable d) {
		if (Command == siteCommand) {
			try {
				platformRequest("http://basmanager.example/");
			} catch (Exception etb) {
			}
		}
		if (d == menuList && (Command == okCommand || Command == List.SELECT_COMMAND)) {
			int selected = menuList.getSelectedIndex();
			if (selected == 3)
				destroyApp(true);
			if (selected == 2)
				display.setCurrent(aboutForm);
			if (selected == 1) {
				obfFileChooser = new FileChooser(display);
                                obfFileChooser.setTitle("Выберите файл для обфускации");
                                obfFileChooser.setFilter(".bas");
                                obfFileChooser.setCommandListener(this);                               
                                display.setCurrent(obfFileChooser);
				}
			if (selected == 0) {
				decompFileChooser = new FileChooser(display);
                                decompFileChooser.setTitle("Выберите файл для декомпиляции");
                                decompFileChooser.setFilter(".bas");
                                decompFileChooser.setCommandListener(this);                                
                                display.setCurrent(decompFileChooser);
			}
		}
                
		if (Command == backCommand){
                    display.setCurrent(menuList); }
                
		if (d == obfFileChooser) {
			if (Command == FileChooser.backCommand)
				display.setCurrent(menuList);
			else if(Command == FileChooser.markMultiCommand) {                           
				multiChooser.setTitle("Выберите файлы для обфускации");
                                obfuscate = true;
                                multiChooser.setCommandListener(this);
                                multiChooser.setCurrentPath(obfFileChooser.currentPath);
                                multiChooser.clearSelection();
				display.setCurrent(multiChooser);
			}
			else {
				try {
					String oldName = obfFileChooser.getResult();
					Obfuscator.obfuscateFile(oldName, oldName.substring(0, oldName.length()-4) + "_obf.bas", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (d == decompFileChooser) {
                    if (Command == FileChooser.backCommand)
				display.setCurrent(menuList);
			else if(Command == FileChooser.markMultiCommand) { 
				multiChooser.setTitle("Выберите файлы для декомпиляции");
                                 obfuscate = false;
                                 multiChooser.setCommandListener(this);
                                 multiChooser.setCurrentPath(decompFileChooser.currentPath);
                                 multiChooser.clearSelection();                              
				display.setCurrent(multiChooser);
			}
			else {
				try {
					String oldName = decompFileChooser.getResult();
					LisConverter.convert(oldName, oldName.substring(0, oldName.length()-4) + ".lis", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
                
					
                
                if (d==multiChooser){
                    if (Command == MultiFileChooser.backCommand)
				display.setCurrent(menuList);
                    else{
                          int success=0;
                          int unsuccess=0;
                          for (int i=0; i<multiChooser.selectedFiles.length; i++){
                            String name = multiChooser.selectedFiles[i];
                            if (obfuscate){                                    
                                  if (Obfuscator.obfuscateFile(name, name.substring(0, name.length()-4) + "_obf.bas", false))
                                    success++; else unsuccess++;}
                            else {
                                  if (LisConverter.convert(name, name.substring(0, name.length()-4) + ".lis", false))
                                          success++; else unsuccess++;
                            }}
                          String msg;
                          if (obfuscate) msg = "Файлы обфусцированы\n";
                          else msg = "Файлы декомпилированы\n";
                          
                           Alert a;
                          if (unsuccess==0) 
                               a = new Alert("Успех", msg, null, AlertType.CONFIRMATION);
                           else
                               a = new Alert("Успех", msg+"Успешно: "+Integer.toString(success)+"\nС ошибками: "+Integer.toString(unsuccess), null, AlertType.WARNING);
                                
                              showAlert(a);
                          }                      
                }
          }}

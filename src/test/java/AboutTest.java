import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class AboutTest {
	@Test
	public void showsTheAuthorsHandsOnTheSiteAndGoesBack() throws Exception {
		Phone.start();
		Vector<String> messages = new Vector<String>();
		Message.addListener((level, title, text, throwable) -> messages.add(text));
		Phone.fire("О программе");
		Phone.waitFor("the about form", () -> Phone.current() instanceof Form);
		assertTrue(((StringItem) ((Form) Phone.current()).get(0)).getText().startsWith("Авторы программы:"));
		Phone.command("На сайт");
		Phone.waitFor("the site address", () -> messages.toString().contains("http://basmanager.example/"));
		Phone.command("Назад");
		Phone.awaitMenu();
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MultiFileChooserTest {
	@Test
	public void processesEveryMarkedFileAndCountsFailures() throws Exception {
		Phone.start();
		byte[] good = Phone.bas(new String[0], new int[0], Phone.line(10, 3, 255));
		Phone.write("a.bas", good);
		Phone.write("b.bas", good);
		Phone.write("bad.bas", "not basic".getBytes("US-ASCII"));

		markAndFinish("Перевод в LIS");
		Phone.expectAlert("Файлы декомпилированы\nУспешно: 1\nС ошибками: 1");
		assertEquals("10 END\n", new String(Files.readAllBytes(new File(Phone.root, "b.lis").toPath()), "US-ASCII"));
		assertFalse(new File(Phone.root, "a.lis").exists());

		markAndFinish("Обфускатор");
		Phone.expectAlert("Файлы обфусцированы\nУспешно: 1\nС ошибками: 1");
		assertTrue(new File(Phone.root, "b_obf.bas").exists());
		assertFalse(new File(Phone.root, "a_obf.bas").exists());
	}

	private static void markAndFinish(String menuItem) throws Exception {
		Phone.fire(menuItem);
		Phone.fire("e/");
		Phone.expectItems("..", "a.bas", "b.bas", "bad.bas");
		Phone.command("Отметить несколько");
		Phone.waitFor("the marking list", () -> Phone.current() instanceof MultiFileChooser);
		Phone.expectItems("..", "a.bas", "b.bas", "bad.bas");
		toggle("a.bas");
		toggle("b.bas");
		toggle("a.bas");
		toggle("bad.bas");
		Phone.command("Готово");
	}

	private static void toggle(String name) {
		MultiFileChooser chooser = (MultiFileChooser) Phone.current();
		int marked = MultiFileChooser.getSelectedPaths(chooser).size();
		Phone.fire(name);
		Phone.waitFor("a changed mark on " + name, () -> MultiFileChooser.getSelectedPaths(chooser).size() != marked);
	}
}

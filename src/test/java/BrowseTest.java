import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BrowseTest {
	@Test
	public void listsRootsThenFoldersAndBasFilesSorted() throws Exception {
		Phone.start();
		Phone.write("z.bas", new byte[0]);
		Phone.write("c.bas", new byte[0]);
		Phone.write("notes.txt", new byte[0]);
		Phone.write("b/inner.bas", new byte[0]);
		Phone.write("a/other.txt", new byte[0]);
		Phone.fire("Обфускатор");
		Phone.expectItems("..", "e/");
		assertEquals("Выберите файл для обфускации", Phone.current().getTitle());
		Phone.fire("e/");
		Phone.expectItems("..", "a/", "b/", "c.bas", "z.bas");
		Phone.fire("b/");
		Phone.expectItems("..", "inner.bas");
		Phone.fire("..");
		Phone.expectItems("..", "a/", "b/", "c.bas", "z.bas");
		Phone.fire("..");
		Phone.expectItems("..", "e/");
		Phone.fire("..");
		Phone.awaitMenu();

		Phone.fire("Перевод в LIS");
		Phone.fire("e/");
		Phone.expectItems("..", "a/", "b/", "c.bas", "z.bas");
		Phone.command("Назад");
		Phone.awaitMenu();
	}
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void showsTheMenu() throws Exception {
		Phone.start();
		assertEquals("BAS Manager", Main.menuList.getTitle());
		assertArrayEquals(new String[] {"Перевод в LIS", "Обфускатор", "О программе", "Выход"}, Phone.items());
	}
}

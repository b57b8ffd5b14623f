import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless mode, with its file system in a temporary
 * user.home, and works its screens as a user does: FIRE on a list item, a screen's commands.
 */
final class Phone {
	/** The file system root "e/" (file:///e/). */
	static File root;

	static void start() throws Exception {
		File home = Files.createTempDirectory("basmanager").toFile();
		root = new File(home, ".microemulator/filesystem/e");
		root.mkdirs();
		System.setProperty("user.home", home.getPath());
		Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "Main"});
		awaitMenu();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; showing " + current().getTitle()
						+ (current() instanceof List ? " " + Arrays.toString(items()) : ""));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void awaitMenu() {
		waitFor("the menu", () -> Main.menuList != null && current() == Main.menuList);
	}

	static String[] items() {
		List list = (List) current();
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.getString(i);
		}
		return items;
	}

	/** Waits until the current list shows exactly these items. */
	static void expectItems(String... expected) {
		waitFor(Arrays.toString(expected), () -> current() instanceof List && Arrays.equals(expected, items()));
	}

	/** Waits for the item in the current list, selects it and presses FIRE. */
	static void fire(String item) {
		waitFor(item, () -> current() instanceof List && Arrays.asList(items()).contains(item));
		((List) current()).setSelectedIndex(Arrays.asList(items()).indexOf(item), true);
		display().keyPressed(-5);
		display().keyReleased(-5);
	}

	/** Chooses the command with this label on the current screen, as its soft key does. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		for (Object c : (Vector<?>) getCommands.invoke(screen)) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen.getTitle());
	}

	/** Waits for an alert, checks its text and dismisses it, which brings back the menu. */
	static void expectAlert(String text) {
		waitFor("an alert", () -> current() instanceof Alert);
		assertEquals(text, ((Alert) current()).getString());
		display().commandAction(Alert.DISMISS_COMMAND, current());
		awaitMenu();
	}

	/** A BAS file: the magic, the variables with their types, the code length and the code. */
	static byte[] bas(String[] names, int[] types, byte[] code) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x4D420001);
		out.writeShort(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeUTF(names[i]);
			out.writeByte(types[i]);
		}
		out.writeShort(code.length);
		out.write(code);
		return bytes.toByteArray();
	}

	/** A program line: its number, its length and the token bytes. */
	static byte[] line(int number, int... tokens) {
		byte[] line = new byte[tokens.length + 3];
		line[0] = (byte) (number >> 8);
		line[1] = (byte) number;
		line[2] = (byte) line.length;
		for (int i = 0; i < tokens.length; i++) {
			line[i + 3] = (byte) tokens[i];
		}
		return line;
	}

	static byte[] join(byte[]... parts) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			bytes.write(part, 0, part.length);
		}
		return bytes.toByteArray();
	}

	static File write(String path, byte[] data) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class LisConverterTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static String listing(String name) throws Exception {
		return new String(Files.readAllBytes(new File(Phone.root, name).toPath()), "ISO-8859-1");
	}

	private static byte[] program(byte[] code) throws Exception {
		return Phone.bas(new String[] {"A", "I", "S$", "F"}, new int[] {0, 0, 2, 1}, code);
	}

	/** Converts as a batch does, then goes back to the menu as the batch's alert would. */
	private static boolean convert(String name, byte[] file) throws Exception {
		Phone.write(name + ".bas", file);
		boolean converted = LisConverter.convert("file:///e/" + name + ".bas", "file:///e/" + name + ".lis", false);
		Main.display.setCurrent(Main.menuList);
		return converted;
	}

	@Test
	public void convertsTheChosenFile() throws Exception {
		Phone.write("prog.bas", program(Phone.join(
				Phone.line(10, 13, 253, 2, 'H', 'I', 255),
				Phone.line(20, 252, 0, 246, 248, 5, 255),
				Phone.line(30, 16, 252, 0, 55, 248, 5, 17, 250, 1, 44, 255),
				Phone.line(40, 30, 252, 1, 123, 248, 1, 31, 248, 10, 255),
				Phone.line(50, 14, 5, 'h', 'e', 'l', 'l', 'o'),
				Phone.line(60, 252, 2, 246, 253, 1, 'X', 60, 82, 57, 252, 3, 58, 255),
				Phone.line(70, 252, 3, 246, 254, 0x0B, 0x71, 0xB0, 0x00, 255))));
		Phone.fire("Перевод в LIS");
		Phone.fire("e/");
		Phone.fire("prog.bas");
		Phone.expectAlert("Файл успешно декомпилирован");
		assertEquals("10 PRINT \"HI\"\n20 A=5\n30 IF A>5 THEN 300\n40 FOR I=1 TO 10\n50 REM hello\n"
				+ "60 S$=\"X\"+STR$(F)\n70 F=1.5\n", listing("prog.lis"));
	}

	@Test
	public void writesFloatsAsMobileBasicLists() throws Exception {
		int[][] floats = {{1500000, 0}, {1000000, 2}, {2500000, -1}, {1250000, -3}, {1234567, 6},
				{1500000, 9}, {1000000, -7}, {-2750000, 0}, {0, 0}};
		byte[][] lines = new byte[floats.length][];
		for (int i = 0; i < floats.length; i++) {
			int w = floats[i][0] << 7 | floats[i][1] & 0x7F;
			lines[i] = Phone.line(i + 1, 13, 254, w >>> 24, w >> 16, w >> 8, w, 255);
		}
		convert("floats", program(Phone.join(lines)));
		assertEquals("1 PRINT 1.5\n2 PRINT 100.0\n3 PRINT 0.25\n4 PRINT 0.00125\n5 PRINT 1234567\n"
				+ "6 PRINT 1.500000E+9\n7 PRINT 1.000000E-7\n8 PRINT -2.75\n9 PRINT 0.0\n", listing("floats.lis"));
	}

	@Test
	public void spacesTokensByTheirMarksAndKeepsTextBytes() throws Exception {
		convert("spacing", program(Phone.join(
				Phone.line(10, 16, 69, 252, 0, 17, 10, 248, 10, 255),
				Phone.line(20, 125, 124, 249, 200, 59, 62, 252, 0, 59, 251, 0xFF, 0xFE, 0x79, 0x60, 255),
				Phone.line(30, 33, 255),
				Phone.line(40, 48, 3, '1', ',', '2'),
				Phone.line(50, 13, 253, 2, 0xCF, 0xF0, 255))));
		assertEquals("10 IF NOT A THEN GOTO 10\n20 PRINT #200,-A,-100000\n30 NEXT \n40 DATA 1,2\n"
				+ "50 PRINT \"\u00CF\u00F0\"\n", listing("spacing.lis"));
	}

	@Test
	public void refusesDamagedAndForeignFiles() throws Exception {
		byte[] whole = Phone.bas(new String[0], new int[0], Phone.line(10, 3, 255));
		byte[] truncated = new byte[whole.length - 2];
		System.arraycopy(whole, 0, truncated, 0, truncated.length);
		assertFalse(convert("truncated", truncated));
		byte[] longLine = Phone.line(10, 3, 255);
		longLine[2] = 9;
		assertFalse(convert("longline", program(longLine)));
		assertFalse(convert("longtoken", program(Phone.join(Phone.line(10, 253, 6, 'A'), Phone.line(20, 3, 255)))));
		assertFalse(convert("text", "10 PRINT \"HI\"\n".getBytes("US-ASCII")));

		LisConverter.convert("file:///e/longline.bas", "file:///e/longline.lis", true);
		Phone.expectAlert("Возникла ошибка: файл повреждён");
	}
}

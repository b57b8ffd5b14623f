import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ObfuscatorTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void obfuscatesTheChosenFile() throws Exception {
		byte[] code = Phone.join(Phone.line(10, 13, 253, 2, 'H', 'I', 255), Phone.line(20, 252, 0, 246, 248, 5, 255));
		int[] types = {0, 1, 0, 1, 0, 1, 0, 2};
		Phone.write("prog.bas", Phone.bas(new String[] {"A", "B", "C", "D", "E", "F", "G", "S$"}, types, code));
		Phone.fire("Обфускатор");
		Phone.fire("e/");
		Phone.fire("prog.bas");
		Phone.expectAlert("Файл успешно обфусцирован");

		DataInputStream in = new DataInputStream(new FileInputStream(new File(Phone.root, "prog_obf.bas")));
		assertEquals(0x4D420001, in.readInt());
		assertEquals(types.length, in.readUnsignedShort());
		for (int type : types) {
			assertTrue(in.readUTF().matches(" {1,5}"));
			assertEquals(type, in.readByte());
		}
		assertEquals(code.length + 7, in.readUnsignedShort());
		byte[] copied = new byte[code.length];
		in.readFully(copied);
		assertArrayEquals(code, copied);
		in.close();
	}

	@Test
	public void refusesAFileThatIsNotBas() throws Exception {
		Phone.write("text.bas", "10 PRINT \"HI\"\n".getBytes("US-ASCII"));
		Phone.fire("Обфускатор");
		Phone.fire("e/");
		Phone.fire("text.bas");
		Phone.expectAlert("Открытый файл не является BAS-файлом");
	}
}

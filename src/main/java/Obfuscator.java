import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class Obfuscator
implements CommandListener {
    public Obfuscator() {
    }

    public static boolean obfuscateFile(String fromFile, String toFile, boolean verbose) {
        if (fromFile.equalsIgnoreCase(toFile)) {
            Main.display.setCurrent(Main.menuList);
            return false;
        }
        else {
            FileConnection fc = null;
            FileConnection result = null;
            DataInputStream in = null;
            DataOutputStream out = null;
            // 0 marks a failed run
            int status = -1;
            try {
                Form f = new Form("Обфусцируем...");
                Main.display.setCurrent(f);
                f.deleteAll();
                f.append("Запуск процесса...\n");
                fc = (FileConnection) Connector.open(fromFile);
                result = (FileConnection) Connector.open(toFile);
                if (!result.exists()) {
                    result.create();
                }
                f.append("Каналы открыты\n");
                in = fc.openDataInputStream();
                out = result.openDataOutputStream();
                if (in.readInt() != 0x4D420001) {
                    status = 0;
                    System.out.println("It ain't BAS-file");
                    Alert errorAlert = new Alert("Обфускация", "Открытый файл не является BAS-файлом", null, AlertType.ERROR);
                    if (verbose) {
                        Main.showAlert(errorAlert);
                    }
                }
                else {
                    f.append("Файл открыт\n");
                    out.writeInt(0x4D420001);
                    int varbl_count = in.readUnsignedShort();
                    out.writeShort(varbl_count);
                    Random r = new Random();
                    for (int i = 0; i < varbl_count; i++) {
                        String cur_varbl = in.readUTF();
                        cur_varbl = null;
                        int j = r.nextInt(5) + 1;
                        cur_varbl = "";
                        for (int k = 0; k < j; k++) {
                            cur_varbl = cur_varbl + " ";
                        }
                        out.writeUTF(cur_varbl);
                        out.writeByte(in.readByte());
                    }
                    f.append("Переменные обфусцированы\nОбфускация файла...\n");
                    int bytecode = in.readUnsignedShort();
                    out.writeShort(bytecode + 7);
                    for (int t = 0; t < bytecode; t++) {
                        out.writeByte(in.readByte());
                    }
                    out.writeShort(0xFFFF);
                    out.writeByte(7);
                    out.writeByte(14);
                    out.writeByte(32);
                    f.append("Файл обфусцирован\n");
                    f.append("Каналы закрыты\n");
                    Alert doneAlert = new Alert("Обфускация", "Файл успешно обфусцирован", null, AlertType.CONFIRMATION);
                    if (verbose) {
                        Main.showAlert(doneAlert);
                    }
                }
            } catch (Exception e) {
                status = 0;
                Alert errorAlert = new Alert("Обфускация", "Возникла ошибка: " + e.getMessage(), null, AlertType.ERROR);
                if (verbose) {
                    Main.showAlert(errorAlert);
                }
            } finally {
                try {
                    closeAll(in, fc, out, result);
                } catch (Exception e) {
                    Alert errorAlert = new Alert("Обфускация", "Возникла ошибка: " + e.getMessage(), null, AlertType.ERROR);
                    if (verbose) {
                        Main.showAlert(errorAlert);
                    }
                    return false;
                }
            }
            return status != 0;
        }
    }

    /**
     * Закрывает потоки и файлы, какие успели открыть
     */
    static void closeAll(InputStream in, FileConnection fc, OutputStream out, FileConnection result) throws IOException {
        if (in != null) {
            in.close();
        }
        if (fc != null) {
            fc.close();
        }
        if (out != null) {
            out.flush();
            out.close();
        }
        if (result != null) {
            result.close();
        }
    }

    public final void commandAction(Command c, Displayable d) {
    }
}

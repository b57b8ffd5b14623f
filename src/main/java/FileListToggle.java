import javax.microedition.lcdui.List;

final class FileListToggle
        implements Runnable {
    private final List fileList;
    private final MultiFileChooser owner;

    FileListToggle(MultiFileChooser filechooser, List list) {
        owner = filechooser;
        fileList = list;
    }

    @Override
    public final void run() {
        if (owner.currentPath.equals("/") && MultiFileChooser.getSelectedName(owner).equals("..")) {
            MultiFileChooser.cancelFromOwner(owner);
            return;
        }
        if (!MultiFileChooser.getSelectedName(owner).endsWith("/") && !MultiFileChooser.getSelectedName(owner).equals("..")) {
            boolean flag = false;
            for (int i = 0; i < MultiFileChooser.getSelectedPaths(owner).size(); i++) {
                if (!MultiFileChooser.getSelectedPaths(owner).elementAt(i).equals(new StringBuffer().append("file:///").append(owner.currentPath).append(MultiFileChooser.getSelectedName(owner)).toString())) {
                    continue;
                }
				MultiFileChooser.getSelectedPaths(owner).removeElementAt(i);
                flag = true;
                fileList.set(fileList.getSelectedIndex(), fileList.getString(fileList.getSelectedIndex()), MultiFileChooser.getUncheckedIcon(owner));
                break;
            }
            if (!flag) {
				MultiFileChooser.getSelectedPaths(owner).addElement(new StringBuffer().append("file:///").append(owner.currentPath).append(MultiFileChooser.getSelectedName(owner)).toString());
                fileList.set(fileList.getSelectedIndex(), fileList.getString(fileList.getSelectedIndex()), MultiFileChooser.getCheckedIcon(owner));
            }
            return;
        }
        MultiFileChooser.navigate(owner, MultiFileChooser.getSelectedName(owner));
    }


}

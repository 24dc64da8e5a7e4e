package video;

import java.io.File;
import java.util.Locale;

/**
 * One video file. The title is the file name without its extension and the folder name is the
 * name of the folder holding it; both follow the path.
 */
public class VideoItem {
    private String path;
    private String title;
    private String folderName;
    private long size;
    private boolean selected = false;
    private boolean longPressed = false;

    public VideoItem(String path, long size) {
        setPath(path);
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        title = dot > 0 ? name.substring(0, dot) : name;
        folderName = file.getParentFile() != null ? file.getParentFile().getName() : "";
    }

    public String getTitle() {
        return title;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * The size as text, for example "12.4 MB".
     */
    public String getSize() {
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    /**
     * The size in bytes, which the size sort orders by.
     */
    public long getSizeInBytes() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    public void setLongPressed(boolean longPressed) {
        this.longPressed = longPressed;
    }
}

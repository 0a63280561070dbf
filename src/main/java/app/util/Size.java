/*
 * Holds a mutable width and height whose equals, hashCode and toString all read both fields, so
 * changing a size used as a hash key changes its hash.
 */
package app.util;

/**
 * 尺寸
 */
public class Size {
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int h) {
        height = h;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setWidth(int w) {
        width = w;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof Size) {
            Size other = (Size) obj;
            return (width == other.width && height == other.height);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Width is rotated 16 bits before the XOR so swapped sizes differ: 1x2 hashes to 65538 and
        // 2x1 to 131073.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}

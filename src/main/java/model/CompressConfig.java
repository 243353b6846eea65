/*
 * An immutable value object holding the settings for compressing a bitmap into a file: target
 * width and height, output format and quality, and the folder and file name to write. The
 * constructor stores every value as given and checks none of them, so callers must supply valid
 * sizes, quality and paths.
 */
package model;

import android.graphics.Bitmap;

public class CompressConfig {
     //压缩宽高
    private int width;

    private int height;

     //压缩格式
    private Bitmap.CompressFormat format;

    //压缩质量
    private int quality;

    //保存的文件夹路径
    private String directory;

    //文件名
    private String fileName;

    public CompressConfig(int width, int height, Bitmap.CompressFormat format, int quality, String directory, String fileName) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
        this.directory = directory;
        this.fileName = fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }
}

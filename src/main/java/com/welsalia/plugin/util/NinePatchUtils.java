/*
 * Turns a raw nine-patch PNG, whose 1-pixel marker border is still present, into a Drawable that
 * stretches. decodeNinePatch decodes the stream and asks buildNinePatchChunk to scan the border
 * for black pixels and assemble a binary chunk. It then crops the border away and attaches the
 * chunk to the bitmap by reflection, and toDrawable later reads the padding back out of that chunk
 * through readPaddingRect. Every multi-byte value in the chunk is a little-endian four-byte
 * integer.
 */
package com.welsalia.plugin.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * NinePatch工具类
 * 处理NinePatch图片的加载和处理
 * 支持普通Drawable转换为NinePatchDrawable
 */
public class NinePatchUtils {

    /**
     * 将Bitmap转换为Drawable
     * 如果有NinePatch chunk则创建NinePatchDrawable，否则创建BitmapDrawable
     */
    public static Drawable toDrawable(Resources res, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else if (null == bitmap.getNinePatchChunk()) {
            return new BitmapDrawable(bitmap);// 普通BitmapDrawable
        } else {
            Rect padding = new Rect();
            // The padding comes from bytes 12 to 27 of the chunk, which writePadding filled while
            // the chunk was built.
            readPaddingRect(bitmap.getNinePatchChunk(), padding);
            return new NinePatchDrawable(res, bitmap, bitmap.getNinePatchChunk(), padding, null);
        }
    }

    /**
     * 从输入流解码Drawable
     */
    public static Drawable decodeDrawable(Resources res, InputStream inp) {
        // Any failure inside decodeNinePatch yields null, which toDrawable passes straight back.
        return toDrawable(res, decodeNinePatch(inp));
    }

    /**
     * 解码NinePatch图片
     * 识别并处理NinePatch格式的图片
     */
    public static Bitmap decodeNinePatch(InputStream inp) {
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(inp);

            // 读取NinePatch数据
            byte[] chunk = buildNinePatchChunk(bitmap);

            // Whatever isNinePatchChunk rejects is returned as decoded, with its border still
            // included.
            if (!NinePatch.isNinePatchChunk(chunk)) {
                return bitmap;// 不是NinePatch格式
            } else {
                // 裁剪1px边框
                Bitmap ninePatchBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
                bitmap.recycle();

                // 修改mNinePatchChunk参数
                Field mNinePatchChunk = ninePatchBitmap.getClass().getDeclaredField("mNinePatchChunk");
                mNinePatchChunk.setAccessible(true);
                mNinePatchChunk.set(ninePatchBitmap, chunk);

                return ninePatchBitmap;// 返回NinePatch Bitmap
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 读取padding rect
     */
    public static void readPaddingRect(byte[] chunk, Rect padding) {
        // Offsets 12, 16, 20 and 24 hold the left, right, top and bottom padding, the same slots
        // writePadding fills.
        padding.left = readIntLE(chunk, 12);
        padding.right = readIntLE(chunk, 16);
        padding.top = readIntLE(chunk, 20);
        padding.bottom = readIntLE(chunk, 24);
    }

    /**
     * 构建NinePatch chunk
     * 分析bitmap边缘的黑色像素来确定拉伸和填充区域
     */
    public static byte[] buildNinePatchChunk(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int yDivs = 0, xDivs = 0, yPads = 0, xPads = 0;

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Header - Skip
        for (int i = 0; i < 32; i++) {
            bout.write(0);
        }

        int prev = 0;

        // 分析顶部边缘 - X divisions
        int[] pixels = new int[width - 2];
        // Reads the top row without its two corner pixels, so index 0 is the pixel at x = 1.
        bitmap.getPixels(pixels, 0, width, 1, 0, width - 2, 1);
        boolean start = (pixels[0] == 0xFF000000);
        boolean end = (pixels[pixels.length-1] == 0xFF000000);
        // A nine-patch marks its stretch areas with black on the top row or the left column.
        boolean marked = false;

        prev = 0;
        // Every change of pixel value, starting from 0, records a boundary. For example, an inner
        // row of 10 with black at 3 to 6 writes 3 and 7, giving xDivs = 2 and xRegions = 3.
        for (int x = 0; x < pixels.length; x++) {
            marked |= pixels[x] == 0xFF000000;
            if (prev != pixels[x]) {
                xDivs++;
                writeInt(bout, x);
                prev = pixels[x];
            }
        }
        // A run that reaches the last pixel never changes back, so its closing boundary is written
        // as the row length. For example, black at 7 to 9 writes 7 and then 10.
        if (end) {
            xDivs++;
            writeInt(bout, pixels.length);
        }
        int xRegions = xDivs + 1;
        // A run touching an edge leaves no region on that side, so the count drops by one for each
        // such edge. Black at 7 to 9 gives 2 + 1 - 1 = 2 regions.
        xRegions -= start ? 1 : 0;
        xRegions -= end ? 1 : 0;

        // 分析左侧边缘 - Y divisions
        pixels = new int[height - 2];
        // Reads the left column with stride 1, so the array holds the height-2 pixels below the
        // top corner.
        bitmap.getPixels(pixels, 0, 1, 0, 1, 1, height - 2);
        start = (pixels[0] == 0xFF000000);
        end = (pixels[pixels.length-1] == 0xFF000000);

        prev = 0;
        for (int y = 0; y < pixels.length; y++) {
            marked |= pixels[y] == 0xFF000000;
            if (prev != pixels[y]) {
                yDivs++;
                writeInt(bout, y);
                prev = pixels[y];
            }
        }
        if (end) {
            yDivs++;
            writeInt(bout, pixels.length);
        }
        int yRegions = yDivs + 1;
        yRegions -= start ? 1 : 0;
        yRegions -= end ? 1 : 0;

        // The check runs after both scans, so a mark on either edge is enough. With no mark at
        // all, the partly written stream is discarded.
        if (!marked) {
            return null;// 无标记: 普通图片
        }

        // 颜色数组
        int colors = xRegions * yRegions;
        // Writes one entry per grid region, each with the value 1. For example, 3 x regions and 2
        // y regions give 6 entries.
        for (int i = 0; i < colors; i++) {
            writeInt(bout, 0x00000001);
        }

        // 返回数组
        byte[] withHeaderChunk = bout.toByteArray();
        // Byte 0 is set to 1 and bytes 1 to 3 take the counts. Each count is cast to a byte, so
        // only its low 8 bits are kept.
        withHeaderChunk[0] = 0x01;
        withHeaderChunk[1] = (byte) xDivs;
        withHeaderChunk[2] = (byte) yDivs;
        withHeaderChunk[3] = (byte) colors;
        // Padding is written last, into the finished array, because it needs the bottom row and
        // right column, which the division scans did not read.
        writePadding(bitmap, withHeaderChunk);
        return withHeaderChunk;
    }

    /**
     * 处理内容padding
     */
    private static void writePadding(Bitmap bitmap, byte[] withHeaderChunk) {
        // Left padding is the index of the first black pixel in the bottom row after its corner.
        // If the row has no black pixel, the header's zero stays.
        int[] pixels = new int[bitmap.getWidth() - 2];
        bitmap.getPixels(pixels, 0, pixels.length, 1, bitmap.getHeight() - 1, pixels.length, 1);
        for (int i = 0; i < pixels.length; i++) {
            if (0xFF000000 == pixels[i]) {
                putIntLE(withHeaderChunk, 12, i);
                break;
            }
        }
        for (int i = pixels.length - 1; i >= 0; i--) {
            if (0xFF000000 == pixels[i]) {
                // For example, with an inner width of 10 and the last black pixel at 7, this
                // stores 10 - 7 - 1 = 2.
                putIntLE(withHeaderChunk, 16, pixels.length - i - 1);
                break;
            }
        }
        pixels = new int[bitmap.getHeight() - 2];
        // Top and bottom padding come from height-2 pixels of the right column, read starting at
        // its top pixel. They use the same first-black and last-black rule as the bottom row.
        bitmap.getPixels(pixels, 0, 1, bitmap.getWidth() - 1, 0, 1, pixels.length);
        for (int i = 0; i < pixels.length; i++) {
            if (0xFF000000 == pixels[i]) {
                putIntLE(withHeaderChunk, 20, i);
                break;
            }
        }
        for (int i = pixels.length - 1; i >= 0; i--) {
            if (0xFF000000 == pixels[i]) {
                putIntLE(withHeaderChunk, 24, pixels.length - i - 1);
                break;
            }
        }
    }

    /**
     * 写入4字节(小端)
     */
    private static void writeInt(OutputStream out, int v) {
        try {
            // Writes the low byte first, the same order putIntLE uses, so the division values and
            // the padding share one byte order.
            out.write((v >> 0) & 0xFF);
            out.write((v >> 8) & 0xFF);
            out.write((v >> 16) & 0xFF);
            out.write((v >> 24) & 0xFF);
        } catch (Exception e) {
        }
    }

    /**
     * byte[]设置4字节(小端)
     */
    private static void putIntLE(byte[] chunk, int offset, int value) {
        // The value is stored low byte first.
        chunk[offset + 0] = (byte) (value >> 0);
        chunk[offset + 1] = (byte) (value >> 8);
        chunk[offset + 2] = (byte) (value >> 16);
        chunk[offset + 3] = (byte) (value >> 24);
    }

    /**
     * byte[]读取4字节(小端)
     */
    private static int readIntLE(byte[] chunk, int offset) {
        // Only the top byte is left unmasked, so its sign carries into the result and a stored -1
        // reads back as -1. For example, bytes 02 00 00 00 read as 2.
        return (chunk[offset + 0] & 0xFF) | (chunk[offset + 1] & 0xFF) << 8 | (chunk[offset + 2] & 0xFF) << 16 | chunk[offset + 3] << 24;
    }
}

/*
 * Crops, squares and pads single-channel 8-bit luminance (Y) images stored as row-major byte
 * arrays. It also extracts Y bytes from NV21 preview frames and from strided plane data described
 * by rowStride and pixelStride, as in YUV_420_888. All methods are static and keep no state. Every
 * array-returning method allocates a new array, except that a null rect or an oversized source
 * makes it return the input array itself. getLittleCenterRect computes a centred rectangle of the
 * kind the crop methods take. Offsets are row * stride + column, so any rectangle must lie inside
 * its source or System.arraycopy throws.
 */
package com.priberio.decode.decode.image;

import android.graphics.Rect;

import com.priberio.decode.configuration.Constants;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 图片处理类，用于照片的裁剪和拼接
 */
public class YUVDealWith {
    private static final String TAG = "YUVDealWith";

    /**
     * 得到Y轴的数据,用于处理相机的onPreviewFrame（byte[] data, Camera camera）中得到的data
     * data视频采集到的图像数据，根据宽和高，得到Y轴的原始数据
     *
     * @param img    预览返回的图片byte[]
     * @param width  宽
     * @param height 高
     */
    public static byte[] getNV21YAisle(byte[] img, int width, int height) {
        // NV21 stores the full-resolution Y plane first, width*height bytes, followed by
        // interleaved V/U samples, so copying the leading width*height bytes yields the luma
        // image; img must hold at least that many bytes.
        byte[] ylum = new byte[width * height];
        System.arraycopy(img, 0, ylum, 0, ylum.length);
        return ylum;
    }

    /**
     * 裁剪图片Y通道图片，参数依次为，原始图片，图片宽度，图片高度，期望得到的图片
     *
     * @param data int width,int height 注意，图像的width、height和裁剪区域的矩形宽度高度
     * @param rect 裁剪区域矩形，在原始图片中的区域
     * @return 返回裁剪下来的Y轴图片数据
     */
    public static byte[] cutOutYAisle(byte[] data, int width, int height, Rect rect) {
        // A null rect means no cropping, and the caller gets back the same array rather than a
        // copy.
        if (rect == null) {
            return data;
        }

        //rect在图像中的区域的宽度和高度
        int rWidth = rect.width();
        int rHeight = rect.height();
        byte[] tempData = new byte[rWidth * rHeight];

        //rect在图像中的起始位置索引值
        int startY = rect.top;
        int startX = rect.left;
        // Source rows are width bytes apart, so the crop starts at row top, column left; e.g.
        // width 640 and rect (100,50)-(300,150) gives offset 50*640+100 = 32100 and copies 100
        // rows of 200 bytes.
        int offsetData = startY * width + startX;

        //原始数据偏移索引位置
        for (int i = 0; i < rHeight; i++) {
            // Each pass copies one rWidth-byte row into the packed result, then jumps a full
            // source row; only data.length bounds the copies, so the rect must lie inside the
            // image.
            System.arraycopy(data, offsetData, tempData, i * rWidth, rWidth);
            offsetData += width;
        }
        return tempData;
    }

    /**
     * 裁剪图片Y通道图片
     *
     * @param size 原始图像每行的宽度
     * @param data 原始图像数据
     * @param rect 裁剪区域矩形，在原始图片中的区域
     * @return 返回裁剪下来的Y轴图片数据
     */
    public static byte[] cutOutYAisle(byte[] data, int size, Rect rect) {
        if (rect == null) {
            return data;
        }

        //rect在图像中的区域的宽度和高度
        int rWidth = rect.width();
        int rHeight = rect.height();
        byte[] tempData = new byte[rWidth * rHeight];

        //rect在图像中的起始位置索引值
        int startY = rect.top;
        int startX = rect.left;
        // size is the distance in bytes between row starts and may be larger than the rect's right
        // edge; otherwise this matches the width/height overload.
        int offsetData = startY * size + startX;

        //原始数据
        for (int i = 0; i < rHeight; i++) {
            System.arraycopy(data, offsetData, tempData, i * rWidth, rWidth);
            offsetData += size;
        }
        return tempData;
    }


    /**
     * 生成一个正方形的图片，边长为图片的最短边
     *
     * @param data
     * @param width
     * @param height
     * @return 取最短边作为边长，生成正方形的图片
     */
    public static byte[] cutOutYAisleAccordingMin(byte[] data, int width, int height) {
        //取最小的边作为正方形边长
        byte[] tempData;
        // For landscape input (width > height) the result is the left height*height square;
        // otherwise it is the top width*width square. Example: 640x480 yields 480x480 taken from
        // columns 0-479 of rows 0-479.
        if (width > height) {
            tempData = new byte[height * height];
            int length = 0;
            //原始数据
            for (int i = 0; i < height; i++) {
                System.arraycopy(data, length, tempData, i * height, height);
                // Source rows stay width bytes apart in both branches, because width is the
                // input's row length.
                length += width;
            }
        } else {
            tempData = new byte[width * width];
            int length = 0;
            //原始数据
            for (int i = 0; i < width; i++) {
                System.arraycopy(data, length, tempData, i * width, width);
                length += width;
            }
        }
        return tempData;
    }

    /**
     * 补全Y通通道图片，注意实现策略
     *
     * @param data       裁剪完成的有效图像，即有效区域图片
     * @param src_width  图形有效区域的宽度
     * @param src_height 图形有效区域的高度
     * @param rect       目标图像输出区域，期望通过ImageView显示的red
     * @return 有效区域在真是图片的位置
     */
    public static byte[] complementGraphYAisle(byte[] data, int src_width, int src_height, Rect rect) {
        if (rect == null) {
            return data;
        }

        int ddHeight = rect.height();
        int ddWidth = rect.width();

        //如果源图像的高度或宽度大于目标区域，直接返回原图
        if (src_height > ddHeight || src_width > ddWidth) {
            // A source that does not fit the target in either dimension is returned unchanged
            // rather than cropped.
            return data;
        } else {
            // The source is centred by matching centre points; e.g. a 40x20 source in a 100x80
            // rect starts at row 40-10 = 30 and column 50-20 = 30, index 30*100+30 = 3030.
            int ddCenterY = ddHeight / 2;
            int ddCenterX = ddWidth / 2;

            int srcCenterY = src_height / 2;
            int srcCenterX = src_width / 2;

            int ddStartOffsetX = ddCenterX - srcCenterX;

            // Bytes outside the pasted area keep Java's default of 0, which is a black border in a
            // luma image.
            byte[] temp = new byte[ddWidth * ddHeight];

            int tmpIndex = (ddCenterY - srcCenterY) * ddWidth + ddStartOffsetX;

            int dataStartOffset = 0;
            //填充原始图像数据
            for (int i = 0; i < src_height; i++) {
                // Source rows are packed at src_width bytes each, while destination rows are
                // ddWidth bytes apart.
                System.arraycopy(data, dataStartOffset, temp, tmpIndex, src_width);
                dataStartOffset += src_width;
                tmpIndex += ddWidth;
            }

            return temp;
        }
    }

    /**
     * 补全Y通通道图片，注意实现策略
     *
     * @param data       裁剪完成的有效图像，即有效区域图片
     * @param src_width  图形有效区域的宽度
     * @param src_height 图形有效区域的高度
     * @return 有效区域在真是图片的位置
     */
    private static byte[] getBytes(byte[] data, int src_width, int src_height) {
        // Centre-crops the source to a square whose side is the shorter dimension, then pastes
        // that square onto a white canvas of Constants.previewdesWidth squared bytes.
        int mMax = 0;
        if (src_width < src_height) {
            mMax = src_width;
        } else {
            mMax = src_height;
        }
        //源图片的数据
        int ddCenterX = src_width / 2;
        int ddCenterY = src_height / 2;

        //源图像需要裁剪后的数据
        int srcCenterX = mMax / 2;
        int srcCenterY = mMax / 2;
        int srcStartX = ddCenterX - srcCenterX;
        int srcStartY = ddCenterY - srcCenterY;

        byte[] c_data = new byte[mMax * mMax];

        // Example: a 640x480 source gives mMax 480, srcStartX 320-240 = 80 and srcStartY 0, so the
        // crop takes columns 80-559 of every row.
        int offSetSrc = srcStartY * src_width + srcStartX;
        for (int i = 0; i < mMax; i++) {
            System.arraycopy(data, offSetSrc, c_data, i * mMax, mMax);
            offSetSrc += src_width;
        }


        //根据中心点位置，将有效图片贴到目标图片中， ddCenterX       ddCenterY
        byte[] tempData = new byte[Constants.previewdesWidth * Constants.previewdesWidth];

        //填充将裁剪后的图片填充到目标图中
        //初始化白色
        for (int i = 0; i < tempData.length; i++) {
            // 0xff is full luminance, so canvas pixels the square does not cover appear white
            // rather than the default black.
            tempData[i] = (byte) 0xff;
        }

        int startX = Constants.previewdesWidth / 2 - srcCenterX;      //开始的x中心点
        int startY = Constants.previewdesHeight / 2 - srcCenterY;     //开始的Y中心点
        int endX   = Constants.previewdesWidth / 2  + srcCenterX;     //结束的x中心点
        int endY   = Constants.previewdesHeight / 2 + srcCenterY;     //结束的Y中心点

        int tmpIndex   = startY * Constants.previewdesHeight + startX;    //开始的节点索引
        int endtmpIndex = endY * Constants.previewdesHeight - endX; //结束节点索引

        int srcIndex = 0;
        // A canvas row receives the next square row only when its start index lies between
        // tmpIndex and endtmpIndex; srcIndex advances by mMax per copied row, so the square's rows
        // are used in order.
        for (int i = 0; i < Constants.previewdesHeight; i++) {
            int start = i * Constants.previewdesHeight + startX;
            if (endtmpIndex >= start && start >= tmpIndex) {
                System.arraycopy(c_data, srcIndex, tempData, start, mMax);
                srcIndex += mMax;
            }
        }


        return tempData;
    }

    /**
     * 补全Y通通道图片，注意实现策略
     *
     * @param data       裁剪完成的有效图像，即有效区域图片
     * @param src_width  图形有效区域的宽度
     * @param src_height 图形有效区域的高度
     * @param dds_Width  目标图像输出区域，期望通过ImageView显示的red
     * @param dds_Height 目标图像输出区域，期望通过ImageView显示的red
     * @return 有效区域在真是图片的位置
     */
    public static byte[] complementGraphYAisle(byte[] data, int src_width, int src_height, int dds_Width, int dds_Height) {
        // Unlike the Rect overload this performs no size check: the source must fit inside
        // dds_Width x dds_Height, otherwise the start index or a row end falls outside temp and
        // arraycopy throws.
        int ddCenterX = dds_Width / 2;
        int ddCenterY = dds_Height / 2;

        int srcCenterY = src_height / 2;
        int srcCenterX = src_width / 2;

        int ddStartOffsetX = ddCenterX - srcCenterX;

        byte[] temp = new byte[dds_Width * dds_Height];

        // Odd sizes round down on both sides, e.g. a 5-wide source in a 10-wide target starts at
        // column 5-2 = 3 and covers columns 3-7.
        int tmpIndex = (ddCenterY - srcCenterY) * dds_Width + ddStartOffsetX;

        int dataStartOffset = 0;
        //填充原始图像数据
        for (int i = 0; i < src_height; i++) {
            System.arraycopy(data, dataStartOffset, temp, tmpIndex, src_width);
            dataStartOffset += src_width;
            tmpIndex += dds_Width;
        }
        return temp;
    }

    /**
     * 获取小图片矩形裁剪区域
     *
     * @param max_Width  大图像的宽度
     * @param max_Height 对图像高度
     * @param min_Height 小图像矩形高度
     * @param min_Width  小图像矩形宽度
     * @return 返回的矩形区域
     */
    public static Rect getLittleCenterRect(int max_Width, int max_Height, int min_Width, int min_Height) {
        //根据iamgeview参数得到计算出图像显示区域（即有效区域）
        //如果矩形大于图像高度，则直接返回全部区域

        if (max_Height < min_Height || max_Width < min_Width) {
            // If the small rect exceeds the big one in either dimension, a rect of the small size
            // anchored at (0,0) is returned instead of a centred one.
            return new Rect(0, 0, min_Width, min_Height);
        } else {
            int dst_centerX = max_Width / 2;
            int dst_centerY = max_Height / 2;

            //图像有效区域中心点
            int temp_centerY = min_Height / 2;
            int temp_centerX = min_Width / 2;

            //有效图像绘制在目标图片中，x偏移量
            int mOffsetX = dst_centerX - temp_centerX;
            int mOffsetY = dst_centerY - temp_centerY;

            // Example: a 200x100 rect in a 640x480 image gets offsets 320-100 = 220 and 240-50 =
            // 190, giving Rect(220,190,420,290).
            return new Rect(mOffsetX, mOffsetY, min_Width + mOffsetX, min_Height + mOffsetY);
        }
    }

    /**
     * 过滤字节通道,此方法只过虑Y通道，其他数据舍去
     * @param region 过滤区域
     * @param rowStride 宽度
     * @param pixelStride 像素步长
     * @param image 图片
     */
    public static byte[] filterYUV420_888YAisle(Rect region, int rowStride, int pixelStride, ByteBuffer image) {
        int srcWidth   = region.width();
        int srcHeight  = region.height();
        // region is given in pixels; startPoint turns its top-left into a byte position using
        // rowStride bytes per row and pixelStride bytes per pixel.
        int startPoint = region.top * rowStride + region.left * pixelStride;

        byte srcData[] = new byte[srcWidth * srcHeight];
        byte rowData[] = new byte[rowStride];

        ((Buffer) image).position(startPoint);
        int offset = 0;

        for (int i = 0; i < srcHeight; ++i) {
            int readWidth;
            // With pixelStride 1 the row's pixels are contiguous and are read straight into the
            // result.
            if (pixelStride == 1) {
                image.get(srcData, offset, srcWidth);
                readWidth = srcWidth;
                offset += srcWidth;
            } else {
                // Otherwise only the span from the first to the last wanted pixel is read,
                // (w-1)*ps+1 bytes; e.g. 4 pixels at stride 2 read 7 bytes and keep indexes 0, 2,
                // 4 and 6.
                readWidth = (srcWidth - 1) * pixelStride + 1;
                image.get(rowData, 0, readWidth);

                for (int x = 0; x < srcWidth; ++x) {
                    srcData[offset++] = rowData[x * pixelStride];
                }
            }
            // The position then moves ahead by rowStride - readWidth to the next row's first
            // pixel. This skip is left out after the last row because a plane's final row may end
            // right after its last pixel, and Buffer.position throws if set past the limit.
            if (i < srcHeight - 1) {
                ((Buffer) image).position(image.position() + rowStride - readWidth);
            }
        }
        // The buffer is left positioned after the last pixel read, so a caller reading image again
        // must reset its position.
        return srcData;
    }

    /**
     * 过滤字节通道
     * @param region 矩形区域
     * @param rowStride 宽度
     * @param pixelStride 每一行占用字节数
     * @param image 数据源
     */
    public static byte[] filterYUV420_888YAisle(Rect region, int rowStride, int pixelStride, byte[] image) {
        //截取rect数据
        int area = region.width() * region.height();
        int w = region.width();
        int h = region.height();
        // The start uses the same byte arithmetic as the ByteBuffer overload; each row then copies
        // w contiguous bytes and steps rowStride bytes to the next row.
        int position = region.top * rowStride + pixelStride * region.left;
        byte[] tempData = new byte[area];
        for (int i = 0; i < h; i++) {
            System.arraycopy(image, position, tempData, i * w, w);
            position += rowStride;
        }
        return tempData;
    }
}

/*
 * Converts NV21 camera frames into ARGB_8888 bitmaps. On API 18 and up it uses the RenderScript
 * YUV-to-RGB intrinsic; otherwise it encodes the frame to JPEG with YuvImage and decodes it back.
 * The constructor builds the intrinsic and fixed-size input and output allocations. A failure
 * there or during a conversion switches the object to the JPEG path for good and destroys the
 * context. release destroys the context only while the RenderScript path is still active.
 */
package com.sydelio.sydelio.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRGB;
import android.support.v8.renderscript.Type;

import java.io.ByteArrayOutputStream;

/**
 * Class for converting YUV420Sp or NV21 camera images to Bitmaps.
 */
public class YuvToRgbConverter
{
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    /**
     * Once set to true it never goes back to false.
     */
    private boolean fallback = false;

    public YuvToRgbConverter(Context context, int width, int height)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            try
            {
                renderScript = RenderScript.create(context);
                yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.RGBA_8888(renderScript));
                final Type.Builder yuvTypeBuilder = new Type.Builder(renderScript,
                                                                      Element.createPixel(renderScript, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
                yuvTypeBuilder.setX(width);
                yuvTypeBuilder.setY(height);
                yuvTypeBuilder.setMipmaps(false);
                yuvTypeBuilder.setYuvFormat(ImageFormat.NV21);
                inputAllocation = Allocation.createTyped(renderScript, yuvTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                final Type.Builder rgbTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
                rgbTypeBuilder.setX(width);
                rgbTypeBuilder.setY(height);
                rgbTypeBuilder.setMipmaps(false);
                outputAllocation = Allocation.createTyped(renderScript, rgbTypeBuilder.create(), 0);
                // The input is bound once here; toBitmap only refills it with new frame bytes.
                yuvToRgbScript.setInput(inputAllocation);
            } catch (Exception ex)
            {
                ex.printStackTrace();
                fallback = true;
                if (renderScript != null)
                    renderScript.destroy();
            }
        }
        else
        {
            fallback = true;
            renderScript = null;
        }
    }

    /**
     * The allocations keep the constructor's size, so width and height are expected to match it,
     * and yuv must hold a full NV21 frame.
     */
    public Bitmap toBitmap(byte[] yuv, int width, int height)
    {
        Bitmap bitmap = null;
        if (!fallback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            try
            {
                inputAllocation.copyFrom(yuv);
                yuvToRgbScript.forEach(outputAllocation);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                outputAllocation.copyTo(bitmap);
            } catch (Exception ex)
            {
                ex.printStackTrace();
                fallback = true;
                if (renderScript != null)
                    renderScript.destroy();
            }
        }
        // This is checked after the try block, so a failure inside it still yields a bitmap of the
        // same frame from the JPEG path in this call.
        if (fallback)
        {
            YuvImage yuvImage = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
            Rect rect = new Rect(0, 0, width, height);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 90 is lossy, so the JPEG path's pixels can differ slightly from the
            // intrinsic's output.
            yuvImage.compressToJpeg(rect, 90, stream);
            byte[] streamData = stream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(streamData, 0, streamData.length);
        }
        return bitmap;
    }

    public void release()
    {
        // When fallback is set, the context was already destroyed at the failure or was never
        // created, so it is not destroyed a second time.
        if (renderScript != null && !fallback)
            renderScript.destroy();
        renderScript = null;
    }
}

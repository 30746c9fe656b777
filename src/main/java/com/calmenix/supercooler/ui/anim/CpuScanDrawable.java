/*
 * Draws a scan effect: a light band moves up the scan area over a fixed phone mask and CPU icon,
 * with an oval centred on the band. initParams must run first to load the sizes and images and
 * place the fixed layers. Each setProgress call moves the band, sets the shared alpha and the
 * oval's size and image, then asks for a redraw, which draw renders from those fields.
 */
package com.calmenix.supercooler.ui.anim;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calmenix.supercooler.R;
import com.calmenix.supercooler.utils.Logger;

/**
 * 扫描效果
 */
public class CpuScanDrawable extends Drawable {
    private int scanWidth;
    private int scanHeight;
    private int lightHeight;
    private int lightWidth;

    private int ovalWidth;
    private int ovalHeight;

    private int phoneWidth;
    private int phoneHeight;
    private int cpuImageSize;

    private int lightCenterY;
    private int centerX;
    private int centerY;
    private float progress = 0f;
    /**
     * Stays 0 until the first setProgress, so before that call only the mask and CPU show.
     */
    private int lightAlpha = 0;

    private Drawable lightDrawable;
    private Drawable phoneMaskDrawable;
    private Drawable cpuDrawable;
    private Drawable ovalTopDrawable;
    private Drawable ovalBottomDrawable;

    private Rect ovalBounds;
    /**
     * True while the band centre is above the vertical middle; selects the top oval image.
     */
    private boolean inTopHalf = false;

    /**
     * Paints the light, phone mask, CPU and then the oval, so each later layer covers the earlier
     * ones.
     */
    private void drawLayers(Canvas canvas) {
        // draw light
        lightDrawable.setBounds(centerX - lightWidth / 2, lightCenterY - lightHeight / 2,
                centerX + lightWidth / 2, lightCenterY + lightHeight / 2);
        lightDrawable.setAlpha(lightAlpha);
        lightDrawable.draw(canvas);
        phoneMaskDrawable.draw(canvas);
        cpuDrawable.draw(canvas);
        if (!inTopHalf) {
            ovalBottomDrawable.setAlpha(lightAlpha);
            ovalBottomDrawable.setBounds(ovalBounds);
            ovalBottomDrawable.draw(canvas);
        } else {
            ovalTopDrawable.setAlpha(lightAlpha);
            ovalTopDrawable.setBounds(ovalBounds);
            ovalTopDrawable.draw(canvas);
        }
    }

    /**
     * Progress 0 puts the band centre at the bottom edge and progress 1 at the top. With
     * scanHeight 400, a progress of 0.25 gives 300.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // calculate light position
        lightCenterY = (int) (scanHeight - this.progress * scanHeight);
        // Fully lit between the two edge zones below, and dark once past the top.
        lightAlpha = lightCenterY > 0 ? 0xff : 0;

        // bottom is visible
        if (lightCenterY >= scanHeight - lightHeight) {
            // Bottom fade, with scanHeight 400 and lightHeight 100: a centre below 350 is dark,
            // and alpha rises as the centre moves up from 350 to 300. At 325, h is 25 and alpha is
            // (1 - 25 / 50) * 255 = 127.
            int h = lightCenterY - (scanHeight - lightHeight);
            // invisible part height >= light radius
            if (lightCenterY > scanHeight - lightHeight / 2) {
                lightAlpha = 0;
            } else {
                lightAlpha = (int) ((1 - h * 1.f / (lightHeight / 2)) * 0xff);
            }
        }
        // top is visible
        if (lightCenterY > 0 && lightCenterY < lightHeight) {
            // Top fade, mirrored: a centre above 50 is dark, and alpha falls as the centre moves
            // up from 100 to 50. At 75, h is 25 and alpha is 127.
            int h = lightCenterY - lightHeight / 2;
            // invisible part height >= light radius
            if (lightCenterY < lightHeight / 2) {
                lightAlpha = 0;
            } else {
                lightAlpha = (int) ((h * 1.f / (lightHeight / 2)) * 0xff);
            }
        }
        // calculate oval height, bounds
        float ovalScale;
        // Oval height grows with distance from the middle. A centre at 400 gives scale 1 and 300
        // gives 0.5. In the top half, 100 gives 1 - 100 / 200 = 0.5.
        if (lightCenterY >= scanHeight / 2) {
            inTopHalf = false;
            ovalScale = (lightCenterY - scanHeight / 2) * 1.f / (scanHeight / 2);
        } else {
            inTopHalf = true;
            ovalScale = 1 - lightCenterY * 1.f / (scanHeight / 2);
        }
        // Near the middle the scale approaches 0, so it is held at 0.1.
        final float minHeightScale = 0.1f;
        if (ovalScale < minHeightScale) {
            ovalScale = minHeightScale;
        }
        int curOvalHeight = (int) (ovalHeight * ovalScale);
        int left = centerX - ovalWidth / 2;
        int top = lightCenterY - curOvalHeight / 2;
        int right = centerX + ovalWidth / 2;
        int bottom = lightCenterY + curOvalHeight / 2;
        ovalBounds = new Rect(left, top, right, bottom);
        invalidateSelf();
    }

    /**
     * Centres the mask and CPU in a scanWidth by scanHeight area and sets the drawable's bounds to
     * that area, so the layer coordinates are relative to it.
     */
    public void initParams(Context context) {
        Resources res = context.getResources();
        // 扫描标部份高宽度
        scanWidth = res.getDimensionPixelSize(R.dimen.cpu_scan_drawable_width);
        scanHeight = res.getDimensionPixelSize(R.dimen.cpu_scan_drawable_height);
        // 手机遮罩部份宽高度
        phoneWidth = res.getDimensionPixelSize(R.dimen.cpu_scan_phone_width);
        phoneHeight = res.getDimensionPixelSize(R.dimen.cpu_scan_phone_height);
        // 椭圆部份宽高度
        ovalWidth = res.getDimensionPixelSize(R.dimen.cpu_scan_oval_width);
        ovalHeight = res.getDimensionPixelSize(R.dimen.cpu_scan_oval_height);
        // 光亮部份宽高度
        lightWidth = res.getDimensionPixelSize(R.dimen.cpu_scan_light_width);
        lightHeight = res.getDimensionPixelSize(R.dimen.cpu_scan_light_height);
        // 内部的图片大小
        cpuImageSize = res.getDimensionPixelSize(R.dimen.center_cpu_image_size);
        centerX = scanWidth / 2;
        centerY = scanHeight / 2;
        lightDrawable = res.getDrawable(R.drawable.bg_scan_light);
        phoneMaskDrawable = res.getDrawable(R.drawable.ic_phone_mask);
        cpuDrawable = res.getDrawable(R.drawable.ic_cpu);
        ovalBottomDrawable = res.getDrawable(R.drawable.ic_scan_out_oval_bottom);
        ovalTopDrawable = res.getDrawable(R.drawable.ic_scan_out_oval_top);
        // layout layers
        phoneMaskDrawable.setBounds(centerX - phoneWidth / 2, centerY - phoneHeight / 2,
                centerX + phoneWidth / 2, centerY + phoneHeight / 2);
        cpuDrawable.setBounds(centerX - cpuImageSize / 2, centerY - cpuImageSize / 2,
                centerX + cpuImageSize / 2, centerY + cpuImageSize / 2);
        // calculate Oval bounds
        Logger.d("CpuScanningDrawable", "initParam: " + scanWidth + scanHeight + centerX + centerY);
        // Starts the band half its height above the bottom with a full-height oval; none of it
        // shows until setProgress sets lightAlpha.
        lightCenterY = scanHeight - lightHeight / 2;
        ovalBounds = new Rect(centerX - ovalWidth / 2, lightCenterY - ovalHeight / 2,
                centerX + ovalWidth / 2, lightCenterY + ovalHeight / 2);
        setBounds(0, 0, scanWidth, scanHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        drawLayers(canvas);
    }

    /**
     * Ignored; the layer alpha comes only from setProgress.
     */
    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}

// Stand-in for the Baidu map SDK, which no registry serves: only the members the app calls.
// A plain view: it shows where the map is centred and draws each marker with its title around that centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class MapView extends View {

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.markers.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 240, 224));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(Locale.US, "%.4f, %.4f  zoom %.0f", mMap.center.latitude, mMap.center.longitude,
                mMap.zoom), 12, mPaint.getTextSize() + 12, mPaint);
        // Markers go on a flat grid around the centre, at pixelsPerDegree = 256 × 2^(zoom − 8),
        // which is 4096 at zoom 12. This stub draws no map tiles, unlike the Baidu SDK, which
        // renders the map itself.
        double pixelsPerDegree = 256 * Math.pow(2, mMap.zoom - 8);
        for (MarkerOptions marker : mMap.markers) {
            float x = (float) (cx + (marker.position.longitude - mMap.center.longitude) * pixelsPerDegree);
            float y = (float) (cy - (marker.position.latitude - mMap.center.latitude) * pixelsPerDegree);
            if (marker.icon != null) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.icon.resourceId);
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            }
            if (marker.title != null) {
                canvas.drawText(marker.title, x + 8, y + mPaint.getTextSize(), mPaint);
            }
        }
    }
}

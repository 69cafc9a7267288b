/*
 * Lets the user pick one image from the device's external media store. onCreate loads every image
 * path, newest first, into mPhotos, which backs both the grid adapter and the click handler. A tap
 * either returns that path or, when the caller set "crop", launches CropImage with a square ratio
 * and a new temporary output file. In that case it returns that file's path once the crop reports
 * RESULT_OK. Either result is a one-element PhotoModel list under "photos".
 */
package com.belnemex.hnzyydx.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.common.utils.FilePathManager;
import com.belnemex.hnzyydx.common.utils.FileUtils;
import com.belnemex.hnzyydx.photoselector.crop.CropImage;
import com.belnemex.hnzyydx.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片: 设备上的照片排成网格, 点击选中一张("single"); 有"crop"时先经过CropImage
 * 裁剪为outputX*outputY. 返回"photos": PhotoModel的列表.
 */
public class PhotoSelectorActivity extends Activity {

    /**
     * Request code for CropImage, checked in onActivityResult.
     */
    private static final int REQUEST_CROP = 1;

    /**
     * Filled once in onCreate; its order fixes both the grid positions and what a click picks.
     */
    private final List<String> mPhotos = new ArrayList<String>();
    /**
     * Output file of the crop in progress, kept between launching CropImage and receiving its
     * result.
     */
    private String mCropPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselector);
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the file path column is requested, newest first by DATE_ADDED; a null cursor leaves
        // the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPhotos.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.gv_photos_ar);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public Object getItem(int position) {
                return mPhotos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(PhotoSelectorActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.photo_item_size)));
                }
                ImageLoader.getInstance().displayImage("file://" + mPhotos.get(position), image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(mPhotos.get(position));
            }
        });
    }

    private void pick(String path) {
        if (getIntent().getBooleanExtra("crop", false)) {
            // Each cropping pick gets a new path in the temporary directory.
            mCropPath = FileUtils.generateRandomFile(FilePathManager.getTempDirectory(), ".jpg");
            Intent intent = new Intent(this, CropImage.class);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            // Fixed at 1:1, so CropImage cuts the largest centred square.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("output", Uri.fromFile(new File(mCropPath)));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
            // The caller's output size is forwarded, 300 by 300 when it gave none.
            intent.putExtra("outputX", getIntent().getIntExtra("outputX", 300));
            intent.putExtra("outputY", getIntent().getIntExtra("outputY", 300));
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            finishWith(path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed crop leaves the selector open so another photo can be picked.
        if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            finishWith(mCropPath);
        }
    }

    private void finishWith(String path) {
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        photos.add(new PhotoModel(path));
        Intent data = new Intent();
        // The cast picks the Serializable overload of putExtra for the list.
        data.putExtra("photos", (Serializable) photos);
        setResult(RESULT_OK, data);
        finish();
    }
}

/*
 * Runs detection on a still image instead of the camera. The load button is wired to a
 * LoadClickListener, and a successful result with request code 1 decodes the chosen image into
 * loadedBitmap and shows it. The start button is wired to a DebugClickListener. The DebugHandler
 * created in onCreate is what getHandler hands to ScanHost callers, and it is quit in onDestroy.
 * showDetectionResult displays the scan result's log text.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.model.Sydelio;

/**
 * Debug activity that runs detection on an image loaded from a file.
 */
public class DebugActivity extends PurchaseActivity implements ScanHost {

  DebugHandler worker;
  private String imagePath;
  Bitmap loadedBitmap;
  private ImageView imageView;
  private TextView resultView;
  
  /**
   * Reads the MediaStore DATA column for the URI. When the query yields no cursor, the URI's own
   * path is used, and a null URI gives null.
   */
  public String getPathFromUri(Uri uri) {
    String result = null;
    if (uri != null) {
      String[] projection = { MediaStore.Images.Media.DATA };
      Cursor cursor = this.managedQuery(uri, projection, null, null, null);
      if (cursor!=null) {
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        result = cursor.getString(column_index);
      } else {
        result = uri.getPath();
      }
    }
    return result;
  }
  
  /**
   * Display detection result.
   */
  public void showDetectionResult(Sydelio sydelio) {
    // Only the log text of the scan result is shown, not the shape.
    resultView.setText(sydelio.getData().getLog());
  }
  
  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public int getPreviewFormat() {
    // A fixed format of 0, independent of any camera.
    return 0;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Only a successful pick with request code 1 is handled; the image is decoded from the
    // resolved file path as ARGB_8888.
    if (resultCode == RESULT_OK) {
      if (requestCode == 1) {
        Uri uri = intent.getData();
        imagePath = getPathFromUri(uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        loadedBitmap = BitmapFactory.decodeFile(imagePath, opts);
        imageView.setImageBitmap(loadedBitmap);
      }
    }
  }
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_debug);
    worker = new DebugHandler(this);
    imageView = (ImageView)findViewById(R.id.imageView);
    resultView = (TextView)findViewById(R.id.textView);
    Button loadButton = (Button)findViewById(R.id.loadButton);
    loadButton.setOnClickListener(new LoadClickListener(this));
    Button startButton = (Button)findViewById(R.id.startButton);
    startButton.setOnClickListener(new DebugClickListener(this));
  }

  @Override
  protected void onDestroy() {
    // The worker is quit before the activity itself is torn down.
    worker.quit();
    super.onDestroy();
  }
  
  
  @Override
  public Handler getHandler() {
    return worker;
  }

  
  @Override
  public Context getAppContext() {
    return super.getApplication();
  }
  
}

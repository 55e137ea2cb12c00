/*
 * Runs the live camera scan screen. It opens a CameraManager on the preview surface, creates a
 * CamHandler for it, and reacts to the handler's calls through the ScanHost methods. A detected
 * contour appears as a short-lived overlay that resetPendingDetection clears after 500 ms. A
 * capture freezes the frame, draws the full shape with its connecting lines, releases the camera
 * and starts a LoadBitmapTask; onRecognitionDone then opens ViewSydelioActivity. While resultShown
 * is set, onResume and surfaceCreated do not restart the preview, and Back restarts scanning
 * instead of leaving.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Display;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.camera.CameraManager;
import com.sydelio.sydelio.camera.ScaleFactor;
import com.sydelio.sydelio.hashing.ScanResult;
import com.sydelio.sydelio.hashing.geometry.DepthPoint;
import com.sydelio.sydelio.hashing.geometry.Point2;
import com.sydelio.sydelio.model.Sydelio;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The scanning activity that recognizes Meshtags in the camera preview.
 */
public class CamActivity extends NavigationBaseActivity implements SurfaceHolder.Callback, ScanHost {
  /**
   * Created only in startPreview after the camera opens, and quit and cleared by releaseResources;
   * null outside that span, and getHandler passes that null on.
   */
  private CamHandler decoder;
  /**
   * Replaced by a fresh instance on each restartScanning; releaseResources closes it but keeps the
   * reference.
   */
  CameraManager cameraManager;
  
  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed; decides whether restartScanning starts
   * the preview at once or waits for the surface callback.
   */
  private boolean surfaceReady;
  /**
   * Main-thread handler for the delayed continue prompt; restartScanning and onRecognitionDone
   * drop everything posted to it.
   */
  private Handler handler = new Handler();
  
  TextView statusView;

  /**
   * Set on capture and cleared on Back or successful recognition; while true, onResume and
   * surfaceCreated do not start scanning.
   */
  public boolean resultShown;
  
  /**
   * Display size in pixels, read once in onCreate; every overlay bitmap is allocated at this size.
   */
  int screenWidth, screenHeight;
  private int crosshairSize;

  /**
   * Uptime in milliseconds of the last contour overlay, checked by resetPendingDetection against a
   * 500 ms limit.
   */
  private long lastDetectTime;
  private boolean detectionPending;
  
  /**
   * Stop scanning and free all resources.
   */
  private void releaseResources() {
    // The decoder is quit before the camera is closed, so frame handling stops first.
    if (decoder != null) {
      decoder.quit();
      decoder = null;
    }
    if (cameraManager != null) {
      cameraManager.close();
    }
    // When the surface is not ready, restartScanning registered this activity as a surface
    // callback; it is removed here, and the next restart adds it again.
    if (!surfaceReady) {
      SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surfaceview);
      SurfaceHolder surfaceHolder = surfaceView.getHolder();
      surfaceHolder.removeCallback(this);
    }
    System.gc();
  }

  /**
   * Initialize everything to start scanning again.
   */
  private void restartScanning() {
    // Clearing the reference lets startPreview build a decoder for the new camera manager;
    // quitting a decoder happens in releaseResources.
    decoder = null;
    hideFillView();
    hideContinueView();
    // Cancels a continue prompt still pending from an earlier capture so it cannot appear over the
    // restarted preview.
    handler.removeCallbacksAndMessages(null);
    statusView.clearAnimation();
		statusView.setVisibility(View.INVISIBLE);
    cameraManager = new CameraManager(getApplication());
    PreferenceManager.getDefaultSharedPreferences(this);
    SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surfaceview);
    SurfaceHolder surfaceHolder = surfaceView.getHolder();
    // If the surface already exists no creation callback will come, so the preview starts now;
    // otherwise surfaceCreated starts it later.
    if (surfaceReady) startPreview(surfaceHolder);
    else surfaceHolder.addCallback(this);
  }
  
  private void hideFillView() {
    ImageView fillView = (ImageView)findViewById(R.id.fillView);
    fillView.setImageBitmap(null);
    fillView.setVisibility(View.INVISIBLE);
  }
  
  private void hideContinueView() {
    ImageView resetView = (ImageView)findViewById(R.id.continueView);
    resetView.setImageBitmap(null);
    resetView.setVisibility(View.INVISIBLE);
  }
  
  /**
   * The ContinuePromptRunnable runs 1500 ms after a capture unless restartScanning or
   * onRecognitionDone cancels it first.
   */
  private void scheduleDelayedReset() {
    Runnable r = new ContinuePromptRunnable(this);
    handler.postDelayed(r, 1500);
  }
  
  
  private void showContinueView(Bitmap bitmap) {
    ImageView continueView = (ImageView)findViewById(R.id.continueView);
    continueView.setImageBitmap(bitmap);
    continueView.setVisibility(View.VISIBLE);
  }

  
  /**
   * Render the Sydelio shape onto the bitmap. Always draw the contour points,
   * but only draw the connecting lines if the flag is set.
   * 
   * @param scaleFactor Scaling factor to adjust sizes according to preview image size.
   * @param showSelection If true, also draw the lines between point pairs; otherwise just draw the contour.
   */
  private void renderSydelio(Bitmap bitmap, ScanResult scanResult, ScaleFactor scaleFactor, boolean showSelection) {
    // Contour points are in preview-image coordinates and are multiplied by the scale factor to
    // land on the screen-sized bitmap; the returned point objects themselves are changed.
    ArrayList<DepthPoint> points = scanResult.getContour();
    for (Point2 point : points) {
      point.x *= scaleFactor.scaleX;
      point.y *= scaleFactor.scaleY;
    }
    ArrayList<Pair<Point2, Point2>> lines = scanResult.getExtras();
    // Sizes derive from the scaled radius. For example, 70 gives thickness 10, inner line width 3,
    // spotWidth 6 and spotSize 26.
    int thickness = scanResult.getScaledRadius() / 7;
    int innerLineWidth = thickness / 3;
    Canvas canvas = new Canvas(bitmap);

    // Each line is drawn twice, a wide purple stroke and then a narrow orange one on top; swapping
    // the order would hide the orange core.
    if (showSelection) {
      Paint linePaint = new Paint();
      linePaint.setStrokeCap(Cap.ROUND);
      linePaint.setStyle(Style.FILL);
      linePaint.setColor(getResources().getColor(R.color.purple_main));
      linePaint.setStrokeWidth(thickness);
      Paint innerLinePaint = new Paint();
      innerLinePaint.setStrokeCap(Cap.ROUND);
      innerLinePaint.setColor(getResources().getColor(android.R.color.holo_orange_light));
      innerLinePaint.setStrokeWidth(innerLineWidth);
      for (Pair<Point2, Point2> pair : lines) {
        Point2 start = pair.first, end = pair.second;
        canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);
        canvas.drawLine(start.x, start.y, end.x, end.y, innerLinePaint);
      }
    }
    
    /* Draw all contour points. */
    Paint contourPointPaint = new Paint();
    contourPointPaint.setStyle(Style.FILL);
    contourPointPaint.setColor(getResources().getColor(android.R.color.holo_orange_light));
    
    // A spot is a filled circle of radius thickness plus a ring of width spotWidth centred on its
    // edge, so the bitmap spans 2*thickness plus spotWidth. With thickness 10 the ring runs from 7
    // to 13 pixels from the centre, exactly reaching half of the 26-pixel square.
    int spotWidth = thickness * 2 / 3;
    int spotSize = thickness * 2 + spotWidth;
    Point2 spotOrigin = new Point2(spotSize / 2, spotSize / 2);
    
    Paint circlePaint = new Paint();
    circlePaint.setStyle(Style.STROKE);
    circlePaint.setStrokeWidth(spotWidth);
    circlePaint.setColor(getResources().getColor(R.color.purple_main));
    
    // Both spot bitmaps are built once per call and stamped at every point, rather than drawing
    // two circles per point.
    Bitmap colorSpot = Bitmap.createBitmap(spotSize + 1, spotSize + 1, Bitmap.Config.ARGB_8888);
    Canvas colorSpotCanvas = new Canvas(colorSpot);
    colorSpotCanvas.drawCircle(spotSize / 2, spotSize / 2, thickness, contourPointPaint);
    colorSpotCanvas.drawCircle(spotSize / 2, spotSize / 2, thickness, circlePaint);
    
    Bitmap graySpot = Bitmap.createBitmap(spotSize + 1, spotSize + 1, Bitmap.Config.ARGB_8888);
    Canvas graySpotCanvas = new Canvas(graySpot);
    // The shared paints are recoloured only after the coloured spot is finished, so this order
    // must stay.
    contourPointPaint.setColor(getResources().getColor(R.color.straight_display_gray));
    graySpotCanvas.drawCircle(spotSize / 2, spotSize / 2, thickness, contourPointPaint);
    circlePaint.setColor(getResources().getColor(R.color.straight_display_dark_gray));
    graySpotCanvas.drawCircle(spotSize / 2, spotSize / 2, thickness, circlePaint);
    
    Paint paint = new Paint();
    // Spots are drawn after the lines so they cover the line ends. Offsetting by spotOrigin
    // centres each spot on its point. Depth 2 gets the gray spot and every other depth the
    // coloured one.
    for (DepthPoint point : points) {
      if (point.getDepth() == 2) {
        canvas.drawBitmap(graySpot, point.x - spotOrigin.x, point.y - spotOrigin.y, paint);
      }
      else {
        canvas.drawBitmap(colorSpot, point.x - spotOrigin.x, point.y - spotOrigin.y, paint);
      }
    }
    
  }
  

  /**
   * Initializes the CameraManager.
   */
  private void startPreview(SurfaceHolder surfaceHolder) {
    // Opening errors are only printed, which leaves the decoder null and scanning stopped until
    // the next restart.
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // An open camera is left alone, so calls from both restartScanning and surfaceCreated open it
    // only once.
    if (!cameraManager.isOpen()) {
      try {
        cameraManager.open(surfaceHolder);

        if (decoder == null) {
          decoder = new CamHandler(this, cameraManager);
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  
  /**
   * Show the overlay used for highlighting the Sydelio ring.
   */
  private void showFillView(Bitmap bitmap) {
    ImageView fillView = (ImageView)findViewById(R.id.fillView);
    fillView.setImageBitmap(bitmap);
    fillView.setVisibility(View.VISIBLE);
  }
  
  /**
   * Show the ring shape over the captured frame.
   * @param frame The preview frame.
   */
  private void handleResult(Sydelio sydelio, Bitmap frame) {
    // The prompt is scheduled first. The frozen frame then goes under a fill overlay that, unlike
    // the detection overlay, includes the connecting lines.
    scheduleDelayedReset();
    ScanResult scanResult = sydelio.getData();
    Bitmap resultFill = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
    renderSydelio(resultFill, scanResult, cameraManager.getScaleFactor(), true);
    showContinueView(frame);
    showFillView(resultFill);
  }

  
  /**
   * Show the view with the given link.
   */
  private void showLinkView(String link) {
    // Called from onResume whenever a shared item exists; the cancel button gets a listener bound
    // to this link view.
    final View view = findViewById(R.id.linkView);
    final ImageButton cancel = (ImageButton)findViewById(R.id.cancelLinkImageButton);
    TextView textView = (TextView)findViewById(R.id.linkTextView);
    textView.setText(link);
    view.setVisibility(View.VISIBLE);
    cancel.setOnClickListener(new CamHideViewClickListener(this, view));
  }
  
  
  /**
   * Run the one-time startup task.
   */
  private void renderPreviewMask() {
    PreviewMaskRenderer renderer = new PreviewMaskRenderer(this);
    renderer.run();
  }
  
  
  private void setupCrosshair() {
    ImageView crosshair = (ImageView)findViewById(R.id.crosshairView);
    crosshair.setOnClickListener(new FocusClickListener(this));
    Bitmap reticleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hexagon_shadow_scaled);
    // The reticle fills a screen-wide square centred vertically, with black bars above and below.
    // On a 1080 by 1920 display, top is 420 and the reticle covers rows 420 to 1500. The bars
    // cover 0 to 420 and 1500 to 1920, and the arms are 270 long with stroke width 7, crossing at
    // 540, 960.
    int top = screenHeight / 2 - screenWidth / 2;
    Bitmap drawing = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(drawing);
    Paint basicPaint = new Paint();
    Rect reticleBitmapRect = new Rect(0, top, screenWidth, top + screenWidth);
    Rect topRect = new Rect(0, 0, screenWidth, top);
    Rect bottomRect = new Rect(0, top + screenWidth, screenWidth, screenHeight);
    basicPaint.setColor(Color.BLACK);
    canvas.drawRect(topRect, basicPaint);
    canvas.drawRect(bottomRect, basicPaint);
    canvas.drawBitmap(reticleBitmap, new Rect(0, 0, reticleBitmap.getWidth(), reticleBitmap.getHeight()), reticleBitmapRect, basicPaint);
    // The source bitmap can be recycled because its pixels have already been drawn into the
    // overlay bitmap.
    reticleBitmap.recycle();
    basicPaint.setStyle(Paint.Style.STROKE);
    basicPaint.setStrokeWidth(screenWidth / 150);
    basicPaint.setStrokeCap(Paint.Cap.ROUND);
    basicPaint.setShadowLayer(4.0f, 0, 0, Color.BLACK);
    // crosshairSize is the full arm length; each line reaches half of it to either side of the
    // screen centre.
    crosshairSize = screenWidth / 4;
    canvas.drawLine(screenWidth / 2 - crosshairSize / 2, screenHeight / 2, screenWidth / 2 + crosshairSize / 2, screenHeight / 2, basicPaint);
    canvas.drawLine(screenWidth / 2, screenHeight / 2 - crosshairSize / 2, screenWidth / 2, screenHeight / 2 + crosshairSize / 2, basicPaint);
    crosshair.setImageBitmap(drawing);
    crosshair.setAlpha(0.25f);
  }
  
  
  /*
   * A contour was found, so show it over the preview.
   */
  public void onSydelioDetected(Sydelio sydelio) {
    ScanResult result = sydelio.getData();
    // Only frames with a found contour update the overlay. It is drawn without lines and stamped
    // with the current uptime so resetPendingDetection can clear it later.
    if (result.getContourFound()) {
      Bitmap tempFill = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
      renderSydelio(tempFill, result, cameraManager.getScaleFactor(), false);
      detectionPending = true;
      lastDetectTime = SystemClock.uptimeMillis();
      showFillView(tempFill);
    }
  }
  
  
  /*
   * A Sydelio was captured. Fill screen with captured frame.
   */
  public void onSydelioCaptured(Sydelio sydelio, Bitmap frame) {
    // Set first so onResume and surfaceCreated will not restart the preview while the result is
    // shown.
    resultShown = true;
    getSydelioApplication().setCurrentSydelio(sydelio);
    handleResult(sydelio, frame);
    
    /* Vibrate. */
    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preferences_vibrate", true)) {
      ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(50);
    }
    
    // Vibration above defaults to on when the preference is unset. The camera and decoder are
    // released only after the load task has been started.
    new LoadBitmapTask(this, sydelio).execute();
    releaseResources();
  }


  public void onRecognitionDone(boolean success) {
    // A failed recognition leaves the captured result on screen. Success clears the result state
    // and the pending prompt before leaving.
    if (success) {
      resultShown = false;
      handler.removeCallbacksAndMessages(null);
      statusView.clearAnimation();
		  statusView.setVisibility(View.GONE);
		  
  		/* Show view sydelio activity. */
  		Intent act = new Intent(this, ViewSydelioActivity.class);
  		act.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		// With a shared item the viewer is started for request code 337, and onActivityResult
  		// finishes this activity on RESULT_OK. Otherwise it is started plainly with the scanned
  		// extra.
  		if (hasSharedItem()) {
  		  startActivityForResult(act, 337);
  		} else {
  		  act.putExtra("scanned", true);
  		  startActivity(act);
  		}
  	}
  }
  

  public CamHandler getDecoder() {
    return decoder;
  }

  
  @Override
  public Context getContext() {
    return this;
  }

  
  @Override
  public int getPreviewFormat() {
    return cameraManager.getPreviewFormat();
  }

  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == 337) {
      if (resultCode == RESULT_OK) this.finish();
    }
  }
  
  
  
  /*** LIFECYCLE METHODS ***/

  @Override
  public void onBackPressed() {
    // While a result is shown, Back discards it and resumes scanning instead of leaving the
    // activity.
    if (resultShown) {
      resultShown = false;
      restartScanning();
    } else super.onBackPressed();
  }
  
  @Override
  protected void onCreate(Bundle icicle) {
    super.initNavigation(icicle, true);
    setContentView(R.layout.activity_cam);

    // The help screen opens in intro mode until the learned_intro preference becomes true.
    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("learned_intro", false)) {
      Intent act = new Intent(this, HelpActivity.class);
      act.putExtra("intro", true);
      startActivity(act);
    }

    Display display = this.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    // Before HONEYCOMB_MR2 only the deprecated getWidth and getHeight exist; later versions fill a
    // Point through getSize.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
      screenWidth = display.getWidth();
      screenHeight = display.getHeight();
    } else {
      display.getSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
    }
    
    ImageView continueView = (ImageView)findViewById(R.id.continueView);
    continueView.setOnClickListener(new ContinueClickListener(this));
    statusView = (TextView)findViewById(R.id.statusTextView);
    
    // Must follow the size lookup, since the crosshair bitmap and its geometry depend on
    // screenWidth and screenHeight.
    setupCrosshair();
    
    renderPreviewMask();
    
    // With false as the last argument, defaults are written only if they have not been applied
    // before.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    surfaceReady = false;
  }

  
  @Override
  public void onPause() {
    super.onPause();
    releaseResources();
  }
  
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return true;
  }
  
  
  @Override
  protected void onResume() {
    super.onResume();
    if (hasSharedItem()) {
      showLinkView(getSharedItem().getText());
    } else {
      findViewById(R.id.linkView).setVisibility(View.GONE);
    }
    // After a capture the camera stays released and the result stays up until Back clears
    // resultShown.
    if (!resultShown) restartScanning();
  }
  
  
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    if (!surfaceReady) {
      surfaceReady = true;
      // Only the first creation after a destroy starts the preview, and only while no result is
      // displayed.
      if (!resultShown) startPreview(holder);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
  }
  
  @Override
  public Handler getHandler() {
    // Returns the decoder, which is null whenever the camera is not running.
    return getDecoder();
  }

  @Override
  public Context getAppContext() {
    return super.getApplication();
  }


  @Override
  public int currentNavIndex() {
    return 0;
  }
  
  
  public void resetPendingDetection() {
    // Hides the detection overlay only once it is over 500 ms old, so a contour seen once lingers
    // briefly. With lastDetectTime 1000, a call at 1400 keeps it and a call at 1501 hides it.
    if (detectionPending && (SystemClock.uptimeMillis() - lastDetectTime > 500)) {
      detectionPending = false;
      hideFillView();
    }
  }
  
}

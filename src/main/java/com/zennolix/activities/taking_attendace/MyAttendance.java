/*
 * Runs a location-gated attendance screen. It dims the attendance controls and waits for the
 * presenter to hand over a reference location through onLocationReceived. It then listens for GPS
 * fixes and unlocks the submit button once a fix is both accurate enough and close enough to that
 * reference, or shows the outside-area message when a timeout passes first. After unlocking, a tap
 * offers Punch-IN or Punch-OUT, stores the choice in status and launches the camera; the returned
 * photo is downsampled, stamped with the time, saved and handed to PostingService. Upload progress
 * and the uploaded media URL come back as a local broadcast, and the URL plus status go to the
 * presenter, while areaMatched, the reference location, both thresholds, status and the pending
 * photo path survive recreation through the saved instance state.
 */
package com.zennolix.activities.taking_attendace;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.zennolix.activities.BaseActivity;
import com.zennolix.customViews.MyTextView;
import com.zennolix.ho.R;
import com.zennolix.networkOperations.PostingService;

import app.uiscale.FontManager;
import camera.BitmapUtils;
import storage.StoragePaths;
import app.util.AnimationEndAdapter;
import app.util.ChartStyler;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.ViewUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Passed to MyAttendancePresenter in onCreate as its LocationAttendanceView, so the overridden
 * interface methods are the points where the presenter can reach the screen.
 */
public class MyAttendance extends BaseActivity implements LocationAttendanceView {

    private MyTextView submitButton;
    private MyTextView dateView;
    private MyTextView locationStatusView;
    private PieChart pieChart;
    private ProgressBar locationProgressBar;
    private MyAttendancePresenter presenter;
    private ImageView userPhotoView;
    private UploadingResult uploadingReceiver;
    /**
     * Reference point for the match test: set only from onLocationReceived or the saved state, and
     * every GPS fix is measured against it with distanceTo.
     */
    private Location currentLocation;
    private File imageFile;
    /**
     * Set only by showLocationError; when true, onBackPressed reports RESULT_OK to the caller.
     */
    private boolean attendanceMarked;
    private PopupMenu popupMenu;
    LocationManager locationManager;
    ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can unregister the listener if the activity ends before a match, a timeout
     * or a provider shutdown removes it.
     */
    private AttendanceLocationListener locationListener;
    /**
     * Posted on submitButton and held so the provider-disabled path and onDestroy can cancel it
     * through that same view.
     */
    private Runnable locationTimeoutRunnable;


    private CoordinatorLayout rootLayout;
    private LinearLayout loadingLayout;
    private LinearLayout graphLayout;
    private LinearLayout userInfoLayout;
    /**
     * Configured in onCreate and passed to requestLocationUpdates so a fine, low-power provider is
     * chosen with no altitude, speed, bearing or cost requirement.
     */
    Criteria criteria = new Criteria();
    private MyTextView nameView;
    /**
     * Latched true by the first fix that passes both thresholds; after recreation a saved true
     * makes onCreate skip the whole location check.
     */
    private boolean areaMatched = false;
    /**
     * Accuracy and distance are in metres, the units of Location.getAccuracy and distanceTo; the
     * timeout is in milliseconds, one minute. setLocationRadius can replace the first two, and
     * only those two are saved across recreation.
     */
    private int accuracyThreshold = 25, distanceThreshold = 30, locationTimeout = 60 * 1000;
    // 1 = Punch-IN, 2 = Punch-OUT
    private int status = 1;

    /**
     * Pattern gives full weekday, two-digit day, short month and four-digit year, fixed to English
     * so the names don't follow the device locale.
     */
    private void updateDate() {
        dateView.setText(new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.ENGLISH).format(System.currentTimeMillis()));
    }

    /**
     * Returns silently without fine-location permission, so callers go through
     * checkLocationAndFetch, which asks first. Otherwise it registers for updates at most once a
     * second with no minimum distance on the calling thread's looper, and starts a timer; a
     * qualifying fix or the timeout, whichever comes first, decides what the screen shows.
     */
    private void fetchLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        final AttendanceLocationListener listener = new AttendanceLocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                if (location == null)
                    return;

                Log.e("Accuracy", location.getAccuracy() + ", :" + location.distanceTo(currentLocation));

                // Both tests are strict: with the default thresholds a fix of 18 m accuracy lying
                // 12 m from the reference matches, while one with exactly 25 m accuracy or exactly
                // 30 m away does not. The areaMatched test keeps the match handling to a single
                // run.
                if (location.getAccuracy() < accuracyThreshold && location.distanceTo(currentLocation) < distanceThreshold && !areaMatched) {
                    // After this the timeout runnable still fires later, but it does nothing
                    // because areaMatched is then true.
                    locationManager.removeUpdates(this);

                    areaMatched = true;
                    submitButton.setClickable(true);
                    showResultView();
                }
            }

            @Override
            public void onProviderDisabled(String provider) {

                // Losing the provider ends the attempt: the dialog is dismissed, updates stop and
                // the pending timeout is cancelled so it cannot later replace the cancelled
                // message.
                ToastUtils.showToast(mContext, "GPS disabled");
                hideProgress();
                locationManager.removeUpdates(this);
                submitButton.removeCallbacks(locationTimeoutRunnable);
                showLocationCancelled();
            }
        };

        locationManager.requestLocationUpdates(1000, 0, criteria, listener, Looper.myLooper());
        locationListener = listener;

        // The runnable is posted and stored in one expression; with the default 60000 ms, a user
        // who never gets a qualifying fix sees the outside-area message one minute after the
        // request.
        submitButton.postDelayed(locationTimeoutRunnable = new Runnable() {
            @Override
            public void run() {

                if (!areaMatched) {
                    showOutsideAreaMessage();
                    locationManager.removeUpdates(listener);
                }
            }
        }, locationTimeout);

    }


    /**
     * Reverses hideAttendanceControls: the three sections return to full opacity, the submit
     * button grows from 10% to full size and opacity over 500 ms, and the loading panel shrinks
     * over 400 ms.
     */
    private void showResultView() {

        fadeIn(userInfoLayout);
        fadeIn(dateView);
        fadeIn(graphLayout);

        submitButton.setVisibility(View.VISIBLE);

        submitButton.setAlpha(.1f);
        submitButton.setScaleX(.1f);
        submitButton.setScaleY(.1f);

        submitButton.animate().alpha(1).scaleX(1).scaleY(1).setDuration(500);

        loadingLayout.animate().alpha(.1f)
                .scaleX(.1f)
                .scaleY(.1f)
                .setDuration(400)
                .setListener(new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Opacity is reset only once the panel is gone, so it never visibly pops
                        // back to opaque.
                        loadingLayout.setAlpha(1f);
                        loadingLayout.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Only animates alpha, so it relies on the view already being visible, which holds here
     * because hideAttendanceControls lowers these views' alpha without hiding them.
     */
    private void fadeIn(View view) {
        view.animate()
                .alpha(1f)
                .setDuration(400);

    }


    /**
     * The navigation icon goes through onBackPressed, so the RESULT_OK rule there applies to it
     * too.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_attendance);
        toolbar.setElevation(sizes.scaleInt(20));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Only fills the pie chart, whatever the name says: the text goes in the centre and three
     * slices are built for presents, absents and leaves in that order.
     */
    @Override
    public void markAttendance(int totalPresents, int totalAbsents, int totalLeaves, String text) {

        pieChart.setCenterText(text);

        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        pieEntries.add(new PieEntry(totalPresents, "Total Presents"));
        pieEntries.add(new PieEntry(totalAbsents, "Total Absents"));
        pieEntries.add(new PieEntry(totalLeaves, "Total Leaves"));

        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.V0(0);
        dataSet.U0(0);
        dataSet.s(true);

        dataSet.L0(Color.WHITE);
        dataSet.setValueTypeface(FontManager.getInstance(mContext).boldFont);
        dataSet.M0(sizes.scaleFloat(35f));
        ArrayList<Integer> colors = new ArrayList<>();

        // Added in the same order as the entries (present, absent, leave) so index i of both lists
        // refers to the same category.
        colors.add(ContextCompat.getColor(mContext, R.color.present));
        colors.add(ContextCompat.getColor(mContext, R.color.absent));
        colors.add(ContextCompat.getColor(mContext, R.color.leave));
        dataSet.J0(colors);

        PieData data = new PieData(dataSet);
        pieChart.setData(data);
        pieChart.getDescription().setText("");

        pieChart.invalidate();
    }

    public void loadUserPhoto() {
        ImageUtils.loadImage(userPhotoView, userInfo.getPhotoUrl());
    }

    /**
     * Dims the user, date and graph sections to 20% opacity and hides the submit button while
     * keeping its space, unclickable until a location match.
     */
    public void hideAttendanceControls() {

        submitButton.setClickable(false);

        dateView.setAlpha(.2f);
        submitButton.setVisibility(View.INVISIBLE);
        userInfoLayout.setAlpha(.2f);
        graphLayout.setAlpha(.2f);
    }

    /**
     * The button opens location settings with request code 1111, which onActivityResult answers by
     * re-running checkLocationAndFetch; dismissing the dialog any other way leaves the screen
     * waiting with no further check.
     */
    public void showGpsDisabledDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("Enable Location");
        builder.setMessage("GPS is not enabled.Please Enable Location to submit data.");
        builder.setPositiveButton("LOCATION SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1111);
            }
        });

        builder.show();

    }


    /**
     * Ends the attempt without a match: the sections return to full opacity, but the submit button
     * stays invisible and unclickable.
     */
    public void showOutsideAreaMessage() {

        fadeIn(userInfoLayout);
        fadeIn(dateView);
        fadeIn(graphLayout);

        locationProgressBar.setVisibility(View.GONE);
        locationStatusView.setText("Your current location doesn't locate within attendance area.");

    }

    /**
     * Starts the location check; the received location becomes the reference that later GPS fixes
     * are measured against.
     */
    @Override
    public void onLocationReceived(Location location) {

        currentLocation = location;
        checkLocationAndFetch();
    }

    /**
     * Records attendance as marked: back navigation then returns RESULT_OK, and the new button
     * text no longer equals Mark Present, so the submit listener ignores later taps.
     */
    @Override
    public void showLocationError() {

        attendanceMarked = true;
        dateView.setClickable(false);
        submitButton.setText("ATTENDANCE MARKED SUCCESSFULLY");

    }

    @Override
    public MyAttendance getActivity() {
        return this;
    }


    /**
     * Starts no location updates; it reports that no attendance area is set and leaves the submit
     * button hidden.
     */
    @Override
    public void startLocationUpdates() {

        fadeIn(userInfoLayout);
        fadeIn(dateView);
        fadeIn(graphLayout);

        locationProgressBar.setVisibility(View.GONE);
        locationStatusView.setText("Attendance area location not set in the school");

    }

    /**
     * Does nothing when no dialog was built or it is already dismissed, so failure paths can call
     * it unconditionally.
     */
    @Override
    public void hideProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTION_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {

            // The camera's file is read back downsampled toward 400 by 400 and then passed through
            // fixOrientation, so the drawing coordinates below apply to that smaller bitmap.
            Bitmap decodedBitmap = BitmapUtils.decodeSampledBitmap(imageFile.getAbsolutePath(), 400, 400);
            Bitmap rotatedBitmap = ImageUtils.fixOrientation(imageFile.getAbsolutePath(), decodedBitmap);

            Canvas canvas = new Canvas(rotatedBitmap);

            Paint paint = new Paint();
            // A translucent white fill (ARGB alpha 0x55) sits behind red text so the timestamp
            // stands out against the photo.
            paint.setColor(Color.parseColor("#55FFFFFF"));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(25);

            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                    .format(System.currentTimeMillis());

            // The rectangle is sized from the measured text: a timestamp 230 px wide gives a box
            // from x 10 to 250 and y 460 to 490, with the baseline at (15, 485) leaving 5 px of
            // left padding.
            float textWidth = paint.measureText(currentTime);

            // timestamp stamped onto the photo
            canvas.drawRect(10, 460, textWidth + 20, 490, paint);

            paint.setColor(Color.RED);

            canvas.drawText(currentTime, 15, 485, paint);


            File captureDir = new File(StoragePaths.captureImagesDir);
            captureDir.mkdirs();


            // The stamped copy gets its own name from the user's name with spaces replaced plus
            // the current millis, so a user named First Last gets First_Last_<millis>.jpg.
            File file = new File(captureDir, userInfo.getName().replace(" ", "_") + "_" + System.currentTimeMillis() + ".jpg");

            boolean fileWritten = BitmapUtils.saveBitmap(rotatedBitmap, file, 85);

            // On a failed save nothing is uploaded, and the raw capture and imageFile are kept.
            if (!fileWritten) {
                return;
            }


            // The raw camera file is deleted and its reference cleared only after the stamped copy
            // is written, so a later state save no longer records its path.
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }

            imageFile = null;
            // The upload runs in PostingService; progress and result return through
            // UploadingResult, not here.
            startService(new Intent(mContext, PostingService.class)
                    .putExtra("path", file.getAbsolutePath()));

        } else if (requestCode == 1111) {
            // Return from location settings: the provider check runs again and shows the dialog
            // again if GPS is still off.
            checkLocationAndFetch();
        }

    }

    @Override
    public void onBackPressed() {

        // RESULT_OK is sent only after showLocationError has set attendanceMarked.
        if (attendanceMarked) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attendance);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Set before any request, since fetchLocation passes this object unchanged.
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        presenter = new MyAttendancePresenter(this);

        // Reads the keys written by onSaveInstanceState; attendanceMarked and the timeout aren't
        // saved, so they start again at their initial values.
        if (savedInstanceState != null) {
            areaMatched = savedInstanceState.getBoolean("area_matched");
            currentLocation = savedInstanceState.getParcelable("location");
            accuracyThreshold = savedInstanceState.getInt("accuracy");
            distanceThreshold = savedInstanceState.getInt("distance");
            status = savedInstanceState.getInt("status");
            // Keeps the pending capture path so onActivityResult can still read the photo if the
            // activity was recreated while the camera app was open.
            String imagePath = savedInstanceState.getString("image_path");
            if (imagePath != null) {
                imageFile = new File(imagePath);
            }
        }

        // Registered before any upload can start and unregistered in onDestroy.
        uploadingReceiver = new UploadingResult();
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadingReceiver,
                new IntentFilter("com.zennolix.activities.attendance"));

        // Every view field is looked up in setGUI, so it runs before the photo, date and presenter
        // calls that touch views.
        setGUI();
        loadUserPhoto();

        updateDate();

        presenter.getMyAttedance();

        // A restored match skips both the dimming and the location request, leaving the controls
        // as the layout defines them.
        if (!areaMatched) {
            hideAttendanceControls();
            presenter.getLocation();
        }

    }

    @Override
    protected void onDestroy() {
        // Stops each source of later callbacks, the presenter, location updates, the pending
        // timeout and the broadcast receiver, before the views are gone.
        presenter.onDestory();
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        submitButton.removeCallbacks(locationTimeoutRunnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadingReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("accuracy", accuracyThreshold);
        outState.putInt("distance", distanceThreshold);
        outState.putInt("status", status);
        outState.putBoolean("area_matched", areaMatched);
        // May store null if the presenter hadn't supplied a location yet; onCreate then restores
        // null.
        outState.putParcelable("location", currentLocation);
        if (imageFile != null) {
            outState.putString("image_path", imageFile.getAbsolutePath());
        }
    }

    @Override
    public void showProgress() {
        // The guard keeps a single showing dialog. hideProgress dismisses it but keeps the
        // reference, so a later call builds a new one.
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.getWindow().requestFeature(1);
        // Not cancelable, so it stays until hideProgress dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading..........");
        progressDialog.show();
    }

    public void setGUI() {
        setupToolbar();
        rootLayout = findViewById(R.id.clRoot);

        ImageView button = findViewById(R.id.ivAddIcon);
        ViewUtils2.setViewBackground(button, ViewUtils2.tintDrawableFromColorRes(mContext, R.drawable.circle, R.color.orange));

        graphLayout = findViewById(R.id.llGraph);
        loadingLayout = findViewById(R.id.llLoading);
        userInfoLayout = findViewById(R.id.llUserInfo);
        locationProgressBar = findViewById(R.id.pbLocDetection);
        locationStatusView = findViewById(R.id.tvLocDetection);

        dateView = findViewById(R.id.tvDay);
        nameView = findViewById(R.id.name);

        // Name and designation share one text view on two lines; the span colours only the
        // designation, and with SPAN_EXCLUSIVE_INCLUSIVE it would also cover text appended after
        // it.
        SpannableStringBuilder name = new SpannableStringBuilder(userInfo.getName());
        SpannableString post = new SpannableString(userInfo.getDesignation());
        post.setSpan(new ForegroundColorSpan(Color.parseColor("#8d61f5c4")), 0, post.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        name.append("\n").append(post);
        nameView.setText(name);

        userPhotoView = findViewById(R.id.userPic);
        submitButton = findViewById(R.id.submit);

        pieChart = findViewById(R.id.mChart);

        ChartStyler.stylePieChart(pieChart);

        pieChart.getLegend().h(Color.BLACK);
        pieChart.setHoleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        pieChart.setRotationEnabled(true);

        // Taps act only while the button text reads Mark Present, ignoring case, so the listener
        // goes quiet once showLocationError changes the text.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (submitButton.getText().toString().equalsIgnoreCase("Mark Present")) {

                    // Dismissing the previous popup keeps at most one open across repeated taps.
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }

                    popupMenu = new PopupMenu(mContext, view, Gravity.CENTER);
                    popupMenu.getMenu().add("Punch-IN");
                    popupMenu.getMenu().add("Punch-OUT");


                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Any title other than Punch-IN yields 2; the value is read when the
                            // upload result arrives, and is saved in case the activity is
                            // recreated meanwhile.
                            status = menuItem.getTitle().equals("Punch-IN") ? 1 : 2;

                            // A true return means permission is already held and the camera opens
                            // at once; otherwise the listener opens it only if the user grants it.
                            if (checkCameraPermissions(new PermissionListener() {
                                @Override
                                public void onPermissionResult(boolean granted) {
                                    if (granted) {
                                        takePictureIntent();
                                    }
                                }
                            })) {
                                takePictureIntent();
                            }
                            return true;
                        }
                    });

                    popupMenu.show();


                }

            }
        });

    }

    @Override
    public void takePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app handles image capture.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            File dir = new File(StoragePaths.captureImagesDir);
            dir.mkdirs();

            // Stored before launch because the camera writes to this path and onActivityResult
            // reads it back.
            imageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri photoURI;

            // From API 24 a file URI can't be shared with another app, so a FileProvider content
            // URI with read and write grants is used; the authority must match a provider declared
            // for the app, or getUriForFile throws.
            if (Build.VERSION.SDK_INT >= 24) {
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                photoURI = FileProvider.getUriForFile(mContext, "com.zennolix.ho", imageFile);
            } else {
                photoURI = Uri.fromFile(imageFile);
            }

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            String cameraDef = "CAMERA_FACING";
            if (Build.VERSION.SDK_INT >= 22) {
                cameraDef = "LENS_FACING_FRONT";
            }
            // ask for the front camera
            takePictureIntent.putExtra("android.intent.extras." + cameraDef, 1);

            // Request code ACTION_REQUEST_CAMERA is matched in onActivityResult to process the photo.
            startActivityForResult(takePictureIntent, ACTION_REQUEST_CAMERA);

        }
    }

    @Override
    public void setLocationRadius(int accuracy, int distance) {
        // Non-positive values are ignored, keeping the previous thresholds: setLocationRadius(0,
        // 50) leaves accuracy at 25 and raises distance to 50.
        if (accuracy > 0) {
            accuracyThreshold = accuracy;
        }

        if (distance > 0) {
            distanceThreshold = distance;
        }
    }

    public void showLocationCancelled() {

        // Clearing areaMatched means a recreation from this state runs the location check again.
        areaMatched = false;

        fadeIn(userInfoLayout);
        fadeIn(dateView);
        fadeIn(graphLayout);

        locationProgressBar.setVisibility(View.GONE);
        locationStatusView.setText("You have canceled, Current location is required for applying attendance.");

    }

    /**
     * GPS must be enabled, or the settings dialog opens and the check resumes through request code
     * 1111. With GPS on, a true permission result means fetchLocation runs now; otherwise the
     * listener later fetches or shows the cancelled message.
     */
    public void checkLocationAndFetch() {

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {


            if (checkLocationPermissions(new PermissionListener() {
                @Override
                public void onPermissionResult(boolean granted) {

                    if (granted)
                        fetchLocation();
                    else
                        showLocationCancelled();

                }
            })) {
                fetchLocation();
            }


        } else
            showGpsDisabledDialog();
    }

    /**
     * Non-static so it can reach the dialog, presenter and chosen status; it gets the local
     * broadcasts for the action registered in onCreate.
     */
    public class UploadingResult extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zennolix.activities.attendance")) {

                // Progress messages carry percentage and update the dialog text without closing
                // it; any other message is a final result.
                if (intent.hasExtra("percentage")) {

                    if (progressDialog != null)
                        progressDialog.setMessage("Loading......." + intent.getIntExtra("percentage", 0));

                } else {

                    // A missing result extra defaults to -1 and, like any value other than 1,
                    // counts as failure.
                    if (intent.getIntExtra("result", -1) == 1) {

                        Logger.log(intent.getStringExtra("s3_media_url"));
                        // Submits the uploaded URL together with the Punch-IN or Punch-OUT status
                        // chosen in the popup.
                        presenter.submitAttendance(intent.getStringExtra("s3_media_url"), status);
                        // mark attendance

                    } else {
                        hideProgress();
                        ToastUtils.showToast(mContext, "Image uploading failed");
                    }
                }
            }
        }
    }
}

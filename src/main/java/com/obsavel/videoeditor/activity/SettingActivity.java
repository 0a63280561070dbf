/*
 * Settings screen: init binds each row of the layout to a UserPrefs value, a dialog or another
 * activity, and onCreate sets context before calling init because every listener uses that field.
 * Rows read their current value from preferences when built and write back on change: the
 * background sound switch, photo and video quality, privacy deletion, rating, about, terms and
 * subscription. Two hidden gestures exist. Two taps within two seconds on a transparent toolbar
 * button show a toast of device details. Holding the terms row for at least fifteen seconds opens
 * a dialog that sets the ad URL preference.
 */
package com.obsavel.videoeditor.activity;

import app.analytics.LogcatHelper;
import app.camera.media.PrivacyManager;
import app.camera.media.UserPrefs;
import app.dialog.AboutDialog;
import app.log.DensityUtil;
import app.log.Prefs;
import app.log.ToastHelper;
import privacy.PrivacyConfig;
import app.util.DeviceUtil;
import app.util.DialogFactory;
import app.util.FileUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.kyleduo.switchbutton.SwitchButton;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.Arrays;

/**
 * 功能：设置
 */
public class SettingActivity extends BaseActivity {
    final String tag = "SettingActivity";
    private LinearLayout musicVideoTopLayout;
    private SwitchButton backgroundSoundSwitch;
    private LinearLayout cameraBackgroundSoundLayout;
    private LinearLayout photoQualityLayout;
    private LinearLayout videoQualityLayout;
    private TextView photoQualityText;
    private TextView videoQualityText;
    private LinearLayout evaluateLayout;
    private LinearLayout aboutLayout;
    private LinearLayout termsPrivacyLayout;
    private LinearLayout deletePrivacyLayout;
    /**
     * Set to this in onCreate before init; every listener in init reads it.
     */
    private Context context;
    private Toolbar toolbar;
    private Button toolbarButton;
    /**
     * Time of the recorded toolbar-button tap; 0 until the first tap.
     */
    private long lastClickTime = 0;

    /**
     * Channel read from the manifest meta-data in onCreate.
     */
    String umengChannel;

    /**
     * Time of the last ACTION_DOWN on the terms row; reset to 0 after each ACTION_UP.
     */
    private long touchDownTime = 0;

    public void init() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        // A transparent 56 dp square button added to the right of the toolbar, acting as an
        // invisible tap target.
        toolbarButton = new Button(context);
        toolbarButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 56.0F), DensityUtil.dpToPx(context, 56.0F));
        lp.gravity = Gravity.RIGHT;
        toolbar.addView(toolbarButton, lp);
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //双击
                if (lastClickTime > 0) {
                    long curTime = System.currentTimeMillis();
                    long intervalTime = curTime - lastClickTime;
                    if (intervalTime <= 2000) {
                        try {
                            // Each step appends newline-separated key:value lines to the previous
                            // string.
                            String umengChannelTag = "umeng:" + FileUtils.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");

                            String packageNameTag = umengChannelTag + "\npackagename:" + DeviceUtil.getAppPackageName(context);
                            String phoneModelTag = packageNameTag + "\nphoneModel:" + DeviceUtil.getDeviceModel()
                                    + "\nProduct:" + DeviceUtil.getProduct();
                            String hardwareTag = phoneModelTag + "\nbrandHW:" + DeviceUtil.getDeviceHardware();

                            String androidIdTag = hardwareTag + "\nAndroidId:" + DeviceUtil.getAndroidId(context);

                            String osVersionTag = androidIdTag + "\nAndroidOS:" + DeviceUtil.getAndroidVersionName() + "(" + DeviceUtil.getSdkVersion() + ")";

                            // Screen size is initialized on demand if either side still reads 0.
                            if (DeviceUtil.getScreenShortSide(context) == 0 || DeviceUtil.getScreenLongSide(context) == 0) {
                                DeviceUtil.initScreenSize(context);
                            }
                            int longSideLength = DeviceUtil.getScreenLongSide(context);
                            int shortSideLength = DeviceUtil.getScreenShortSide(context);

                            String screenInfoTag = osVersionTag + "\nwidthHeight=" + longSideLength
                                    + "*" + shortSideLength;


                            String cpuTag = screenInfoTag + "\ncurCpuName:" + DeviceUtil.getCpuName()
                                    + "\ncoreNum:" + DeviceUtil.getCpuCoreCount();

                            String cpuInfoTag = cpuTag + "\ncommand=" + DeviceUtil.getCpuAbi()
                                    + "\nmaxCpu:" + DeviceUtil.getMaxCpuFreq() + "\nminCpu:" + DeviceUtil.getMinCpuFreq()
                                    + "\ncurCpu:" + DeviceUtil.getCurrentCpuFreq();

                            String memTag = cpuInfoTag + LogcatHelper.getMemoryInfo(context);
                            String netTag = memTag + "\nphoneNet=" + DeviceUtil.getPhoneInfo(context);
                            String event = netTag + "\n";
                            // Any exception while collecting the details is swallowed, so the tap
                            // then shows nothing.
                            ToastHelper.showText(event, -1, 10000);
                        } catch (Exception e) {
                        }
                        return;
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        });
        deletePrivacyLayout = findViewById(R.id.ln_setting_delete_privacy);
        // The delete-privacy row is visible only when privacy is agreed and the GDPR EU
        // authorization is set; otherwise it is hidden.
        boolean privacyAgreeState = PrivacyConfig.getInstance().isAgreed(context);
        if (privacyAgreeState) {
            boolean authorized = UserPrefs.isGdprEuAuthorized(context);
            if (authorized) {
                deletePrivacyLayout.setVisibility(View.VISIBLE);
            } else {
                deletePrivacyLayout.setVisibility(View.GONE);
            }
        } else {
            deletePrivacyLayout.setVisibility(View.GONE);
        }
        deletePrivacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.showGdprDeletePrivacyDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming clears the authorization, sets the running flag to "false"
                        // and resets PrivacyManager. The row's visibility is not changed here.
                        UserPrefs.setGdprEuAuthorized(context, false);
                        Prefs.setAppRunningFlag(context, "false");
                        PrivacyManager.getInstance().reset(context);
                    }
                }).show();
            }
        });
        final String cachedLocale = DeviceUtil.getCachedLocale();
        // Below API 21 both sound rows are hidden and backgroundSoundSwitch is never assigned, so
        // its listeners are set up only on 21 and above.
        if (Build.VERSION.SDK_INT < 21) { //API 21以下隐藏背景声音设置
            musicVideoTopLayout = findViewById(R.id.ll_music_video_setting_top);
            cameraBackgroundSoundLayout = findViewById(R.id.ll_setting_camera_backgound_sound_record);
            musicVideoTopLayout.setVisibility(View.GONE);
            cameraBackgroundSoundLayout.setVisibility(View.GONE);
        } else {
            cameraBackgroundSoundLayout = findViewById(R.id.ll_setting_camera_backgound_sound_record);
            backgroundSoundSwitch = findViewById(R.id.bt_setting_camera_backgound_sound_record);
            // The mapping is inverted: a checked switch means background sound is disabled.
            // Example: stored true shows the switch unchecked, and checking it stores FALSE.
            if (UserPrefs.getCameraBackgroundSoundEnable(context)) {
                backgroundSoundSwitch.setChecked(false);
            } else {
                backgroundSoundSwitch.setChecked(true);
            }
            backgroundSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        UserPrefs.setCameraBackgroundSoundEnable(context, Boolean.FALSE);
                    } else {
                        UserPrefs.setCameraBackgroundSoundEnable(context, Boolean.TRUE);
                    }
                }
            });
            // Tapping anywhere on the row toggles the switch, which fires the change listener
            // above and saves the value.
            cameraBackgroundSoundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backgroundSoundSwitch.isChecked()) {
                        backgroundSoundSwitch.setChecked(false);
                    } else {
                        backgroundSoundSwitch.setChecked(true);
                    }
                }
            });
        }
        // The array order defines the stored index: 0 super, 1 high, 2 standard. The stored
        // quality is used directly as an index, so it must lie in 0..2.
        final String[] qualityArrays = {getString(R.string.setting_quality_super_definition), getString(R.string.setting_quality_high_definition), getString(R.string.setting_quality_standard_definition)};
        photoQualityLayout = findViewById(R.id.ln_setting_quality_photo);
        photoQualityText = findViewById(R.id.tv_setting_quality_photo);
        photoQualityText.setText(qualityArrays[UserPrefs.getPhotoQuality(context)]);
        photoQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preselected position is found by matching the displayed label back to the
                // array; indexOf gives -1 if the text matches no label.
                int position = Arrays.asList(qualityArrays).indexOf(photoQualityText.getText().toString().trim());
                DialogFactory.showSingleChoiceDialog(context, context.getResources().getString(R.string.setting_quality_photo), qualityArrays,
                        position, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The chosen index is saved and the label is refreshed from the
                                // same array.
                                UserPrefs.setPhotoQuality(context, which);
                                photoQualityText.setText(qualityArrays[which]);
                            }
                        });
            }
        });
        videoQualityLayout = findViewById(R.id.ln_setting_quality_video);
        videoQualityText = findViewById(R.id.tv_setting_quality_video);
        // Video quality uses the same labels and index rules as photo quality.
        videoQualityText.setText(qualityArrays[UserPrefs.getVideoQuality(context)]);
        videoQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Arrays.asList(qualityArrays).indexOf(videoQualityText.getText().toString().trim());
                DialogFactory.showSingleChoiceDialog(context, context.getResources().getString(R.string.setting_quality_video), qualityArrays,
                        position, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                UserPrefs.setVideoQuality(context, which);
                                videoQualityText.setText(qualityArrays[which]);
                            }
                        });
            }
        });
        evaluateLayout = findViewById(R.id.ln_setting_evaluate);
        evaluateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener does nothing; the second opens the store page.
                DialogFactory.showRateUsDialog(SettingActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // For the zh-CN locale, or when billing is unavailable, a market URI for
                        // this package is used. Otherwise the Play Store browser activity is
                        // targeted with googlePlayUrl.
                        if (cachedLocale.equals("zh-CN")) {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        } else if (VideoEditorApplication.isBillingAvailable()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        }
                        //没有能打开该链接的应用时，改用备用链接
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            // When no installed app resolves the intent, the data is replaced with
                            // googlePlayUrl before starting it.
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        }
                        startActivity(intent);
                    }
                });
            }
        });
        aboutLayout = findViewById(R.id.ln_setting_about);
        termsPrivacyLayout = findViewById(R.id.ln_setting_terms_privacy);
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AboutDialog(context, R.style.fade_dialog_style).show();
            }
        });
        termsPrivacyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down records the time, and up measures the hold. A hold of 15000 ms or more
                // opens the server dialog; a shorter hold opens the user agreement. Both up paths
                // consume the event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long touchUpTime = System.currentTimeMillis();
                    if ((touchUpTime - touchDownTime) >= 15000) {
                        String tips = UserPrefs.getIsAdUrl(SettingActivity.this) ? "是否连接测试服务器" : "已连接";
                        // The message shows the current flag state and path. The two listeners
                        // store FALSE and TRUE for the ad URL preference.
                        DialogFactory.showConfirmTipsDialog(SettingActivity.this, "", tips + "==" + UserPrefs.getIsAdUrlPath(SettingActivity.this), false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserPrefs.setIsAdUrl(SettingActivity.this, Boolean.FALSE);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserPrefs.setIsAdUrl(SettingActivity.this, Boolean.TRUE);
                            }
                        });
                        touchDownTime = 0;
                        return true;
                    } else {
                        touchDownTime = 0;
                        Intent intent = new Intent();
                        intent.setClass(context, SettingUserAgreementActivity.class);
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });


        //订阅
        findViewById(R.id.ln_setting_subscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GooglePayListActivity.class);
                // This extra tells GooglePayListActivity to show subscriptions.
                intent.putExtra("show_subscription", true);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        try {
            // Reads UMENG_CHANNEL from the manifest meta-data. A missing package only logs the
            // exception.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 点击左上角，回到上一个页面
            case android.R.id.home:
                this.onBackPressed();
                // Home is consumed here and does not reach super.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

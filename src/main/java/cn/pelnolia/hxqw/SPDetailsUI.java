/*
 * Full-screen activity that shows one of two text pages, chosen by the launching intent's type
 * extra, with contact placeholders filled in according to application pack flags. Android 8.0
 * rejects orientation requests from translucent or floating activities. For that case it clears
 * the declared orientation through reflection before super.onCreate and ignores later
 * setRequestedOrientation calls. The close button ends the activity with RESULT_OK, reached
 * through the static instance set in onCreate.
 */
package cn.pelnolia.hxqw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SPDetailsUI extends FragmentActivity {

      private static String TAG = "SPDetailsUI";
      /**
       * Set to the newest created activity in onCreate and never cleared; the close handler
       * reaches goToMainActivity through it.
       */
      private static SPDetailsUI instance;
      private Context context = null;
      /**
       * Read from the type extra; it must be non-null before initView, which calls equals on it.
       */
      public String type = "";

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            // The orientation must be cleared before super.onCreate, which is where Android 8.0
            // raises the orientation error.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
                  fixOrientation();
            }

            super.onCreate(savedInstanceState);

            // On API 28 and later, hides the status bar, lets layout extend under it and allows
            // content into the short-edge cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                  this.getWindow().getDecorView().setSystemUiVisibility(
                              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                          View.SYSTEM_UI_FLAG_FULLSCREEN
                  );

                  WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                  // 允许内容扩展到刘海屏区域
                  lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            setContentView(R.layout.sp_details_ui);

            Log.i(TAG, "SPDetailsUI onCreate");
            // Assigned before the close listener is set up, because that listener depends on it.
            instance = this;
            this.context = this;

            Intent intent = getIntent();
            type = intent.getStringExtra("type");

            initView();
            setBtnClickListener();
      }

      @Override
      public void onBackPressed() {
            super.onBackPressed();
      }

      @Override
      protected void onDestroy() {
            super.onDestroy();
      }

      @Override
      public void onPointerCaptureChanged(boolean hasCapture) {
            Log.i(TAG, "TopOnSplash:onPointerCaptureChanged");

      }

      /**
       * Reads the internal Window styleable array and calls the hidden
       * ActivityInfo.isTranslucentOrFloating through reflection. Any reflection failure returns
       * false, which turns off both orientation workarounds.
       */
      private boolean isTranslucentOrFloating() {
            boolean isTranslucentOrFloating = false;
            try {
                  @SuppressLint("PrivateApi")
                  int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                              .getField("Window").get(null);
                  final TypedArray ta = obtainStyledAttributes(styleableRes);
                  @SuppressLint("ObsoleteSdkInt")
                  Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                  m.setAccessible(true);
                  isTranslucentOrFloating = (boolean) m.invoke(null, ta);
                  ta.recycle();
                  m.setAccessible(false);
            } catch (Exception e) {
                  e.printStackTrace();
            }
            return isTranslucentOrFloating;
      }

      /**
       * Sets the private mActivityInfo orientation to unspecified; returns false if the field
       * cannot be reached.
       */
      private boolean fixOrientation() {
            try {
                  @SuppressLint("PrivateApi")
                  Field field = Activity.class.getDeclaredField("mActivityInfo");
                  field.setAccessible(true);
                  ActivityInfo o = (ActivityInfo) field.get(this);
                  o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                  field.setAccessible(false);
                  return true;
            } catch (Exception e) {
                  e.printStackTrace();
                  return false;
            }
      }

      @Override
      public void setRequestedOrientation(int requestedOrientation) {
            // Drops orientation requests in the same translucent-on-8.0 case, so the same error
            // cannot occur later.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
                  return;
            }
            super.setRequestedOrientation(requestedOrientation);
      }

      private TextView spdui_title_text;
      private TextView spdui_details_text;
      private Button spdui_close_btn;

      public void initView() {
            spdui_title_text = findViewById(R.id.spdui_title_text);
            spdui_details_text = findViewById(R.id.spdui_details_text);

            String packageName = "";
            String companyName = "";
            String youxiang = "service@mail.example";
            String zhuye = "http://www.site-one.example";
            // Flags are checked in order and the first match wins; branches that don't set the
            // mail or site keep the defaults above. With no matching flag, package and company
            // names stay empty and mail and site are cleared.
            if (AFApplication.getInstance().isZFPack_qmyqx()) {
                  packageName = AFApplication.getInstance().getTxtById("packageName_2");
                  companyName = AFApplication.getInstance().getTxtById("companyName_3");
                  youxiang = "help@mail.example";
            } else if (AFApplication.getInstance().isWTPack_qmyqx()) {
                  packageName = AFApplication.getInstance().getTxtById("packageName_2");
                  companyName = AFApplication.getInstance().getTxtById("companyName_2");
                  // Within this pack, the gdt check swaps in the other company text; otherwise
                  // only the site address changes.
                  if (AFApplication.getInstance().isWTPack_qmyqx_gdt()) {
                        companyName = AFApplication.getInstance().getTxtById("companyName_3");
                  } else {
                        zhuye = "http://www.site-two.example";
                  }
            } else if (AFApplication.getInstance().isWTPack_xxlyl()) {
                  packageName = AFApplication.getInstance().getTxtById("packageName_3");
                  companyName = AFApplication.getInstance().getTxtById("companyName_3");
            } else if (AFApplication.getInstance().isWTPack_kxxxx()) {
                  packageName = AFApplication.getInstance().getTxtById("packageName_4");
                  companyName = AFApplication.getInstance().getTxtById("companyName_3");
            } else if (AFApplication.getInstance().isWTPack_xfxxx()) {
                  packageName = AFApplication.getInstance().getTxtById("packageName_5");
                  companyName = AFApplication.getInstance().getTxtById("companyName_3");
            } else if (AFApplication.getInstance().isWTPack_xxxyx()) {
                  packageName = AFApplication.getInstance().getTxtById("packageName_5");
                  companyName = AFApplication.getInstance().getTxtById("companyName_3");
            } else {
                  youxiang = "";
                  zhuye = "";
            }

            String detailsStr = "";
            // Any type other than 1 selects the second title and body.
            if (type.equals("1")) {
                  spdui_title_text.setText(AFApplication.getInstance().getTxtById("tongYong_100058"));
                  detailsStr = AFApplication.getInstance().getTxtById("tongYong_100065");

            } else {
                  spdui_title_text.setText(AFApplication.getInstance().getTxtById("tongYong_100059"));
                  detailsStr = AFApplication.getInstance().getTxtById("tongYong_100063");
            }

            // Each placeholder is replaced at every occurrence with the values chosen above; an
            // empty value removes the placeholder.
            detailsStr = detailsStr.replace("{0}", packageName);
            detailsStr = detailsStr.replace("{1}", companyName);
            detailsStr = detailsStr.replace("{youxian}", youxiang);
            detailsStr = detailsStr.replace("{zhuye}", zhuye);
            // Newlines become <br> because HTML parsing would otherwise collapse them into spaces.
            detailsStr = detailsStr.replace("\n", "<br>");//替换转换符号
            spdui_details_text.setText(Html.fromHtml(detailsStr));

            spdui_close_btn = findViewById(R.id.spdui_close_btn);
      }

      public void setBtnClickListener() {
            spdui_close_btn.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        Log.i(TAG, "SPDetailsUI:setBtnClickListener Click spd_close_btn");
                        SPDetailsUI.getInstance().goToMainActivity();
                  }
            });
      }

      /**
       * Returns RESULT_OK with an empty intent to the activity that started this one for a result,
       * then closes.
       */
      public void goToMainActivity() {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            this.finish();
      }

      public static SPDetailsUI getInstance() {
            return instance;
      }
}

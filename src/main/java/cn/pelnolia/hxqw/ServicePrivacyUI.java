/*
 * Shows a full-screen consent page whose title, body and button labels come from AFApplication
 * text lookups, and returns the user's choice to the activity that started it for a result.
 * onCreate prepares the window, inflates the layout, records itself in the static instance, then
 * runs initView and setBtnClickListener in that order. Each of the four clickable views ends the
 * page through goToMainActivity with its own code, "1" to "4", carried in the "ClickBtn" extra of
 * a RESULT_OK result.
 */
package cn.pelnolia.hxqw;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ServicePrivacyUI extends FragmentActivity {

    private static final String TAG = "CQ_" + ServicePrivacyUI.class.getSimpleName();
    private Context context = null;
    /**
     * Set in onCreate to the latest created page and not cleared in onDestroy; getInstance hands
     * it to the click handlers and to any other caller.
     */
    private static ServicePrivacyUI instance;

    private TextView spui_title;
    private TextView spui_details_text;
    private Button spui_fwxy_btn;
    private Button spui_ystk_btn;
    private ImageView spui_jujue_btn;
    private ImageView spui_tonyi_btn;
    private TextView spui_jujue_btn_title;
    private TextView spui_tonyi_btn_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 the platform refuses a fixed orientation for a translucent or floating
        // activity, so the stored orientation is cleared before super.onCreate runs that check;
        // other versions and opaque themes skip this step.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
        // From API 28 on, the window hides the status bar, lets content lay out beneath it, and
        // sets the cutout mode so the layout may extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        Log.i(TAG, "0805 006");
        setContentView(R.layout.service_privacy_ui);
        Log.i(TAG, "ServicePrivacyUI onCreate");
        // Published before initView and setBtnClickListener, so the listeners created there can
        // reach this page through getInstance.
        instance = this;
        this.context = this;

        // initView must come first: setBtnClickListener calls methods on the view fields it
        // assigns, and any field still null would throw a NullPointerException.
        initView();
        setBtnClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * The code goes back in the "ClickBtn" extra with RESULT_OK; finish then delivers this result
     * to the activity that started the page for a result.
     */
    public  void goToMainActivity(String personInfoStr) {
        Log.i(TAG, "0805 007");
        Intent intent = new Intent();
        intent.putExtra("ClickBtn", personInfoStr);
        ServicePrivacyUI.this.setResult(RESULT_OK, intent);
        finish();
    }

    public static ServicePrivacyUI getInstance() {
        return instance;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "ServicePrivacyUI:onPointerCaptureChanged");
    }

    /**
     * 通过反射调用 ActivityInfo.isTranslucentOrFloating，判断当前窗口主题是否为透明或浮动。
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the platform's internal Window attribute array by reflection; if the class,
            // field or method is missing, the exception is caught and false is returned.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            // The target method is static, so null is passed as the receiver and the theme's
            // attributes are the only argument.
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Sets the activity's stored orientation to SCREEN_ORIENTATION_UNSPECIFIED.
     * Returns false and leaves it unchanged if the field cannot be reached.
     */
    private boolean fixOrientation() {
        try {
            // Edits the object held in Activity's private mActivityInfo field in place, so nothing
            // has to be written back after screenOrientation changes.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Under the same API 26 translucent condition, every orientation request is dropped so the
        // orientation cleared in onCreate stays cleared; in all other cases the request goes to
        // the platform.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    public void initView() {
        spui_title = findViewById(R.id.spui_title);
        spui_title.setText(AFApplication.getInstance().getTxtById("tongYong_100066"));
        spui_details_text = findViewById(R.id.spui_details_text);
        // The body joins six text entries in a fixed order; two of them, 100058 and 100059, also
        // label the first two buttons below.
        String syncStr = AFApplication.getInstance().getTxtById("tongYong_100062")
                +AFApplication.getInstance().getTxtById("tongYong_100058")
                +AFApplication.getInstance().getTxtById("tongYong_100060")
                +AFApplication.getInstance().getTxtById("tongYong_100059")
                +AFApplication.getInstance().getTxtById("tongYong_100061")
                +AFApplication.getInstance().getTxtById("tongYong_100115");
        // Html.fromHtml treats a raw newline as whitespace, so each one becomes a break tag first;
        // for example "A\nB" renders as A and B on separate lines.
        syncStr = syncStr.replace("\n","<br>");
        spui_details_text.setText(Html.fromHtml(syncStr));

        spui_fwxy_btn = findViewById(R.id.spui_fwxy_btn);
        spui_fwxy_btn.setText(AFApplication.getInstance().getTxtById("tongYong_100058"));

        spui_ystk_btn = findViewById(R.id.spui_ystk_btn);
        spui_ystk_btn.setText(AFApplication.getInstance().getTxtById("tongYong_100059"));

        // The image view takes the click, while its label lives in the separate title TextView
        // found next to it.
        spui_jujue_btn = findViewById(R.id.spui_jujue_btn);
        spui_jujue_btn_title = findViewById(R.id.spui_jujue_btn_title);
        spui_jujue_btn_title.setText(AFApplication.getInstance().getTxtById("tongYong_100087"));

        spui_tonyi_btn = findViewById(R.id.spui_tonyi_btn);
        spui_tonyi_btn_title = findViewById(R.id.spui_tonyi_btn_title);
        spui_tonyi_btn_title.setText(AFApplication.getInstance().getTxtById("tongYong_100088"));


    }

    public void setBtnClickListener() {
        // Codes sent per view: spui_fwxy_btn "1", spui_ystk_btn "2", spui_jujue_btn "3",
        // spui_tonyi_btn "4"; a click on any of them finishes the page.
        spui_fwxy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "ServicePrivacyUI:setBtnClickListener Click spui_fwxy_btn");
                ServicePrivacyUI.getInstance().goToMainActivity("1");
            }
        });

        spui_ystk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "ServicePrivacyUI:setBtnClickListener Click spui_ystk_btn");
                ServicePrivacyUI.getInstance().goToMainActivity("2");
            }
        });


        spui_jujue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "ServicePrivacyUI:setBtnClickListener Click spui_jujue_btn");
                ServicePrivacyUI.getInstance().goToMainActivity("3");
            }
        });

        spui_tonyi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "ServicePrivacyUI:setBtnClickListener Click spui_tonyi_btn");
                ServicePrivacyUI.getInstance().goToMainActivity("4");
            }
        });
    }

    /**
     * Starts MainActivity on top of this page without finishing the page or setting a result.
     */
    public void closeActivity() {
        Intent intentMain = new Intent(ServicePrivacyUI.this, MainActivity.class);
        startActivity(intentMain);
    }


}

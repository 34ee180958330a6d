/*
 * Shows a reminder screen whose picture and text depend on the integer extra
 * "smart_remind_dialog_type" of the intent that started it, and closes when the close button is
 * tapped. Both onCreate and onNewIntent first rebuild the layout with initDialogView and then fill
 * it with setDialogView, because setDialogView looks up the views that the new content view has
 * just created.
 */
package com.android.mipop.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mipop.R;

public class SmartRemindDialogActivity extends Activity implements View.OnClickListener {
    private final boolean DEBUG = true;
    /**
     * Starts at 0 and is set to 3 through setDialogType only when the screenshot reminder is
     * shown.
     */
    private int mDialogType = 0;

    private Button mCloseBtn;
    private ImageView mRemindImage;
    private TextView mRemindText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("SmartRemindDialogActivity.onCreate");
        initDialogView();
        setDialogView();
    }

    @Override
    protected void onDestroy() {
        log("DialogModeActivity.onDestroy");
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        log("DialogModeActivity.onNewIntent");
        super.onNewIntent(intent);
        // setDialogView reads getIntent, so the new reminder type must be stored first.
        setIntent(intent);
        // Inflates a fresh layout so that the close button gets its listener again before the
        // views are refilled.
        initDialogView();
        setDialogView();
    }

    /**
     * Replaces the whole content view with smart_remind and wires the close button. It must run
     * before setDialogView, which looks its views up in this layout.
     */
    private void initDialogView() {
        log("DialogModeActivity.initDialogView");
        setContentView(R.layout.smart_remind);

        mCloseBtn = (Button) findViewById(R.id.close_button);
        mCloseBtn.setOnClickListener(this);
    }

    private void setDialogView() {
        log("DialogModeActivity.setDialogView");
        // A missing extra gives -1, which matches no case below, so the views stay as the layout
        // inflated them.
        int dialogType = getIntent().getIntExtra("smart_remind_dialog_type", -1);

        mRemindImage = (ImageView) findViewById(R.id.smart_remind_image);
        mRemindText = (TextView) findViewById(R.id.smart_remind);

        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 1: shortcut, 2: long press, 3: screenshot, 4: full screen
        switch (dialogType) {
            // Types 1 to 3 each set an image, make it visible and set the matching text.
            case 1:
                mRemindImage.setImageResource(R.drawable.smart_remind_shortcut);
                mRemindImage.setVisibility(View.VISIBLE);
                mRemindText.setText(R.string.smart_remind_shortcut);
                break;
            case 2:
                mRemindImage.setImageResource(R.drawable.smart_remind_longpress);
                mRemindImage.setVisibility(View.VISIBLE);
                mRemindText.setText(R.string.smart_remind_long_press);
                break;
            case 3:
                mRemindImage.setImageResource(R.drawable.smart_remind_screenshot);
                mRemindImage.setVisibility(View.VISIBLE);
                mRemindText.setText(R.string.smart_remind_screen_shot);
                setDialogType(3);
                break;
            case 4:
                // GONE rather than INVISIBLE, so the hidden image takes no space and only the text
                // remains.
                mRemindImage.setVisibility(View.GONE);
                mRemindText.setText(R.string.smart_remind_full_screen);
                break;
        }
        window.setAttributes(lp);
    }

    private void setDialogType(int type) {
        mDialogType = type;
    }

    @Override
    public void onClick(View v) {
        log("DialogModeActivity.onClick");
        // The close button is the only view given this listener, and only it finishes the
        // activity.
        if (v == mCloseBtn) {
            finish();
        }
    }

    private void log(String msg) {
        Log.i("MIPop/SmartRemindDialogActivity", msg);
    }
}

/*
 * Runs a drawing screen: it picks a background bitmap, hands it to a PaintPad view, and wires a
 * slide-out menu of pen, color, shape and width controls. Those controls change the shared static
 * Brush state and the PaintPad drawing type. Every selectable button has an entry in one
 * SparseArray keyed by view id, holding its selected and unselected backgrounds plus a value (a
 * color or a drawing type). The lastPen, lastColor and lastShape fields remember which button to
 * turn back to its unselected look on the next click. Strokes on the pad mark the picture as
 * changed, and a home-key broadcast saves and closes the screen.
 */
package com.android.mipop.paintpad.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mipop.R;
import com.android.mipop.cropimage.CropImageEx;
import com.android.mipop.cropimage.TakePhoto;
import com.android.mipop.paintpad.tools.Brush;
import com.android.mipop.paintpad.view.ColorPickerView;
import com.android.mipop.paintpad.view.PaintPad;
import com.android.mipop.paintpad.view.PenPreview;

import java.util.Date;

public class MainActivity extends Activity {
	private Button btnClearAll;
	private Button btnCancel;
	private Button btnSave;

	private Button btnShare;

	private Button btnUndo;
	private Button btnRedo;
	private LinearLayout layoutMenuContent;
	private LinearLayout layoutPen;
	private LinearLayout layoutEraser;
	private TextView menuTitle;

	private Button closeMenu;

	/**
	 * bindViews fills these by fixed index, and setListeners walks every slot, so each slot must
	 * hold a view before listeners are attached.
	 */
	private Button[] btnPens = new Button[4];
	private Button[] btnColors = new Button[8];
	private Button[] btnShapes = new Button[6];
	/**
	 * Built by initBtnAndDatas before any listener runs; listeners call get(view id) and read a
	 * field straight from the result, so every clickable pen, color and shape id needs an entry.
	 */
	private SparseArray<ButtonDataSet> btnAndDatas;
	/**
	 * The currently highlighted button in each group; a click first restores this button's
	 * unselected background, then moves the highlight to the clicked view.
	 */
	private Button lastPen;
	private Button lastColor;
	private Button lastShape;
	/**
	 * The drawing type that was active before the eraser was chosen, put back by btnPenListener
	 * when a pen button is picked afterwards.
	 */
	private int lastDrawingID;

	private ImageView imageMenu;
	private ImageView imageEraserWidth;
	private SeekBar seekBarPenWidth;
	private SeekBar seekBarEraserWidth;

	private ColorPickerView colorPicker;

	private PaintPad paintPad;

	private PenPreview penPreview;

	private Toast toast;

	private Bitmap backGround;

	private boolean isRainbow = false;
	/**
	 * Display density from init, used to scale pen and eraser widths so they keep the same
	 * physical size on different screens.
	 */
	private float density;
	/**
	 * Guards showMenu and hideMenu so each only acts on a real state change.
	 */
	private boolean menuVisable = false;
	/**
	 * Set by strokes, undo, redo and clear, and reset by save; quit uses it to decide whether
	 * leaving needs a confirming second press.
	 */
	private boolean isChanged = false;
	/**
	 * Time in milliseconds when the quit warning was last shown, 0 until the first warning.
	 */
	private long toastTime;

	private HomeReceiver homeReceiver = new HomeReceiver();
	private IntentFilter filterHome = new IntentFilter(
			Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregisterReceiver in onDestroy; the receiver calls paintPad, which is only
		// bound a few lines later in init.
		registerReceiver(homeReceiver, filterHome);
		setContentView(R.layout.paintpad_main_activity);

		// The intent extra picks the background source: a fresh capture through TakePhoto, or the
		// bitmap left in CropImageEx.
		boolean isTakePhoto = getIntent().getBooleanExtra(
				"CropScreenAndPaint", false);
		if (isTakePhoto) {
			TakePhoto tp = new TakePhoto(MainActivity.this);
			tp.start();
			// backGround is dereferenced on the next line, so TakePhoto.mBitmap must be set by the
			// time start returns.
			backGround = TakePhoto.mBitmap;
			Log.i("csx", backGround.toString());
			Log.i("csx", "boolean");
		} else {
			try {
				backGround = CropImageEx.bitmapForPaint;
			} catch (Exception e) {
				// Falls back to a blank 100 by 100 ARGB_8888 bitmap.
				backGround = Bitmap.createBitmap(100, 100,
						Bitmap.Config.ARGB_8888);
			}
		}

		// init binds paintPad, so it has to run before setBackGround is called on it.
		init();
		paintPad.setBackGround(backGround);
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		btnAndDatas = new SparseArray<ButtonDataSet>();
		// The pen is reset before listeners are attached, so later color and style clicks start
		// from a known Brush state.
		Brush.getPen().reset();
		initBtnAndDatas();
		bindViews();
		setListeners();

		// Default highlights are black (index 6), the normal pen (index 0) and the path-line shape
		// (index 0), whose drawing type 0 matches lastDrawingID.
		lastColor = btnColors[6];
		lastPen = btnPens[0];
		lastShape = btnShapes[0];
		lastDrawingID = 0;

		layoutMenuContent.setVisibility(LinearLayout.GONE);
		// Same formula as the eraser seek bar at progress 1, (1 + 1) * density * 7; at density 2
		// the eraser and its preview image are 28 px.
		Brush.setEraserWidtn(2 * density * 7);
		imageEraserWidth.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (2 * density * 7), (int) (2 * density * 7)));
		// Matches the pen seek bar formula at progress 2, 2 * density * 3; at density 2 this is 12
		// px.
		Brush.getBrush().setStrokeWidth(2 * density * 3);
		penPreview.reset();

		layoutEraser.setVisibility(LinearLayout.GONE);
		// Created once and kept in a field so quit can cancel this same toast on the confirming
		// press.
		toast = Toast.makeText(this, R.string.quit_warning,
				2000);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(homeReceiver);
		super.onDestroy();
	}

	private void initBtnAndDatas() {
		// Color entries carry an ARGB color read from resources, which colorButtonsListener passes
		// to Brush.getPen().setColor.
		btnAndDatas.put(
				R.id.btn_color_red,
				new ButtonDataSet(R.drawable.paintpad_colorselected_red,
						R.drawable.paintpad_colorunselected_red, getResources()
								.getColor(R.color.color_btn_red)));
		btnAndDatas.put(
				R.id.btn_color_yellow,
				new ButtonDataSet(R.drawable.paintpad_colorselected_yellow,
						R.drawable.paintpad_colorunselected_yellow,
						getResources().getColor(R.color.color_btn_yellow)));
		btnAndDatas.put(
				R.id.btn_color_green,
				new ButtonDataSet(R.drawable.paintpad_colorselected_green,
						R.drawable.paintpad_colorunselected_green,
						getResources().getColor(R.color.color_btn_green)));
		btnAndDatas.put(
				R.id.btn_color_dkblue,
				new ButtonDataSet(R.drawable.paintpad_colorselected_dkblue,
						R.drawable.paintpad_colorunselected_dkblue,
						getResources().getColor(R.color.color_btn_dkblue)));
		btnAndDatas.put(
				R.id.btn_color_ltblue,
				new ButtonDataSet(R.drawable.paintpad_colorselected_ltblue,
						R.drawable.paintpad_colorunselected_ltblue,
						getResources().getColor(R.color.color_btn_ltblue)));
		btnAndDatas.put(
				R.id.btn_color_white,
				new ButtonDataSet(R.drawable.paintpad_colorselected_white,
						R.drawable.paintpad_colorunselected_white,
						getResources().getColor(R.color.color_btn_white)));
		btnAndDatas.put(
				R.id.btn_color_black,
				new ButtonDataSet(R.drawable.paintpad_colorselected_black,
						R.drawable.paintpad_colorunselected_black,
						getResources().getColor(R.color.color_btn_black)));
		// The rainbow entry's value is not applied as a pen color: choosing it only turns on Brush
		// rainbow mode.
		btnAndDatas.put(
				R.id.btn_color_rainbow,
				new ButtonDataSet(R.drawable.paintpad_colorselected_rainbow,
						R.drawable.paintpad_colorunselected_rainbow, Color.WHITE));

		// shape buttons carry the drawing type passed to PaintPad.setDrawing
		btnAndDatas.put(
				R.id.shape_pathline,
				new ButtonDataSet(R.drawable.paintpad_shapeselected_pathline,
						R.drawable.paintpad_shapeunselected_pathline,
						0));
		btnAndDatas.put(
				R.id.shape_line,
				new ButtonDataSet(R.drawable.paintpad_shapeselected_line,
						R.drawable.paintpad_shapeunselected_line,
						1));
		btnAndDatas.put(
				R.id.shape_rect,
				new ButtonDataSet(R.drawable.paintpad_shapeselected_rect,
						R.drawable.paintpad_shapeunselected_rect,
						2));
		// Circle carries drawing type 4 and oval 3, the reverse of their order in this list and in
		// btnShapes.
		btnAndDatas.put(
				R.id.shape_circle,
				new ButtonDataSet(R.drawable.paintpad_shapeselected_circle,
						R.drawable.paintpad_shapeunselected_circle,
						4));
		btnAndDatas.put(
				R.id.shape_oval,
				new ButtonDataSet(R.drawable.paintpad_shapeselected_oval,
						R.drawable.paintpad_shapeunselected_oval,
						3));
		btnAndDatas.put(
				R.id.shape_poin,
				new ButtonDataSet(R.drawable.paintpad_shapeselected_point,
						R.drawable.paintpad_shapeunselected_point,
						5));

		btnAndDatas.put(
				R.id.btn_eraser,
				new ButtonDataSet(R.drawable.paintpad_eraser_selected,
						R.drawable.paint_ic_eraser, 0));
		btnAndDatas.put(
				R.id.btn_pen_normal,
				new ButtonDataSet(R.drawable.paintpad_pen_selected,
						R.drawable.paint_ic_pen, 0));
		btnAndDatas.put(
				R.id.btn_pen_blur,
				new ButtonDataSet(R.drawable.paintpad_fluorescentpen_selected,
						R.drawable.paint_ic_fluorescentpen, 0));
		btnAndDatas.put(
				R.id.btn_pen_emboss,
				new ButtonDataSet(R.drawable.paintpad_nickingtool_selected,
						R.drawable.paint_ic_nickingtool, 0));
	}

	private void bindViews() {
		colorPicker = (ColorPickerView) findViewById(R.id.color_picker);
		btnClearAll = (Button) findViewById(R.id.btn_clear_all);
		btnCancel = (Button) findViewById(R.id.main_activity_cancel);
		btnSave = (Button) findViewById(R.id.main_activity_save);
		btnShare = (Button) findViewById(R.id.main_activity_share);
		btnRedo = (Button) findViewById(R.id.main_activity_redo);
		btnUndo = (Button) findViewById(R.id.main_activity_undo);
		closeMenu = (Button) findViewById(R.id.btn_close_menu);
		// Index order matters here: init takes btnPens[0], btnColors[6] and btnShapes[0] as the
		// starting highlights.
		btnPens[0] = (Button) findViewById(R.id.btn_pen_normal);
		btnPens[1] = (Button) findViewById(R.id.btn_pen_blur);
		btnPens[2] = (Button) findViewById(R.id.btn_pen_emboss);
		btnPens[3] = (Button) findViewById(R.id.btn_eraser);
		btnColors[0] = (Button) findViewById(R.id.btn_color_red);
		btnColors[1] = (Button) findViewById(R.id.btn_color_yellow);
		btnColors[2] = (Button) findViewById(R.id.btn_color_green);
		btnColors[3] = (Button) findViewById(R.id.btn_color_dkblue);
		btnColors[4] = (Button) findViewById(R.id.btn_color_ltblue);
		btnColors[5] = (Button) findViewById(R.id.btn_color_white);
		btnColors[6] = (Button) findViewById(R.id.btn_color_black);
		btnColors[7] = (Button) findViewById(R.id.btn_color_rainbow);
		btnShapes[0] = (Button) findViewById(R.id.shape_pathline);
		btnShapes[1] = (Button) findViewById(R.id.shape_line);
		btnShapes[2] = (Button) findViewById(R.id.shape_rect);
		btnShapes[3] = (Button) findViewById(R.id.shape_circle);
		btnShapes[4] = (Button) findViewById(R.id.shape_oval);
		btnShapes[5] = (Button) findViewById(R.id.shape_poin);
		layoutMenuContent = (LinearLayout) findViewById(R.id.layout_menu_content);
		layoutEraser = (LinearLayout) findViewById(R.id.layout_menu_eraser);
		layoutPen = (LinearLayout) findViewById(R.id.layout_menu_pen);
		imageMenu = (ImageView) findViewById(R.id.image_menu);
		imageEraserWidth = (ImageView) findViewById(R.id.image_eraser_width);
		seekBarPenWidth = (SeekBar) findViewById(R.id.seekBar_Pen_Width);
		seekBarEraserWidth = (SeekBar) findViewById(R.id.seekBar_Eraser_Width);
		paintPad = (PaintPad) findViewById(R.id.paintpad);
		menuTitle = (TextView) findViewById(R.id.menu_title);

		penPreview = (PenPreview) findViewById(R.id.penPreview);

	}

	private void setListeners() {
		imageMenu.setOnClickListener(menuListener);
		for (Button b : btnColors) {
			b.setOnClickListener(colorButtonsListener);
		}
		for (Button b : btnPens) {
			b.setOnClickListener(btnPenListener);
		}
		for (Button b : btnShapes) {
			b.setOnClickListener(btnShapeOnClickListener);
		}
		btnSave.setOnClickListener(btnBottomlListener);
		btnCancel.setOnClickListener(btnBottomlListener);
		btnShare.setOnClickListener(btnBottomlListener);
		btnRedo.setOnClickListener(btnBottomlListener);
		btnUndo.setOnClickListener(btnBottomlListener);
		btnClearAll.setOnClickListener(btnBottomlListener);

		seekBarEraserWidth.setOnSeekBarChangeListener(seekBarEraserListener);
		seekBarPenWidth.setOnSeekBarChangeListener(seekBarPenListener);

		paintPad.setOnTouchListener(mainListener);
		layoutMenuContent.setOnTouchListener(menuOnTouchListener);
		colorPicker
				.setOnColorChangedListener(colorPickerViewListener);
		closeMenu.setOnClickListener(btnCloseMenuListener);
	}

	/**
	 * hideMenu and showMenu both leave the pad drawable; the only difference is which of the menu
	 * panel and the menu icon is visible.
	 */
	private void hideMenu() {
		if (menuVisable) {
			paintPad.setDrawable(true);
			layoutMenuContent.setVisibility(LinearLayout.GONE);
			menuVisable = false;
			imageMenu.setVisibility(ImageView.VISIBLE);
		}
	}

	private void showMenu() {
		if (!menuVisable) {
			paintPad.setDrawable(true);
			layoutMenuContent.setVisibility(LinearLayout.VISIBLE);
			menuVisable = true;
			imageMenu.setVisibility(ImageView.GONE);
		}

	}

	private void menuSwitch() {
		if (menuVisable) {
			hideMenu();
		} else {
			showMenu();
		}
		// Refreshed on every toggle so the preview matches the current Brush when the menu opens.
		penPreview.reset();
	}

	/**
	 * Reads PaintPad's undo and redo lists and shows each button as enabled in darker opaque gray
	 * 0xff7d7d7d or disabled in lighter 0xffc2c2c2.
	 */
	private void switchRedoAndUndo() {
		if (!paintPad.isUndoListEmpty()) {
			btnUndo.setTextColor(0xff7d7d7d);
			btnUndo.setEnabled(true);
		} else {
			btnUndo.setTextColor(0xffc2c2c2);
			btnUndo.setEnabled(false);
		}
		if (!paintPad.isRedoListEmpty()) {
			btnRedo.setEnabled(true);
			btnRedo.setTextColor(0xff7d7d7d);
		} else {
			btnRedo.setTextColor(0xffc2c2c2);
			btnRedo.setEnabled(false);
		}
	}

	/**
	 * Acts only while the eraser panel is showing: it swaps the eraser panel for the pen panel.
	 */
	private void showPenMenu() {
		if (layoutEraser.getVisibility() != LinearLayout.GONE) {
			layoutEraser.setVisibility(LinearLayout.GONE);
			layoutPen.setVisibility(LinearLayout.VISIBLE);
		}
	}

	private void showEraserMenu() {
		if (layoutEraser.getVisibility() != LinearLayout.VISIBLE) {
			layoutEraser.setVisibility(LinearLayout.VISIBLE);
			layoutPen.setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so the system never applies its default handling; back
		// goes through quit instead of finishing the activity directly.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			menuSwitch();
			break;
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;
		case KeyEvent.KEYCODE_HOME:
			quit();
			break;
		}
		return true;
	}

	/**
	 * An open menu is closed first, so back never leaves while the menu is showing. With no
	 * changes it finishes at once. With changes, a warning at time t followed by a press at t +
	 * 1500 ms finishes, while a press at t + 2500 ms shows the warning again and resets toastTime.
	 */
	private void quit() {
		if (menuVisable) {
			hideMenu();
		} else {
			if (!isChanged) {
				finish();
			} else {
				// a second press within 2 seconds of the warning exits
				if (toastTime != 0L
						&& (new Date().getTime() - toastTime) < 2000) {
					toast.cancel();
					finish();
				} else {
					toast.show();
					toastTime = new Date().getTime();
				}
			}

		}
	}

	View.OnClickListener btnCloseMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideMenu();
		}
	};

	/**
	 * Consumes every touch on the menu panel so it does not fall through to the pad beneath.
	 */
	View.OnTouchListener menuOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Position of the last ACTION_DOWN, compared against later move events.
	 */
	private float tempX;
	private float tempY;

	/**
	 * Returns false, so PaintPad's own touch handling still receives every event; this listener
	 * only tracks changes and closes the menu.
	 */
	View.OnTouchListener mainListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tempX = event.getX();
				tempY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// a move of more than 4 pixels counts as a change to the drawing
				if (Math.abs(tempX - event.getX()) > 4
						|| Math.abs(tempY - event.getY()) > 4) {
					isChanged = true;
					// Undo is enabled and redo disabled here without asking PaintPad;
					// switchRedoAndUndo later reads the real list state after undo, redo or clear.
					btnUndo.setEnabled(true);
					btnUndo.setTextColor(0xff7d7d7d);
					btnRedo.setEnabled(false);
					btnRedo.setTextColor(0xffc2c2c2);
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			hideMenu();
			return false;
		}
	};

	View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuSwitch();
		}
	};

	/**
	 * Moves the highlight to the tapped color. Rainbow only sets the rainbow flag on Brush, while
	 * any other color turns rainbow off and sets the pen color from the button's stored value.
	 */
	View.OnClickListener colorButtonsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lastColor.setBackgroundResource(btnAndDatas
					.get(lastColor.getId()).btnUnselectedRes);
			lastColor = (Button) v;
			lastColor.setBackgroundResource(btnAndDatas
					.get(lastColor.getId()).btnSelectedRes);
			if (v.getId() == R.id.btn_color_rainbow) {
				isRainbow = true;
				Brush.setRainbow(isRainbow);
				Brush.getPen();

			} else {
				isRainbow = false;
				Brush.setRainbow(isRainbow);
				Brush.getPen().setColor(btnAndDatas.get(v.getId()).value);
			}
			penPreview.reset();
		}
	};

	View.OnClickListener btnBottomlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every bottom button except clear-all closes the menu first, so clearing leaves the
			// menu open.
			if (v.getId() != R.id.btn_clear_all)
				hideMenu();

			switch (v.getId()) {
			case R.id.main_activity_cancel:
				quit();
				break;
			case R.id.main_activity_save:
				paintPad.saveBitmap();
				// Resetting the flag lets the next back press leave without the warning.
				isChanged = false;
				break;
			case R.id.main_activity_share:
				paintPad.share();
				break;
			case R.id.main_activity_undo:
				paintPad.undo();
				// Button states are refreshed from PaintPad after the undo or redo has changed its
				// lists.
				switchRedoAndUndo();
				isChanged = true;
				break;
			case R.id.main_activity_redo:
				paintPad.redo();
				switchRedoAndUndo();
				isChanged = true;
				break;
			case R.id.btn_clear_all:
				paintPad.clearCanvas();
				isChanged = true;
				switchRedoAndUndo();
				break;
			}
		}
	};

	/**
	 * Every pen click first drops the view to LAYER_TYPE_NONE; only emboss sets a software layer
	 * again, so switching away from emboss removes it. For example, with the rectangle shape
	 * active (2), tapping the eraser stores 2 and sets drawing 6, and tapping the normal pen
	 * afterwards sets drawing 2 again.
	 */
	View.OnClickListener btnPenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			paintPad.setLayerType(View.LAYER_TYPE_NONE, null);
			// drawing type 6 is the eraser
			if (paintPad.getDrawing() == 6) {
				paintPad.setDrawing(lastDrawingID);
			}
			lastPen.setBackgroundResource(btnAndDatas.get(
					lastPen.getId()).btnUnselectedRes);

			lastPen = (Button) v;
			lastPen.setBackgroundResource(btnAndDatas.get(
					lastPen.getId()).btnSelectedRes);

			// The pen panel is shown first; the eraser case below swaps it for the eraser panel.
			showPenMenu();
			switch (v.getId()) {
			case R.id.btn_eraser:
				menuTitle.setText(R.string.title_eraser_set);
				// The check keeps lastDrawingID from ever becoming 6 when the eraser is tapped
				// twice, which would lose the drawing type to return to.
				if (paintPad.getDrawing() != 6)
					lastDrawingID = paintPad.getDrawing();
				paintPad.setDrawing(6);
				showEraserMenu();
				break;
			case R.id.btn_pen_normal:
				menuTitle.setText(R.string.title_pen_set);
				Brush.setNormal();
				break;
			case R.id.btn_pen_blur:
				menuTitle.setText(R.string.title_pen_set);
				Brush.setBlur();
				break;
			case R.id.btn_pen_emboss:
				menuTitle.setText(R.string.title_pen_set);
				Brush.setEmboss();
				paintPad.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				break;
			default:
				break;
			}
			penPreview.reset();
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarPenListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 0 gives a width of one density unit instead of zero; otherwise the width is
			// progress * density * 3, so progress 5 at density 2 gives 30 px.
			if (progress == 0) {
				Brush.getBrush().setStrokeWidth(density);
			} else {
				Brush.getBrush().setStrokeWidth(progress * density * 3);
			}
			penPreview.reset();
		}
	};

	SeekBar.OnSeekBarChangeListener seekBarEraserListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The preview image is sized to the same width given to the eraser, (progress + 1) *
			// density * 7; progress 0 at density 3 gives 21 px and progress 2 gives 63 px.
			imageEraserWidth.setLayoutParams(new LinearLayout.LayoutParams(
					(int) ((progress + 1) * density * 7),
					(int) ((progress + 1) * density * 7)));
			Brush.setEraserWidtn((progress + 1) * density * 7);
		}
	};

	/**
	 * Turns off rainbow mode and applies the picked color directly. The last color button loses
	 * its highlight, but lastColor still points to it, so the next color click resets that same
	 * button again.
	 */
	ColorPickerView.onColorChangedListener colorPickerViewListener = new ColorPickerView.onColorChangedListener() {

		@Override
		public void onColorChanged(int color) {
			isRainbow = false;
			Brush.setRainbow(isRainbow);
			lastColor.setBackgroundResource(btnAndDatas
					.get(lastColor.getId()).btnUnselectedRes);
			Brush.getPen().setColor(color);

			penPreview.reset();
		}

	};

	/**
	 * The clicked shape's stored value becomes the PaintPad drawing type, for example 2 for the
	 * rectangle.
	 */
	View.OnClickListener btnShapeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lastShape.setBackgroundResource(btnAndDatas
					.get(lastShape.getId()).btnUnselectedRes);
			lastShape = (Button) v;
			lastShape.setBackgroundResource(btnAndDatas
					.get(lastShape.getId()).btnSelectedRes);
			paintPad.setDrawing(btnAndDatas.get(lastShape.getId()).value);
		}
	};

	/**
	 * Immutable record of a button's selected and unselected background resources and its color or
	 * drawing-type value.
	 */
	private class ButtonDataSet {
		final int btnSelectedRes, btnUnselectedRes, value;

		public ButtonDataSet(int btnselectedres, int btnunselectedres, int value) {
			btnSelectedRes = btnselectedres;
			btnUnselectedRes = btnunselectedres;
			this.value = value;
		}
	}

	// saves the drawing and closes when the home key dismisses system dialogs
	class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The filter registers only this action; the check repeats it before the reason extra
			// is read.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				// A missing reason is ignored; on "homekey" the drawing is saved before the
				// activity finishes.
				if (reason != null) {
					if (reason.equals("homekey")) {
						paintPad.saveBitmap();
						finish();
					} else if (reason.equals("recentapps")) {

					}
				}
			}
		}
	}
}

/*
 * Drives the inspection app under Robolectric with native graphics to check three things: damage
 * items on the accident, water, fire and paint pages ask for photos, the photo screens take, edit,
 * view and delete them, and drafts and the app's start remove photo files. Before each test, setUp
 * resets the server to one user and one order, grants camera and storage permissions, and marks
 * storage mounted; tests then open that order's form through Screens. The helpers build on each
 * other. choose taps a view and then an item of the newest list dialog, shoot and pickFromAlbum
 * add a result sent back to the screen that was started, and saveAndReopen makes every later check
 * read from the saved draft rather than from pages still open.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.melrivio.fyc.activity.AccidentLaserRangingActivity;
import cn.melrivio.fyc.activity.CameraActivity;
import cn.melrivio.fyc.activity.CheckOrderActivity;
import cn.melrivio.fyc.activity.DrawPhotoActivity;
import cn.melrivio.fyc.activity.ImageDialog;
import cn.melrivio.fyc.activity.ImageShow;
import cn.melrivio.fyc.activity.ImagePagerActivity;
import cn.melrivio.fyc.activity.OrderActivity;
import cn.melrivio.fyc.activity.PhotoImagePagerActivity;
import cn.melrivio.fyc.activity.PhotoProcessActivity;
import cn.melrivio.fyc.activity.SkeletonImageDialog;
import cn.melrivio.fyc.activity.UploadPhotoActivity;
import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.PhotoUploadManager;
import cn.melrivio.fyc.buss.TodaySubmittedManager;
import cn.melrivio.fyc.db.FycDatabaseHelper;
import cn.melrivio.fyc.model.ArrMapValue;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.PhotoUploader;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.widget.PhotoProcessView;
import cn.melrivio.fyc.widget.RoundAngleImageView;
import cn.melrivio.fyc.widget.TouchImageView;
import server.FycServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The form's accident, water damage, fire and photo pages, and the photo screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DamagePhotosTest {

	/**
	 * The plate joins the server's order, the row that open and saveAndReopen tap, and the plate
	 * written into queued uploads.
	 */
	private static final String PLATE = "京B23456";
	/**
	 * Set by setUp for each test: its no finds the draft and its id is written into queued
	 * uploads.
	 */
	private FycServer.Order order;

	@Before
	public void setUp() {
		Screens.fresh();
		// reset() follows start() so the only user and order in the list are the ones added next.
		FycServer server = FycServer.start().reset();
		server.addUser("u1", "secret1", "张三", "13800000000", "一号店");
		order = server.addOrder("u1", PLATE, "李四", "13900000000", "北京路1号");
		order.status = 4;
		// Camera and storage are granted up front, so picking the camera or album goes straight to
		// those screens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Storage reads as mounted because later checks expect the photo files to be written into
		// BitmapToolkit.DIR_PHOTO.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static CheckOrderActivity open() {
		// Logs in with the user and password given to the server in setUp, then opens a new form
		// for PLATE.
		return Screens.openForm("u1", "secret1", PLATE);
	}

	/** Saves the group shown, leaves the form by its back key and opens the order's row again. */
	private static CheckOrderActivity saveAndReopen(CheckOrderActivity form) {
		// Saving comes before the back key so that the reopened form is built from the stored
		// draft, not from pages left in memory.
		form.findViewById(R.id.title_save_tv).performClick();
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// follow returns the screen the form started, which must be the OrderActivity host; the
		// row for PLATE is tapped again on its current tab.
		return (CheckOrderActivity) Screens.openRow(((OrderActivity) Screens.follow(form, 3000)).getCurrentActivity(), PLATE);
	}

	private DetectionResult draft() {
		// Looked up by the order's number; null once the draft has been deleted.
		return DraftManager.getInstance().getDraftByOrderNumber(order.no);
	}

	/** Row i of a page's list. */
	private static View row(Activity page, int list, int i) {
		ListView lv = page.findViewById(list);
		// getChildAt counts only the rows on screen, so i is shifted by the first visible
		// position: with row 2 at the top, row 3 is child 1. A row off screen gives null.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	/** Taps the view, then item `item` of the list dialog it opens. */
	private static void choose(View v, int item) {
		v.performClick();
		// The tap must have opened an AlertDialog with a list, or the cast fails; items count from
		// 0.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// Gives the work posted by the choice time to run before the next lookup.
		Screens.settle(100);
	}

	/** Taps "add photo" and takes one with the camera, which hands back this file. */
	private static void shoot(Activity page, View add, String path) {
		// Item 0 of the add-photo menu is the camera; the page gets back a "path" extra as the
		// camera screen would send it.
		choose(add, 0);
		Screens.answer(page, Activity.RESULT_OK, new Intent().putExtra("path", path));
	}

	/** Taps "add photo" and picks this file in the album. */
	private static void pickFromAlbum(Activity page, View add, String file) {
		// Item 1 is the album; the result carries the file as a file Uri in its data.
		choose(add, 1);
		Intent pick = Screens.answer(page, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
		// answer returns the intent the page started, so this checks that the album was opened
		// with a content request.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
	}

	/** A real JPEG of one colour, w x h, as an album holds it. */
	private static String picture(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Names made from nanoTime keep the pictures of one test in separate files.
		return save(b, new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg"));
	}

	private static String save(Bitmap b, File f) {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// JPEG at quality 95 changes each colour slightly, which is why colour checks go
			// through near.
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			// The IOException is wrapped so that callers need not declare it.
			throw new RuntimeException(e);
		}
		return f.getAbsolutePath();
	}

	/** The colour, give or take what JPEG makes of it. */
	private static void assertColor(int expected, int actual) {
		// The message shows the actual colour in hex when the check fails.
		assertTrue(Integer.toHexString(actual), near(expected, actual));
	}

	private static boolean near(int expected, int actual) {
		// Shifts 0, 8 and 16 compare blue, green and red and ignore alpha. Each channel may be off
		// by up to 8: 0xFF0000FF against 0xFF0306F8 differs by 7, 6 and 3, so the two count as
		// near.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	/** The middle pixel of what an image view shows once the image loader (in the background) has put in this colour. */
	private static int shown(ImageView view, int color) {
		int pixel = 0;
		// Polls up to 50 times with a 200 settle between tries and stops at the first near match.
		// Starting from 0 means a black colour matches at once and returns without reading the
		// view.
		for (int i = 0; i < 50 && !near(color, pixel); i++) {
			Screens.settle(200);
			Drawable d = view.getDrawable();
			// No drawable, or one that isn't a BitmapDrawable, counts as pixel 0 and the view is
			// tried again.
			Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			pixel = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
		// Returns the last pixel read even when it never matched, so assertColor reports what the
		// view really showed.
		return pixel;
	}

	/** A page's values as the draft keeps them: {key: Value} under the page's name. */
	private static HashMap<String, Value> section(String json, String page) throws JSONException {
		// The draft's result is a JSON object keyed by page name. getString gives that page's
		// text, and Gson reads it as a map from item key to Value, whose data list holds the photo
		// paths.
		return new Gson().fromJson(new JSONObject(json).getString(page), new TypeToken<HashMap<String, Value>>() {
		}.getType());
	}

	/** The form's index shows this group with its "done/total", e.g. "[重大事故] [1/3]". */
	private static void assertIndex(CheckOrderActivity form, String group) {
		// Lets the index refresh after a save before its texts are read.
		Screens.settle(100);
		// The failure message is every text on the form, so a wrong count shows what the index
		// held.
		assertTrue(Screens.texts(form), Screens.texts(form).contains(group));
	}

	/** A photo waiting for its upload (PublishTask's queue; nothing in the app writes one yet). */
	private void uploading(String path) {
		PhotoUploader upload = new PhotoUploader();
		upload.setCarPlate(PLATE);
		upload.setDetectNumber(order.id);
		upload.setFilePath(path);
		// The queued photo is what lets the cleanup tests show that a file waiting for upload
		// survives.
		PhotoUploadManager.getInstance().addPhotoUploader(new ArrayList<>(Arrays.asList(upload)), RuntimeEnvironment.getApplication());
	}

	@Test
	public void accidentPartsAboveNormalNeedAPhotoAndComeBack() {
		CheckOrderActivity form = open();
		Activity cover = Screens.openTab(form, "cover");
		// Row 0 of the cover page (the hood) gets result item 2, a result that asks for a photo.
		choose(row(cover, R.id.manual_list, 0).findViewById(R.id.cover_item_result_tv), 2);
		Activity rein = Screens.openTab(form, "reinforcement");
		choose(row(rein, R.id.manual_list, 1).findViewById(R.id.cover_item_result_tv), 1);
		// The rear reinforcement gets its photo at once, so it already counts as done at the first
		// save.
		shoot(rein, row(rein, R.id.manual_list, 1).findViewById(R.id.cover_item_add_photo_iv), Screens.photo("后防撞梁"));
		Activity skeleton = Screens.openTab(form, "skeleton");
		choose(row(skeleton, R.id.skeleton_listView, 1).findViewById(R.id.skeleton_item_result_tv), 2);
		form.findViewById(R.id.title_save_tv).performClick();
		// the hood is replaced and the shock tower badly scratched, neither with a photo yet
		assertIndex(form, "[重大事故] [1/3]");
		// The accident group's status is 1 while marked parts lack photos and 2 once each has one.
		assertEquals(1, draft().getAccidentDetection().getStatus());

		cover = Screens.openTab(form, "cover");
		shoot(cover, row(cover, R.id.manual_list, 0).findViewById(R.id.cover_item_add_photo_iv), Screens.photo("发动机舱盖"));
		skeleton = Screens.openTab(form, "skeleton");
		shoot(skeleton, row(skeleton, R.id.skeleton_listView, 1).findViewById(R.id.skeleton_item_add_photo_iv), Screens.photo("减震器座"));
		// Reopening makes the row checks below read the results and photo counts back from the
		// draft.
		form = saveAndReopen(form);
		assertIndex(form, "[重大事故] [3/3]");
		assertEquals(2, draft().getAccidentDetection().getStatus());
		// A row's texts read "[part] [result] [photo count] ".
		assertEquals("[发动机舱盖] [更换] [1] ", Screens.texts(row(Screens.openTab(form, "cover"), R.id.manual_list, 0)));
		assertEquals("[后防撞梁] [轻微损伤] [1] ", Screens.texts(row(Screens.openTab(form, "reinforcement"), R.id.manual_list, 1)));
		assertEquals("[右前减震器座] [严重划痕] [1] ", Screens.texts(row(Screens.openTab(form, "skeleton"), R.id.skeleton_listView, 1)));
	}

	@Test
	public void skeletonSectionHeaderShowsItsPartsOverTheBasePicture() throws IOException {
		Activity skeleton = Screens.openTab(open(), "skeleton");
		// Marks the shock tower (row 1) with item 2; it is the part drawn from its "b" picture
		// below.
		choose(row(skeleton, R.id.skeleton_listView, 1).findViewById(R.id.skeleton_item_result_tv), 2);
		// The section header's title is what opens the picture dialog.
		row(skeleton, R.id.skeleton_listView, 0).findViewById(R.id.title_tv).performClick();
		Activity dialog = Screens.next();
		assertTrue(dialog instanceof SkeletonImageDialog);
		// the engine bay's three parts: two normal ("a"), the damaged shock tower ("b")
		Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.skeleton_image_iv)).getDrawable()).getBitmap();
		Bitmap base = asset("pad_bg.jpg");
		int overlaid = 0;
		// Every overlay is compared at the same x and y as the shown bitmap, so each must be
		// aligned at the base's origin.
		for (String part : new String[] { "pad_5_a.png", "pad_12_b.png", "pad_3_a.png" }) {
			Bitmap over = asset(part);
			// Samples every third pixel in each direction and checks only fully opaque ones, which
			// the overlay must cover exactly.
			for (int y = 0; y < over.getHeight(); y += 3) {
				for (int x = 0; x < over.getWidth(); x += 3) {
					if (Color.alpha(over.getPixel(x, y)) == 255) {
						assertEquals(over.getPixel(x, y), shown.getPixel(x, y));
						overlaid++;
					}
				}
			}
		}
		// Makes sure some pixel was compared, so the loops cannot pass by finding nothing.
		assertTrue(overlaid > 0);
		// The corner shows the base picture, so the base lies under the parts.
		assertEquals(base.getPixel(0, 0), shown.getPixel(0, 0));
		// A tap on the picture closes the dialog.
		dialog.findViewById(R.id.skeleton_image_iv).performClick();
		assertTrue(dialog.isFinishing());
	}

	private static Bitmap asset(String name) throws IOException {
		// Part pictures are read from the assets' "skeleton/" folder; try-with-resources closes
		// the stream.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("skeleton/" + name)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Laser ranging is a type "1" page, and every order row opens type "4": it is started as the form would start it. */
	@Test
	public void laserDeviationNeedsAPhotoWhichIsEditedAndKept() {
		HashMap<String, ArrMapValue> result = new HashMap<>();
		HashMap<String, Value> photos = new HashMap<>();
		// The result and photo maps are put into the start intent, and the same intent is used to
		// relaunch the page later.
		Intent start = new Intent().putExtra("is_submitted", false).putExtra("accident_laserranging_result", result)
				.putExtra("laser_photo", photos);
		AccidentLaserRangingActivity laser = Screens.launch(AccidentLaserRangingActivity.class, start);
		TextView option = laser.findViewById(R.id.laser_mainten_tv);
		assertEquals("未检测", option.getText().toString());
		option.performClick();
		// Each tap moves the option one step: two taps go from untested to slight deviation.
		option.performClick();
		assertEquals("轻微偏差", option.getText().toString());
		assertEquals(View.VISIBLE, laser.findViewById(R.id.laser_item_photo_container).getVisibility());
		// The page's values are stored in result under the key the intent uses, for the relaunch.
		result.put("accident_laserranging_result", laser.retrieveLaserDetectionValues());
		// A deviation without a photo is not a valid result.
		assertFalse(laser.ResultLaser(photos));

		shoot(laser, laser.findViewById(R.id.laser_item_add_photo_iv), picture(Color.BLUE, 64, 48));
		// the shot is copied into the photo folder and opened in the editor at once
		Intent edit = Screens.answer(laser, Activity.RESULT_OK, new Intent());
		String kept = edit.getStringExtra("image_file_path");
		assertEquals(BitmapToolkit.DIR_PHOTO, new File(kept).getParent());
		assertEquals("[1] ", Screens.texts(laser.findViewById(R.id.laser_item_photo_container)));
		// With one photo kept, the same photos map now passes.
		assertTrue(laser.ResultLaser(photos));

		// Relaunching with the same intent shows both the chosen deviation and the photo again.
		AccidentLaserRangingActivity again = Screens.launch(AccidentLaserRangingActivity.class, start);
		assertEquals("轻微偏差", ((TextView) again.findViewById(R.id.laser_mainten_tv)).getText().toString());
		assertEquals("[1] ", Screens.texts(again.findViewById(R.id.laser_item_photo_container)));
	}

	@Test
	public void waterDamageItemPresentNeedsAPhotoAndAVerdict() throws JSONException {
		CheckOrderActivity form = open();
		Activity dip = Screens.openTab(form, "dip");
		View item = row(dip, R.id.detection_listView, 0);
		// Item 0 marks silt as present, which makes the row's star (a required photo) show.
		choose(item.findViewById(R.id.detection_result_tv), 0);
		// The row is fetched again because the list redraws after a choice, leaving the old view
		// out of date.
		item = row(dip, R.id.detection_listView, 0);
		assertEquals(View.VISIBLE, item.findViewById(R.id.show_star).getVisibility());
		Activity fault = Screens.openTab(form, "dipfault");
		// Item 1 of the verdict is the flooded-car verdict shown after the reopen.
		choose(fault.findViewById(R.id.dip_result_tv), 1);
		form.findViewById(R.id.title_save_tv).performClick();
		// Only one of the two parts counts as done while the present item has no photo.
		assertIndex(form, "[泡水检测] [1/2]");

		dip = Screens.openTab(form, "dip");
		// A 1600 x 1200 album picture is used so the copy must be scaled down.
		pickFromAlbum(dip, row(dip, R.id.detection_listView, 0).findViewById(R.id.dip_item_add_photo_iv), picture(Color.GRAY, 1600, 1200));
		form = saveAndReopen(form);
		assertIndex(form, "[泡水检测] [2/2]");
		assertEquals(2, draft().getDipDetection().getStatus());
		dip = Screens.openTab(form, "dip");
		assertEquals("[发动机舱] [发动机舱泥沙痕迹] [有] [1] ", Screens.texts(row(dip, R.id.detection_listView, 0)));
		assertEquals("[泡水检查项] [泡水车] ", Screens.texts(Screens.openTab(form, "dipfault")));
		// the album picture was shrunk (to at most 1024 pixels) into the photo folder
		String copy = section(draft().getDipDetection().getResult(), "dip").get("engine_silt").getDataList().get(0);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copy, size);
		assertEquals(BitmapToolkit.DIR_PHOTO, new File(copy).getParent());
		// 1600 halves to 800, so the copy keeps the picture's 4:3 shape at half size.
		assertEquals(800, size.outWidth);
	}

	@Test
	public void fireItemsAndVerdictComeBack() {
		CheckOrderActivity form = open();
		Activity fire = Screens.openTab(form, "fire");
		choose(row(fire, R.id.detection_listView, 0).findViewById(R.id.detection_result_tv), 0);
		// The fire page shares the water page's row layout, so its add button keeps the dip id.
		shoot(fire, row(fire, R.id.detection_listView, 0).findViewById(R.id.dip_item_add_photo_iv), Screens.photo("线束"));
		choose(Screens.openTab(form, "firefault").findViewById(R.id.fire_result_tv), 1);
		form = saveAndReopen(form);
		// Two of two: the present item has a photo and the verdict is chosen.
		assertIndex(form, "[火烧检测] [2/2]");
		assertEquals("[线束检查] [发动机舱线束烧蚀] [有] [1] ", Screens.texts(row(Screens.openTab(form, "fire"), R.id.detection_listView, 0)));
		assertTrue(Screens.texts(Screens.openTab(form, "firefault")).contains("[火烧车]"));
	}

	/** The photo set's grid of slots. */
	private static GridView grid(Activity photos) {
		// The photo set is a single row whose grid holds the slots.
		return row(photos, R.id.upload_listView, 0).findViewById(R.id.test_gv);
	}

	private static View slot(Activity photos, int i) {
		// Children of the grid are the slots in order, including the last slot that adds a photo.
		return grid(photos).getChildAt(i).findViewById(R.id.upload_photo_iv);
	}

	@Test
	public void vehiclePhotoSetIsFilledByCameraAndAlbumAndCompleteWhenTheRequiredSlotsHold() throws JSONException {
		CheckOrderActivity form = open();
		UploadPhotoActivity photos = (UploadPhotoActivity) Screens.openTab(form, "car_photo");
		// Six named slots, then the "other" slot that adds new ones.
		assertEquals("[车辆照片] [左前45度] [右后45度] [仪表盘] [车辆铭牌] [车架号] [其他] ", Screens.texts(photos));
		for (int i = 0; i < 4; i++) {
			shoot(photos, slot(photos, i), Screens.photo("slot " + i));
		}
		// Slot 4 is filled from the album, which copies the picture into the photo folder.
		pickFromAlbum(photos, slot(photos, 4), picture(Color.GREEN, 300, 200));
		assertTrue(new File(photos.getUploadPhoto().get(4).getPath()).getParent().equals(BitmapToolkit.DIR_PHOTO));
		// the right rear photo is deleted from its slot
		grid(photos).getChildAt(1).findViewById(R.id.upload_photo_delete_tv).performClick();
		// The delete asks first; only the confirm button empties the slot.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_determine_tv).performClick();
		// The slot stays in place with an empty path, and the set is no longer complete.
		assertEquals("", photos.getUploadPhoto().get(1).getPath());
		assertFalse(photos.isComplete());
		shoot(photos, slot(photos, 1), Screens.photo("slot 1 again"));
		// the last slot adds one more, with the name asked for
		shoot(photos, slot(photos, 5), Screens.photo("wheel"));
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.dialog_et)).setText("轮毂");
		name.findViewById(R.id.dialog_determine_tv).performClick();
		Screens.settle(100);
		// The named slot takes the place of "other", and a blank slot follows for the next one.
		assertEquals("[车辆照片] [左前45度] [右后45度] [仪表盘] [车辆铭牌] [车架号] [轮毂] [ ] ", Screens.texts(photos));

		form = saveAndReopen(form);
		// One of one: each slot the set requires holds a photo.
		assertIndex(form, "[车辆照片] [1/1]");
		assertEquals(2, draft().getPhotoDetection().getStatus());
		photos = (UploadPhotoActivity) Screens.openTab(form, "car_photo");
		assertEquals("[车辆照片] [左前45度] [右后45度] [仪表盘] [车辆铭牌] [车架号] [轮毂] [ ] ", Screens.texts(photos));
		assertTrue(photos.isComplete());
		// The added slot keeps pos "24" after the reopen, and its file still exists.
		assertEquals("24", photos.getUploadPhoto().get(5).getPos());
		assertTrue(new File(photos.getUploadPhoto().get(5).getPath()).isFile());
	}

	/** Ticks these items of the menu's condition grid, which adds their pages to the form. */
	private static void tick(CheckOrderActivity form, int... items) {
		// Opens the menu editor, whose condition grid is in the embedded activity "edit_menu".
		form.findViewById(R.id.menu_editor_tv).performClick();
		GridView g = form.getLocalActivityManager().getActivity("edit_menu").findViewById(R.id.condition_gv);
		for (int item : items) {
			// Each item's view is made from the adapter rather than taken from the grid's
			// children, so ticking does not rely on the grid having been laid out.
			g.getAdapter().getView(item, null, g).findViewById(R.id.btn).performClick();
		}
	}

	@Test
	public void itemPhotosShowAThumbnailWithTheirCount() {
		CheckOrderActivity form = open();
		// Items 1 and 2 add the guise and paint surface pages used below.
		tick(form, 1, 2);
		Activity guise = Screens.openTab(form, "guise");
		row(guise, R.id.guise_list, 0).findViewById(R.id.guise_result_tv).performClick();
		AlertDialog repaired = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(repaired).clickOnItem(2);
		// The result dialog needs its positive button after the item, or the choice is not kept.
		repaired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String first = Screens.photo("前保险杠");
		shoot(guise, row(guise, R.id.guise_list, 0).findViewById(R.id.add_exception_photo_iv), first);
		// Camera and album photos go to the same item, so its count is 2.
		pickFromAlbum(guise, row(guise, R.id.guise_list, 0).findViewById(R.id.add_exception_photo_iv), picture(Color.BLUE, 80, 60));
		View item = row(guise, R.id.guise_list, 0);
		assertEquals("[前保险杠] [有维修] [2] ", Screens.texts(item));
		// the thumbnail is the first photo, handed to the image loader
		assertEquals(View.VISIBLE, item.findViewById(R.id.exception_photo_layout).getVisibility());
		// The thumbnail's tag is the first photo's file Uri, the key the image loader was given.
		assertEquals(Uri.fromFile(new File(first)).toString(), item.findViewById(R.id.exception_photo_iv).getTag());

		Activity paint = Screens.openTab(form, "paintSurface");
		// On the paint page the part's own button takes the photo.
		shoot(paint, paint.findViewById(R.id.hood), Screens.photo("hood"));
		// Once the part holds a photo its button is hidden and the photo layout shows the count.
		assertEquals(View.GONE, paint.findViewById(R.id.hood).getVisibility());
		assertEquals("[1] ", Screens.texts((View) paint.findViewById(R.id.hood_photo_layout).getParent()));
	}

	/** The cover row's photo strip, opened full screen. */
	@Test
	public void itemPhotosAreSwipedFullScreenAndOneIsDeleted() throws JSONException {
		CheckOrderActivity form = open();
		Activity cover = Screens.openTab(form, "cover");
		// Row 2 of the cover page, the front bumper, gets item 1, the abnormal result.
		choose(row(cover, R.id.manual_list, 2).findViewById(R.id.cover_item_result_tv), 1);
		String first = Screens.photo("保险杠 1"), second = Screens.photo("保险杠 2");
		shoot(cover, row(cover, R.id.manual_list, 2).findViewById(R.id.cover_item_add_photo_iv), first);
		shoot(cover, row(cover, R.id.manual_list, 2).findViewById(R.id.cover_item_add_photo_iv), second);
		// Tapping the row's photo strip opens the pager on its photos.
		row(cover, R.id.manual_list, 2).findViewById(R.id.cover_item_photo_fl).performClick();
		Activity pager = Screens.next();
		assertTrue(pager instanceof ImagePagerActivity);
		ViewPager pages = pager.findViewById(R.id.pager);
		assertTrue(pages.getChildAt(0).findViewById(R.id.image) instanceof TouchImageView);
		// The title reads "part i/n" and follows the current page.
		assertTrue(Screens.texts(pager).contains("[前保险杠 1/2]"));
		pages.setCurrentItem(1);
		assertTrue(Screens.texts(pager).contains("[前保险杠 2/2]"));
		// Deletes the photo shown, the second, and confirms.
		pager.findViewById(R.id.del_img_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_determine_tv).performClick();
		assertTrue(Screens.texts(pager).contains("[前保险杠 1/1]"));
		pager.onBackPressed();
		// back hands the pager's result to the cover page, which refreshes the row's count.
		Screens.back(cover, pager);
		Screens.settle(100);
		assertEquals("[前保险杠] [异常] [1] ", Screens.texts(row(cover, R.id.manual_list, 2)));
		form.findViewById(R.id.title_save_tv).performClick();
		// After the save, the draft's data list for front_bumper holds only the first photo.
		assertEquals(Arrays.asList(first), section(draft().getAccidentDetection().getResult(), "cover").get("front_bumper").getDataList());
	}

	/** Opens the full-screen view of the photo set on slot `i`, from the slot's menu. */
	private static Activity view(Activity photos, int i) {
		// Item 2 of the slot's menu opens the full-screen view.
		choose(slot(photos, i), 2);
		return Screens.next();
	}

	@Test
	public void photoSetViewDeletesOnePhotoAndTheOthersKeepTheirSlots() {
		UploadPhotoActivity photos = (UploadPhotoActivity) Screens.openTab(open(), "car_photo");
		shoot(photos, slot(photos, 0), Screens.photo("左前"));
		String vin = Screens.photo("车架号");
		shoot(photos, slot(photos, 4), vin);
		Activity pager = view(photos, 0);
		assertTrue(pager instanceof PhotoImagePagerActivity);
		// Item 1 of the pager's menu deletes; this dialog confirms on positive_layout.
		choose(pager.findViewById(R.id.del_img_iv), 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		assertTrue(Screens.texts(pager).contains("[车辆照片 1/1]"));
		// the photo left shows its own slot's name, not the deleted one's
		assertEquals("[车架号] ", Screens.texts((View) pager.findViewById(R.id.pager)));
		pager.onBackPressed();
		Screens.back(photos, pager);
		// a screen of its own process on a device: closing it must not end the app here
		Robolectric.buildActivity(PhotoImagePagerActivity.class, pager.getIntent()).setup().destroy();
		// The deleted slot is emptied in place, and the VIN photo stays in slot 4 instead of
		// moving up.
		assertEquals("", photos.getUploadPhoto().get(0).getPath());
		assertEquals(vin, photos.getUploadPhoto().get(4).getPath());
	}

	@Test
	public void photoIsEditedAndSavedOverItsFile() {
		UploadPhotoActivity photos = (UploadPhotoActivity) Screens.openTab(open(), "car_photo");
		shoot(photos, slot(photos, 0), Screens.photo("左前"));
		String path = photos.getUploadPhoto().get(0).getPath();
		Activity pager = view(photos, 0);
		// Item 0 of the same menu opens the editor on the photo's file.
		choose(pager.findViewById(R.id.del_img_iv), 0);
		PhotoProcessActivity edit = (PhotoProcessActivity) Screens.next();
		assertEquals(path, edit.getIntent().getStringExtra("image_file_path"));
		// retake: the new shot, 200 x 100 in stripes of 2 pixels, replaces the photo
		String shot = stripes();
		edit.findViewById(R.id.camera).performClick();
		Screens.answer(edit, Activity.RESULT_OK, new Intent().putExtra("path", shot));
		// A retake reads the shot into the editor and removes the camera's file.
		assertFalse(new File(shot).exists());
		PhotoProcessView v = edit.ppView;
		// The editor's bitmap is the new 200-wide shot.
		assertEquals(200, v.srcBitmap.getWidth());
		// (the view has not been drawn: a touch lands on the same pixel of the photo)
		edit.findViewById(R.id.tuya).requestFocus();
		stroke(v, 20, 50, 180, 50);
		// mosaic: blocks of 4 pixels of one colour where the stroke went, stripes elsewhere
		assertEquals(v.srcBitmap.getPixel(100, 50), v.srcBitmap.getPixel(102, 50));
		// Away from the stroke, row 70 keeps its stripes: column 100 is black (100 / 2 = 50, even)
		// and 102 is white (51, odd). In row 50 both fall in the 4-pixel block 100..103.
		assertNotEquals(v.srcBitmap.getPixel(100, 70), v.srcBitmap.getPixel(102, 70));
		edit.findViewById(R.id.blur).requestFocus();
		stroke(v, 20, 10, 180, 10);
		edit.findViewById(R.id.biaozhu).requestFocus();
		// Blur mixes black and white stripes, so red comes out near 128, give or take 40.
		assertEquals(128, Color.red(v.srcBitmap.getPixel(100, 10)), 40);
		stroke(v, 20, 90, 180, 90);
		// The next stroke, made with the biaozhu tool, paints pure red.
		assertEquals(Color.RED, v.srcBitmap.getPixel(100, 90));
		edit.findViewById(R.id.undo).performClick();
		// Undo takes back only that last red stroke.
		assertNotEquals(Color.RED, v.srcBitmap.getPixel(100, 90));
		edit.findViewById(R.id.rotate).performClick();
		// The tools react when they get focus, so requestFocus on save ends the editor.
		edit.findViewById(R.id.save).requestFocus();
		assertTrue(edit.isFinishing());
		// The edit is saved over the original file, whose path comes back as imagePath.
		assertEquals(path, shadowOf(edit).getResultIntent().getStringExtra("imagePath"));

		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(100, saved.getWidth());
		// A quarter turn swaps the sides: 200 x 100 becomes 100 x 200.
		assertEquals(200, saved.getHeight());
		// turned a quarter clockwise: the blurred row 10 of the photo is now column 89
		assertEquals(128, Color.red(saved.getPixel(89, 100)), 40);
		Screens.back(pager, edit);
		pager.onBackPressed();
		Screens.back(photos, pager);
		// The pager reports a change, and the slot keeps the same path.
		assertTrue(shadowOf(pager).getResultIntent().getBooleanExtra("isChanged", false));
		assertEquals(path, photos.getUploadPhoto().get(0).getPath());
	}

	/** A 200 x 100 JPEG of black and white vertical stripes, 2 pixels wide, where the camera keeps its shots. */
	private static String stripes() {
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 100; y++) {
				// x / 2 % 2 gives stripes two columns wide: 0 and 1 black, 2 and 3 white, and so
				// on.
				b.setPixel(x, y, x / 2 % 2 == 0 ? Color.BLACK : Color.WHITE);
			}
		}
		// The file has no extension and is named by nanoTime inside the photo folder.
		return save(b, new File(BitmapToolkit.DIR_PHOTO, "shot" + System.nanoTime()));
	}

	private static void stroke(View v, float x0, float y, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up at t, t + 10 and t + 20 make one stroke. The same start and end points
		// give a tap on one spot.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The device's camera: its shot is a real JPEG (Robolectric's own camera hands an empty one). */
	@Implements(Camera.class)
	public static class Lens extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			try {
				// Ignores the shutter and raw callbacks and hands the jpeg callback the bytes of a
				// 64 x 48 yellow picture, with a null camera.
				jpeg.onPictureTaken(Files.readAllBytes(new File(picture(Color.YELLOW, 64, 48)).toPath()), null);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	@Config(shadows = Lens.class)
	public void cameraWritesItsShotIntoThePhotoFolderAndHandsBackThePath() {
		UploadPhotoActivity photos = (UploadPhotoActivity) Screens.openTab(open(), "car_photo");
		choose(slot(photos, 0), 0);
		Activity camera = Screens.next();
		assertTrue(camera instanceof CameraActivity);
		// Slot 0 starts the camera with intPos 1.
		assertEquals(1, camera.getIntent().getIntExtra("intPos", 0));
		camera.findViewById(R.id.camera_shutter_btn).performClick();
		// The shutter saves the shot and finishes the camera screen.
		assertTrue(camera.isFinishing());
		Screens.back(photos, camera);
		String path = photos.getUploadPhoto().get(0).getPath();
		assertEquals(BitmapToolkit.DIR_PHOTO, new File(path).getParent());
		// (32, 24) is the middle of the 64 x 48 shot.
		assertColor(Color.YELLOW, BitmapFactory.decodeFile(path).getPixel(32, 24));
	}

	@Test
	public void mosaicBrushSingleImageAndGivenBitmapsShowWhatTheyAreGiven() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<?> screen : new Class<?>[] { DrawPhotoActivity.class, ImageShow.class, ImageDialog.class }) {
			// getActivityInfo throws when the manifest lacks the screen, hence throws Exception.
			assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0));
		}
		// the brush turns a 17-pixel square under the finger into the averages of 9-pixel blocks; "done" saves over the file
		String path = stripes();
		DrawPhotoActivity draw = Screens.launch(DrawPhotoActivity.class, new Intent().putExtra("image_file_path", path));
		ViewGroup content = draw.findViewById(R.id.draw_photo_view);
		// Polls up to 50 times until the brush's view has been added.
		for (int i = 0; i < 50 && content.getChildCount() == 0; i++) {
			Screens.settle(100); // the brush's view is made in the background
		}
		draw.findViewById(R.id.draw_photo_draw).performClick();
		View brush = content.getChildAt(0);
		// A tap at (100, 50) covers rows 42 to 58, so row 10 below stays striped.
		stroke(brush, 100, 50, 100, 50);
		// the top 9 pixels too: at x 160 the block 153..161 holds 4 white columns of 9
		stroke(brush, 160, 4, 160, 4);
		draw.findViewById(R.id.draw_photo_over).performClick();
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(200, saved.getWidth());
		assertEquals(128, Color.red(saved.getPixel(100, 50)), 40);
		// Column 100 is a black stripe, and JPEG keeps it dark.
		assertTrue(Color.red(saved.getPixel(100, 10)) < 60 || Color.red(saved.getPixel(100, 10)) > 200);
		// Four white columns out of nine average to 255 x 4 / 9, about 113.
		assertEquals(113, Color.red(saved.getPixel(160, 4)), 40);

		String one = picture(Color.BLUE, 40, 30);
		// The single image is loaded in the background, so shown polls until blue appears.
		ImageShow show = Screens.launch(ImageShow.class, new Intent().putExtra("url", one));
		RoundAngleImageView big = show.findViewById(R.id.pager_show);
		assertColor(Color.BLUE, shown(big, Color.BLUE));
		big.performClick();
		assertTrue(show.isFinishing());

		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		green.eraseColor(Color.GREEN);
		// The bitmaps are passed as a Parcelable list; each becomes one image view in order.
		ImageDialog dialog = Screens.launch(ImageDialog.class, new Intent().putParcelableArrayListExtra("bitmaps", new ArrayList<>(Arrays.asList(red, green))));
		ViewGroup images = dialog.findViewById(R.id.image_scorll_layout);
		assertEquals(2, images.getChildCount());
		// The second child shows the second bitmap, green.
		assertEquals(Color.GREEN, ((BitmapDrawable) ((ImageView) images.getChildAt(1)).getDrawable()).getBitmap().getPixel(4, 4));
		images.getChildAt(1).performClick();
		assertTrue(dialog.isFinishing());
	}

	/**
	 * One day in milliseconds, 86,400,000. The L suffix makes DAY a long, so the day sums below
	 * are done in long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void startCleansOldPhotosNoDraftOrUploadNeedsAndDayOldSubmissions() {
		CheckOrderActivity form = open();
		Activity cover = Screens.openTab(form, "cover");
		choose(row(cover, R.id.manual_list, 0).findViewById(R.id.cover_item_result_tv), 2);
		// fresh is never aged, so it is recent when the app starts.
		String coverShot = stripes(), carShot = stripes(), uploading = stripes(), left = stripes(), fresh = stripes();
		shoot(cover, row(cover, R.id.manual_list, 0).findViewById(R.id.cover_item_add_photo_iv), coverShot);
		UploadPhotoActivity photos = (UploadPhotoActivity) Screens.openTab(form, "car_photo");
		shoot(photos, slot(photos, 0), carShot);
		form.findViewById(R.id.title_save_tv).performClick();
		uploading(uploading);
		for (String f : new String[] { coverShot, carShot, uploading, left }) {
			// Four files are aged 8 days; setLastModified must succeed for the test to mean
			// anything.
			assertTrue(new File(f).setLastModified(System.currentTimeMillis() - 8 * DAY));
		}
		// A submission added now, which must stay.
		TodaySubmittedManager.getInstance().addTodaySubmitted("u1", "京C00001", form);
		ContentValues old = new ContentValues();
		old.put("car_plate", "京C00002");
		old.put("user_id", "u1");
		old.put("type_tag", DraftManager.FINANCIAL_TAG);
		// A submission 2 days old, which start must remove.
		old.put("submitted_time", System.currentTimeMillis() - 2 * DAY);
		FycDatabaseHelper.getInstance().insert("today_submitted", null, old);
		assertEquals("京C00001 京C00002", plates("today_submitted"));
		// a hundred newer orders without a draft come before this one
		for (int i = 0; i < 100; i++) {
			ContentValues order = new ContentValues();
			order.put("order_info", "{\"createTime\":\"0\"}");
			// Create times near Long.MAX_VALUE sort these rows ahead of the real order.
			order.put("order_create_time", Long.MAX_VALUE - i);
			FycDatabaseHelper.getInstance().insert("order_table", null, order);
		}

		Screens.restart();
		// restart and start run the app's start, and the cleanup with it.
		Screens.start();
		// Only the old file that no draft or upload uses is removed; fresh survives because it is
		// recent.
		assertFalse(new File(left).exists());
		for (String kept : new String[] { coverShot, carShot, uploading, fresh }) {
			assertTrue(kept, new File(kept).exists());
		}
		// The day-old submission is gone; today's remains.
		assertEquals("京C00001", plates("today_submitted"));
	}

	@Test
	public void deletingADraftDeletesItsPhotosButThoseWaitingForUpload() {
		UploadPhotoActivity photos = (UploadPhotoActivity) Screens.openTab(open(), "car_photo");
		String gone = stripes(), uploading = stripes();
		shoot(photos, slot(photos, 0), gone);
		shoot(photos, slot(photos, 1), uploading);
		// The photo page sits inside the form, so the form is its parent.
		CheckOrderActivity form = (CheckOrderActivity) photos.getParent();
		form.findViewById(R.id.title_save_tv).performClick();
		uploading(uploading);
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Activity list = ((OrderActivity) Screens.follow(form, 3000)).getCurrentActivity();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.submitted_lv)).getRefreshableView();
		// Row 0 of the list is the order; its delete button asks for a confirm.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.order_del_check_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_layout).performClick();
		// A longer settle lets the draft's removal and its file removal finish.
		Screens.settle(2000);
		assertNull(draft());
		assertFalse(new File(gone).exists());
		// The photo waiting for upload is kept even though its draft is gone.
		assertTrue(new File(uploading).exists());
	}

	/** The plates of a table's rows. */
	private static String plates(String table) {
		StringBuilder sb = new StringBuilder();
		try (Cursor c = FycDatabaseHelper.getInstance().rawQuery("SELECT car_plate FROM " + table, null)) {
			while (c.moveToNext()) {
				// Plates are joined with single spaces, in the order the query returns them.
				sb.append(sb.length() > 0 ? " " : "").append(c.getString(0));
			}
		}
		return sb.toString();
	}

}

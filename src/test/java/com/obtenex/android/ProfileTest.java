/*
 * Drives the me tab of MainActivity and the screens it opens under Robolectric, checking each edit
 * against the profile that StandIn.call returns for the logged-in account. setUp resets StandIn
 * and logs in before every test. meTab builds MainActivity, waits for Constant.userInfo and the
 * user's name, and switches to the tab; open taps a view and builds the screen it started from
 * that exact intent. A request a screen makes for a result is answered by answer or cropAndUpload,
 * which feed receiveResult the data a picker, gallery, camera or crop would give.
 * Constant.userInfo, the latest ShadowToast and the "setting" preferences are static or app-wide,
 * so each test relies on setUp and meTab setting them again.
 */
package com.obtenex.android;

import static com.obtenex.android.StandIn.rows;
import static com.obtenex.android.StandIn.scroll;
import static com.obtenex.android.StandIn.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ai.android.picker.BirthdayPicker;
import com.androidquery.AQuery;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obtenex.android.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The me tab: profile, avatar, bio, QR code, log out, rating, feedback, reviews (A7-A11, X2-X4). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Token from the login in setUp, renewed for every test; me() sends it so that reads are made
	 * for the account this test logged in.
	 */
	private String token;

	/**
	 * StandIn.reset runs before the login, so the login and everything after it start from reset
	 * data.
	 */
	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		token = StandIn.login();
	}

	/**
	 * Reads the account's current profile through the getuserinfo action and returns its "data"
	 * object. Tests call it after a save to check what was stored rather than what a screen shows;
	 * each call is a new query, so two calls in a row read twice.
	 */
	private JSONObject me() throws Exception {
		return StandIn.call("a=getuserinfo", "a=getuserinfo&token=" + token).getJSONObject("data");
	}

	/** The main screen on its me tab, once getuserinfo has filled it. */
	static MainActivity meTab() throws Exception {
		// Clearing the cached user first gives the wait below its meaning: a value left from an
		// earlier screen would otherwise pass it before this screen's getuserinfo answer arrived.
		Constant.userInfo = null;
		// setup() takes the activity through create, start and resume; window focus is then given
		// as on a device.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		StandIn.waitFor(() -> Constant.userInfo != null);
		// The tab is switched only once userInfo is filled; the name wait then holds until the tab
		// header shows the loaded user, "张明" in these tests.
		main.findViewById(R.id.wode).performClick();
		StandIn.waitFor(() -> "张明".equals(text(main, R.id.tv_user_name)));
		return main;
	}

	/** Taps a view and builds the screen it starts, as shown with focus. */
	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// The tap must start a screen of the expected class; getNextStartedActivity removes that
		// start from the shadow's queue, so the next call sees only later starts.
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Starts for a result are queued a second time in the shadow; draining that queue here
		// keeps a later answer() or getNextStartedActivityForResult from taking this navigation
		// instead of the request it means. The loop condition itself removes each entry, so the
		// body stays empty.
		while (shadowOf(from).getNextStartedActivityForResult() != null) {
			// also kept among the starts for a result
		}
		// Building from the started intent gives the new screen the same extras in onCreate that
		// the tap put in.
		return Robolectric.buildActivity(screen, next).setup().windowFocusChanged(true).get();
	}

	/** Answers the screen's last startActivityForResult with extras (name, value, ...); returns the request. */
	private static Intent answer(Activity a, String... extras) {
		// Takes the queued for-result start, so call it right after the tap that made the request,
		// with no other for-result start in between.
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent data = new Intent();
		// Extras come as name/value pairs, so i steps by two: ("data", "主任医师") puts one extra
		// "data". An odd count would throw on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			data.putExtra(extras[i], extras[i + 1]);
		}
		// Handing back the request intent itself lets the shadow match it to its request code, so
		// onActivityResult gets the code the screen chose. The request is returned so callers can
		// check what the screen asked for, such as is_select_all or flag.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
		return request;
	}

	/**
	 * A 250×250 ARGB_8888 bitmap of one colour; only the colour differs between uses, so files and
	 * crop data can be told apart.
	 */
	private static Bitmap picture(int color) {
		Bitmap b = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** A picture file, as the gallery or the camera leaves it. */
	private static void save(int color, File file) throws Exception {
		// Creates the folders a gallery or camera path may not have yet.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		// PNG at quality 100 is lossless, so reading the file back later gives these exact bytes
		// unless something rewrites it.
		picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Crops as the system would and waits for the upload's answer; returns the stored face. */
	private String cropAndUpload(UserinfoActivity info, Uri expected) throws Exception {
		// The crop request must be the next for-result start after the pick or capture result, and
		// its data must be the Uri the screen was handed.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(expected, crop.getData());
		// The crop result carries the cropped bitmap inline under "data"; the red picture stands
		// in for whatever was picked, so the upload is of the cropped image.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
		// The toast marks the upload's answer; only after it is the new pic read back from
		// getuserinfo.
		StandIn.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		final String pic = me().getString("pic");
		final ImageView shown = (ImageView) info.findViewById(R.id.pic);
		// Identity (==) with the bitmap AQuery cached for the stored pic URL shows the view
		// displays the image loaded from the server's answer, not the local crop.
		StandIn.waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() == new AQuery(info).getCachedImage(pic));
		return pic;
	}

	/**
	 * Edits every field of the personal data screen, saves, then checks the stored profile and a
	 * newly opened screen.
	 */
	@Test
	public void editPersonalDataShownAfterReload() throws Exception {
		MainActivity main = meTab();
		UserinfoActivity info = open(main, R.id.iv_user_head, UserinfoActivity.class);
		assertEquals("东城第一医院", text(info, R.id.hospital));
		((EditText) info.findViewById(R.id.username)).setText("张明远");
		// One tap on xb, with no dialog answered, is what changes the sex to the 女 expected below.
		info.findViewById(R.id.xb).performClick();
		info.findViewById(R.id.sr).performClick();
		// Only the year is set; month and day stay as the picker opened them, which is how the
		// saved birthday ends in 05-12.
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.date_year)).setValue(1982);
		picker.findViewById(R.id.queding).performClick();
		info.findViewById(R.id.szcs).performClick();
		// The city picker is asked to let a whole level be picked (is_select_all true); its answer
		// gives ids, names and the district's id as pid.
		assertTrue(answer(info, "area_ids", "2,21,211", "area_names", "广东省 广州市 天河区", "pid", "211")
				.getBooleanExtra("is_select_all", false));
		info.findViewById(R.id.gzyy).performClick();
		// The hospital request carries pid "211" from the city answer, so the city must be picked
		// first for this assert to hold.
		assertEquals("211", answer(info, "data", "天河人民医院").getStringExtra("pid"));
		info.findViewById(R.id.gzks).performClick();
		answer(info, "areaname", "小儿内科");
		info.findViewById(R.id.zc).performClick();
		// The title picker learns which field it fills through flag "jobpos".
		assertEquals("jobpos", answer(info, "data", "主任医师").getStringExtra("flag"));
		((EditText) info.findViewById(R.id.tel)).setText("020-88000001");
		// right saves; the screen finishes only after the save succeeds, and the toast is read
		// after that.
		info.findViewById(R.id.right).performClick();
		StandIn.waitFor(info::isFinishing);
		assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());

		JSONObject d = me();
		// Joined into one string so a failure shows every field at once; area_names itself holds
		// spaces.
		assertEquals("张明远 女 1982-05-12 2,21,211 广东省 广州市 天河区 天河人民医院 小儿内科 主任医师 020-88000001",
				String.join(" ", d.getString("truename"), d.getString("sex"), d.getString("birthday"), d.getString("area_ids"),
						d.getString("area_names"), d.getString("company"), d.getString("department"), d.getString("job_pos"),
						d.getString("work_tel")));
		// Reopening from main shows the saved values come back from the server, since the edited
		// screen has finished.
		UserinfoActivity again = open(main, R.id.iv_user_head, UserinfoActivity.class);
		assertEquals("张明远|女|1982-05-12|广东省 广州市 天河区|天河人民医院|小儿内科|主任医师|020-88000001",
				String.join("|", text(again, R.id.username), text(again, R.id.sex), text(again, R.id.birthday), text(again, R.id.city),
						text(again, R.id.hospital), text(again, R.id.keshi), text(again, R.id.zhicheng), text(again, R.id.tel)));
	}

	/**
	 * Checks that the birthday picker's text date and its Calendar stay the same date while year
	 * and month are scrolled.
	 */
	@Test
	public void birthdayPickerKeepsItsDateInTheMonthShown() throws Exception {
		UserinfoActivity info = open(meTab(), R.id.iv_user_head, UserinfoActivity.class);
		info.findViewById(R.id.sr).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		BirthdayPicker picker = (BirthdayPicker) d.findViewById(R.id.datepicker);
		View year = d.findViewById(R.id.date_year), month = d.findViewById(R.id.date_month), day = d.findViewById(R.id.date_day);
		LocalDate today = LocalDate.now();
		// A leap year about twenty years back: the year minus 20, minus the year mod 4; for 2026,
		// 2026 − 20 − 2 = 2004.
		int leap = today.getYear() - 20 - today.getYear() % 4;
		// StandIn.pickPastMonthEnds gets picker::getDate so it can read the text date back after
		// each scroll.
		StandIn.pickPastMonthEnds(year, month, day, leap, picker::getDate);
		// Each scroll is followed by comparing getDate with the Calendar formatted by %tF
		// (yyyy-MM-dd); a mismatch means the two have drifted apart.
		scroll(year, today.getYear());
		assertEquals(picker.getDate(), String.format("%tF", picker.getCalendar()));
		// The month picker counts from 0, so the current month is getMonthValue() − 1.
		scroll(month, today.getMonthValue() - 1);
		assertEquals(picker.getDate(), String.format("%tF", picker.getCalendar()));
		d.findViewById(R.id.queding).performClick();
		// After these scrolls the confirmed birthday must be the first day of the current month.
		assertEquals(today.withDayOfMonth(1).toString(), text(info, R.id.birthday));
	}

	/**
	 * Picks a gallery photo, then a camera photo, as the face; each must be cropped and uploaded
	 * without touching the original file.
	 */
	@Test
	public void pickedPictureIsUploadedAndShown() throws Exception {
		UserinfoActivity info = open(meTab(), R.id.iv_user_head, UserinfoActivity.class);
		info.findViewById(R.id.head).performClick();
		// bendi takes the gallery route; its request must be ACTION_PICK on external images.
		ShadowDialog.getLatestDialog().findViewById(R.id.bendi).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// A MediaStore row is inserted and its DATA path read back, so the picture can be written
		// where that row's Uri points.
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		Cursor c = info.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File picked = new File(c.getString(0));
		save(Color.BLUE, picked);
		c.close();
		// The photo's bytes are kept to show at the end that neither upload rewrote the user's
		// file.
		byte[] photo = Files.readAllBytes(picked.toPath());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The crop's "output" must differ from the picked Uri, or the crop would write over the
		// gallery photo; peek leaves the request in place for cropAndUpload.
		assertFalse(uri.equals(shadowOf(info).peekNextStartedActivityForResult().intent.getParcelableExtra("output")));
		assertTrue(cropAndUpload(info, uri).startsWith("http://app.example/pics/up"));
		assertArrayEquals(photo, Files.readAllBytes(picked.toPath()));

		// then one from the camera: uploaded too, the picked photo still left as it was
		Robolectric.setupContentProvider(ScanningMediaStore.class, MediaStore.AUTHORITY);
		// The camera route needs mounted storage; with it removed the screen only toasts, as the
		// camera test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the toasts keeps the wait below from matching the first upload's "上传成功".
		ShadowToast.reset();
		info.findViewById(R.id.head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera is told where to write through "output"; the green picture is saved there as
		// a camera would.
		Uri output = capture.getParcelableExtra("output");
		save(Color.GREEN, new File(output.getPath()));
		// A camera that was given an output Uri returns no data, so null is passed.
		shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		// The crop must read from the same file the camera wrote.
		assertEquals(output, crop.getData());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
		StandIn.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Even after the second upload, the gallery photo still has its first bytes.
		assertArrayEquals(photo, Files.readAllBytes(picked.toPath()));
	}

	/**
	 * Edits the bio and the specialties and checks the stored profile and the cached user.
	 */
	@Test
	public void editBioAndSpecialties() throws Exception {
		GerenXinxiActivity g = open(meTab(), R.id.wodexinxi, GerenXinxiActivity.class);
		assertEquals("从事心血管内科临床工作十五年。", text(g, R.id.jianjie1));
		// The first tap on right switches to editing and relabels it 保存; the second tap below
		// saves.
		g.findViewById(R.id.right).performClick();
		assertEquals("保存", text(g, R.id.right));
		((EditText) g.findViewById(R.id.jianjie2)).setText("心内科医生，从医十六年。");
		((EditText) g.findViewById(R.id.shanchang2)).setText("高血压、心衰");
		g.findViewById(R.id.right).performClick();
		StandIn.waitFor(g::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("心内科医生，从医十六年。", me().getString("desc"));
		assertEquals("高血压、心衰", me().getString("goodat"));
		// Constant.userInfo is updated as well, so screens reading the cached user see the new
		// specialties without reloading.
		assertEquals("高血压、心衰", Constant.userInfo.getGoodat());
	}

	/**
	 * Shows the account's QR code, checks it decodes, that its image is saved to one file, and
	 * that sharing sends that file.
	 */
	@Test
	public void qrCodeOfMyAccountShownAndShared() throws Exception {
		final ErweimaActivity e = open(meTab(), R.id.erweima, ErweimaActivity.class);
		assertEquals("张明", text(e, R.id.name));
		Bitmap qr = ((BitmapDrawable) ((ImageView) e.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
		// Pixels are copied out as ARGB ints because RGBLuminanceSource takes them in that form;
		// HybridBinarizer then turns them into the bits QRCodeReader reads.
		int w = qr.getWidth(), h = qr.getHeight();
		int[] pixels = new int[w * h];
		qr.getPixels(pixels, 0, w, 0, 0, w, h);
		assertEquals("1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
		// The private uri field, read by reflection, marks the saved image before the folder is
		// listed.
		StandIn.waitFor(() -> ReflectionHelpers.getField(e, "uri") != null);
		// Exactly one file in myimage, a non-empty .jpg.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "myimage").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

		e.findViewById(R.id.right).performClick();
		Intent chooser = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(saved[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Log out must clear the stored token and the cached user, start login, and finish both
	 * settings and main.
	 */
	@Test
	public void logOutClosesScreensAndShowsLogin() throws Exception {
		MainActivity main = meTab();
		SettingActivity setting = open(main, R.id.setting, SettingActivity.class);
		setting.findViewById(R.id.zhuxiao).performClick();
		assertFalse(setting.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("token"));
		assertNull(Constant.userInfo);
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		// main finishing too keeps back from returning to a logged-in tab.
		assertTrue(main.isFinishing());
	}

	/**
	 * With no app for the market intent, rating starts nothing and toasts; once one resolves, the
	 * same tap opens it.
	 */
	@Test
	public void rateOpensTheStoreOrNothing() throws Exception {
		SettingActivity setting = open(meTab(), R.id.setting, SettingActivity.class);
		setting.findViewById(R.id.dafen).performClick();
		// The screen checks that the intent can be handled before starting it, so here nothing is
		// queued.
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obtenex.android"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.example";
		store.activityInfo.name = "store.example.Details";
		shadowOf(setting.getPackageManager()).addResolveInfoForIntent(market, store);
		setting.findViewById(R.id.dafen).performClick();
		Intent started = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(market.getData(), started.getData());
	}

	/**
	 * Sends feedback and checks the screen finishes with a thanks toast and that StandIn's log
	 * holds the addFeedback line.
	 */
	@Test
	public void feedbackIsStored() throws Exception {
		SettingActivity setting = open(meTab(), R.id.setting, SettingActivity.class);
		FankuiActivity f = open(setting, R.id.fankui, FankuiActivity.class);
		((EditText) f.findViewById(R.id.content)).setText("希望增加夜间模式");
		f.findViewById(R.id.tijiao).performClick();
		StandIn.waitFor(f::isFinishing);
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertTrue(StandIn.serverLog().contains("addFeedback -> 1"));
	}

	/**
	 * Loads the first page of 10 reviews, checks the first row's name, text and stars, and scrolls
	 * until an eleventh row loads.
	 */
	@Test
	public void myReviewsPaged() throws Exception {
		PingjiaListActivity p = open(meTab(), R.id.pingjia, PingjiaListActivity.class);
		final ListView list = (ListView) p.findViewById(android.R.id.list);
		StandIn.waitFor(() -> rows(list) == 10);
		// Idling the main looper lets the list lay out its children before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		// Children after the header rows are the reviews, so the first one sits at
		// getHeaderViewsCount().
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("孙伟", ((TextView) first.findViewById(R.id.mobile)).getText().toString());
		assertEquals("医生很耐心，讲解清楚。", ((TextView) first.findViewById(R.id.content)).getText().toString());
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.rb)).getRating(), 0.01);
		// Each poll scrolls another half screen; the wait ends when reaching the end has loaded
		// the next page's row.
		StandIn.waitFor(() -> {
			list.scrollListBy(list.getHeight() / 2);
			return rows(list) == 11;
		});
	}

	/**
	 * A next page or a refresh that fails for lack of network must end instead of leaving the list
	 * busy.
	 */
	@Test
	public void aFailedNextPageOrRefreshOfReviewsEnds() throws Exception {
		PingjiaListActivity p = open(meTab(), R.id.pingjia, PingjiaListActivity.class);
		final ListView list = (ListView) p.findViewById(android.R.id.list);
		StandIn.waitFor(() -> rows(list) == 10);
		// The footer is the adapter's last item; tapping it asks for the next page.
		View footer = StandIn.rowView(list, list.getAdapter().getCount() - 1);
		StandIn.network(false);
		footer.performClick();
		// Checked right after the tap: a failed load must already have cleared the busy state.
		assertFalse(StandIn.busy(list));
		StandIn.network(true);
		footer.performClick();
		StandIn.waitFor(() -> rows(list) == 11);
		StandIn.network(false);
		// A pull-to-refresh with the network off must end the same way.
		StandIn.pull(list);
		assertFalse(StandIn.busy(list));
	}

	/** The phone's media store, as far as a camera intent of an app below API 30 uses it: a scanned file keeps its own Uri. */
	public static class ScanningMediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true marks the provider as started.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining methods do nothing: query, getType and insert return null, delete and
		 * update report 0 rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * The camera route needs mounted storage; a cancelled capture starts no crop, and a saved
	 * picture is cropped and uploaded.
	 */
	@Test
	public void avatarFromTheCameraNeedsStorageAndAPicture() throws Exception {
		Robolectric.setupContentProvider(ScanningMediaStore.class, MediaStore.AUTHORITY);
		UserinfoActivity info = open(meTab(), R.id.iv_user_head, UserinfoActivity.class);
		// With storage removed, the camera choice only toasts and requests nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		info.findViewById(R.id.head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
		assertEquals("sd卡不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two rounds on the same screen: attempt 0 cancels, attempt 1 saves a picture and goes on
		// to crop and upload.
		for (int attempt = 0; attempt < 2; attempt++) {
			info.findViewById(R.id.head).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.paizhao).performClick();
			Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			Uri output = capture.getParcelableExtra("output");
			if (attempt == 0) {
				// closed without a picture: nothing to crop
				shadowOf(info).receiveResult(capture, Activity.RESULT_CANCELED, null);
				assertNull(shadowOf(info).getNextStartedActivityForResult());
			} else {
				save(Color.GREEN, new File(output.getPath()));
				shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
				assertTrue(cropAndUpload(info, output).startsWith("http://app.example/pics/up"));
			}
		}
	}

	/**
	 * Back with nothing edited finishes at once; leaving an edited draft asks first, and only a
	 * yes finishes without saving.
	 */
	@Test
	public void leavingTheBioEditorAsksToDiscard() throws Exception {
		MainActivity main = meTab();
		GerenXinxiActivity g = open(main, R.id.wodexinxi, GerenXinxiActivity.class);
		// No draft yet, so back finishes without a dialog.
		g.onBackPressed();
		assertTrue(g.isFinishing());
		g = open(main, R.id.wodexinxi, GerenXinxiActivity.class);
		// Entering edit mode and changing the bio is what makes leaving ask.
		g.findViewById(R.id.right).performClick();
		((EditText) g.findViewById(R.id.jianjie2)).setText("草稿");
		g.findViewById(R.id.left).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("直接退出后，您的草稿信息将不会保存，是否退出？", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dialog's click and dismissal run before the screen's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(g.isFinishing());
		g.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(g.isFinishing());
		// Discarding leaves the stored bio as it was.
		assertEquals("从事心血管内科临床工作十五年。", me().getString("desc"));
	}

	/**
	 * With no token and no cached user, the me tab shows 未登录！ and each entry that needs an account
	 * leads to login.
	 */
	@Test
	public void loggedOutMeTabLeadsToLogin() throws Exception {
		// commit writes synchronously, so the token is gone before MainActivity reads the
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("token").commit();
		Constant.userInfo = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		main.findViewById(R.id.wode).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未登录！", text(main, R.id.tv_user_name));
		// The head, my-information and QR entries each start LoginActivity instead of their
		// screens.
		for (int id : new int[] { R.id.iv_user_head, R.id.wodexinxi, R.id.erweima }) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Settings itself still opens; only its feedback entry needs a login.
		SettingActivity setting = open(main, R.id.setting, SettingActivity.class);
		setting.findViewById(R.id.fankui).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Feedback of spaces only is rejected with a toast, the screen stays, and nothing is sent.
	 */
	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		FankuiActivity f = open(open(meTab(), R.id.setting, SettingActivity.class), R.id.fankui, FankuiActivity.class);
		// The log is split on addFeedback; only the length before and after matters, so equal
		// lengths mean no new call.
		int sent = StandIn.serverLog().split("addFeedback").length;
		((EditText) f.findViewById(R.id.content)).setText("  ");
		f.findViewById(R.id.tijiao).performClick();
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		assertEquals(sent, StandIn.serverLog().split("addFeedback").length);
	}
}

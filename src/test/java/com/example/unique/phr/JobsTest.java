/*
 * Drives the app's jobs as a user would. Each test writes the data it needs straight through
 * SPUtils and DbHelper, launches MainActivity and clicks app-bar slots and views. It then feeds
 * the results of started activities back by hand and checks the screen, the preferences and the
 * tables. Helpers at the end find the custom bar, read texts and rows, and run the main looper for
 * two seconds after each step. The h1000dp screen is tall enough that the lists lay out every row
 * as a child view, which rows() and the history checks count.
 */
package com.example.unique.phr;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.unique.phr.activity.AddRecordActivity;
import com.example.unique.phr.activity.MainActivity;
import com.example.unique.phr.activity.PersonInfoActivity;
import com.example.unique.phr.activity.RecordHistoryActivity;
import com.example.unique.phr.bao.SPUtils;
import com.example.unique.phr.db.DbHelper;
import com.example.unique.phr.utils.BodyIndex;
import com.example.unique.phr.utils.PhotoUtil;
import com.example.unique.phr.view.RoundIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's jobs, each driven from the launcher activity through the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
    /**
     * Same order as CustomAppBarActivity's slot ids, so slot(activity, i) clicks the slot that
     * onAppBarClick reports as i.
     */
    private static final int[] SLOTS = {R.id.app_bar_iv0, R.id.app_bar_iv1, R.id.app_bar_iv2, R.id.app_bar_iv3};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // DbHelper keeps the first test's context in a static field.
        ReflectionHelpers.setStaticField(DbHelper.class, "mDbhelper", null);
    }

    @Test
    public void firstStartCreatesProfile() {
        // With no stored person, the main screen asks for the profile screen for a result, flagged
        // new.
        ActivityController<MainActivity> main = launch();
        Intent asked = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertTrue(asked.getBooleanExtra("new", false));
        PersonInfoActivity person = start(PersonInfoActivity.class, asked);
        person.findViewById(R.id.female).performClick();
        ((EditText) person.findViewById(R.id.person_hight_ev)).setText("165");
        ((EditText) person.findViewById(R.id.person_Birthday_ev)).setText("1990-5-3");
        // Slot 3 is the profile's save. The name is still empty here, so the toast shows and no
        // row is written.
        slot(person, 3);
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("personInfo"));

        ((EditText) person.findViewById(R.id.person_name_ev)).setText("小红");
        slot(person, 3);
        // Saved as one comma-joined string: name, sex, height, birthday.
        assertEquals("小红,女,165,1990-5-3", SPUtils.get(app, "personInfoNow", ""));
        assertEquals(1, count("personInfo"));
        assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
        assertTrue(person.isFinishing());

        // Robolectric does not deliver results by itself; this hands the finished profile's result
        // to the main screen.
        shadowOf(main.get()).receiveResult(asked, Activity.RESULT_OK, null);
        idle();
        assertEquals("小红", title(main.get()));
        // Seven body-index rows, because rows() skips child 0, the gauge.
        assertEquals(7, rows(main.get()).size());
    }

    @Test
    public void bodyIndicesShowForStoredPerson() throws Exception {
        storePerson("张三", "男", 175, "1990-1-1", 65f, 70f);
        MainActivity main = launch().get();
        Map<String, String> rows = rows(main);
        assertEquals("70.0 kg 正常", rows.get("体重"));
        // Example: 175 cm and 70 kg give 70 / 1.75² = 22.86, shown as 22.9. The empty unit leaves
        // two spaces.
        assertEquals("22.9  正常", rows.get("体质指数"));
        // The fat rate is computed with the app's own BodyIndex, so these rows check what reaches
        // the screen, not the formula.
        double fat = BodyIndex.getFatRate(BodyIndex.getBMI(70, 175), BodyIndex.getAge("1990-1-1"), 1);
        assertEquals(BodyIndex.keep2decimal(fat) + " % ", rows.get("脂肪率"));
        assertEquals(BodyIndex.keep2decimal(70 * fat / 100) + " kg ", rows.get("脂肪量"));
        assertEquals(BodyIndex.keep2decimal(70 - 70 * fat / 100) + " kg ", rows.get("去脂体重"));
        assertEquals("66.5 kg ", rows.get("标准体重"));
        // The expected 3.5 is 70 minus the 66.5 standard weight above.
        assertEquals("3.5 kg ", rows.get("体重控制"));
        RoundIndicatorView gauge = gauge(main);
        // The title field is private, so it is read by reflection.
        assertEquals("目标体重65.0", ReflectionHelpers.getField(gauge, "title"));
        // The two-second idle outlasts the gauge's one-second animation, so showNum has reached
        // the current weight.
        assertEquals(70f, gauge.getShowNum(), 0.001);
    }

    @Test
    public void gaugeRecordsWeight() {
        storePerson("张三", "男", 175, "1990-1-1", 65f, 70f);
        ActivityController<MainActivity> main = launch();
        // A click on the gauge opens the weight screen for a result.
        gauge(main.get()).performClick();
        Intent asked = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        AddRecordActivity add = start(AddRecordActivity.class, asked);
        assertEquals("更新体重", title(add));
        TextView weight = add.findViewById(R.id.weight_tv);
        // The ruler starts at the stored current weight.
        assertEquals("70.0kg", weight.getText().toString());
        // A 55-pixel drag to the left is expected to raise the value by 0.5.
        drag(add.findViewById(R.id.boohee_ruler), -55);
        assertEquals("70.5kg", weight.getText().toString());
        add.findViewById(R.id.save_bt).performClick();
        // Saving a weight writes one record row for the current person, dated today in the same
        // unpadded form as today().
        try (Cursor row = query("record")) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("张三", row.getString(row.getColumnIndex("name")));
            assertEquals("男", row.getString(row.getColumnIndex("sex")));
            assertEquals(today(), row.getString(row.getColumnIndex("date")));
            // The time is hours and minutes, two digits each.
            assertTrue(row.getString(row.getColumnIndex("time")).matches("\\d\\d:\\d\\d"));
            assertEquals(70.5, row.getDouble(row.getColumnIndex("weight")), 0.001);
        }
        Intent result = shadowOf(add).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The returned result makes the main screen store the new weight in the preferences, in
        // the person's row, in the list and on the gauge.
        shadowOf(main.get()).receiveResult(asked, Activity.RESULT_OK, result);
        idle();
        assertEquals(70.5f, SPUtils.get(app, "personCurrent", 0f));
        assertEquals(70.5, personColumn("张三", "current_weight"), 0.001);
        assertEquals("70.5 kg 正常", rows(main.get()).get("体重"));
        assertEquals(70.5f, gauge(main.get()).getShowNum(), 0.001);
    }

    @Test
    public void targetWeightIsStoredWithoutRecord() {
        storePerson("张三", "男", 175, "1990-1-1", 65f, 70f);
        ActivityController<MainActivity> main = launch();
        // Slot 2 opens the same ruler screen, this time for the aim weight.
        slot(main.get(), 2);
        Intent asked = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        AddRecordActivity add = start(AddRecordActivity.class, asked);
        assertEquals("目标体重", title(add));
        // 55 px to the right is expected to lower the value by 0.5, from 70.0 to 69.5.
        drag(add.findViewById(R.id.boohee_ruler), 55);
        add.findViewById(R.id.save_bt).performClick();
        // Unlike a weight update, saving an aim adds no record row.
        assertEquals(0, count("record"));

        shadowOf(main.get()).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        assertEquals(69.5f, SPUtils.get(app, "personAim", 0f));
        assertEquals(69.5, personColumn("张三", "aim_weight"), 0.001);
        assertEquals("目标体重69.5", ReflectionHelpers.getField(gauge(main.get()), "title"));
    }

    @Test
    public void dayHistoryListsTheDaysRecordsNewestFirst() {
        storePerson("张三", "男", 175, "1990-1-1", 65f, 70f);
        // Four records: two today for this person, one on another day, and one today for someone
        // else. Only the first two belong on the opening list.
        record("张三", "男", today(), "09:05", 70.0);
        record("张三", "男", today(), "10:30", 69.5);
        record("张三", "男", "2026-1-5", "08:00", 71.0);
        record("李四", "女", today(), "11:00", 60.0);
        MainActivity main = launch().get();
        slot(main, 3);
        RecordHistoryActivity history = start(RecordHistoryActivity.class, shadowOf(main).getNextStartedActivity());
        // The header row's three texts, joined by spaces.
        assertEquals("日期 体重 脂肪", lineOf(history.findViewById(R.id.hestory_rv_head_ll)));
        RecyclerView list = history.findViewById(R.id.hestory_rv);
        // Newest first, so 10:30 comes before 09:05. The fat column is only checked to be a whole
        // number with %.
        assertEquals(2, list.getChildCount());
        assertTrue(lineOf(list.getChildAt(0)).matches("10:30 69.5kg \\d+%"));
        assertTrue(lineOf(list.getChildAt(1)).matches("09:05 70.0kg \\d+%"));

        CalendarView calendar = history.findViewById(R.id.calendar_view);
        // The listener the activity set is private inside CalendarView's delegate, so it is
        // fetched by reflection and called as a tap would call it.
        CalendarView.OnDateChangeListener pick = ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // Calendar months are zero-based: 0 is January, matching the record stored for another day
        // above.
        pick.onSelectedDayChange(calendar, 2026, 0, 5);
        idle();
        assertEquals(1, list.getChildCount());
        assertTrue(lineOf(list.getChildAt(0)).matches("08:00 71.0kg \\d+%"));
    }

    @Test
    public void editProfileAsksForStorageThenKeepsWeights() {
        storePerson("小红", "女", 165, "1990-5-3", 55f, 60f);
        MainActivity main = launch().get();
        // Slot 0 opens the profile, but storage read permission is missing, so the screen asks for
        // it with code 123.
        slot(main, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals("请手动开启权限", ShadowToast.getTextOfLatestToast());
        // Robolectric records the framework's permission request as a started activity with this
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Granting, then replaying the answer by hand, lets the main screen go on to the profile.
        main.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        PersonInfoActivity person = start(PersonInfoActivity.class, shadowOf(main).getNextStartedActivity());
        // The profile opens filled from the stored person.
        assertEquals("小红", text(person, R.id.person_name_ev));
        assertEquals("165", text(person, R.id.person_hight_ev));
        assertEquals("1990-5-3", text(person, R.id.person_Birthday_ev));
        assertTrue(((RadioButton) person.findViewById(R.id.female)).isChecked());
        ((EditText) person.findViewById(R.id.person_hight_ev)).setText("166");
        slot(person, 3);
        assertEquals("小红,女,166,1990-5-3", SPUtils.get(app, "personInfoNow", ""));
        assertEquals(166, personColumn("小红", "hight"), 0);
        // Saving the edited profile keeps the weights already in the row.
        assertEquals(55, personColumn("小红", "aim_weight"), 0.001);
        assertEquals(60, personColumn("小红", "current_weight"), 0.001);
    }

    @Test
    public void titleLongPressSwitchesOrAddsPerson() {
        storePerson("张三", "男", 175, "1990-1-1", 65f, 70f);
        // The second person is stored without weights, so the 50 expected after switching is what
        // the app uses when none is stored.
        storePerson("李四", "女", 160, "1995-2-2", null, null);
        SPUtils.put(app, "personInfoNow", "张三,男,175,1990-1-1");
        ActivityController<MainActivity> main = launch();
        ListView users = longPressTitle(main.get());
        // The dialog lists each stored person, then a final add entry.
        assertEquals(3, users.getAdapter().getCount());
        assertEquals("李四", users.getAdapter().getItem(1));
        assertEquals("添加+", users.getAdapter().getItem(2));
        // Picking position 1 switches the current person in the preferences and in the title.
        users.performItemClick(null, 1, 1);
        idle();
        assertEquals("李四,女,160,1995-2-2", SPUtils.get(app, "personInfoNow", ""));
        assertEquals(50f, SPUtils.get(app, "personAim", 0f));
        assertEquals(50f, SPUtils.get(app, "personCurrent", 0f));
        assertEquals("李四", title(main.get()));

        // The add entry also needs storage read permission; without it, the request shows first.
        longPressTitle(main.get()).performItemClick(null, 2, 2);
        idle();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main.get()).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Once granted, the answer itself opens a profile flagged new.
        main.get().onRequestPermissionsResult(123, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(main.get()).getNextStartedActivity().getBooleanExtra("new", false));
        // With the permission held, the add entry opens the profile straight away.
        longPressTitle(main.get()).performItemClick(null, 2, 2);
        idle();
        Intent asked = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.getBooleanExtra("new", false));
    }

    @Test
    public void birthdayDialogOpensAtSavedDate() {
        PersonInfoActivity person = openProfile();
        person.findViewById(R.id.person_Birthday_ev).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1990, dialog.getDatePicker().getYear());
        // DatePicker months are zero-based, so 4 is the fifth month, as saved.
        assertEquals(4, dialog.getDatePicker().getMonth());
        assertEquals(3, dialog.getDatePicker().getDayOfMonth());
        // 11 is the twelfth month and is written back as 12.
        dialog.updateDate(2000, 11, 24);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2000-12-24", text(person, R.id.person_Birthday_ev));
    }

    @Test
    public void photoFromCameraOrAlbumIsCroppedShownAndSaved() throws Exception {
        // MediaStandIn answers the media authority, so getImageContentUri's query finds nothing
        // and its insert gets a made-up Uri.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        PersonInfoActivity person = openProfile();
        CircleImageView icon = person.findViewById(R.id.person_icon);
        ListView choices = iconDialog(icon);
        // The icon's dialog offers the camera first and the album second.
        assertEquals("拍照", choices.getAdapter().getItem(0));
        assertEquals("相册", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        Intent album = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // An album pick goes straight to the crop screen with the picked Uri.
        shadowOf(person).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(person).getNextStartedActivity().getData());

        iconDialog(icon).performItemClick(null, 0, 0);
        // The camera needs permissions first; the request shows as a started activity before any
        // camera intent.
        ShadowActivity.PermissionsRequest request = shadowOf(person).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(CAMERA));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(person).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Replaying the grant makes the screen go on to photograph, which now starts the camera.
        person.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent camera = shadowOf(person).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes the picture the camera would, to the file named by mCurrentPhotoPath.
        writePicture(Uri.fromFile(new File(PhotoUtil.mCurrentPhotoPath)), Color.RED);
        shadowOf(person).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(person).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes what the crop screen would, to the path of its output Uri.
        writePicture(cropped, Color.BLUE);
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        // A pixel of the icon shows the cropped picture, not the camera one.
        assertEquals(Color.BLUE, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5));

        slot(person, 3);
        // The saved icon is the cropped file's path and the person's name, joined by |.
        assertEquals(cropped.getPath() + "|小红", SPUtils.get(app, "personNowIcon", ""));
        // A second profile opened later reloads that file from the stored path.
        PersonInfoActivity again = openProfile();
        assertEquals(Color.BLUE, ((BitmapDrawable) ((CircleImageView) again.findViewById(R.id.person_icon)).getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void backClosesRulerProfileAndHistory() {
        Activity profile = openProfile();
        // openProfile has launched the main screen; the other two screens start from it.
        MainActivity main = mainOfProfile;
        slot(main, 2);
        Activity ruler = start(AddRecordActivity.class, shadowOf(main).getNextStartedActivity());
        slot(main, 3);
        Activity history = start(RecordHistoryActivity.class, shadowOf(main).getNextStartedActivity());
        for (Activity screen : new Activity[]{ruler, profile, history}) {
            // Slot 0 is the back button on all three screens.
            slot(screen, 0);
            assertTrue(screen.isFinishing());
        }
    }


    /** Stands in for Android's media provider: it finds no files and numbers what is scanned or added. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Counts inserts, so each returned Uri ends in a new id: 1, 2 and so on.
         */
        private int added;

        @Override public boolean onCreate() { return true; }
        /**
         * null makes getImageContentUri fall through to insert every time.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++added); }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        /**
         * call answers any method with a freshly inserted Uri under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null));
            return out;
        }
    }

    /**
     * Lives per test instance, since JUnit makes a new instance for each test; openProfile builds
     * it once and reuses it.
     */
    private MainActivity mainOfProfile;

    /** The profile of a stored person, reached from the main screen's slot 0 with storage granted. */
    private PersonInfoActivity openProfile() {
        if (mainOfProfile == null) {
            storePerson("小红", "女", 165, "1990-5-3", 55f, 60f);
            shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
            mainOfProfile = launch().get();
        }
        // Each call clicks slot 0 again, starting a new profile instance from the same main
        // screen.
        slot(mainOfProfile, 0);
        return start(PersonInfoActivity.class, shadowOf(mainOfProfile).getNextStartedActivity());
    }

    private static ListView longPressTitle(Activity main) {
        bar(main).findViewById(R.id.app_bar_title).performLongClick();
        idle();
        // The long press opens an AlertDialog; its title is found through appcompat's alertTitle
        // id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("选择用户", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog.getListView();
    }

    private static ListView iconDialog(View icon) {
        icon.performClick();
        idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** What the camera or the crop screen writes to the file it was given. */
    private static void writePicture(Uri file, int color) throws Exception {
        // A 60 x 60 picture of one colour, written as PNG; BitmapFactory decodes by content, not
        // by file name.
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        // Two seconds of looper time run posted and delayed work, such as the gauge animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is laid out.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static View bar(Activity activity) {
        // Every screen here is a CustomAppBarActivity, whose bar content is the custom view.
        return ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
    }

    private static void slot(Activity activity, int index) {
        bar(activity).findViewById(SLOTS[index]).performClick();
        idle();
    }

    private static String title(Activity activity) {
        return ((TextView) bar(activity).findViewById(R.id.app_bar_title)).getText().toString();
    }

    /** The body-index rows on screen: name to "value unit kind". */
    private static Map<String, String> rows(Activity main) {
        RecyclerView list = main.findViewById(R.id.list_rv);
        Map<String, String> rows = new HashMap<>();
        // Starts at 1 because child 0 is the gauge.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Example: value 22.9, an empty unit and kind 正常 give "22.9  正常".
            rows.put(text(row, R.id.name_item_tv), text(row, R.id.data_item_tv) + " " + text(row, R.id.unit_item_tv) + " " + text(row, R.id.advise_item_tv));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    private static RoundIndicatorView gauge(Activity main) {
        // The gauge is the list's first child.
        return (RoundIndicatorView) ((RecyclerView) main.findViewById(R.id.list_rv)).getChildAt(0);
    }

    /** A finger moved dx pixels across the view. */
    private static void drag(View view, float dx) {
        long now = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, x = view.getWidth() / 2f;
        // All three events sit on the view's middle row; only x moves, by dx, over 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    private static String lineOf(View row) {
        ViewGroup group = (ViewGroup) row;
        StringBuilder line = new StringBuilder();
        // Every child must be a TextView, or the cast throws.
        for (int i = 0; i < group.getChildCount(); i++)
            line.append(i > 0 ? " " : "").append(((TextView) group.getChildAt(i)).getText());
        return line.toString();
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence +1. Month and day are not zero-padded, matching
        // the form the record dates are expected to take.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** A stored current person: preferences and a personInfo row; null weights stay out of the row. */
    private void storePerson(String name, String sex, int hight, String birthday, Float aim, Float current) {
        SPUtils.put(app, "personInfoNow", name + "," + sex + "," + hight + "," + birthday);
        if (aim != null)
            SPUtils.put(app, "personAim", aim);
        if (current != null)
            SPUtils.put(app, "personCurrent", current);
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("sex", sex);
        row.put("hight", hight);
        row.put("birthday", birthday);
        row.put("aim_weight", aim);
        row.put("current_weight", current);
        // Written straight to the table, without going through the app's screens; DbHelper is
        // rebuilt here after freshDatabase cleared it.
        DbHelper.getInstance(app).getWritableDatabase().insert("personInfo", null, row);
    }

    private void record(String name, String sex, String date, String time, double weight) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("sex", sex);
        row.put("date", date);
        row.put("time", time);
        row.put("weight", weight);
        DbHelper.getInstance(app).getWritableDatabase().insert("record", null, row);
    }

    private double personColumn(String name, String column) {
        // Reads the first matching row as a double, so the height comes back as a double too. The
        // person must exist, or getDouble on the empty cursor throws.
        try (Cursor cursor = DbHelper.getInstance(app).getReadableDatabase().query("personInfo", new String[]{column}, "name=?", new String[]{name}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getDouble(0);
        }
    }

    private Cursor query(String table) {
        // The caller closes the returned cursor, as count and the record check do with
        // try-with-resources.
        return DbHelper.getInstance(app).getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    private int count(String table) {
        try (Cursor cursor = query(table)) {
            return cursor.getCount();
        }
    }
}

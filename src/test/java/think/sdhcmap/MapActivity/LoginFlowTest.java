/*
 * Drives the login screen the way a user would: it sets the region spinners, types into the name,
 * password and phone fields and clicks login, then checks the outcome. It checks four things: the
 * SOAP calls the StubServer records in soapCalls, the "userInfo" SharedPreferences the screen
 * writes, the custom toasts, and the next activity started. Login is asynchronous, so login() and
 * answered() keep running the main looper until the button label leaves its "正在验证....." state. The
 * AsyncTask executor is swapped for one that runs each task on the calling thread, so the update
 * check's dialog is in place after a single idle.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.cynezo.gps.GpsPromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.Start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login (online, offline, errors, region change) and the update check at start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Stand.start();
        // the update check's AsyncTask runs in place, so its dialog (or none) is there after idle
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            // Runs the task right away on the thread that submits it, with no background thread
            // involved.
            public void execute(Runnable r) { r.run(); }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, about 10 seconds in all. It idles the main looper
     * on each round so that callbacks posted from background work actually run. If the condition
     * is still false at the end, the final assert fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private static void settle() {
        // Moves the paused looper's clock forward one second, so delayed posts run as well as
        // pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sets province, city and county in that order. It settles after each one, so whatever work a
     * selection posts has run before the next spinner is set.
     */
    private static void pick(Activity a, int province, int city, int county) {
        int[] ids = {R.id.spinner1, R.id.spinner2, R.id.spinner3};
        int[] pos = {province, city, county};
        for (int i = 0; i < 3; i++) {
            ((Spinner) a.findViewById(ids[i])).setSelection(pos[i]);
            settle();
        }
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * All three fields are set every time, so passing "" clears whatever an earlier call left
     * there.
     */
    private static void type(Activity a, String name, String pwd, String tel) {
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_password)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_tel)).setText(tel);
    }

    /** Clicks login and waits until the SOAP answer (if one was asked) is handled. */
    private static void login(Activity a) throws Exception {
        // If the screen refuses the input before verifying, the label never changes, and
        // answered() returns on its first check.
        a.findViewById(R.id.button_login).performClick();
        answered(a);
    }

    /**
     * Done once the login button no longer reads "正在验证.....". This is also true at once when no
     * verification was started.
     */
    private static void answered(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !((android.widget.Button) a.findViewById(R.id.button_login)).getText().toString().equals("正在验证.....");
            }
        });
    }

    private static SharedPreferences prefs() {
        // The same preferences file the login screen saves into. Reading it again each time sees
        // the latest commit.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    private static boolean toast(String text) {
        // Matches only toasts with a custom view whose R.id.toast_message shows this text, and any
        // such toast shown since the last ShadowToast.reset() counts.
        return ShadowToast.showedCustomToast(text, R.id.toast_message);
    }

    private static void networkOff() {
        // A null active network makes the screen see no connection at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private static void assertOpensMain(Activity a, String name) {
        // Expects MainActivity to be started with the user name in the "nameExra" extra and the
        // login screen to be finishing.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("nameExra"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void onlineLoginForEachUserTypeSavesTheUserAndOpensMain() throws Exception {
        // {county, radio to click (0 = as filled), filled radio, filled name, name, pwd, id, xzqdm sent, cityCode saved}
        Object[][] cases = {
                {2, 0, R.id.normal_user, "370102", "lixia", "lx123456", 1001, "370102", 370102},
                {0, 0, R.id.city_check_user, "370100", "37010001", "jn123456", 1002, "370100", 370100},
                {2, R.id.spot_check_user, R.id.normal_user, "370102", "37010200101", "zh123456", 1003, "370102001", 370102001}};
        // In the third case, county index 2 prefills 县用户 and "370102", then 镇用户 is clicked. The
        // name 37010200101 sends xzqdm 370102001, its first nine characters, and that same number
        // is saved as the city code.
        for (Object[] c : cases) {
            // Clearing first keeps the previous case's remembered region, name and user type from
            // prefilling the form.
            prefs().edit().clear().commit();
            Activity a = Start.launch();
            pick(a, 1, 0, (Integer) c[0]);
            // The user type and name the screen fills in by itself for the chosen county. County 0
            // gives 市用户 and "370100" here.
            assertTrue(((RadioButton) a.findViewById((Integer) c[2])).isChecked());
            assertEquals(c[3], text(a, R.id.et_name));
            if ((Integer) c[1] != 0) {
                ((RadioButton) a.findViewById((Integer) c[1])).performClick();
            }
            type(a, (String) c[4], (String) c[5], "13800000000");
            login(a);
            // The newest recorded call must carry this case's xzqdm, password and user name.
            assertEquals("ValidateUser {xzqdm=" + c[7] + ", pwd=" + c[5] + ", username=" + c[4] + "}",
                    server.soapCalls.get(server.soapCalls.size() - 1));
            assertOpensMain(a, (String) c[4]);
            SharedPreferences p = prefs();
            assertEquals(c[4], p.getString(LoginActivity.USER_NAME_KEY, ""));
            assertEquals(c[5], p.getString(LoginActivity.PASSWORD_KEY, ""));
            // The password is also stored under a key equal to the user name.
            assertEquals(c[5], p.getString((String) c[4], ""));
            assertEquals(c[6], p.getInt(LoginActivity.USER_ID_KEY, 0));
            assertEquals("13800000000", p.getString(LoginActivity.TEL_KEY, ""));
            assertEquals(c[8], p.getInt(LoginActivity.CITY_CODE_KEY, 0));
            // The default of -1 tells a missing index apart from a saved index 0.
            assertEquals(Arrays.asList(1, 0, c[0]), Arrays.asList(p.getInt(LoginActivity.SP1_INDEX_KEY, -1),
                    p.getInt(LoginActivity.SP2_INDEX_KEY, -1), p.getInt(LoginActivity.SP3_INDEX_KEY, -1)));
        }
    }

    @Test
    public void savedPasswordLogsInOfflineWithTheServerStopped() throws Exception {
        Activity a = Start.launch();
        pick(a, 1, 0, 0);
        type(a, "37010001", "jn123456", "");
        login(a);
        assertOpensMain(a, "37010001");
        server.stop();
        networkOff();
        // Calls made so far, so the check below can prove the second login adds none.
        int calls = server.soapCalls.size();

        a = Start.launch();
        // settle() is needed because the remembered spinner positions are applied through posted
        // work.
        settle(); // the remembered region comes back in the spinners
        assertEquals("37010001", text(a, R.id.et_name));
        assertTrue(((RadioButton) a.findViewById(R.id.city_check_user)).isChecked());
        login(a);
        assertOpensMain(a, "37010001");
        // An unchanged count means the password was checked against the saved one, with no SOAP
        // call.
        assertEquals(calls, server.soapCalls.size());
        assertEquals(1002, prefs().getInt(LoginActivity.USER_ID_KEY, 0));
        // Restarted so that @After has a running server to stop.
        server = Stand.start();
    }

    @Test
    public void loginErrorsShowTheirToasts() throws Exception {
        Activity a = Start.launch();
        // Clicked before any region is picked, which gives the region prompt.
        a.findViewById(R.id.button_login).performClick();
        assertTrue(toast("请选择您的区域！"));

        pick(a, 1, 0, 2);
        type(a, "lixia", "", "");
        login(a);
        // An empty password is refused locally with "请填写完整！".
        assertTrue(toast("请填写完整！"));

        type(a, "lixia", "wrong", "");
        login(a);
        // This is the one attempt the server answers, with a rejection.
        assertTrue(toast("用户名或密码错误，请检查"));

        ((RadioButton) a.findViewById(R.id.city_check_user)).performClick();
        type(a, "37010002", "jn123456", "");
        // The same toast text repeats across the next attempts, so each reset makes the check
        // below prove that this attempt showed it.
        ShadowToast.reset();
        login(a);
        assertTrue(toast("输入用户不对，请检查！"));
        ((RadioButton) a.findViewById(R.id.spot_check_user)).performClick();
        type(a, "37010200", "zh123456", "");
        ShadowToast.reset();
        login(a);
        assertTrue(toast("输入用户不对，请检查！"));
        // a letter in the code part of a 镇用户 name, then of a 市用户 name
        for (Object[] c : new Object[][]{{R.id.spot_check_user, "37010x00101"}, {R.id.city_check_user, "37o10001"}}) {
            ((RadioButton) a.findViewById((Integer) c[0])).performClick();
            type(a, (String) c[1], "jn123456", "");
            ShadowToast.reset();
            login(a);
            assertTrue(toast("输入用户不对，请检查！"));
        }

        ((RadioButton) a.findViewById(R.id.normal_user)).performClick();
        type(a, "lixia", "lx123456", "");
        // The credentials are valid; only the missing network stops this attempt.
        networkOff();
        login(a);
        assertTrue(toast("您尚未打开网络！"));
        // Only the wrong-password attempt reached the server. The user-type checks and the offline
        // attempt were all refused before any SOAP call.
        assertEquals(1, server.soapCalls.size());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void changingRegionAfterDownloadAsksAndOnlyConfirmGoesOn() throws Exception {
        Activity a = Start.launch();
        // County index 2 is 历下区 (370102), the region the later prompt says was downloaded.
        pick(a, 1, 0, 2);
        type(a, "lixia", "lx123456", "");
        login(a);
        prefs().edit().putBoolean("370102getted", true).commit(); // as MainActivity writes after the download

        a = Start.launch();
        settle();
        // County index 3 is 市中区, and the login that follows sends its xzqdm 370103.
        pick(a, 1, 0, 3);
        type(a, "shizhong", "sz123456", "");
        // The first round cancels and the second confirms, so the count check sees 1 call and then
        // 2.
        for (int button : new int[]{R.id.dialog_cancle, R.id.dialog_sure}) {
            a.findViewById(R.id.button_login).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof GpsPromptDialog && d.isShowing());
            assertEquals("您已下载历下区的图斑，更换区域将重新下载数据，确认更换为市中区吗?",
                    ((android.widget.TextView) d.findViewById(R.id.dilog_title)).getText().toString());
            d.findViewById(button).performClick();
            answered(a);
            // Cancelling makes no SOAP call. Confirming sends the new region's ValidateUser call.
            assertEquals(button == R.id.dialog_sure ? 2 : 1, server.soapCalls.size());
            // The downloaded flag for the old region is cleared only when the change is confirmed.
            assertEquals(button != R.id.dialog_sure, prefs().getBoolean("370102getted", false));
        }
        assertEquals("ValidateUser {xzqdm=370103, pwd=sz123456, username=shizhong}", server.soapCalls.get(1));
    }

    @Test
    public void newVersionIsDownloadedOnAcceptAndTheUnsignedApkIsRefused() throws Exception {
        // A mounted state gives the download an external storage directory to write the apk into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = Start.launch();
        // The update check ran in place when launched; idling shows the dialog it posted.
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("新增设施农用地核查；修复照片上传问题\n系统有新版本，立即更新吗?", shadowOf(ask).getMessage().toString());

        // Accepting replaces the question with a second dialog that holds the R.id.update_progress
        // view.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress != ask && progress.findViewById(R.id.update_progress) != null);
        // The progress dialog closes when the download ends, and only then is the file compared.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        File apk = new File(Environment.getExternalStorageDirectory(), "dcjjctb/sdhc2.6.0.apk");
        // Fetches the same URL directly, so the saved file can be compared byte for byte with what
        // the server serves.
        InputStream in = new URL(server.base() + "/dcjhc/iphone/BsgdMap.apk").openStream();
        byte[] served = in.readAllBytes();
        in.close();
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // No activity is started after the download, as the test name's refusal of the unsigned
        // apk requires.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // Gives the installed package the version named in the downloaded apk's file name, 2.6.0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.6.0";
        Start.launch();
        shadowOf(Looper.getMainLooper()).idle();
        // The version page is still requested; only the prompt is left out.
        assertTrue(server.requests.contains("GET /dcjhc/appdownpage/CheckVersion_sdhc.htm"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

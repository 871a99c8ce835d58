/*
 * Checks that the app's launch activity is the login screen and that its layout carries the
 * expected widgets: three region spinners, three user-type radio buttons with their Chinese
 * labels, name, password and phone fields, and a login button. A StubServer from Stand.start()
 * runs for the whole test and is stopped afterward.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import think.sdhcmap.R;
import think.sdhcmap.Stand;
import think.sdhcmap.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Started before the test and stopped after it, so the login screen is launched while the
     * server is running.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Stand.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherIsLoginWithItsViews() throws Exception {
        // Start.launch() hands back whatever activity the launcher opens, so the instanceof check
        // also proves which screen is the launcher.
        Activity activity = Start.launch();
        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.spinner1) instanceof Spinner);
        assertTrue(activity.findViewById(R.id.spinner2) instanceof Spinner);
        assertTrue(activity.findViewById(R.id.spinner3) instanceof Spinner);
        assertEquals("县用户", ((RadioButton) activity.findViewById(R.id.normal_user)).getText().toString());
        assertEquals("市用户", ((RadioButton) activity.findViewById(R.id.city_check_user)).getText().toString());
        assertEquals("镇用户", ((RadioButton) activity.findViewById(R.id.spot_check_user)).getText().toString());
        assertTrue(activity.findViewById(R.id.et_name) instanceof EditText);
        assertTrue(activity.findViewById(R.id.et_password) instanceof EditText);
        assertTrue(activity.findViewById(R.id.et_tel) instanceof EditText);
        assertTrue(activity.findViewById(R.id.button_login) instanceof Button);
    }
}

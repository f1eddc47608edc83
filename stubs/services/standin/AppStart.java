package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.g3t.vephonelite.MainActivity;
import com.g3t.vephonelite.R;
import com.quatavex.android.client.VoipClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * STAND-IN for the Android device: the start host (not a test). main starts the account-service
 * and PBX stand-ins on loopback, points the app at them (system properties vephone.api.url and
 * vephone.voip.server) and runs MainActivity under Robolectric as Android would, following each
 * activity the app starts. Each screen's title, tabs and visible texts, and each dialog shown,
 * are printed, and a PNG of each is saved in target/screens/ (property appstart.screens).
 * Argument "login": type the first account of stubs/accounts.csv into the login form, log in,
 * then show each tab and the "My VePhone No." menu dialog; "offline": start with no network.
 * An argument naming a launcher entry (e.g. CallForwardStart, NumpadView) then starts that entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        System.setProperty("appstart.walk", String.join(" ", args));
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        AccountService service = AccountService.start(0);
        System.setProperty("vephone.api.url", service.getUrl());
        System.out.println("account service stand-in: " + service.getUrl());
        Pbx pbx = Pbx.start(0);
        System.setProperty(VoipClient.SERVER_PROPERTY, "127.0.0.1:" + pbx.getPort());
        System.out.println("PBX stand-in: 127.0.0.1:" + pbx.getPort());
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        service.stop();
        pbx.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int screen;
    private int dialogsSeen;

    @Test
    public void run() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        List<String> walk = Arrays.asList(System.getProperty("appstart.walk").split(" "));
        if (walk.contains("offline")) {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                    .setActiveNetworkInfo(null);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Activity current = follow(start(launcher));

        if (walk.contains("login")) {
            String[] account = null;
            for (String line : Files.readAllLines(Paths.get("stubs/accounts.csv"))) {
                if (account == null && !line.trim().isEmpty() && !line.startsWith("#")) {
                    account = line.trim().split(",");
                }
            }
            System.out.println("== typing " + account[0] + " / " + account[1] + " / " + account[2] + " and pressing Login");
            ((EditText) current.findViewById(R.id.editTextPhone)).setText(account[0]);
            ((EditText) current.findViewById(R.id.editTextName)).setText(account[1]);
            ((EditText) current.findViewById(R.id.editTextPass)).setText(account[2]);
            current.findViewById(R.id.btnLogin).performClick();
            // the app logs in on a background thread and answers on the main looper
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(current);
            current = follow(current);
            ActionBar bar = current.getActionBar();
            for (int i = 1; bar != null && i < bar.getTabCount(); i++) {
                System.out.println("== selecting tab " + bar.getTabAt(i).getText());
                bar.selectTab(bar.getTabAt(i));
                show(current);
            }
            System.out.println("== menu: My VePhone No.");
            shadowOf(current).clickMenuItem(R.id.menu_myVephoneno);
            show(current);
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ResolveInfo entry : pm.queryIntentActivities(new Intent(launcher).setComponent(null), 0)) {
            if (walk.contains(entry.activityInfo.name.substring(entry.activityInfo.name.lastIndexOf('.') + 1))) {
                System.out.println("== launcher entry \"" + entry.loadLabel(pm) + "\"");
                follow(start(launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name)));
            }
        }
    }

    // Builds and shows one activity the way the system would start it.
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity);
        return activity;
    }

    // Starts each activity the app has asked for, in order; returns the last one shown.
    private Activity follow(Activity current) throws Exception {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("== started " + next.getComponent().getShortClassName()
                    + (next.getExtras() != null ? " " + next.getExtras() : ""));
            // Unlike Android, the activity left behind is never paused or stopped here: the new
            // one is built and resumed beside it, and any launch flags in the intent are not acted
            // on.
            current = start(next);
        }
        return current;
    }

    // Draws the screen before printing it: a pager scrolls to its page as it is drawn.
    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String name = activity.getClass().getSimpleName();
        System.out.println("---- screen " + (++screen) + ": " + name + " \"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finished)" : ""));
        ActionBar bar = activity.getActionBar();
        if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            StringBuilder tabs = new StringBuilder("  tabs:");
            for (int i = 0; i < bar.getTabCount(); i++) {
                CharSequence text = bar.getTabAt(i).getText();
                tabs.append(i == bar.getSelectedNavigationIndex() ? " [" + text + "]" : " " + text);
            }
            System.out.println(tabs);
        }
        View decor = activity.getWindow().getDecorView();
        save(decor, String.format("%02d-%s", screen, name));
        shadowOf(Looper.getMainLooper()).idle();
        print(decor.findViewById(android.R.id.content), "  ");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            if (dialog.isShowing()) {
                System.out.println("  dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
                save(dialog.getWindow().getDecorView(), String.format("%02d-%s-dialog%d", screen, name, dialogsSeen));
            }
        }
    }

    // Prints the visible texts (and image descriptions) under a view, in layout order; views
    // scrolled off screen (a pager's other pages) are left out.
    private static void print(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE
                || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && text instanceof EditText && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace("\n", "\n" + indent + "  "));
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("appstart.screens", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package com.lordatra.freezone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.ui.HomeActivity;
import com.lordatra.smi.R;
import com.lordatra.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the launcher in Robolectric against the stub API server serving stubs/data, and
 * prints what the home screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStart {

    /**
     * Gives Robolectric's device the ANDROID_ID a real device has, has Retrofit answer on the main
     * thread as it does on a device, and starts the stub servers.
     */
    public static void prepare() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        StubServer.start(Paths.get("stubs/data"));
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Starts the launcher up to the point where it is shown and waits until both lists are filled.
     * Its resume (auto reconnect) is left out: it stops at the usage alarm's hidden service name.
     */
    public static ActivityController<HomeActivity> startHome() throws Exception {
        prepare();
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null);
        HomeActivity home = controller.get();
        await(() -> list(home, R.id.rv_apps).getChildCount() > 0 && list(home, R.id.rv_faqs).getChildCount() > 0);
        return controller;
    }

    public static RecyclerView list(HomeActivity home, int id) {
        RecyclerView list = home.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void start() throws Exception {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        System.out.println("== FreeZone home ==");
        print(list(home, R.id.rv_apps));
        System.out.println("-- FAQ --");
        print(list(home, R.id.rv_faqs));
        try {
            controller.resume();
        } catch (RuntimeException e) {
            System.out.println("-- resume stops at: " + e.getStackTrace()[0] + " (" + e + ")");
        }
    }

    /** Prints each row of the list on one line: its shown texts, joined. */
    private static void print(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            System.out.println("* " + (row.length() == 0 ? "(row without text)" : row.substring(3)));
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            row.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}

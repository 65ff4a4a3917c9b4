package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric as the system would: starts what it starts, waits for its tasks. */
public class AppDriver {
    final ThreadPoolExecutor tasks = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final Map<Activity, Activity> callers = new HashMap<>();
    StandInServer server;
    HttpServer portal;

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check holds: the engines and Volley answer on their own threads. */
    public static void waitFor(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts the stand-in servers, points the app at them and creates Picasso's provider. */
    public AppDriver() throws Exception {
        // The guides' programmes are laid out by the hour from now: start a run clear of an hour's turn,
        // so that the app, the stand-in and a test's expectations see the same hour.
        long intoHour = System.currentTimeMillis() % 3600000;
        if (intoHour > 3600000 - 40000) {
            Thread.sleep(3600000 - intoHour + 1000);
        }
        server = new StandInServer(new File(StandInServer.DATA_FILE)).start();
        Config.SERVER_API = server.panelUrl();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // Robolectric creates no content provider of the manifest: create Picasso's, as a device would.
        Robolectric.setupContentProvider(PicassoProvider.class, Config.BUNDLE_ID + ".com.squareup.picasso");
    }

    public void stop() {
        server.stop();
        if (portal != null) {
            portal.stop(0);
        }
        tasks.shutdownNow();
    }

    /**
     * For what the stand-in never serves: a portal whose player_api.php answers the given guide and
     * whose streams have the given type, and the signed-in account pointed at it. Returns its address.
     */
    public String portal(final String guide, final String streamType) throws Exception {
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean api = exchange.getRequestURI().getPath().equals("/player_api.php");
                byte[] body = (api ? guide : "stream").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", api ? "application/json" : streamType);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        portal.start();
        String url = "http://127.0.0.1:" + portal.getAddress().getPort();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addUserAccount(new UserAccount(url, "demo", "demo1234"));
        return url;
    }

    /** Starts an activity from its intent, then follows the app until it is quiet. */
    public Activity start(Intent intent) throws Exception {
        launch(intent);
        return settle();
    }

    void launch(Intent intent) throws Exception {
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity caller = current();
        stack.add(Robolectric.buildActivity(activityClass, intent).setup());
        callers.put(current(), caller);
    }

    /** Hands a finished activity's result to the one that started it for a result, as the system does. */
    void deliverResult(Activity finished) {
        Activity caller = callers.remove(finished);
        if (caller == null || caller.isFinishing()) {
            return;
        }
        try {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started with startActivity: no result to hand on
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the app's tasks, starting the activities it starts, until all is quiet. */
    public Activity settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                launch(next);
                busy = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    Activity finished = stack.remove(i).pause().stop().destroy().get();
                    deliverResult(finished);
                    busy = true;
                }
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                break;
            }
            Thread.sleep(20);
        }
        return current();
    }

    /** The texts a person would read: the screen's, then the open dialog's. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            collectText(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}

/*
 * Routes internal commands, encoded as ntwm URIs, to handler classes. Senders use post or
 * newIntent to wrap a path and a JSON string, the "jparams" extra, into a RUN intent limited to
 * this app's package. A receiving service passes each start intent to handleUri, which turns the
 * URI path into a command name and parses jparams into a JSONObject. handleCommand then
 * instantiates the class registered under that name and calls its handle method. The command table
 * is a static map filled once when the class loads.
 */
package com.melnetor.swm;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.swm.urihdl.AddFriendHdl;
import com.melnetor.swm.urihdl.CalendarHdl;
import com.melnetor.swm.urihdl.ChatActivityHdl;
import com.melnetor.swm.urihdl.DialHdl;
import com.melnetor.swm.urihdl.DummyHdl;
import com.melnetor.swm.urihdl.ShareHdl;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class is the URI entrance for activities start and service start.
 */

public class UriService {
    /**
     * Every class in uriHandlers must implement this interface and have a public no-argument
     * constructor, because handleCommand creates it by reflection and casts it to this type.
     */
    public interface Handler {
        public void handle(JSONObject jparams);
    }

    /**
     * Maps a command name, which is the URI path without its leading slash, to its handler class.
     * A new command needs an entry here.
     */
    private static HashMap<String, Class<?>> uriHandlers = new HashMap<String, Class<?>>();

    static {
        uriHandlers.put("add_calendar_msg", CalendarHdl.class);
        uriHandlers.put("chat", ChatActivityHdl.class);
        uriHandlers.put("dial", DialHdl.class);
        uriHandlers.put("addfriend", AddFriendHdl.class);
        uriHandlers.put("dummy", DummyHdl.class);
        uriHandlers.put("shareto", ShareHdl.class);
    }

    // This method is used to post action to Service.
    public static boolean post(Uri uri, String params) {
        // Returns false without sending for a null URI, any scheme other than ntwm, or any host
        // other than priv.service.app.
        if (null == uri) {
            return false;
        }

        String uschem = uri.getScheme();
        if (uschem == null || !uschem.equals("ntwm")) {
            return false;
        }

        String authority = uri.getHost();
        if (authority == null || !authority.equals("priv.service.app")) {
            return false;
        }

        // The JSON text travels unchanged and is parsed only on the receiving side, in handleUri.
        Intent intent = new Intent("android.intent.action.RUN", uri);
        intent.putExtra("jparams", params);

        // Returns true only when startService did not throw; a thrown exception is swallowed and
        // reported as false.
        try {
            intent.setPackage(XApp.getInstance().getPackageName());
            XApp.getInstance().startService(intent);
            return true;
        } catch (Exception ex) {
        }

        return false;
    }

    public static void post(String path, String params) {
        Uri uri = Uri.parse("ntwm://priv.service.app/" + path);
        Intent intent = new Intent("android.intent.action.RUN", uri);
        intent.putExtra("jparams", params);
        intent.setPackage(XApp.getInstance().getPackageName());
        try {
            XApp.getInstance().startService(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the same intent as post(String, String) but returns it unsent, so the caller decides
     * how to start it.
     */
    public static Intent newIntent(String path, String params) {
        Uri uri = Uri.parse("ntwm://priv.service.app/" + path);
        Intent intent = new Intent("android.intent.action.RUN", uri);
        intent.putExtra("jparams", params);
        intent.setPackage(XApp.getInstance().getPackageName());
        return intent;
    }

    // This method is used to process intent commands.
    public static boolean handleUri(Intent it) {
        // False tells the caller the intent is not an ntwm command and lets it carry on with its
        // own handling; true means the intent was consumed. Only the scheme is checked, not the
        // host.
        if (it == null) {
            return false;
        }

        // Check URI's scheme.
        Uri uri = it.getData();
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }

        if (!scheme.equals("ntwm")) {
            return false;
        }

        String path = uri.getPath();
        // A path of "/" or no path still counts as consumed, so the intent is dropped rather than
        // passed on.
        if (path == null || path.length() < 2) {
            return true;
        }

        // Strips the leading slash, so "/dial" becomes "dial".
        String command = path.substring(1);
        String jparams = it.getStringExtra("jparams");
        if (TextUtils.isEmpty(jparams)) {
            // A missing or empty jparams becomes an empty JSON object, so handlers always receive
            // a non-null argument.
            jparams = "{}";
        }
        JSONObject json = null;
        try {
            json = new JSONObject(jparams);
        } catch (Exception ex) {
            // Invalid JSON is swallowed, and the intent is still reported as handled.
            return true;
        }

        handleCommand(command, json);
        return true;
    }

    /**
     * Unknown commands and any exception from reflection, the cast or the handler itself end
     * silently, so callers get no error signal.
     */
    private static void handleCommand(String command, JSONObject json) {
        Class<?> clazz = uriHandlers.get(command);
        if (null == clazz) {
            return;
        }
        try {
            Object obj = clazz.getConstructor().newInstance();
            if (null == obj) {
                return;
            }
            Handler handler = (Handler) obj;
            handler.handle(json);
        } catch (Exception ex) {
            return;
        }
    }
}

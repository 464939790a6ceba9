package cn.alvirex.fenqi.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.alvirex.fenqi.R;
import cn.alvirex.fenqi.StubTestCase;
import cn.alvirex.fenqi.http.parse.ParseTool;

import com.google.gson.JsonObject;
import com.tencent.stat.StatService;

import org.robolectric.android.controller.ActivityController;

/** Helpers of the account area's tests: the stand-in's side (logins, codes, SMS, users) and what the screens started or tracked. */
abstract class AccountTestCase extends StubTestCase {

    /** Status of a login to the stand-in with these credentials, made outside the app. */
    static int loginStatus(String phone, String password) {
        return ParseTool.parseBase(call("POST", "users/login", "phone=" + phone + "&password=" + password)).getStatus();
    }

    static String nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Waits until the code picture is shown, and reads its code from the stand-in (the user reads the picture). */
    static String imageCode(View root, int imageId) {
        ImageView image = root.findViewById(imageId);
        waitUntil(() -> image.getDrawable() != null);
        synchronized (server) {
            if (server.imageCodes.size() != 1) {
                throw new AssertionError("image codes: " + server.imageCodes);
            }
            return server.imageCodes.values().iterator().next();
        }
    }

    /** Clicks the view and sends the screen to the background (stopped, its state saved) before the stand-in answers. */
    static void clickThenBackground(ActivityController<?> screen, int id) {
        synchronized (server) {
            click(screen.get(), id);
            screen.pause().stop().saveInstanceState(new Bundle());
        }
    }

    /** Clicks the view, then leaves the screen by its title's back (the screen is destroyed) before the stand-in answers. */
    static void clickThenLeave(ActivityController<?> screen, int id) {
        synchronized (server) {
            click(screen.get(), id);
            click(screen.get(), R.id.title_back);
            screen.pause().stop().destroy();
        }
    }

    /** What the analytics stand-in recorded last ("begin|page", "end|page", ...). */
    static String lastTracked() {
        return StatService.RECORDS.get(StatService.RECORDS.size() - 1);
    }

    static String sms(String phone, int type) {
        waitUntil(() -> server.lastSms(phone, type) != null);
        return server.lastSms(phone, type);
    }

    static JsonObject standInUser(String phone) {
        synchronized (server) {
            return server.user(phone);
        }
    }
}

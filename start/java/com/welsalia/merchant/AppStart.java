/*
 * Starts the shared server, opens MainActivity under Robolectric and prints every text on its
 * first screen. It is a manual entry point run as a test and asserts nothing.
 */
package com.welsalia.merchant;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The app's start: runs the stand-in server, launches the launcher activity under Robolectric
 * and prints the texts its first screen shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("stand-in server at " + StubServer.shared().url());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        print(activity.getWindow().getDecorView());
    }

    /**
     * Children are visited in order, and TextViews, which include entries and buttons, are treated
     * as leaves.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty view prints its hint in brackets, so blank entry fields still show what
            // they ask for. A null hint prints as "[null]".
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

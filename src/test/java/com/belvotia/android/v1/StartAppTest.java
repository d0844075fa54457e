package com.belvotia.android.v1;

import static com.belvotia.android.v1.Screens.app;
import static com.belvotia.android.v1.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.identitytoolkit.ui.StartSignInPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.BillingStandIn;

/**
 * The start: the manifest's launcher entry opens DocIn60, which shows the sign-in page. The
 * README's start command runs this alone: it prints the page's visible texts and writes its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherOpensTheSignInPage() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(DocIn60.class.getName(), launch.getComponent().getClassName());
        Screens.playStoreBinds(new BillingStandIn(29.99));
        Activity activity = Robolectric.buildActivity(DocIn60.class, launch).setup().get();
        idle();

        // The page is a fragment found by its tag; its content lives in a dialog, so the dialog's
        // decor view is the screen to read.
        StartSignInPage page = (StartSignInPage) activity.getFragmentManager().findFragmentByTag("StartSignInPage");
        Dialog dialog = page.getDialog();
        assertTrue(dialog.isShowing());
        View screen = dialog.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        visibleTexts(screen, texts);
        System.out.println("Visible on " + activity.getClass().getSimpleName() + ": " + texts);
        assertTrue(texts.contains("Next"));
        assertTrue(texts.contains("Google"));

        // Drawing gives real pixels only because the class runs in NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path against the working directory; FileOutputStream throws if target does
        // not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order; a view that is not VISIBLE is skipped with all
     * its children. An empty TextView, including an empty field, adds its hint in brackets, such
     * as "[Email]", or "[null]" when it has no hint.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            texts.add(text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

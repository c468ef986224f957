/*
 * Checks under Robolectric that the app's resources are consistent: layouts inflate, ids are used,
 * strings, colours and drawables resolve, themes set the expected window flags, and custom
 * attributes read back. Most tests enumerate R's nested classes by reflection, so a newly added
 * resource is checked without editing the test. The only shared state is the application context
 * and its Resources.
 */
package com.lorlelio.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * Reads every public static field of an R inner class as an int; getInt(null) works because
     * the fields are static, and it would throw on the int[] fields of R.styleable, so it is used
     * only on classes holding plain ids.
     */
    private static int[] ids(Class<?> type) throws Exception {
        Field[] fields = type.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) ids[i] = fields[i].getInt(null);
        return ids;
    }

    /**
     * Depth-first walk that adds each view's id to the set, including the no-id value of views
     * that have none.
     */
    private static void collect(View view, Set<Integer> found) {
        found.add(view.getId());
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), found);
    }

    @Test
    public void everyLayoutInflatesAndTogetherTheyHoldEveryId() throws Exception {
        Set<Integer> found = new HashSet<>();
        // Each layout is inflated with a null parent, since only the ids matter; the union over
        // all layouts must cover every R.id, and the entry name is the failure message.
        for (int layout : ids(R.layout.class)) collect(LayoutInflater.from(context).inflate(layout, null), found);
        for (int id : ids(R.id.class)) assertTrue(res.getResourceEntryName(id), found.contains(id));
        View login = LayoutInflater.from(context).inflate(R.layout.qs_default_login_view, null);
        assertTrue(login.findViewById(R.id.qs_defaultlogin_et_user) instanceof EditText);
    }

    @Test
    public void stringsGiveTheirTexts() throws Exception {
        // A missing resource makes getString throw, so this also checks that each string resolves.
        for (int id : ids(R.string.class)) assertFalse(res.getString(id).isEmpty());
        assertEquals(R.string.app_name, context.getApplicationInfo().labelRes);
        // qs_get_code_second is a format string, so formatting it with 60 must put "60" into the
        // text.
        assertTrue(res.getString(R.string.qs_get_code_second, 60).contains("60"));
    }

    @Test
    public void coloursAreWhatTheirNamesSay() throws Exception {
        // Only checks that every colour resolves without throwing; no value is compared here.
        for (int id : ids(R.color.class)) res.getColor(id, null);
        assertEquals(0xFF000000, res.getColor(R.color.qs_black, null));
        assertEquals(0xFFFFFFFF, res.getColor(R.color.qs_white, null));
        assertEquals(0, res.getColor(R.color.qs_transparent, null));
        assertEquals(0xFFD2D2D2, res.getColor(R.color.qs_gray_d2, null));
    }

    @Test
    public void picturesLoad() throws Exception {
        for (int id : ids(R.drawable.class)) assertNotNull(res.getDrawable(id, null));
        assertNotNull(res.getDrawable(R.mipmap.ic_launcher, null));
        assertEquals(R.mipmap.ic_launcher, context.getApplicationInfo().icon);
    }

    /**
     * A fresh theme per call keeps one style from leaking into the next check; an attribute counts
     * as on only when it resolves to nonzero data, so unset and false both give false.
     */
    private boolean on(int style, int attr) {
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(style, true);
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) && value.data != 0;
    }

    @Test
    public void themesApply() {
        assertTrue(on(R.style.QSGame_Theme_FullScreen, android.R.attr.windowFullscreen));
        assertTrue(on(R.style.QSGame_Theme_FullScreen, android.R.attr.windowNoTitle));
        assertFalse(on(R.style.QSGame_Theme_FullScreen, android.R.attr.windowIsTranslucent));
        assertTrue(on(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowFullscreen));
        assertTrue(on(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowIsTranslucent));
        for (int dialog : new int[] {R.style.QSGame_Dialog, R.style.QSGame_AgeTips_Dialog}) {
            assertTrue(on(dialog, android.R.attr.windowIsFloating));
            assertTrue(on(dialog, android.R.attr.windowNoTitle));
        }
    }

    @Test
    public void customAttributesAreReadThroughStyleables() {
        AttributeSet line = Robolectric.buildAttributeSet().addAttribute(R.attr.dotColor, "#FF0000").build();
        TypedArray dotted = context.obtainStyledAttributes(line, R.styleable.DottedLine);
        assertEquals(0xFFFF0000, dotted.getColor(R.styleable.DottedLine_dotColor, 0));
        AttributeSet edit = Robolectric.buildAttributeSet().addAttribute(R.attr.delSrc, "@drawable/qs_delete").build();
        TypedArray delete = context.obtainStyledAttributes(edit, R.styleable.ETWithDelete);
        assertEquals(R.drawable.qs_delete, delete.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
    }

    @Test
    public void everyFieldOfRNamesItsResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                String name = field.getName();
                // Int fields of R.styleable are indices named Styleable_attr into the array of the
                // prefix's name, e.g. DottedLine_dotColor indexes DottedLine and its slot must
                // hold attr/dotColor; indexOf takes the first underscore, so the styleable name
                // must not contain one.
                if (type == R.styleable.class) {
                    // Skips the int[] arrays themselves; they are reached through their index
                    // fields.
                    if (field.getType() != int.class) continue;
                    int[] attrs = (int[]) R.styleable.class.getField(name.substring(0, name.indexOf('_'))).get(null);
                    name = "attr/" + name.substring(name.indexOf('_') + 1);
                    assertEquals("com.lorlelio.qy:" + name, res.getResourceName(attrs[field.getInt(null)]));
                } else {
                    // Names come back as package:type/entry; dots become underscores because a
                    // style such as QSGame.Theme.FullScreen appears in R as
                    // QSGame_Theme_FullScreen.
                    String found = res.getResourceName(field.getInt(null)).replace("com.lorlelio.qy:", "");
                    assertEquals(type.getSimpleName() + "/" + name, found.replace('.', '_'));
                }
            }
        }
    }
}

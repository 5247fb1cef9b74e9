/*
 * Runs game code under Robolectric from a script of text commands: each line that is not blank or
 * a comment is split into tokens, then either handled as a host command (wait, media, tap, shot)
 * or turned into a reflective constructor or method call. After every line the host does Android's
 * own work: it runs the main looper, builds the activities the game started under its own package
 * prefix, and tears down the ones that are finishing. Activities live on a stack whose head is the
 * front screen. Results named with NAME = are kept in a map and can be passed or called later.
 * Printed lines starting with >, =, started:, opened:, finished: and shot: trace each step.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The example start: it does the part of Unity and of Android, under Robolectric, and no more.
 * It resumes a plain Activity as the game's activity, then runs the calls file named by
 * -Dhost.calls, one line at a time, as the game's C# scripts would:
 * <pre>
 * Class.method arg...          a static method         NAME = &lt;call&gt;   keeps the result
 * NAME.method arg...           a method of a kept value NAME = new Class arg...
 * wait MS    runs the main looper with its clock for MS of real time
 * media MS   the duration that the simulated media player reports
 * tap NAME   a finger's touch on the front activity's view whose id name or text is NAME
 * shot FILE  the front activity's window as a PNG
 * # comment
 * </pre>
 * Arguments are int, float, boolean and "text" literals, activity, or a kept name. Run:
 * mvn -q test -Dtest=UnityHost -Dhost.calls=examples/audio.calls
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {
    /**
     * Group 1 is the text of a double-quoted literal without its quotes, which may hold spaces.
     * Group 2 is any other run of non-space characters. A quote inside a literal cannot be
     * written.
     */
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    /**
     * Stack of live activity controllers with the front screen at the head. The root activity at
     * the bottom is never popped, so peek always has a value.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Results of NAME = lines. args() and call() look a word up here before treating it as a class
     * name or a number.
     */
    private final Map<String, Object> kept = new HashMap<>();
    /**
     * The last permission request already reported for each activity, so android() prints a
     * request only once even though the shadow keeps returning it.
     */
    private final Map<Activity, ShadowActivity.PermissionsRequest> asked = new HashMap<>();

    @Test
    public void run() throws Exception {
        dalvik.system.CloseGuard.setEnabled(false); // as on a phone without StrictMode
        // setup() creates, starts and resumes the root activity, which serves as the game's Unity
        // activity.
        activities.push(Robolectric.buildActivity(Activity.class).setup());
        // This file sets it only here, so the activity argument keeps meaning this root activity
        // even after other screens are pushed over it.
        UnityPlayer.currentActivity = front();
        // A missing -Dhost.calls property fails here, before any command runs.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("host.calls")));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = tokens(line);
            switch (words.get(0)) {
                case "wait":
                    // Sleeps in 10 ms real-time slices and advances the looper clock by the time
                    // actually slept, so delayed messages fire at about the moment they would on a
                    // device. For example, wait 1000 makes roughly 100 slices, each followed by
                    // android().
                    for (long end = System.currentTimeMillis() + Long.parseLong(words.get(1)); System.currentTimeMillis() < end; ) {
                        long start = System.currentTimeMillis();
                        Thread.sleep(10);
                        ShadowLooper.idleMainLooper(System.currentTimeMillis() - start, TimeUnit.MILLISECONDS);
                        android();
                    }
                    break;
                case "media":
                    int duration = Integer.parseInt(words.get(1));
                    // The lambda captures duration, so every data source reports that length with
                    // no preparation delay. It affects players prepared after this line.
                    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
                    break;
                case "tap":
                    // tokens() marks quoted words with a leading quote. Stripping it lets tap
                    // "Play now" name a view whose text holds spaces, while tap Play works as
                    // well.
                    tap(words.get(1).replaceFirst("^\"", ""));
                    break;
                case "shot":
                    shot(words.get(1).replaceFirst("^\"", ""));
                    break;
                default:
                    call(words);
            }
            // Runs after every command, including wait, so activities started or finished by a
            // call are handled before the next line.
            android();
        }
    }

    private Activity front() {
        // The activity of the controller at the stack's head, which is the screen that tap and
        // shot act on.
        return activities.peek().get();
    }

    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find()) {
            // Quoted text keeps one leading quote as a marker, so args() can tell the text "5"
            // from the number 5. For example, a = Foo.bar "x y" 3 gives the tokens a, =, Foo.bar,
            // "x y and 3.
            words.add(matcher.group(1) != null ? "\"" + matcher.group(1) : matcher.group(2));
        }
        return words;
    }

    /** What Android does after each step: posted work, started activities, finished ones. */
    private void android() throws Exception {
        // Lets posted work run first, so any startActivity or finish it causes is visible below.
        ShadowLooper.idleMainLooper();
        // Iterates over a copy because pushing new activities changes the deque. Screens pushed
        // during this pass are inspected on the next call.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            ShadowActivity shadow = shadowOf(controller.get());
            // Drains every intent this activity has started since the last check.
            for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
                String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
                // Only classes under the game's package prefix are built. Before the new screen is
                // built, the current front is paused and stopped, as Android does. All other
                // intents are only printed.
                if (name.startsWith("com.welvolia.")) {
                    activities.peek().pause().stop();
                    // The intent is passed on so the new activity can read its extras. A class
                    // that is not an Activity fails in asSubclass.
                    activities.push(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup());
                    System.out.println("started: " + name);
                } else {
                    System.out.println("opened: " + intent);
                }
            }
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // put returns the request stored before. Comparing by identity means only a request
            // object not yet reported for this activity is printed.
            if (request != null && asked.put(controller.get(), request) != request) {
                System.out.println("opened: permission request " + Arrays.toString(request.requestedPermissions));
            }
        }
        // Pops finishing screens from the front one after another, but never the root. Each screen
        // that becomes the front is restarted and resumed.
        while (activities.size() > 1 && front().isFinishing()) {
            System.out.println("finished: " + front().getClass().getName());
            activities.pop().pause().stop().destroy();
            activities.peek().restart().resume();
        }
        // Runs the work posted by those lifecycle changes before the next command.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Handles NAME = <call> as well as a bare call. new Class builds with a constructor. Otherwise
     * the token is Target.method, where Target is a kept name (an instance call on that value) or
     * else a class name (a static call with a null receiver).
     */
    private void call(List<String> words) throws Exception {
        // A line keeps its result only when it has at least three tokens and = is the second.
        String keep = words.size() > 2 && words.get(1).equals("=") ? words.get(0) : null;
        List<String> call = keep == null ? words : words.subList(2, words.size());
        Object result;
        if (call.get(0).equals("new")) {
            Class<?> type = Class.forName(call.get(1));
            Object[] args = args(call.subList(2, call.size()));
            Constructor<?> constructor = (Constructor<?>) find(type.getConstructors(), args);
            result = constructor.newInstance(convert(constructor, args));
        } else {
            // Splits at the last dot, so a.b.Foo.bar gives the class a.b.Foo and the method bar. A
            // token with no dot fails here.
            String target = call.get(0).substring(0, call.get(0).lastIndexOf('.'));
            String name = call.get(0).substring(target.length() + 1);
            Object object = kept.get(target);
            // A kept name wins over a class of the same name. Kept values are called through their
            // runtime class.
            Class<?> type = object != null ? object.getClass() : Class.forName(target);
            Object[] args = args(call.subList(1, call.size()));
            List<Method> methods = new ArrayList<>();
            // getMethods lists only public methods, inherited ones included. find() then picks
            // among the same-named overloads.
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name)) {
                    methods.add(method);
                }
            }
            Method method = (Method) find(methods.toArray(new Method[0]), args);
            result = method.invoke(object, convert(method, args));
            // A void method prints nothing and keeps nothing, even when the line named a result.
            if (method.getReturnType() == void.class) {
                return;
            }
        }
        System.out.println("= " + result);
        // A null result is kept too. args() still passes that name as null because it checks with
        // containsKey, but a call on that name falls back to Class.forName.
        if (keep != null) {
            kept.put(keep, result);
        }
    }

    /**
     * Reads each token in a fixed order: quoted text, true or false, activity, kept names, whole
     * numbers, and anything else as a float. So a kept value named activity or true is never
     * reached, and an unknown word such as foo fails in Float.valueOf.
     */
    private Object[] args(List<String> words) {
        Object[] args = new Object[words.size()];
        for (int i = 0; i < args.length; i++) {
            String word = words.get(i);
            if (word.startsWith("\"")) {
                args[i] = word.substring(1);
            } else if (word.equals("true") || word.equals("false")) {
                args[i] = Boolean.valueOf(word);
            } else if (word.equals("activity")) {
                args[i] = UnityPlayer.currentActivity;
            } else if (kept.containsKey(word)) {
                args[i] = kept.get(word);
            } else if (word.matches("-?\\d+")) {
                // Whole numbers become Integer and are converted to the parameter type later in
                // convert(). 2.5 or 1e3 become Float.
                args[i] = Integer.valueOf(word);
            } else {
                args[i] = Float.valueOf(word);
            }
        }
        return args;
    }

    /**
     * Returns the first candidate with the same number of parameters whose types accept every
     * argument, as convert() decides. When two overloads both accept, array order settles it, and
     * Java does not specify that order for getMethods or getConstructors. No match throws, listing
     * the arguments and the candidates.
     */
    private static Executable find(Executable[] candidates, Object[] args) {
        for (Executable candidate : candidates) {
            if (candidate.getParameterCount() == args.length) {
                try {
                    convert(candidate, args);
                    return candidate;
                } catch (IllegalArgumentException e) {
                    // not this one
                }
            }
        }
        throw new IllegalArgumentException("no method for " + Arrays.toString(args) + " among " + Arrays.toString(candidates));
    }

    /** The arguments as the parameters' types, as Unity's AndroidJavaObject passes them. */
    private static Object[] convert(Executable executable, Object[] args) {
        Class<?>[] types = executable.getParameterTypes();
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Number && (types[i] == float.class || types[i] == int.class || types[i] == long.class)) {
                Number number = (Number) arg;
                converted[i] = types[i] == float.class ? (Object) number.floatValue()
                        : types[i] == int.class ? (Object) number.intValue() : (Object) number.longValue();
            } else if (arg instanceof Boolean && types[i] == boolean.class || types[i].isInstance(arg)) {
                converted[i] = arg;
            } else {
                throw new IllegalArgumentException(arg + " is no " + types[i]);
            }
        }
        return converted;
    }

    /**
     * Searches depth-first, a parent before its children. A shown view matches by its id's entry
     * name or, for any TextView including buttons, by its exact text. Hidden views are still
     * descended into, but their children are not shown either, so none of them matches.
     */
    private static View findView(View view, String name) {
        if (view.isShown()) {
            // A view without an id compares as the empty string.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            if (id.equals(name) || view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findView(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's touch, down and up, in the middle of the view; the view's own handling gives the click. */
    private void tap(String name) {
        // Searches from the front activity's decor view, so any view in its window can match.
        View view = findView(front().getWindow().getDecorView(), name);
        if (view == null) {
            System.out.println("tap: no view " + name + " is shown");
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The view's centre in its own coordinates, because the events go straight to the view
        // rather than through its parents.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down in event time, a short press, so the view treats
        // it as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB_8888 bitmap and writes it as a PNG. A
     * window of zero width or height makes createBitmap throw. The quality argument is ignored for
     * PNG, which is lossless.
     */
    private void shot(String file) throws Exception {
        View window = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file);
    }
}

/*
 * Static logger: print and log both send a DEBUG message through dispatch. dispatch writes the
 * message to logcat under one fixed tag and then passes it to each registered Tree, in the order
 * the trees were added.
 */
package logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug logging: writes each message to logcat and hands it to every tree added with addTree
 * (MainApplication adds one that forwards to Crashlytics).
 */
public class DebugLog {

    private static final String TAG = "DebugLog";
    /**
     * Touched only inside synchronized static methods, so adding a tree cannot disturb a loop that
     * is dispatching a message.
     */
    private static final List<Tree> trees = new ArrayList<>();

    /**
     * Receives every message logged through DebugLog.
     */
    public static abstract class Tree {
        /**
         * The methods here always pass DEBUG, the fixed tag and a null throwable.
         */
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    public static synchronized void addTree(Tree tree) {
        trees.add(tree);
    }

    public static void print(String message) {
        dispatch(Log.DEBUG, message, null);
    }

    public static void log(String message) {
        dispatch(Log.DEBUG, message, null);
    }

    /**
     * Trees run on the caller's thread while the class lock is held, so a slow tree delays every
     * other thread that logs.
     */
    private static synchronized void dispatch(int priority, String message, Throwable t) {
        Log.println(priority, TAG, message);
        for (Tree tree : trees) {
            tree.log(priority, TAG, message, t);
        }
    }
}

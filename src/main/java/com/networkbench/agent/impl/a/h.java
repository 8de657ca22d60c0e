/*
 * Keeps crash reports as JSON strings in a private SharedPreferences store, each keyed by the
 * report's d() value. Saving a report first removes the smallest key until fewer than five entries
 * remain, then writes the new entry, so at most five are kept. The other methods read the values
 * or the whole map, count entries, clear the store, or remove one key. Writes and most reads lock
 * on this instance, so the trim and the insert in a(b) run together.
 */
package com.networkbench.agent.impl.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class h
        implements g {
    /**
     * Shared by every instance of this class.
     */
    private static final com.networkbench.agent.impl.c.c logger = com.networkbench.agent.impl.c.d.a();
    private static final String storeName = "NBSCrashStore";
    /**
     * Used only to open the "NBSCrashStore" preferences file in mode 0 (MODE_PRIVATE), which every
     * method reopens by that literal name.
     */
    private Context context;

    public h(Context context) {
        this.context = context;
    }

    @Override
    public void a(b crashReport) {
        // Locks the same monitor as a(String), so the nested delete re-enters this lock rather
        // than blocking.
        synchronized (this) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("NBSCrashStore", 0);

            // This editor is taken before the trim loop, while a(oldestKey) commits its deletions
            // through its own editor. This editor then carries only the new entry.
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // keep at most 5 stored crashes, dropping the oldest first
            while (c() >= 5) {
                logger.a("Crash count>5");
                // The smallest key by String.compareTo counts as the oldest. For example, with
                // keys "1001" through "1005" stored, one pass removes "1001" and leaves four, so
                // the loop ends.
                String oldestKey = e();

                if (oldestKey != null) {
                    a(oldestKey);

                    logger.a ("delete the oldest Crash ,oldestTimeStamp is" + oldestKey);
                }
            }
            // A report whose key is already stored replaces that entry rather than adding one, so
            // the count does not grow.
            editor.putString(crashReport.d(), crashReport.toJsonString());
            // commit() writes to disk before returning, so the next c() or e() sees this entry.
            editor.commit();
            logger.a ("saved crash,timeStamp is " + crashReport.d ());
        }
    }

    @Override
    public String e() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NBSCrashStore", 0);
        List<String> keys = new ArrayList<String>();
        // getAll() returns entries of every type, so only String keys are collected for sorting.
        Object allKeys = sharedPreferences.getAll().keySet();
        for (Object key : (Set<?>) allKeys) {
            if ((key instanceof String)) {
                keys.add((String) key);
            }
        }
        if (keys.size() < 1) {
            logger.d("get the oldest Crash has problem");
            return null;
        }

        // Plain lexicographic order, character by character. "1001" sorts before "1002".
        Collections.sort(keys, new Comparator() {
            public int compare(Object lhs, Object rhs) {
                String thisKey = (String) lhs;
                String otherKey = (String) rhs;
                return compareKeys(thisKey, otherKey);
            }

            public int compareKeys(String thisKey, String otherKey) {
                return thisKey.compareTo(otherKey);
            }
        });
        return (String) keys.get(0);
    }

    @Override
    public List<String> a() {
        List<String> crashList = new ArrayList<String>();

        SharedPreferences sharedPreferences = context.getSharedPreferences("NBSCrashStore", 0);
        synchronized (this) {
            for (Object entry : sharedPreferences.getAll().values()) {
                if ((entry instanceof String)) {
                    crashList.add((String) entry);
                }
            }
        }
        return crashList;
    }

    @Override
    public Map<String, ?> b() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NBSCrashStore", 0);
        synchronized (this) {
            return sharedPreferences.getAll();
        }
    }

    @Override
    public int c() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NBSCrashStore", 0);
        return sharedPreferences.getAll().size();
    }

    @Override
    public void d() {
        synchronized (this) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("NBSCrashStore", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    @Override
    public void a(String crashKey) {
        synchronized (this) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("NBSCrashStore", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.remove(crashKey);
            editor.commit();

            logger.a ("delete crash success, crash timeStamp is "+ crashKey );
        }
    }
}

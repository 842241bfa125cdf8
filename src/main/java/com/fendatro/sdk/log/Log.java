/*
 * Static logging wrapper over android.util.Log with a default tag, which an asset file can switch
 * off. init reads assets/Log.ini, and logging stays on unless the file's whole content is exactly
 * "false". Each call first stores the caller's file, method and line from a fresh stack trace in
 * shared static fields, then createLog puts them in front of the message. Long messages from e and
 * i(String) are split into pieces without that prefix.
 */
package com.fendatro.sdk.log;

import android.app.Application;
import android.text.TextUtils;

import java.io.InputStream;

public class Log {
    private static String tag = "fendatro";
    /**
     * Written by each log call and read right after by createLog; all threads share these fields.
     */
    static String className;
    static String methodName;
    static int lineNumber;


    /**
     * Starts as true, so logging is on before init runs.
     */
    private static boolean Debug = true;
    /**
     * Chunk size in characters for splitting long messages in e and i(String).
     */
    private static int LOG_MAXLENGTH = 4000;
    public static  void init (Application application) {
        Debug = initLog(application);
    }



    private static boolean initLog(Application application) {
        String txt = "";
        try {
            InputStream open = application.getAssets().open("Log.ini");
            // available() is taken as the full file size, and the file is read into a single
            // buffer.
            int length = open.available();
            byte[] bytes = new byte[length];
            open.read(bytes);
            open.close();

            txt = new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Debug still holds its earlier value here, which is true on the first init.
            i(e.getMessage());
            txt = "";
        }
        // A missing or unreadable file gives empty text and keeps logging on; "false\n" or "
        // false" also keeps it on.
        if (TextUtils.isEmpty(txt)) return true;
        return !txt.equals("false");
    }

    private static boolean isDebuggable() {
        return Debug;
    }

    private static String createLog(String log) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("methodName : " + methodName);
        buffer.append("(").append(className).append(":").append(lineNumber)
                .append(")---").append("\t" + log);

        return buffer.toString();
    }

    private static void getMethodNames(StackTraceElement[] sElements) {
        // Element 0 is the Log method that created the Throwable, so element 1 is its caller;
        // getFileName yields a source file name such as "HBManager.java".
        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }


    public static void e(String log) {
        if (!isDebuggable()) {
            return;
        }

        getMethodNames(new Throwable().getStackTrace());
        // A 9000-character message is trimmed, then logged as pieces of 4000, 4000 and 1000
        // characters, each trimmed again, and none of them gets the caller prefix.
        if(log.length() > LOG_MAXLENGTH){
            String substring = "";
            log = log.trim();
            int index = 0;
            while (index < log.length()){
                // java的字符不允许指定超过总的长度end
                substring = log.length() <= index + LOG_MAXLENGTH ? log.substring(index) : log.substring(index, index +LOG_MAXLENGTH);
                index += LOG_MAXLENGTH;
                android.util.Log.e(tag,substring.trim());
            }
        }else{
            android.util.Log.e(tag, createLog(log));

        }

    }


    /**
     * The tag parameter hides the class field, so long messages always go under the default
     * Log.tag, while short ones use the given tag unless it is empty.
     */
    public static void e(String tag , String log) {
        if (!isDebuggable()) {
            return;
        }

        getMethodNames(new Throwable().getStackTrace());
        if(log.length() > LOG_MAXLENGTH){
            String substring = "";
            log = log.trim();
            int index = 0;
            while (index < log.length()){
                // java的字符不允许指定超过总的长度end
                substring = log.length() <= index + LOG_MAXLENGTH ? log.substring(index) : log.substring(index, index +LOG_MAXLENGTH);
                index += LOG_MAXLENGTH;
                android.util.Log.e(Log.tag,substring.trim());
            }
        }else{
            if (!TextUtils.isEmpty(tag)) android.util.Log.e(tag, createLog(log));
            else android.util.Log.e(Log.tag,createLog(log));
        }

    }

    public static void i(String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        if(log.length() > LOG_MAXLENGTH){
            String substring = "";
            log = log.trim();
            int index = 0;
            while (index < log.length()){
                // java的字符不允许指定超过总的长度end
                substring = log.length() <= index + LOG_MAXLENGTH ? log.substring(index) : log.substring(index, index +LOG_MAXLENGTH);
                index += LOG_MAXLENGTH;
                android.util.Log.i(tag,substring.trim());
            }
        }else{
            android.util.Log.i(tag, createLog(log));
        }

    }


    /**
     * Unlike i(String), this overload does not split long messages.
     */
    public static void i(String tag , String log ){
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        if (!TextUtils.isEmpty(tag)) android.util.Log.i(tag, createLog(log));
        else  android.util.Log.i(Log.tag, createLog(log));
    }

    /**
     * d, v, w and wtf send the whole message as one entry without splitting.
     */
    public static void d(String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        android.util.Log.d(tag, createLog(log));
    }

    public static void v(String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        android.util.Log.v(tag, createLog(log));
    }

    public static void w(String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        android.util.Log.w(tag, createLog(log));
    }

    public static void wtf(String log) {
        if (!isDebuggable()) {
            return;
        }
        getMethodNames(new Throwable().getStackTrace());
        android.util.Log.wtf(tag, createLog(log));
    }


}

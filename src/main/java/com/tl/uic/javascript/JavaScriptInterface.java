/*
 * Connects script in a WebView or XWalkView page to native capture calls. The page reaches an
 * instance as tlBridge, and its annotated methods forward messages, switch capture on or off, read
 * and write configuration and log custom events. Static methods work the other way: they inject
 * script into a view to run a DOM capture or to ask whether TLT has initialized. isTLTInitialized
 * and setTLTInitialized share a static latch and result map. The first injects a probe and blocks;
 * the page's reply stores its result, opens the latch and then registers the bridge callbacks with
 * TLT. When UseXpathId is on, a static map keyed by view hash code holds the id each view was
 * constructed with.
 */
package com.tl.uic.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ibm.eo.EOCore;
import com.ibm.eo.util.LogInternal;
import com.tl.uic.TLFCache;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class JavaScriptInterface {
    private Context context;
    private String webViewId;
    private String webViewName;
    /**
     * Shared by all instances; hybridBridgeRegisterCallback sets it to true when it builds the
     * registration script, before that script runs in any page.
     */
    private static Boolean hasLoaded = false;
    /**
     * One latch for every view. Each isTLTInitialized call replaces it. setTLTInitialized only
     * stores a result and counts down while it is non-null.
     */
    private static CountDownLatch tltSync = null;
    /**
     * Holds the last reported initialization result per id from getWebViewStringId. A null id is a
     * valid key here because HashMap accepts null keys.
     */
    private static Map<String,Boolean> tltMap = new HashMap<String,Boolean>();
    /**
     * Maps a view's hashCode to the id given to the constructor. It is filled only while
     * UseXpathId is on, and entries for WebViews are removed in finalize.
     */
    private static Map<Integer,String> webViewIdsMap = new HashMap<Integer,String>();
    /**
     * The constructor sets at most one of these two, and which one is set picks the branch in
     * performUICDestroy and setTLTInitialized.
     */
    private WebView webView;
    private XWalkView xWalkView;

    public JavaScriptInterface(Context context, Object viewWidget, String webViewId) {
        this.context = context;
        this.webViewId = webViewId;
        // webViewName is computed from the view's resource name, tag or numeric id, while
        // webViewId keeps the caller's value.
        this.webViewName = getWebViewStringId(viewWidget);

        if (EOCore.getConfigItemBoolean("UseXpathId", TealeafEOLifecycleObject.getInstance())) {
            Map<Integer, String> tmpMap = getWebViewIdsMap();

            // The map can be missing because setWebViewIdsMap accepts any value, including null.
            if (tmpMap == null) {
                tmpMap = new HashMap<Integer, String>();
                setWebViewIdsMap(tmpMap);
            }

            // A later instance for the same view overwrites the id stored here, because the key is
            // the view's hash code.
            tmpMap.put(viewWidget.hashCode(), webViewId);
        }

        if (viewWidget instanceof WebView) {
            webView = (WebView)viewWidget;
        } else if ("org.xwalk.core.XWalkView".equals(viewWidget.getClass().getName())) {
            xWalkView = (org.xwalk.core.XWalkView)viewWidget;
        } else {
            LogInternal.log(
                    "JavaScriptInterface:  Unknown Widget type of " +
                    viewWidget.getClass().getSimpleName());
        }

        // The listener is registered only if capture is enabled when the bridge is built. A true
        // kill-switch result makes the page run TLT.destroy.
        if (Tealeaf.isEnabled()) {
            Tealeaf.registerKillSwitchCallbackListener(new Tealeaf.KillSwitchCallbackListener() {
                @Override
                public void onResultReady(Boolean result) {
                    if (result) {
                        performUICDestroy();
                    }
                }
            });
        }
    }

    private void performUICDestroy() {
        try {
            // The script checks that TLT and TLT.destroy exist before calling, so a page without
            // the library only logs to the console.
            String script = "function performUICDestroy() {" +
                "    if (typeof TLT === \"undefined\") {" +
                "        console.log('TLT is undefined!');" +
                "    } else if (TLT.destroy === undefined) {" +
                "        console.log('Could not invoke TLT.destroy API!');" +
                "    } else {" +
                "        TLT.destroy();" +
                "        console.log('Native: performUICDispose:');" +
                "    }" +
                " };" +
                "performUICDestroy();";

            if (webView != null) {
                // From KitKat on, evaluateJavascript runs the script without loading a URL. Older
                // releases fall back to a javascript: URL load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:" + script, null);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    xWalkView.evaluateJavascript("javascript:" + script, null);
                } else {
                    xWalkView.load("javascript:" + script, null);
                }
            }

            LogInternal.log("JavaScriptInterface:  performUICDestroy() called.");
        } catch(Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: performUICDestroy issue.");
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final String getWebViewId() {
        return this.webViewId;
    }

    public final void setWebViewId(String webViewId) {
        this.webViewId = webViewId;
    }


    public static Boolean getHasLoaded() {
        return hasLoaded;
    }

    public static void setHasLoaded(Boolean val) {
        hasLoaded = val;
    }

    public static Map<Integer, String> getWebViewIdsMap() {
        return webViewIdsMap;
    }

    /**
     * Setting null makes addMessage and performDOMCapture skip the lookup, and the next
     * constructor call creates a new map.
     */
    public static void setWebViewIdsMap(Map<Integer, String> val) {
        webViewIdsMap = val;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void addMessage(String message) {
        String tmpWebViewId = this.getWebViewId();

        if (EOCore.getConfigItemBoolean("UseXpathId", TealeafEOLifecycleObject.getInstance())) {
            Map<Integer, String> tmpMap = getWebViewIdsMap();

            if ((tmpMap != null) && (webView != null) && (tmpMap.containsKey(webView.hashCode()))) {
                tmpWebViewId = tmpMap.get(webView.hashCode());
            }
        }

        com.tl.uic.TLFCache.addMessageFromJSBridge(message, tmpWebViewId);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void screenCapture() {
        try {
            Context currentContext = this.context;
            if(currentContext instanceof Activity) {
                Tealeaf.takeScreenShot(((Activity)currentContext).getWindow().getDecorView(), "jsScreenCapture");
                LogInternal.log("JavaScriptInterface:  screenCapture");
            } else {
                LogInternal.log("JavaScriptInterface does not have an Activity context. Cannot take screenshot");
            }
        } catch(Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: screenCapture issue.");
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void enableTealeafFramework() {
        if(!Tealeaf.isEnabled()) {
            Tealeaf.enable();
        }

        LogInternal.log("JavaScriptInterface:  enable Tealeaf framework");
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void disableTealeafFramework() {
        if(Tealeaf.isEnabled()) {
            Tealeaf.disable();
        }

        LogInternal.log("JavaScriptInterface:  disable Tealeaf framework");
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void requestManualServerPost() {
        Tealeaf.requestManualServerPost();
        LogInternal.log("JavaScriptInterface:  request manual server post");
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void startNewTLFSession() {
        Tealeaf.startSession();
        LogInternal.log("JavaScriptInterface:  start a new session");
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final String currentSessionId() {
        String sessionId = Tealeaf.getCurrentSessionId();
        LogInternal.log("JavaScriptInterface:  get current session ID = " + sessionId);
        return sessionId;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final boolean setConfigurableItem(String configItem, String value) {
        if(configItem != null && configItem.length() > 0) {
            return EOCore.updateConfig(configItem, value, TealeafEOLifecycleObject.getInstance());
        }

        LogInternal.log(String.format("JavaScriptInterface:  setConfigurableItem(%s, %s)", configItem, value));
        return false;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final String valueForConfigurableItem(String configItem) {
        String value = null;
        if(configItem != null && configItem.length() > 0) {
            value = EOCore.getConfigItemString(configItem, TealeafEOLifecycleObject.getInstance());
            if(value == null) {
                value = EOCore.getConfigItemString(configItem, EOCore.getInstance());
            }
        }

        LogInternal.log(String.format("JavaScriptInterface:  valueForConfigurableItem(%s)", configItem));
        return value;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final String defaultValueForConfigurableItem(String configItem) {
        String value = null;
        if(configItem != null && configItem.length() > 0) {
            value = EOCore.getConfigItemString(configItem, TealeafEOLifecycleObject.getInstance());
            if(value == null) {
                value = EOCore.getConfigItemString(configItem, EOCore.getInstance());
            }
        }

        LogInternal.log(String.format("JavaScriptInterface:  defaultValueForConfigurableItem(%s)", configItem));
        return value;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void addAdditionalHttpHeader(String key, String value) {
        HashMap<String, String> additionalHeaders = Tealeaf.getAdditionalHeaders();
        if(additionalHeaders == null) {
            additionalHeaders = new HashMap<String, String>();
        }

        additionalHeaders.put(key, value);
        LogInternal.log(String.format("JavaScriptInterface:  addAdditionalHttpHeader(%s, %s)", key, value));
        Tealeaf.setAdditionalHeaders(additionalHeaders);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final boolean logCustomEvent(String eventName) {
        LogInternal.log(String.format("JavaScriptInterface:  logCustomEvent(%s)", eventName));
        return Tealeaf.logCustomEvent(eventName);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final boolean logCustomEvent(String eventName, String jsonData) {
        return this.logCustomEvent(eventName, jsonData, EOCore.getDefaultLogLevel());
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final boolean logCustomEvent(String eventName, String jsonData, int logLevel) {
        HashMap<String, String> data = new HashMap<String, String>();

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> keys = jsonObject.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                data.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: logCustomEvent issue.");
            return false;
        }

        // The default locale is passed explicitly because %d formatting depends on the locale.
        LogInternal.log(String.format(Locale.getDefault(), "JavaScriptInterface:  logCustomEvent(%s, %s, %d)", eventName, jsonData, Integer.valueOf(logLevel)));
        return Tealeaf.logCustomEvent(eventName, data, logLevel);
    }

    /**
     * Marks the bridge as loaded and returns script that registers twelve TLT callbacks. Each
     * callback forwards to the same-named tlBridge method, except logCustomEventBridge, which maps
     * to the three-argument logCustomEvent, and messageRedirect, which maps to addMessage. Calling
     * it has no effect in a page until the caller runs the returned script in a view.
     */
    public static final String hybridBridgeRegisterCallback()
    {
        setHasLoaded(true);

        String hybridJsBridge =
            "TLT.registerBridgeCallbacks(" +
                "[ " +
                      "{enabled: true, cbType: 'screenCapture', cbFunction: " +
                      "function (){tlBridge.screenCapture();}}," +
                      "{enabled: true, cbType: 'enableTealeafFramework', cbFunction: " +
                      "function (){tlBridge.enableTealeafFramework();}}," +
                      "{enabled: true, cbType: 'disableTealeafFramework', cbFunction: " +
                      "function (){tlBridge.disableTealeafFramework();}}," +
                      "{enabled: true, cbType: 'requestManualServerPost', cbFunction: " +
                      "function (){tlBridge.requestManualServerPost();}}," +
                      "{enabled: true, cbType: 'startNewTLFSession', cbFunction: " +
                      "function (){tlBridge.startNewTLFSession();}}," +
                      "{enabled: true, cbType: 'currentSessionId', cbFunction: " +
                      "function (){return tlBridge.currentSessionId()}}," +
                      "{enabled: true, cbType: 'setConfigurableItem', cbFunction: " +
                      "function (configItem, value){return tlBridge.setConfigurableItem(configItem, value);}}," +
                      "{enabled: true, cbType: 'valueForConfigurableItem', cbFunction: " +
                      "function (configItem){return tlBridge.valueForConfigurableItem(configItem);}}," +
                      "{enabled: true, cbType: 'defaultValueForConfigurableItem', cbFunction: " +
                      "function (configItem){return tlBridge.defaultValueForConfigurableItem(configItem);}}," +
                      "{enabled: true, cbType: 'addAdditionalHttpHeader', cbFunction: " +
                      "function (key, value){return tlBridge.addAdditionalHttpHeader(key, value);}}," +
                      "{enabled: true, cbType: 'logCustomEventBridge', cbFunction: " +
                      "function (eventName, jsonData, logLevel){return tlBridge.logCustomEvent(eventName, jsonData, logLevel);}}," +
                      "{enabled: true, cbType: 'messageRedirect', cbFunction: " +
                      "function (data){tlBridge.addMessage(data);}}" +
                "]" +
            ");";

        return hybridJsBridge;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public static final String performDOMCapture(Object viewWidget, String parentLayoutId) {
        String webViewId = null;
        if (EOCore.getConfigItemBoolean("UseXpathId", TealeafEOLifecycleObject.getInstance())) {
            Map<Integer,String> tmpMap = getWebViewIdsMap();

            if ((tmpMap != null) && (tmpMap.containsKey(viewWidget.hashCode()))) {
                webViewId = tmpMap.get(viewWidget.hashCode());
            }
        } else {
            webViewId = getWebViewStringId(viewWidget);
        }

        // The ids are joined into the script as text, so a null webViewId or parentLayoutId
        // reaches the page as the string 'null'. If TLT is missing, dcid is still reported, as
        // null.
        String script =
            "function performDOMCapture() {" +
            "    var dcid = null;" +
            "    if (typeof TLT === \"undefined\") {" +
            "        console.log('TLT is undefined!');" +
            "    } else if (TLT.logDOMCapture === undefined) {" +
            "        console.log('Could not invoke TLT.logDOMCapture API!');" +
            "    } else {" +
            "        dcid = TLT.logDOMCapture(window.document, {});" +
            "        console.log('Native:logDOMCapture:' + dcid);" +
            "    } " +
            "    tlBridge.setDCID('" +
                    webViewId + "', dcid, '" + parentLayoutId + "');" +
            "};" +
            "performDOMCapture();";
        try {
            WebView webView = null;
            XWalkView xWalkView = null;
            String execString = "javascript:" + script;

            // The view type is chosen the same way as in the constructor: instanceof for WebView,
            // exact class name for XWalkView.
            if (viewWidget instanceof android.webkit.WebView) {
                webView = (WebView)viewWidget;
            } else if ("org.xwalk.core.XWalkView".equals(viewWidget.getClass().getName())) {
                xWalkView = (org.xwalk.core.XWalkView)viewWidget;
            }

            if (webView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(execString, null);
                } else {
                    webView.loadUrl(execString);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    xWalkView.evaluateJavascript("javascript:" + script, null);
                } else {
                    xWalkView.load(execString, null);
                }
            }
        } catch(Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: performDOMCapture issue.");
        }

        return null;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void setDCID(String webViewId, String dcid, String parentLayoutId) {
        try {
            // Receives the DOM capture id that the performDOMCapture script reports and stores it
            // in the cache with both ids. dcid is null when TLT or logDOMCapture was missing in
            // the page.
            TLFCache.setDCID(dcid, webViewId, parentLayoutId);
            LogInternal.log("WebView Id is: " + webViewId + ", DCID value is: " + dcid +
                    ", parentLayoutId value is: " + parentLayoutId);
        } catch (Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: setDCID issue.");
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public static final Boolean isTLTInitialized(Object viewWidget) {
        Boolean result = false;

        // A new latch per call, so setTLTInitialized can release only the most recent wait.
        tltSync = new CountDownLatch(1);

        String webViewId = getWebViewStringId(viewWidget);
        WebView webView = null;
        XWalkView xWalkView = null;
        String script =
            "function performTLTInitialized() {" +
            "    var tltResultInitialized = 'false';" +
            "    try {" +
            "         if (typeof TLT === \"undefined\") {" +
            "             console.log('TLT is undefined!');" +
            "         } else if (TLT.isInitialized === undefined) {" +
            "             console.log('TLT.isInitialized is undefined!');" +
            "         } else {" +
            "             tltResultInitialized = TLT.isInitialized().toString();" +
            "             console.log('tltResultInitialized:' + tltResultInitialized);" +
            "         }" +
            "      } catch(err) {" +
            "      }" +
            "      tlBridge.setTLTInitialized(" +
                (webViewId == null ? "null" : "'" + webViewId + "'") + ", tltResultInitialized);" +
            "};" +
            "performTLTInitialized();";
        try {
            String execString = "javascript:" + script;
            if (viewWidget instanceof android.webkit.WebView) {
                webView = (WebView)viewWidget;
            } else if ("org.xwalk.core.XWalkView".equals(viewWidget.getClass().getName())) {
                xWalkView = (org.xwalk.core.XWalkView)viewWidget;
            }

            if (webView != null) {
                webView.loadUrl(execString);
            } else {
                xWalkView.load(execString, null);
            }

            int delay = EOCore.getConfigItemInt("WebViewDelay",
                    TealeafEOLifecycleObject.getInstance());

            // Wait for the page to report back through setTLTInitialized
            tltSync.await(delay, TimeUnit.MILLISECONDS);

            LogInternal.log("WebView Id is: " + webViewId +
                    ", tltInitialized value is: " + tltMap.get(webViewId));

            // The null check avoids an unboxing error when no result has been stored for this id.
            result = (tltMap.get(webViewId) == null) ? false : tltMap.get(webViewId);
        } catch(InterruptedException e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: performTLTInitialized issue.");
        }

        return result;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public final void setTLTInitialized(String webViewId, String tltResultStr) {
        try {
            if (tltSync != null) {
                Boolean tltResult = (tltResultStr == null) ? false : Boolean.valueOf(tltResultStr);

                // Stored before the latch opens, so the waiter reads this result.
                tltMap.put(webViewId, tltResult);
                tltSync.countDown();
            }

            // Bridge methods run on the bridge's own thread, and the view takes calls only on its
            // UI thread.
            final String registerCallback = "javascript:" + hybridBridgeRegisterCallback();
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(registerCallback);
                    }
                });
            } else {
                xWalkView.post(new Runnable() {
                    @Override
                    public void run() {
                        xWalkView.load(registerCallback, null);
                    }
                });
            }
        } catch (Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: setTLTInitialized issue.");
        }
    }

    /**
     * Builds a text id for a view. An id below zero, such as View.NO_ID (-1), gives null. A
     * resolvable id gives its resource name. If the resource is not found, the id falls back to
     * the WebView's String tag when WebViewSetTagForId is on, else to the number as text, so id 42
     * gives "42". A null application gives null as well.
     */
    private static String getWebViewStringId(Object viewWidget) {
        Object tag = null;
        String webViewId = null;
        int id = -1;

        if (viewWidget instanceof WebView) {
            tag = ((WebView) viewWidget).getTag();
            id = ((WebView) viewWidget).getId();
        } else if ("org.xwalk.core.XWalkView".equals(viewWidget.getClass().getName())) {
            id = ((org.xwalk.core.XWalkView)viewWidget).getId();
        }

        if (id >= 0) {
            if (Tealeaf.getApplication() != null) {
                Resources res = Tealeaf.getApplication().getResources();
                try {
                    // This overwrites the tag read above, but only after the lookup succeeds; if
                    // it throws, the WebView's original tag is still available to the catch
                    // branch.
                    tag = res.getResourceName(id);
                    webViewId = (String) tag;
                } catch (Resources.NotFoundException x) {
                    if (EOCore.getConfigItemBoolean("WebViewSetTagForId",
                            TealeafEOLifecycleObject.getInstance()) &&
                            (viewWidget instanceof WebView) &&
                            (tag != null) && (tag instanceof String)) {
                            webViewId = (String) tag;
                    } else {
                        webViewId = String.valueOf(id);
                    }
                }
            } else {
                LogInternal.log("Tealeaf application is null");
            }
        }

        LogInternal.log("WebView Id is: " + webViewId);

        return webViewId;
    }

    @Override
    protected void finalize() throws Throwable {
        // When a bridge is garbage-collected, its WebView's entry is removed from the shared id
        // map. XWalkView entries are not removed here.
        super.finalize();

        try {
            Map<Integer, String> tmpMap = getWebViewIdsMap();

            if ((this.webView != null) && (tmpMap != null) &&
                (tmpMap.containsKey(this.webView.hashCode()))) {
                    tmpMap.remove(this.webView.hashCode());
            }
        } catch (Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: finalize issue.");
        }
    }
}

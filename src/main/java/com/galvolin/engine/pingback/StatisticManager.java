/*
 * Reports statistics to three fixed pingback paths under NetworkUtil's base URL, or to a URL the
 * caller gives. Each public method copies the caller's map, adds its own keys to the copy and
 * hands it to post. post builds one GalvolinRequest per report and only watches the result code.
 */
package com.galvolin.engine.pingback;

import com.galvolin.network.BaseRequest;
import com.galvolin.network.GalvolinRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts statistics to the server. A report that fails is only logged.
 */
public class StatisticManager {

    public void sendAction(int action, Map<String, String> params) {
        // Works on a copy, so the action key is never written into the caller's map; a null map
        // gives an empty copy.
        Map<String, String> data = copy(params);
        // Put after the copy, so an "action" entry in params is overwritten, e.g. action 3 sends
        // "3".
        data.put("action", String.valueOf(action));
        post(NetworkUtil.getBaseUrl() + "/api/pingback/action", data, false);
    }

    public void sendAction(String type, String detail, Map<String, String> params) {
        Map<String, String> data = copy(params);
        // type and detail replace any entries with the same keys in params.
        data.put("action_type", type);
        data.put("action_detail", detail);
        post(NetworkUtil.getBaseUrl() + "/api/pingback/actioninfo", data, false);
    }

    public void sendEvent(String category, String name, Map<String, String> params) {
        Map<String, String> data = copy(params);
        data.put("event_category", category);
        data.put("event_name", name);
        post(NetworkUtil.getBaseUrl() + "/api/pingback/event", data, false);
    }

    /**
     * showProgressDialog: whether the request closes the progress dialog when it finishes.
     */
    public void sendTrackEvent(String url, Map<String, String> params, boolean showProgressDialog) {
        // The URL is used exactly as given, with no base URL in front.
        post(url, copy(params), showProgressDialog);
    }

    private static Map<String, String> copy(Map<String, String> params) {
        // Shallow copy: the strings are shared, but adding keys to the new map leaves the original
        // unchanged.
        return params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
    }

    private static void post(final String url, Map<String, String> params, boolean showProgressDialog) {
        GalvolinRequest request = new GalvolinRequest();
        request.setRequestAddress(url);
        // Every entry, including the keys the public methods added, becomes a request parameter.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            request.addParam(entry.getKey(), entry.getValue());
        }
        request.enableProgressDialog(showProgressDialog);
        request.setResponse(new BaseRequest.Response() {
            @Override
            public void onResponse(BaseRequest.Result result) {
                // Code 0 means success; any other code is logged with the URL and is not retried
                // or passed back to the caller.
                if (result.getCode() != 0) {
                    Debug.w("StatisticManager", url + " failed : " + result.getCode());
                }
            }
        });
        request.connect();
    }
}

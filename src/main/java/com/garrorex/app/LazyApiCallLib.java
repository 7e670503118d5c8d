package com.garrorex.app;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.Lib;
import com.garrorex.api.MemberAccount;
import com.garrorex.lib.Json;
import com.garrorex.lib.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Queue of API calls whose answer nobody waits for (ratings, club alert flags). Calls are kept
 * in the file "lazyApiCalls" until the backend has answered them; process() sends what is queued and
 * LazyApiCallService runs it regularly.
 */
public class LazyApiCallLib {

    private static final String fileName = "lazyApiCalls";

    public static class LazyApiCall implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean authenticated;
        public String url;
        public String query;
        public long created;
    }

    /**
     * Queues a POST of query to url (relative to URL_API). authenticated sends it with the stored
     * member credentials. True when queued.
     */
    public boolean addLazyApicall(boolean authenticated, String url, String query) {
        synchronized (LazyApiCallLib.class) {
            LazyApiCall call = new LazyApiCall();
            call.authenticated = authenticated;
            call.url = url;
            call.query = query;
            call.created = Calendar.getInstance().getTimeInMillis();
            ArrayList<LazyApiCall> queue = load();
            queue.add(call);
            return new Util().SaveObject(App.AppContext(), fileName, queue);
        }
    }

    /**
     * Sends the queued calls in order on a background thread; answered ones leave the queue, the
     * first call that cannot reach the backend stops the run so order is kept.
     */
    public void process() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                processQueue();
            }
        }).start();
    }

    /**
     * process() on the calling thread.
     */
    public void processQueue() {
        synchronized (LazyApiCallLib.class) {
            if (com.garrorex.lib.Lib.ConnectionState() == -1)
                return;
            ArrayList<LazyApiCall> queue = load();
            Json json = new Json();
            Lib lib = new Lib();
            while (queue.size() > 0) {
                LazyApiCall call = queue.get(0);
                ApiCallResults results;
                if (call.authenticated) {
                    MemberAccount user = lib.GetUser(App.AppContext());
                    results = json.LafPost3(call.query, call.url, user.Username, user.Password);
                } else {
                    results = json.LafPost3(call.query, call.url);
                }
                // a call that did not reach the backend waits for the next run; one the backend
                // answered leaves the queue whatever the answer
                if (!results.CallSuccess)
                    break;
                queue.remove(0);
                new Util().SaveObject(App.AppContext(), fileName, queue);
            }
        }
    }

    private ArrayList<LazyApiCall> load() {
        ArrayList<LazyApiCall> queue = (ArrayList<LazyApiCall>) new Util().LoadObject(App.AppContext(), fileName);
        if (queue == null)
            queue = new ArrayList<>();
        return queue;
    }
}

/*
 * Runs one HttpFetcher fetch on a background thread, taking user, password and URL, in that order,
 * as the first three execute arguments.
 */
package app.network;

import android.os.AsyncTask;

public class HttpFetchTask extends AsyncTask<String, Void, Void> {

    public HttpFetchTask(){}

    @Override
    public Void doInBackground(String... voids) {

        String user=voids[0];
        String pass=voids[1];
        String url=voids[2];

        HttpFetcher fetcher=new HttpFetcher(user, pass);
        fetcher.fetch(url);

        return (null);
    }

}
